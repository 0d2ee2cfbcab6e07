// Stand-in RDES server (see RDESServer): the assignment and checklist actions.
package stubserver;

import static stubserver.NewsActions.error;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Assignments (table "assignments", seeded from seed-assignments.json): USER ones for their
 * assigned_userId, COMMONBOARD ones for everyone (guests too). Each user's state of an assignment
 * (UNREAD when none, READ, ACCEPTED, REJECTED, DELETED, COMPLETED) is kept in
 * "assignment_user_states" and sent as user_state; a COMMONBOARD assignment the user took up is sent
 * with assigned_userId = the user, acceptedCount counts the other users who accepted it.
 * getAssignments: the session's assignments as UPDATE_ASSIGNMENT (mode UPDATE; DELETED ones left
 * out). getAssignmentById (uid): the one row (UPDATE_ASSIGNMENT, mode INSERT) after the reply line.
 * updateAssignmentState (assignmentId, state): keeps the user's state; the reply carries the new row
 * (mode INSERT, or mode DELETE for DELETED).
 * Checklists (table "linked_checklists": questions, each linked to one extId of a type, ASSIGNMENT
 * or FEED: a story of table "feeds") and the users' answers ("checklist_answers").
 * getLinkedChecklist: with linkedId and type the rows of that extId (mode INSERT), with neither
 * every row of the user's assignments and own stories (mode UPDATE), each with the user's answer,
 * as UPDATE_LINKED_CHECKLIST.
 * updateChecklistAnswer: rows id -> answer, inputType (point_lat, point_long for a place); an IMAGE
 * answer is the tempImageKey its files (uploadType 11) were uploaded under and is kept as their
 * ids. With attributes submit=true, type and extId it is the final submit: refused while a
 * question of the extId has no answer; an assignment then becomes COMPLETED for the user.
 */
public class AssignmentActions
{

	public static final String E = "com.rdes.engine.news.RDNewsEngine#";
	public static final String UPDATE_ASSIGNMENT = "UPDATE_ASSIGNMENT";
	public static final String UPDATE_LINKED_CHECKLIST = "UPDATE_LINKED_CHECKLIST";

	/** the states a user may set through updateAssignmentState */
	private static final List<String> USER_STATES = java.util.Arrays.asList("READ", "ACCEPTED", "REJECTED", "DELETED");
	/** the values of a checklist question sent with its row */
	private static final String[] CHECKLIST_KEYS = {"type", "extId", "sort_order", "input_type", "heading"};
	/** the values of an answer sent with its question */
	private static final String[] ANSWER_KEYS = {"answer", "point_lat", "point_long"};


	static void register()
	{
		RDESServer.register(E + "getAssignments", AssignmentActions::getAssignments);
		RDESServer.register(E + "getAssignmentById", AssignmentActions::getAssignmentById);
		RDESServer.register(E + "updateAssignmentState", AssignmentActions::updateAssignmentState);
		RDESServer.register(E + "getLinkedChecklist", AssignmentActions::getLinkedChecklist);
		RDESServer.register(E + "updateChecklistAnswer", AssignmentActions::updateChecklistAnswer);
	}


	static List<Msg> getAssignments(Msg request, Session session)
	{
		Msg update = new Msg(UPDATE_ASSIGNMENT).attr("mode", "UPDATE");
		for (Map<String, Object> a : snapshot("assignments"))
		{
			if (visible(a, session.userId) && !"DELETED".equals(stateOf(a, session.userId)))
			{
				addAssignmentRow(update, a, session.userId);
			}
		}
		return reply(request, update);
	}


	static List<Msg> getAssignmentById(Msg request, Session session)
	{
		Map<String, Object> a = RDESServer.state().find("assignments", "id", request.prop("uid"));
		if (a == null || !visible(a, session.userId) || "DELETED".equals(stateOf(a, session.userId)))
		{
			return error(request, "No assignment " + request.prop("uid"));
		}
		Msg row = new Msg(UPDATE_ASSIGNMENT).attr("mode", "INSERT");
		addAssignmentRow(row, a, session.userId);
		return reply(request, row);
	}


	static List<Msg> updateAssignmentState(Msg request, Session session)
	{
		String id = request.prop("assignmentId");
		String state = request.prop("state");
		Map<String, Object> a = RDESServer.state().find("assignments", "id", id);
		if (session.isAnonymous())
		{
			return error(request, "Login to take up assignments");
		}
		if (a == null || !visible(a, session.userId))
		{
			return error(request, "No assignment " + id);
		}
		if (!USER_STATES.contains(state))
		{
			return error(request, "Unknown assignment state " + state);
		}
		String current = stateOf(a, session.userId);
		if ("ACCEPTED".equals(state) && "CLOSED".equals(a.get("assignment_state")))
		{
			return error(request, "Assignment " + id + " is closed");
		}
		// READ only marks an unread assignment
		if (!"READ".equals(state) || current == null || "UNREAD".equals(current))
		{
			setState(id, session.userId, state);
		}
		Msg row = new Msg(UPDATE_ASSIGNMENT);
		if ("DELETED".equals(state))
		{
			row.attr("mode", "DELETE").row(id, "assignmentId", id);
		}
		else
		{
			addAssignmentRow(row.attr("mode", "INSERT"), a, session.userId);
		}
		return reply(request, row);
	}


