// Stand-in RDES server (see RDESServer): the account actions of
// com.rdes.service.rdm.RDMessageHandler (sessions, devices, push codes).
package stubserver;

import java.util.Collections;
import java.util.List;

/**
 * anonymousLogin: the device's anonymous session (a new one the first time, or when its session
 * belongs to a user); replies sessionId, is_anonymous true, needUpdate false.
 * updateGCMCode: keeps gcm_user_code on the session, and on the device's current session when the
 * request names deviceId.
 */
public class AccountActions
{

	public static final String H = "com.rdes.service.rdm.RDMessageHandler#";

	private static final String[] DEVICE_VALUES = {"deviceId", "deviceSerial", "deviceType", "deviceName", "version_name", "version_code"};


	static void register()
	{
		RDESServer.register(H + "anonymousLogin", AccountActions::anonymousLogin);
		RDESServer.register(H + "updateGCMCode", AccountActions::updateGCMCode);
	}


	static List<Msg> anonymousLogin(Msg request, Session caller)
	{
		ServerState state = RDESServer.state();
		String deviceId = request.prop("deviceId");

		Session session = deviceId == null ? null : state.sessionOfDevice(deviceId);
		if (session == null || !session.isAnonymous())
		{
			session = state.newSession();
			if (deviceId != null)
			{
				state.bindDevice(deviceId, session);
			}
		}
		for (String key : DEVICE_VALUES)
		{
			if (request.prop(key) != null)
			{
				session.set(key, request.prop(key));
			}
		}
		// a push code sent before this login came in the caller's earlier session
		if (caller != null && caller != session && session.get("gcm_user_code") == null)
		{
			session.set("gcm_user_code", caller.get("gcm_user_code"));
		}

		Msg reply = Msg.replyTo(request)
				.prop("sessionId", session.id)
				.prop("is_anonymous", "true")
				.prop("needUpdate", "false");
		return Collections.singletonList(reply);
	}


	static List<Msg> updateGCMCode(Msg request, Session session)
	{
		String code = request.prop("gcm_user_code");
		if (code == null || code.isEmpty())
		{
			return Collections.singletonList(Msg.replyTo(request).error(-1).prop("message", "No gcm_user_code"));
		}
		session.set("gcm_user_code", code);
		// the code belongs to the device: it may come in the session the app had before its login reply
		Session current = RDESServer.state().sessionOfDevice(request.prop("deviceId"));
		if (current != null)
		{
			current.set("gcm_user_code", code);
		}
		return Collections.singletonList(Msg.replyTo(request));
	}
}
