// Stand-in RDES server (see RDESServer): the comment, report and add-details actions on news.
package stubserver;

import static stubserver.NewsActions.value;
import static stubserver.NewsActions.error;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Comments (table "comments", seeded from seed-comments.json) and the details readers add to a
 * news item (table "news_changes"), each on a news item that exists (table "news"); reports on
 * comments (table "comment_reports"). Comment and change ids are numbers: the app keeps its
 * items under an INTEGER key.
 * getNewsComments: the news item's comments that are not deleted, as UPDATE_NEWS_COMMENT (mode
 * UPDATE). addNewsComment: stores the session user's comment, with the files uploaded under its
 * tempImageKey as mediaIds; the reply (mode INSERT) carries the new row. updateNewsComment with
 * state DELETED: the author's comment is marked deleted; the reply (mode DELETE) names its row.
 * reportNewsComment: keeps the report and counts it on the comment. addNewsChange: stores the
 * details as a PENDING change of the news item, with its uploaded files. A file uploaded after
 * its comment or change was stored is attached then; a comment's new row is pushed to every
 * session (UPDATE_NEWS_COMMENT, mode INSERT).
 */
public class CommentActions
{

	public static final String E = "com.rdes.engine.news.RDNewsEngine#";
	public static final String UPDATE_NEWS_COMMENT = "UPDATE_NEWS_COMMENT";

	/** the row values a comment is sent with */
	private static final String[] COMMENT_KEYS = {"newsId", "userId", "user_name", "comment", "timeStamp", "mediaIds", "state"};

	private static final RDESServer.UploadListener ATTACH_UPLOAD = CommentActions::uploaded;


	static void register()
	{
		RDESServer.register(E + "getNewsComments", CommentActions::getNewsComments);
		RDESServer.register(E + "addNewsComment", CommentActions::addNewsComment);
		RDESServer.register(E + "updateNewsComment", CommentActions::updateNewsComment);
		RDESServer.register(E + "reportNewsComment", CommentActions::reportNewsComment);
		RDESServer.register(E + "addNewsChange", CommentActions::addNewsChange);
		RDESServer.onUpload(ATTACH_UPLOAD);
	}


	static List<Msg> getNewsComments(Msg request, Session session)
	{
		String newsId = value(request, "news_id");
		if (RDESServer.state().find("news", "id", newsId) == null)
		{
			return error(request, "No news " + newsId);
		}
		Msg update = new Msg(UPDATE_NEWS_COMMENT).attr("mode", "UPDATE").attr("newsId", newsId);
		List<Map<String, Object>> comments = RDESServer.state().table("comments");
		synchronized (comments)
		{
			for (Map<String, Object> c : comments)
			{
				if (newsId.equals(String.valueOf(c.get("newsId"))) && !"DELETED".equals(c.get("state")))
				{
					addCommentRow(update, c);
				}
			}
		}
		List<Msg> reply = new ArrayList<Msg>();
		reply.add(Msg.replyTo(request));
		reply.add(update);
		return reply;
	}


	static List<Msg> addNewsComment(Msg request, Session session)
	{
		String newsId = value(request, "news_id");
		String text = value(request, "comment");
		if (session.isAnonymous())
		{
			return error(request, "Login to comment");
		}
		if (RDESServer.state().find("news", "id", newsId) == null)
		{
			return error(request, "No news " + newsId);
		}
		if (text == null || text.trim().isEmpty())
		{
			return error(request, "Empty comment");
		}
		Map<String, Object> c = newRecord(RDESServer.state().newId(""), newsId, text, session, value(request, "tempImageKey"));
		c.put("state", "ACTIVE");
		RDESServer.state().table("comments").add(c);

		Msg reply = Msg.replyTo(request).attr("mode", "INSERT");
		addCommentRow(reply, c);
		return Collections.singletonList(reply);
	}


	static List<Msg> updateNewsComment(Msg request, Session session)
	{
		String id = value(request, "comment_id");
		Map<String, Object> c = RDESServer.state().find("comments", "id", id);
		if (c == null || "DELETED".equals(c.get("state")))
		{
			return error(request, "No comment " + id);
		}
		if (session.userId == null || !session.userId.equals(String.valueOf(c.get("userId"))))
		{
			return error(request, "Not the author of comment " + id);
		}
		if (!"DELETED".equals(value(request, "state")))
		{
			return error(request, "Unknown comment state " + value(request, "state"));
		}
		c.put("state", "DELETED");
		return Collections.singletonList(Msg.replyTo(request).attr("mode", "DELETE").row(id, "newsId", c.get("newsId")));
	}