	static List<Msg> getLinkedChecklist(Msg request, Session session)
	{
		if (session.isAnonymous())
		{
			return error(request, "Login to see checklists");
		}
		String extId = request.prop("linkedId");
		String type = request.prop("type");
		boolean all = extId == null && type == null;
		Msg update = new Msg(UPDATE_LINKED_CHECKLIST).attr("mode", all ? "UPDATE" : "INSERT");
		for (Map<String, Object> q : snapshot("linked_checklists"))
		{
			boolean wanted = all || (String.valueOf(q.get("extId")).equals(extId) && (type == null || type.equals(q.get("type"))));
			if (wanted && ownerOf(q, session.userId))
			{
				addChecklistRow(update, q, session.userId);
			}
		}
		return reply(request, update);
	}


	static List<Msg> updateChecklistAnswer(Msg request, Session session)
	{
		if (session.isAnonymous())
		{
			return error(request, "Login to answer checklists");
		}
		Msg changed = new Msg(UPDATE_LINKED_CHECKLIST).attr("mode", "INSERT");
		for (Map.Entry<String, LinkedHashMap<String, String>> e : request.rows().entrySet())
		{
			Map<String, Object> q = RDESServer.state().find("linked_checklists", "id", e.getKey());
			if (q == null)
			{
				return error(request, "No checklist question " + e.getKey());
			}
			String refused = answerable(q, session.userId);
			if (refused != null)
			{
				return error(request, refused);
			}
			Map<String, String> values = e.getValue();
			String answer = values.get("answer");
			if ("IMAGE".equals(values.get("inputType")))
			{
				answer = uploadedIds(answer, e.getKey());
			}
			if (answer == null || answer.trim().isEmpty())
			{
				return error(request, "No answer for " + e.getKey());
			}
			Map<String, Object> stored = answerOf(e.getKey(), session.userId);
			if (stored == null)
			{
				stored = new LinkedHashMap<String, Object>();
				stored.put("linkedId", e.getKey());
				stored.put("userId", session.userId);
				RDESServer.state().table("checklist_answers").add(stored);
			}
			synchronized (stored)
			{
				stored.put("extId", q.get("extId"));
				stored.put("type", q.get("type"));
				stored.put("inputType", values.get("inputType"));
				stored.put("answer", answer.trim());
				stored.put("point_lat", values.get("point_lat"));
				stored.put("point_long", values.get("point_long"));
				stored.put("time", String.valueOf(System.currentTimeMillis()));
			}
			addChecklistRow(changed, q, session.userId);
		}

		List<Msg> out = new ArrayList<Msg>();
		out.add(Msg.replyTo(request));
		if (!changed.rows().isEmpty())
		{
			out.add(changed);
		}
		if ("true".equals(request.attr("submit")))
		{
			String extId = request.attr("extId");
			String type = request.attr("type");
			Map<String, Object> a = RDESServer.state().find("assignments", "id", extId);
			if ("ASSIGNMENT".equals(type) && (a == null || !visible(a, session.userId) || !"ACCEPTED".equals(stateOf(a, session.userId))))
			{
				return error(request, "Assignment " + extId + " is not accepted");
			}
			for (Map<String, Object> q : snapshot("linked_checklists"))
			{
				if (String.valueOf(q.get("extId")).equals(extId) && String.valueOf(q.get("type")).equals(type)
						&& answerOf(String.valueOf(q.get("id")), session.userId) == null)
				{
					return error(request, "Checklist of " + extId + " is incomplete: " + q.get("id"));
				}
			}
			Map<String, Object> submit = new LinkedHashMap<String, Object>();
			submit.put("extId", extId);
			submit.put("type", type);
			submit.put("userId", session.userId);
			submit.put("time", String.valueOf(System.currentTimeMillis()));
			RDESServer.state().table("checklist_submits").add(submit);
			if ("ASSIGNMENT".equals(type))
			{
				setState(extId, session.userId, "COMPLETED");
				Msg row = new Msg(UPDATE_ASSIGNMENT).attr("mode", "INSERT");
				addAssignmentRow(row, a, session.userId);
				out.add(row);
			}
		}
		return out;
	}


	// ---- assignments ----

	private static boolean visible(Map<String, Object> a, String userId)
	{
		return "COMMONBOARD".equals(a.get("assignment_type"))
				|| (userId != null && userId.equals(String.valueOf(a.get("assigned_userId"))));
	}


	/** the user's state of the assignment, or null */
	private static String stateOf(Map<String, Object> a, String userId)
	{
		Map<String, Object> s = stateRecord(String.valueOf(a.get("id")), userId);
		return s == null ? null : String.valueOf(s.get("state"));
	}


