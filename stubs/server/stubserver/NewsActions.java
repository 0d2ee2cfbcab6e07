// Stand-in RDES server (see RDESServer): the news engine's reading actions (news, categories, user actions on news; comments are in CommentActions).
package stubserver;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The news a reader sees (table "news", seeded from seed-news.json: id, category, news_scope,
 * heading, description, story, location, point_lat, point_long, source, primaryImageId, mediaIds,
 * mediaTypes; "hours_ago" becomes date_created / date_news, GMT "yyyy-MM-dd HH:mm:ss", at each
 * start) and its categories (table "categories").
 * getNewsWebsite: UPDATE_NEWS in the request's mode with the news that match: the ids of newsIds
 * (or newsId), else those within radius km of point_lat/point_long, or of scope NATIONAL /
 * INTERNATIONAL when isNational / isInternational is "true" (no place and no scope: none), of a
 * category in the comma list "category", newest first, outside time_bottom..time_top, at most
 * count (20). Each row carries the caller's own news_state, useful_status and follow_status.
 * getNewsCategories: UPDATE_NEWS_CATEGORY (mode UPDATE) with each category's count of news.
 * updateNewsState: by attribute type, BOOKMARK (the user's record bookmark_newsIds; users only),
 * USEFUL and FOLLOW (the caller's status, counted on the news as useful_count / followers),
 * REPORT (table "news_reports", counted as reports), none: the caller's news_state (VIEWED, READ),
 * which only moves forward (READ over VIEWED over UNREAD).
 * getSimilarNews: UPDATE_SIMILAR_NEWS, the other news of the same category. getNewsChanges:
 * UPDATE_NEWS_CHANGE, the caller user's own changes of the news (table "news_changes").
 * The pictures the news name are made at start (plain JPEGs in the category's colour).
 */
public class NewsActions
{

	public static final String E = "com.rdes.engine.news.RDNewsEngine#";
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final int DEFAULT_COUNT = 20;
	private static final int SIMILAR_COUNT = 5;
	/** a news' states for a reader, from the first to the furthest */
	private static final List<String> NEWS_STATES = Arrays.asList("UNREAD", "VIEWED", "READ");


	static void register()
	{
		RDESServer.register(E + "getNewsWebsite", NewsActions::getNewsWebsite);
		RDESServer.register(E + "getNewsCategories", NewsActions::getNewsCategories);
		RDESServer.register(E + "updateNewsState", NewsActions::updateNewsState);
		RDESServer.register(E + "getSimilarNews", NewsActions::getSimilarNews);
		RDESServer.register(E + "getNewsChanges", NewsActions::getNewsChanges);
		prepareSeed();
	}


	static List<Msg> getNewsWebsite(Msg request, Session session)
	{
		String mode = request.prop("mode");
		Msg update = new Msg("UPDATE_NEWS").attr("mode", mode == null || mode.isEmpty() ? "INSERT" : mode.toUpperCase());
		List<Map<String, Object>> found = select(request);
		for (Map<String, Object> n : found)
		{
			addNewsRow(update, n, session);
		}
		List<Msg> reply = new ArrayList<Msg>();
		reply.add(Msg.replyTo(request).prop("count", found.size()));
		reply.add(update);
		return reply;
	}


	static List<Msg> getNewsCategories(Msg request, Session session)
	{
		Msg update = new Msg("UPDATE_NEWS_CATEGORY").attr("mode", "UPDATE");
		for (Map<String, Object> c : copy("categories"))
		{
			String id = String.valueOf(c.get("id"));
			update.row(id, c);
			int count = 0;
			for (Map<String, Object> n : copy("news"))
			{
				count += id.equals(String.valueOf(n.get("category"))) ? 1 : 0;
			}
			update.row(id, "count", count);
		}
		return Arrays.asList(Msg.replyTo(request), update);
	}


	static List<Msg> updateNewsState(Msg request, Session session)
	{
		String type = request.attr("type");
		String newsId = value(request, "news_id");
		Map<String, Object> news = RDESServer.state().find("news", "id", newsId);
		if (news == null)
		{
			return error(request, "No news " + newsId);
		}
		if ("BOOKMARK".equals(type))
		{
			Map<String, Object> user = session.userId == null ? null : RDESServer.state().find("users", "userId", session.userId);
			if (user == null)
			{
				return error(request, "Login to bookmark news");
			}
			synchronized (user)
			{
				Set<String> ids = new LinkedHashSet<String>();
				Object old = user.get("bookmark_newsIds");
				if (old != null && !String.valueOf(old).isEmpty())
				{
					ids.addAll(Arrays.asList(String.valueOf(old).split(",")));
				}
				if ("true".equals(value(request, "isBookmark")))
				{
					ids.add(newsId);
				}
				else
				{
					ids.remove(newsId);
				}
				user.put("bookmark_newsIds", String.join(",", ids));
			}
		}
		else if ("USEFUL".equals(type) || "FOLLOW".equals(type))
		{
			String key = "USEFUL".equals(type) ? "useful_status" : "follow_status";
			stateOf(newsId, session).put(key, "true".equals(value(request, key)) ? "true" : "false");
			synchronized (news)
			{
				news.put("USEFUL".equals(type) ? "useful_count" : "followers", countStates(newsId, key));
			}
		}
		else if ("REPORT".equals(type))
		{
			Map<String, Object> report = new LinkedHashMap<String, Object>();
			report.put("id", RDESServer.state().newId("R"));
			report.put("newsId", newsId);
			report.put("report_message", value(request, "report_message"));
			report.put("report_desc", value(request, "report_desc"));
			report.put("userId", session.userId);
			report.put("sessionId", session.id);
			report.put("timeStamp", String.valueOf(System.currentTimeMillis()));
			RDESServer.state().table("news_reports").add(report);
			synchronized (news)
			{
				news.put("reports", String.valueOf(Long.parseLong(String.valueOf(news.getOrDefault("reports", "0"))) + 1));
			}
		}
		else
		{
			String state = value(request, "news_state");
			if (state == null || state.isEmpty())
			{
				return error(request, "No news_state");
			}
			Map<String, Object> s = stateOf(newsId, session);
			synchronized (s)
			{
				// the furthest state stays, as the app only moves a news forward
				if (NEWS_STATES.indexOf(state) >= NEWS_STATES.indexOf(s.get("news_state")))
				{
					s.put("news_state", state);
				}
			}
		}
		return Collections.singletonList(Msg.replyTo(request));
	}


	static List<Msg> getSimilarNews(Msg request, Session session)
	{
		String newsId = value(request, "news_id");
		Map<String, Object> news = RDESServer.state().find("news", "id", newsId);
		if (news == null)
		{
			return error(request, "No news " + newsId);
		}
		Msg update = new Msg("UPDATE_SIMILAR_NEWS").attr("mode", "INSERT").attr("newsId", newsId);
		int added = 0;
		for (Map<String, Object> n : newestFirst(copy("news")))
		{
			if (added < SIMILAR_COUNT && !newsId.equals(String.valueOf(n.get("id"))) && String.valueOf(news.get("category")).equals(String.valueOf(n.get("category"))))
			{
				addNewsRow(update, n, session);
				added++;
			}
		}
		return Arrays.asList(Msg.replyTo(request), update);
	}


	static List<Msg> getNewsChanges(Msg request, Session session)
	{
		String newsId = value(request, "news_id");
		if (RDESServer.state().find("news", "id", newsId) == null)
		{
			return error(request, "No news " + newsId);
		}
		Msg update = new Msg("UPDATE_NEWS_CHANGE").attr("mode", "INSERT").attr("newsId", newsId).attr("parentNewsId", value(request, "parentNewsId"));
		for (Map<String, Object> c : copy("news_changes"))
		{
			if (session.userId != null && session.userId.equals(String.valueOf(c.get("userId"))) && newsId.equals(String.valueOf(c.get("newsId"))))
			{
				String id = String.valueOf(c.get("id"));
				for (String key : new String[] {"id", "newsId", "user_name", "comment", "state", "reviewer_comment", "mediaIds", "timeStamp"})
				{
					if (c.get(key) != null)
					{
						update.row(id, key, c.get(key));
					}
				}
			}
		}
		return Arrays.asList(Msg.replyTo(request), update);
	}


	/** the news the request asks for, newest first */
	private static List<Map<String, Object>> select(Msg request)
	{
		List<Map<String, Object>> all = newestFirst(copy("news"));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		String ids = request.prop("newsIds") != null ? request.prop("newsIds") : request.prop("newsId");
		if (ids != null)
		{
			List<String> wanted = Arrays.asList(ids.split(","));
			for (Map<String, Object> n : all)
			{
				if (wanted.contains(String.valueOf(n.get("id"))))
				{
					out.add(n);
				}
			}
			return out;
		}

		Double lat = number(request.prop("point_lat"));
		Double lng = number(request.prop("point_long"));
		Double radius = number(request.prop("radius"));
		boolean near = lat != null && lng != null && radius != null;
		boolean national = "true".equals(request.prop("isNational"));
		boolean international = "true".equals(request.prop("isInternational"));
		String category = request.prop("category");
		List<String> categories = category == null || category.isEmpty() ? null : Arrays.asList(category.split(","));
		String top = request.prop("time_top");
		String bottom = request.prop("time_bottom");
		Double count = number(request.prop("count"));
		int max = count == null ? DEFAULT_COUNT : count.intValue();

		for (Map<String, Object> n : all)
		{
			String scope = String.valueOf(n.get("news_scope"));
			Double nLat = number(n.get("point_lat"));
			Double nLng = number(n.get("point_long"));
			boolean inPlace = near && nLat != null && nLng != null && km(lat, lng, nLat, nLng) <= radius
					|| national && "NATIONAL".equals(scope)
					|| international && "INTERNATIONAL".equals(scope);
			boolean inCategory = categories == null || categories.contains(String.valueOf(n.get("category")));
			String created = String.valueOf(n.get("date_created"));
			// a next page: only what is newer than time_top or older than time_bottom
			boolean notHeld = top == null || bottom == null || created.compareTo(top) > 0 || created.compareTo(bottom) < 0;
			if (inPlace && inCategory && notHeld && out.size() < max)
			{
				out.add(n);
			}
		}
		return out;
	}


	/** the news record as a row, with the caller's own state of it */
	private static void addNewsRow(Msg m, Map<String, Object> n, Session session)
	{
		String id = String.valueOf(n.get("id"));
		for (Map.Entry<String, Object> e : n.entrySet())
		{
			if (!"hours_ago".equals(e.getKey()))
			{
				m.row(id, e.getKey(), e.getValue());
			}
		}
		Map<String, Object> state = RDESServer.state().find("news_states", "key", id + "#" + who(session));
		if (state != null)
		{
			for (String key : new String[] {"news_state", "useful_status", "follow_status"})
			{
				if (state.get(key) != null)
				{
					m.row(id, key, state.get(key));
				}
			}
		}
	}


	/** the user, or for a guest the session, whose state it is */
	private static String who(Session session)
	{
		return session.userId != null ? "user:" + session.userId : "session:" + session.id;
	}


	/** the caller's state record of the news (table "news_states"), made when missing */
	private static Map<String, Object> stateOf(String newsId, Session session)
	{
		String key = newsId + "#" + who(session);
		List<Map<String, Object>> states = RDESServer.state().table("news_states");
		synchronized (states)
		{
			Map<String, Object> s = RDESServer.state().find("news_states", "key", key);
			if (s == null)
			{
				s = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
				s.put("key", key);
				s.put("newsId", newsId);
				s.put("userId", session.userId);
				s.put("sessionId", session.id);
				states.add(s);
			}
			return s;
		}
	}


	private static String countStates(String newsId, String key)
	{
		int count = 0;
		for (Map<String, Object> s : copy("news_states"))
		{
			count += newsId.equals(s.get("newsId")) && "true".equals(s.get(key)) ? 1 : 0;
		}
		return String.valueOf(count);
	}


	/** dates from hours_ago, and a picture for each primaryImageId */
	private static void prepareSeed()
	{
		SimpleDateFormat gmt = new SimpleDateFormat(DATE_FORMAT);
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		long now = System.currentTimeMillis();
		for (Map<String, Object> n : copy("news"))
		{
			Double hours = number(n.get("hours_ago"));
			if (hours != null)
			{
				String date = gmt.format(new Date(now - (long) (hours * 3600000)));
				n.put("date_created", date);
				n.put("date_news", date);
			}
			Object imageId = n.get("primaryImageId");
			if (imageId != null && RDESServer.state().file(String.valueOf(imageId)) == null)
			{
				Map<String, Object> c = RDESServer.state().find("categories", "id", String.valueOf(n.get("category")));
				Color color = Color.decode(c == null ? "#607D8B" : String.valueOf(c.get("catColor")));
				RDESServer.state().putFile(String.valueOf(imageId), imageId + ".jpg", "image/jpeg", picture(color, String.valueOf(n.get("id")).hashCode()));
			}
		}
	}


	/** a 500x300 JPEG: sky in the colour, ground and a few blocks placed by seed */
	private static byte[] picture(Color color, int seed)
	{
		BufferedImage image = new BufferedImage(500, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setPaint(new GradientPaint(0, 0, color.brighter(), 0, 200, color.darker()));
		g.fillRect(0, 0, 500, 300);
		java.util.Random random = new java.util.Random(seed);
		for (int i = 0; i < 7; i++)
		{
			int w = 40 + random.nextInt(50);
			int h = 60 + random.nextInt(110);
			g.setColor(new Color(40 + random.nextInt(60), 40 + random.nextInt(60), 50 + random.nextInt(60)));
			g.fillRect(i * 72 + random.nextInt(20), 220 - h, w, h);
		}
		g.setColor(new Color(70, 70, 70));
		g.fillRect(0, 220, 500, 80);
		g.dispose();
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", out);
			return out.toByteArray();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}


	private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> news)
	{
		news.sort((a, b) -> String.valueOf(b.get("date_created")).compareTo(String.valueOf(a.get("date_created"))));
		return news;
	}


	/** a copy of the table's records, safe to iterate */
	private static List<Map<String, Object>> copy(String table)
	{
		List<Map<String, Object>> t = RDESServer.state().table(table);
		synchronized (t)
		{
			return new ArrayList<Map<String, Object>>(t);
		}
	}


	private static double km(double lat1, double lng1, double lat2, double lng2)
	{
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.0 * 2 * Math.asin(Math.sqrt(a));
	}


	private static Double number(Object o)
	{
		try
		{
			return o == null ? null : Double.valueOf(String.valueOf(o).trim());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}


	/** a value of the request's first row, else its property */
	static String value(Msg request, String key)
	{
		for (Map<String, String> row : request.rows().values())
		{
			if (row.get(key) != null)
			{
				return row.get(key);
			}
		}
		return request.prop(key);
	}


	static List<Msg> error(Msg request, String message)
	{
		return Collections.singletonList(Msg.replyTo(request).error(-1).prop("message", message));
	}
}
