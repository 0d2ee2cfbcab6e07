// Stand-in RDES server (see RDESServer): the reporter's story actions (feeds, tags, payments) of
// com.rdes.engine.news.RDNewsEngine and com.rdes.service.rdm.RDMessageHandler.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The stories of each user (table "feeds", keyed by feedId, with userId), the tags (table "tags")
 * and the payments (table "payments", with userId, type, status, amount, extId, details).
 * Ids are numbers, as the app keeps rows under an INTEGER key. A story sent with a "temp_" id is
 * kept under a new id and found again by that temp key; files
 * uploaded with its feedId or tempImageKey become its media. Story rows go back as UPDATE_NEWS_FEED
 * (INSERT to add or merge, UPDATE for the whole list, DELETE to remove), payments as UPDATE_PAYMENT.
 * updateNewsFeedState is the reviewer's action: it changes a story's state, adds its payment when
 * accepted with an amount, and pushes both to the reporter.
 */
public class StoryActions
{

	public static final String E = "com.rdes.engine.news.RDNewsEngine#";
	public static final String FEEDS = "feeds", TAGS = "tags", PAYMENTS = "payments";
	static final int NOT_LOGGED_IN = -10, NO_FEED = -2, NO_HEADING = -3;

	/** values the app may set on a story */
	private static final List<String> EDITABLE = Arrays.asList("heading", "description", "location", "tags", "point_lat",
			"point_long", "date_news", "postAs", "pricing", "source");

	private static final RDESServer.UploadListener MEDIA = StoryActions::uploaded;


	static void register()
	{
		RDESServer.register(E + "createNewsFeeds", (r, s) -> save(r, s, false));
		RDESServer.register(E + "submitNewsFeed", (r, s) -> save(r, s, true));
		RDESServer.register(E + "getNewsFeed", StoryActions::getNewsFeed);
		RDESServer.register(E + "deletenNewsFeed", StoryActions::delete);
		RDESServer.register(E + "resubmitFeed", StoryActions::resubmit);
		RDESServer.register(E + "updateNewsFeedState", StoryActions::updateState);
		RDESServer.register(E + "getTags", StoryActions::getTags);
		RDESServer.register(E + "subscribeForAssignment", StoryActions::subscribe);
		RDESServer.register(AccountActions.H + "getUserPayments", StoryActions::getUserPayments);
		RDESServer.register(AccountActions.H + "getFeedPayments", StoryActions::getFeedPayments);
		RDESServer.onUpload(MEDIA);
	}


	/** the user's story with this id or temp key, or null */
	public static Map<String, Object> feed(String userId, String feedId)
	{
		if (userId == null || feedId == null)
		{
			return null;
		}
		List<Map<String, Object>> feeds = RDESServer.state().table(FEEDS);
		synchronized (feeds)
		{
			for (Map<String, Object> f : feeds)
			{
				if (userId.equals(f.get("userId")) && (feedId.equals(f.get("feedId")) || feedId.equals(f.get("tempImageKey"))))
				{
					return f;
				}
			}
		}
		return null;
	}


	private static Msg refused(Msg request, int code, String message)
	{
		return Msg.replyTo(request).error(code).prop("message", message);
	}


	/** createNewsFeeds / submitNewsFeed: adds or changes the user's story; submit also sends it in */
	static List<Msg> save(Msg request, Session session, boolean submit)
	{
		if (session.isAnonymous())
		{
			return Collections.singletonList(refused(request, NOT_LOGGED_IN, "Log in to write a story"));
		}
		String heading = request.prop("heading");
		if (submit && (heading == null || heading.trim().isEmpty()))
		{
			return Collections.singletonList(refused(request, NO_HEADING, "A story needs a title"));
		}
		String feedId = request.prop("feedId");
		Map<String, Object> feed = feed(session.userId, feedId);
		if (feed == null)
		{
			feed = new LinkedHashMap<String, Object>();
			feed.put("feedId", RDESServer.state().newId(""));
			feed.put("userId", session.userId);
			if (feedId != null && feedId.startsWith("temp_"))
			{
				feed.put("tempImageKey", feedId);
			}
			feed.put("state", "PENDING");
			feed.put("date_created", now());
			RDESServer.state().table(FEEDS).add(feed);
		}
		synchronized (feed)
		{
			for (String key : EDITABLE)
			{
				if (request.prop(key) != null)
				{
					feed.put(key, request.prop(key));
				}
			}
			if (submit)
			{
				feed.put("state", "SUBMITTED");
				feed.put("date_submitted", now());
			}
		}
		// files uploaded before the story was kept, in the order they came
		List<ServerState.StoredFile> files = new ArrayList<ServerState.StoredFile>();
		if (feed.get("tempImageKey") != null)
		{
			files.addAll(RDESServer.state().filesWith("tempImageKey", String.valueOf(feed.get("tempImageKey"))));
		}
		files.addAll(RDESServer.state().filesWith("feedId", String.valueOf(feed.get("feedId"))));
		for (ServerState.StoredFile f : files)
		{
			addMedia(feed, f);
		}
		return Arrays.asList(Msg.replyTo(request).prop("feedId", feed.get("feedId")), feedRows("INSERT", feed));
	}