	private static Map<String, Object> stateRecord(String assignmentId, String userId)
	{
		if (userId == null)
		{
			return null;
		}
		for (Map<String, Object> s : snapshot("assignment_user_states"))
		{
			if (assignmentId.equals(String.valueOf(s.get("assignmentId"))) && userId.equals(String.valueOf(s.get("userId"))))
			{
				return s;
			}
		}
		return null;
	}


	private static void setState(String assignmentId, String userId, String state)
	{
		Map<String, Object> s = stateRecord(assignmentId, userId);
		if (s == null)
		{
			s = new LinkedHashMap<String, Object>();
			s.put("assignmentId", assignmentId);
			s.put("userId", userId);
			RDESServer.state().table("assignment_user_states").add(s);
		}
		s.put("state", state);
	}


	/** the assignment as the user sees it: its values, assignmentId, user_state, acceptedCount */
	private static void addAssignmentRow(Msg m, Map<String, Object> a, String userId)
	{
		String id = String.valueOf(a.get("id"));
		Map<String, Object> values = new LinkedHashMap<String, Object>(a);
		values.remove("id");
		values.put("assignmentId", id);
		String state = stateOf(a, userId);
		values.put("user_state", state == null ? "UNREAD" : state);
		boolean board = "COMMONBOARD".equals(a.get("assignment_type"));
		if (board && state != null && !"UNREAD".equals(state) && !"READ".equals(state) && !"REJECTED".equals(state))
		{
			values.put("assigned_userId", userId);
		}
		if (board)
		{
			int accepted = 0;
			for (Map<String, Object> s : snapshot("assignment_user_states"))
			{
				if (id.equals(String.valueOf(s.get("assignmentId"))) && "ACCEPTED".equals(s.get("state"))
						&& !String.valueOf(s.get("userId")).equals(userId))
				{
					accepted++;
				}
			}
			values.put("acceptedCount", String.valueOf(accepted));
		}
		m.row(id, values);
	}


	// ---- checklists ----

	/** whether the question belongs to an assignment the user sees or to the user's own story (table "feeds") */
	private static boolean ownerOf(Map<String, Object> q, String userId)
	{
		String extId = String.valueOf(q.get("extId"));
		if ("ASSIGNMENT".equals(q.get("type")))
		{
			Map<String, Object> a = RDESServer.state().find("assignments", "id", extId);
			return a != null && visible(a, userId);
		}
		Map<String, Object> feed = RDESServer.state().find("feeds", "feedId", extId);
		return feed != null && String.valueOf(feed.get("userId")).equals(userId);
	}


	/** null when the user may answer the question, else why not */
	private static String answerable(Map<String, Object> q, String userId)
	{
		if (!ownerOf(q, userId))
		{
			return "Checklist question " + q.get("id") + " is not the user's";
		}
		if (!"ASSIGNMENT".equals(q.get("type")))
		{
			return null;
		}
		Map<String, Object> a = RDESServer.state().find("assignments", "id", String.valueOf(q.get("extId")));
		return "ACCEPTED".equals(stateOf(a, userId)) ? null : "Assignment " + q.get("extId") + " is not accepted";
	}


	private static Map<String, Object> answerOf(String linkedId, String userId)
	{
		for (Map<String, Object> ans : snapshot("checklist_answers"))
		{
			if (linkedId.equals(String.valueOf(ans.get("linkedId"))) && String.valueOf(ans.get("userId")).equals(userId))
			{
				return ans;
			}
		}
		return null;
	}


	/** the ids of the checklist images (uploadType 11) of the question uploaded under the key */
	private static String uploadedIds(String tempImageKey, String linkedId)
	{
		List<String> ids = new ArrayList<String>();
		for (ServerState.StoredFile f : RDESServer.state().filesWith("tempImageKey", tempImageKey))
		{
			if ("11".equals(f.params.get("uploadType")) && linkedId.equals(f.params.get("linkedId")))
			{
				ids.add(f.id);
			}
		}
		return String.join(",", ids);
	}


	private static void addChecklistRow(Msg m, Map<String, Object> q, String userId)
	{
		String id = String.valueOf(q.get("id"));
		m.row(id, "id", id);
		for (String key : CHECKLIST_KEYS)
		{
			m.row(id, key, q.get(key));
		}
		Map<String, Object> ans = answerOf(id, userId);
		if (ans != null)
		{
			for (String key : ANSWER_KEYS)
			{
				m.row(id, key, ans.get(key));
			}
		}
	}


	// ---- helpers ----

	private static List<Map<String, Object>> snapshot(String table)
	{
		List<Map<String, Object>> t = RDESServer.state().table(table);
		synchronized (t)
		{
			return new ArrayList<Map<String, Object>>(t);
		}
	}


	private static List<Msg> reply(Msg request, Msg follow)
	{
		List<Msg> out = new ArrayList<Msg>();
		out.add(Msg.replyTo(request));
		out.add(follow);
		return out;
	}
}