	static List<Msg> reportNewsComment(Msg request, Session session)
	{
		String id = value(request, "comment_id");
		Map<String, Object> c = RDESServer.state().find("comments", "id", id);
		if (c == null || "DELETED".equals(c.get("state")))
		{
			return error(request, "No comment " + id);
		}
		Map<String, Object> report = new LinkedHashMap<String, Object>();
		report.put("id", RDESServer.state().newId("R"));
		report.put("comment_id", id);
		report.put("newsId", c.get("newsId"));
		report.put("report_message", value(request, "report_message"));
		report.put("userId", session.userId);
		report.put("sessionId", session.id);
		report.put("timeStamp", String.valueOf(System.currentTimeMillis()));
		RDESServer.state().table("comment_reports").add(report);
		synchronized (c)
		{
			c.put("reports", String.valueOf(Long.parseLong(String.valueOf(c.getOrDefault("reports", "0"))) + 1));
		}
		return Collections.singletonList(Msg.replyTo(request));
	}


	static List<Msg> addNewsChange(Msg request, Session session)
	{
		String newsId = value(request, "news_id");
		String text = value(request, "comment");
		if (session.isAnonymous())
		{
			return error(request, "Login to add details");
		}
		if (RDESServer.state().find("news", "id", newsId) == null)
		{
			return error(request, "No news " + newsId);
		}
		if (text == null || text.trim().isEmpty())
		{
			return error(request, "Empty details");
		}
		Map<String, Object> change = newRecord(RDESServer.state().newId(""), newsId, text, session, value(request, "tempImageKey"));
		change.put("parentNewsId", value(request, "parentNewsId"));
		change.put("state", "PENDING");
		RDESServer.state().table("news_changes").add(change);
		return Collections.singletonList(Msg.replyTo(request).prop("changeId", change.get("id")));
	}


	/** a file that comes after its comment or change is attached to it */
	static void uploaded(ServerState.StoredFile file, Session session)
	{
		String key = file.params.get("tempImageKey");
		if (key == null || key.isEmpty())
		{
			return;
		}
		for (String table : new String[] {"comments", "news_changes"})
		{
			Map<String, Object> record = RDESServer.state().find(table, "tempImageKey", key);
			if (record == null)
			{
				continue;
			}
			synchronized (record)
			{
				Object ids = record.get("mediaIds");
				if (ids != null && Arrays.asList(String.valueOf(ids).split(",")).contains(file.id))
				{
					continue;
				}
				record.put("mediaIds", ids == null || String.valueOf(ids).isEmpty() ? file.id : ids + "," + file.id);
			}
			if ("comments".equals(table) && !"DELETED".equals(record.get("state")))
			{
				Msg m = new Msg(UPDATE_NEWS_COMMENT).attr("mode", "INSERT").attr("newsId", record.get("newsId"));
				addCommentRow(m, record);
				RDESServer.pushToAll(m);
			}
		}
	}


	/** a comment or change of the session's user, with the files already uploaded under tempImageKey */
	private static Map<String, Object> newRecord(String id, String newsId, String text, Session session, String tempImageKey)
	{
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("id", id);
		r.put("newsId", newsId);
		r.put("userId", session.userId);
		r.put("user_name", userName(session.userId));
		r.put("comment", text.trim());
		r.put("timeStamp", String.valueOf(System.currentTimeMillis()));
		if (tempImageKey != null && !tempImageKey.isEmpty())
		{
			r.put("tempImageKey", tempImageKey);
			List<String> ids = new ArrayList<String>();
			for (ServerState.StoredFile f : RDESServer.state().filesWith("tempImageKey", tempImageKey))
			{
				ids.add(f.id);
			}
			if (!ids.isEmpty())
			{
				r.put("mediaIds", String.join(",", ids));
			}
		}
		return r;
	}


	private static String userName(String userId)
	{
		Map<String, Object> user = RDESServer.state().find("users", "userId", userId);
		if (user == null)
		{
			return null;
		}
		for (String key : new String[] {"name", "firstName"})
		{
			if (user.get(key) != null)
			{
				return String.valueOf(user.get(key));
			}
		}
		return null;
	}


	private static void addCommentRow(Msg m, Map<String, Object> c)
	{
		String id = String.valueOf(c.get("id"));
		m.row(id, "id", id);
		for (String key : COMMENT_KEYS)
		{
			if (c.get(key) != null)
			{
				m.row(id, key, c.get(key));
			}
		}
	}
}