	/** getNewsFeed: every story of the user, as the whole list */
	static List<Msg> getNewsFeed(Msg request, Session session)
	{
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> feeds = RDESServer.state().table(FEEDS);
		synchronized (feeds)
		{
			for (Map<String, Object> f : feeds)
			{
				if (session.userId != null && session.userId.equals(f.get("userId")))
				{
					mine.add(f);
				}
			}
		}
		return Arrays.asList(Msg.replyTo(request), feedRows("UPDATE", mine.toArray(new Map[0])));
	}


	/** deletenNewsFeed: removes the user's story */
	static List<Msg> delete(Msg request, Session session)
	{
		Map<String, Object> feed = feed(session.userId, request.prop("feedId"));
		if (feed == null)
		{
			return Collections.singletonList(refused(request, NO_FEED, "No such story"));
		}
		RDESServer.state().table(FEEDS).remove(feed);
		Msg gone = new Msg("UPDATE_NEWS_FEED").attr("mode", "DELETE").row(String.valueOf(feed.get("feedId")), "state", feed.get("state"));
		return Arrays.asList(Msg.replyTo(request), gone);
	}


	/** resubmitFeed: sends a reopened (or rejected) story in again */
	static List<Msg> resubmit(Msg request, Session session)
	{
		Map<String, Object> feed = feed(session.userId, request.prop("feedId"));
		if (feed == null)
		{
			return Collections.singletonList(refused(request, NO_FEED, "No such story"));
		}
		feed.put("state", "RESUBMITTED");
		feed.put("date_submitted", now());
		return Arrays.asList(Msg.replyTo(request), feedRows("INSERT", feed));
	}


	/**
	 * updateNewsFeedState (the reviewer): feedId, state, and optionally reviewer, comments and
	 * amount; an ACCEPTED story with an amount earns a PENDING payment. The reporter is told by push.
	 */
	static List<Msg> updateState(Msg request, Session session)
	{
		Map<String, Object> feed = null;
		List<Map<String, Object>> feeds = RDESServer.state().table(FEEDS);
		synchronized (feeds)
		{
			for (Map<String, Object> f : feeds)
			{
				if (String.valueOf(f.get("feedId")).equals(request.prop("feedId")))
				{
					feed = f;
				}
			}
		}
		if (feed == null || request.prop("state") == null)
		{
			return Collections.singletonList(refused(request, NO_FEED, "No such story"));
		}
		feed.put("state", request.prop("state"));
		for (String key : new String[] {"reviewer", "comments", "linkedchecklist"})
		{
			if (request.prop(key) != null)
			{
				feed.put(key, request.prop(key));
			}
		}
		String userId = String.valueOf(feed.get("userId"));
		RDESServer.pushToUser(userId, feedRows("INSERT", feed));
		if ("ACCEPTED".equals(request.prop("state")) && request.prop("amount") != null)
		{
			Map<String, Object> payment = new LinkedHashMap<String, Object>();
			payment.put("paymentId", RDESServer.state().newId(""));
			payment.put("userId", userId);
			payment.put("type", "FEEDS");
			payment.put("status", "PENDING");
			payment.put("amount", request.prop("amount"));
			payment.put("extId", feed.get("feedId"));
			payment.put("details", feed.get("heading"));
			RDESServer.state().table(PAYMENTS).add(payment);
			RDESServer.pushToUser(userId, paymentRows("INSERT", Collections.singletonList(payment)));
		}
		return Arrays.asList(Msg.replyTo(request), feedRows("INSERT", feed));
	}


	/** getTags: every tag */
	static List<Msg> getTags(Msg request, Session session)
	{
		Msg tags = new Msg("UPDATE_TAG").attr("mode", "UPDATE");
		List<Map<String, Object>> t = RDESServer.state().table(TAGS);
		synchronized (t)
		{
			for (Map<String, Object> tag : t)
			{
				tags.row(String.valueOf(tag.get("tagId")), tag);
			}
		}
		return Arrays.asList(Msg.replyTo(request), tags);
	}


