// Stand-in RDES server (see RDESServer): the settings, profile, FAQ and user-org actions.
package stubserver;

import static stubserver.NewsActions.error;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * changeUserSettings: keeps a setting (name show_news_alert, show_news_on_map or show_feed_alert,
 * state true/false) on the caller's user record, or on the session of a guest, then pushes the
 * user (UPDATE_USER).
 * updateUser: copies the profile values and the on-duty state (is_on_duty) sent onto the user
 * record (an empty value clears one) and pushes the user. removeImage: drops the user's picture
 * and pushes the user. An avatar upload (uploadType 1) becomes the user's imageId and the user is
 * pushed.
 * updateLocation (RDNewsEngine): keeps point_lat, point_long and location on the user record (the
 * session of a guest); a user is pushed.
 * getAllFaqs: answers the FAQs of table "faqs" as UPDATE_FAQ rows.
 * After a login (login, validateOTP) the members of the user's organisation (table "user_orgs" by
 * orgUserId) are queued for the new session's polls as UPDATE_USER_ORG.
 * Users are the records of table "users" (seed.json, AccountActions), found by userId.
 */
public class MenuActions
{

	public static final String H = "com.rdes.service.rdm.RDMessageHandler#";
	public static final String E = "com.rdes.engine.news.RDNewsEngine#";

	static final List<String> SETTINGS = Arrays.asList("show_news_alert", "show_news_on_map", "show_feed_alert");
	static final List<String> PROFILE = Arrays.asList("firstName", "email", "dob", "qualification", "experience", "description", "linkedIn", "facebook", "payment_email", "payment_phone", "is_on_duty");
	static final List<String> LOCATION = Arrays.asList("point_lat", "point_long", "location");


	static void register()
	{
		RDESServer.register(H + "changeUserSettings", MenuActions::changeUserSettings);
		RDESServer.register(H + "updateUser", MenuActions::updateUser);
		RDESServer.register(H + "removeImage", MenuActions::removeImage);
		RDESServer.register(E + "updateLocation", MenuActions::updateLocation);
		RDESServer.register(H + "getAllFaqs", MenuActions::getAllFaqs);
		RDESServer.onUpload(MenuActions::uploaded);
		RDESServer.after(H + "login", MenuActions::loggedIn);
		RDESServer.after(H + "validateOTP", MenuActions::loggedIn);
	}


	/** the record of the session's user, or null for a guest */
	public static Map<String, Object> userOf(Session session)
	{
		return session == null || session.userId == null ? null : RDESServer.state().find("users", "userId", session.userId);
	}


	static List<Msg> changeUserSettings(Msg request, Session session)
	{
		String name = request.prop("name");
		String value = request.prop("state");
		if (!SETTINGS.contains(name) || !("true".equals(value) || "false".equals(value)))
		{
			return error(request, "Unknown setting " + name + " = " + value);
		}
		Map<String, Object> user = userOf(session);
		if (user != null)
		{
			user.put(name, value);
		}
		else
		{
			session.set(name, value);
		}
		pushUser(session);
		return Collections.singletonList(Msg.replyTo(request));
	}


	static List<Msg> updateUser(Msg request, Session session)
	{
		Map<String, Object> user = userOf(session);
		if (user == null)
		{
			return error(request, "Not logged in");
		}
		for (String key : PROFILE)
		{
			if (request.prop(key) != null)
			{
				user.put(key, request.prop(key));
			}
		}
		pushUser(session);
		return Collections.singletonList(Msg.replyTo(request));
	}


	static List<Msg> removeImage(Msg request, Session session)
	{
		Map<String, Object> user = userOf(session);
		if (user == null)
		{
			return error(request, "Not logged in");
		}
		RDESServer.state().setAvatar(session.userId, null);
		user.remove("imageId");
		pushUser(session);
		return Collections.singletonList(Msg.replyTo(request));
	}


	static List<Msg> updateLocation(Msg request, Session session)
	{
		if (request.prop("point_lat") == null || request.prop("point_long") == null)
		{
			return error(request, "No point_lat/point_long");
		}
		Map<String, Object> user = userOf(session);
		for (String key : LOCATION)
		{
			if (user != null)
			{
				user.put(key, request.prop(key));
			}
			else
			{
				session.set(key, request.prop(key));
			}
		}
		if (user != null)
		{
			pushUser(session);
		}
		return Collections.singletonList(Msg.replyTo(request));
	}


	static List<Msg> getAllFaqs(Msg request, Session session)
	{
		Msg faqs = new Msg("UPDATE_FAQ").attr("mode", "UPDATE");
		List<Map<String, Object>> table = RDESServer.state().table("faqs");
		synchronized (table)
		{
			for (Map<String, Object> faq : table)
			{
				faqs.row(String.valueOf(faq.get("faqId")), faq);
			}
		}
		List<Msg> out = new ArrayList<Msg>();
		out.add(Msg.replyTo(request));
		out.add(faqs);
		return out;
	}


	/** an avatar upload of a user becomes the user's picture (RDESServer has set it as the avatar) */
	static void uploaded(ServerState.StoredFile file, Session session)
	{
		Map<String, Object> user = userOf(session);
		if (user != null && "1".equals(file.params.get("uploadType")))
		{
			user.put("imageId", file.id);
			pushUser(session);
		}
	}


	/** the user as the app's RDUserModel takes it: UPDATE_USER, one row (the user), mode UPDATE */
	public static Msg userUpdate(Session session)
	{
		Map<String, Object> user = userOf(session);
		if (user != null)
		{
			return AccountActions.userUpdate(user);
		}
		// a guest: the settings kept on the session
		Map<String, String> guest = new LinkedHashMap<String, String>();
		for (String key : SETTINGS)
		{
			if (session.get(key) != null)
			{
				guest.put(key, session.get(key));
			}
		}
		// the app keeps items under whole-number ids
		synchronized (session)
		{
			if (session.get("guestId") == null)
			{
				session.set("guestId", RDESServer.state().newId(""));
			}
		}
		return new Msg("UPDATE_USER").attr("mode", "UPDATE").prop("is_anonymous", "true").row(session.get("guestId"), guest);
	}


	/** the members of the user's organisation: UPDATE_USER_ORG, a row a member, mode UPDATE */
	public static Msg userOrgUpdate(String userId)
	{
		Msg m = new Msg("UPDATE_USER_ORG").attr("mode", "UPDATE");
		List<Map<String, Object>> table = RDESServer.state().table("user_orgs");
		synchronized (table)
		{
			for (Map<String, Object> member : table)
			{
				if (userId != null && userId.equals(String.valueOf(member.get("orgUserId"))))
				{
					m.row(String.valueOf(member.get("memberId")), member);
				}
			}
		}
		return m;
	}


	/** after a login: the organisation of the user is queued for the new session */
	static void loggedIn(Msg request, Session caller, List<Msg> reply)
	{
		for (Msg response : reply)
		{
			Session session = RDESServer.state().existingSession(response.prop("sessionId"));
			if (response.action().equals(request.action() + RDESServer.RESPONSE_SUFFIX) && "0".equals(response.attr("errorCode"))
					&& session != null && session.userId != null)
			{
				session.push(userOrgUpdate(session.userId));
			}
		}
	}


	/** queues the caller's user for every session of that user (the session itself for a guest) */
	static void pushUser(Session session)
	{
		if (session.userId == null)
		{
			session.push(userUpdate(session));
		}
		else
		{
			RDESServer.pushToUser(session.userId, userUpdate(session));
		}
	}
}