	/**
	 * subscribeForAssignment: ENABLED with point_lat, point_long and location keeps them on the
	 * user as sa_point_lat, sa_point_long, sa_location; DISABLED drops them. The user's record
	 * comes back as UPDATE_USER.
	 */
	static List<Msg> subscribe(Msg request, Session session)
	{
		Map<String, Object> user = AccountActions.user("userId", session.userId);
		if (user == null)
		{
			return Collections.singletonList(refused(request, NOT_LOGGED_IN, "Log in to take assignments"));
		}
		boolean on = "ENABLED".equals(request.prop("subscribe_assignment"));
		synchronized (user)
		{
			user.put("subscribe_assignment", on ? "ENABLED" : "DISABLED");
			user.put("sa_point_lat", on ? request.prop("point_lat") : "");
			user.put("sa_point_long", on ? request.prop("point_long") : "");
			user.put("sa_location", on ? request.prop("location") : "");
		}
		return Arrays.asList(Msg.replyTo(request), AccountActions.userUpdate(user));
	}


	/** getUserPayments: every payment of the user, as the whole list */
	static List<Msg> getUserPayments(Msg request, Session session)
	{
		return Arrays.asList(Msg.replyTo(request), paymentRows("UPDATE", payments(session.userId, null)));
	}


	/** getFeedPayments: the user's payments for one story (feedId), added to those the app holds */
	static List<Msg> getFeedPayments(Msg request, Session session)
	{
		return Arrays.asList(Msg.replyTo(request), paymentRows("INSERT", payments(session.userId, request.prop("feedId"))));
	}


	private static List<Map<String, Object>> payments(String userId, String feedId)
	{
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> all = RDESServer.state().table(PAYMENTS);
		synchronized (all)
		{
			for (Map<String, Object> p : all)
			{
				if (userId != null && userId.equals(p.get("userId")) && (feedId == null || feedId.equals(p.get("extId"))))
				{
					list.add(p);
				}
			}
		}
		return list;
	}


	private static Msg paymentRows(String mode, List<Map<String, Object>> payments)
	{
		Msg m = new Msg("UPDATE_PAYMENT").attr("mode", mode);
		for (Map<String, Object> p : payments)
		{
			Map<String, Object> values = new LinkedHashMap<String, Object>(p);
			values.remove("userId");
			m.row(String.valueOf(p.get("paymentId")), values);
		}
		return m;
	}


	@SafeVarargs
	private static Msg feedRows(String mode, Map<String, Object>... feeds)
	{
		Msg m = new Msg("UPDATE_NEWS_FEED").attr("mode", mode);
		for (Map<String, Object> f : feeds)
		{
			synchronized (f)
			{
				Map<String, Object> values = new LinkedHashMap<String, Object>(f);
				values.remove("userId");
				m.row(String.valueOf(f.get("feedId")), values);
			}
		}
		return m;
	}


	/** a file uploaded for a story that exists becomes its media, and the reporter is told */
	static void uploaded(ServerState.StoredFile file, Session session)
	{
		if (session == null || file.params.get("feedId") == null)
		{
			return;
		}
		String key = file.params.get("tempImageKey") != null ? file.params.get("tempImageKey") : file.params.get("feedId");
		Map<String, Object> feed = feed(session.userId, key);
		if (feed != null && addMedia(feed, file))
		{
			RDESServer.push(session.id, feedRows("INSERT", feed));
		}
	}


	/** adds the file to mediaIds/mediaTypes (an image also becomes primaryImageId); false when already there */
	private static boolean addMedia(Map<String, Object> feed, ServerState.StoredFile f)
	{
		synchronized (feed)
		{
			String ids = feed.get("mediaIds") == null ? "" : String.valueOf(feed.get("mediaIds"));
			if (Arrays.asList(ids.split(",")).contains(f.id))
			{
				return false;
			}
			String type = mediaType(f);
			String types = feed.get("mediaTypes") == null ? "" : String.valueOf(feed.get("mediaTypes"));
			feed.put("mediaIds", ids.isEmpty() ? f.id : ids + "," + f.id);
			feed.put("mediaTypes", types.isEmpty() ? type : types + "," + type);
			if ("IMAGE".equals(type) && feed.get("primaryImageId") == null)
			{
				feed.put("primaryImageId", f.id);
			}
			return true;
		}
	}


	private static String mediaType(ServerState.StoredFile f)
	{
		String fileType = f.params.get("fileType");
		String contentType = f.contentType == null ? "" : f.contentType;
		if ("audio".equals(fileType) || contentType.startsWith("audio/"))
		{
			return "AUDIO";
		}
		if ("video".equals(fileType) || contentType.startsWith("video/"))
		{
			return "VIDEO";
		}
		return "IMAGE";
	}


	private static String now()
	{
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new java.util.Date());
	}
}
