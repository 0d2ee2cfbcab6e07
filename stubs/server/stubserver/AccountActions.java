// Stand-in RDES server (see RDESServer): the account actions of
// com.rdes.service.rdm.RDMessageHandler (sessions, devices, push codes, users and their logins).
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * anonymousLogin: the device's anonymous session (a new one the first time, or when its session
 * belongs to a user); replies sessionId, is_anonymous true, needUpdate false. When the device's
 * session belongs to a user and the request names that user's email (the app still logged in),
 * that session goes on, replied as a login.
 * updateGCMCode: keeps gcm_user_code on the session, and on the device's current session when the
 * request names deviceId.
 * <p>
 * Users are the records of table "users" (seed.json): userId, phoneNo, email, password, name,
 * firstName, state (PENDING until a registration's code is validated). validatePhone /
 * validateEmail: -10 and the user's registerId (= userId) when known, else 0. login: by phoneNo
 * and password; 0 with a new session of the user, -8 for a wrong password. generateValidationCode
 * and registerAsJournalist make a 6-digit code for the registerId (table "validationCodes") and
 * "send" it as an SMS gateway would: a record {to, from, body} in table "sms". validateOTP: 0 and
 * a session of the user when the code matches the registerId's last one. resetPassword: row "1"
 * names the user (key email: its phone or email) and the new password; it is set when old_password
 * is the user's password or the last code sent to the user (a code is used up by it). logout: the
 * session becomes anonymous. A login's reply carries the user's record as an UPDATE_USER line.
 */
public class AccountActions
{

	public static final String H = "com.rdes.service.rdm.RDMessageHandler#";

	private static final String[] DEVICE_VALUES = {"deviceId", "deviceSerial", "deviceType", "deviceName", "version_name", "version_code"};


	static void register()
	{
		RDESServer.register(H + "anonymousLogin", AccountActions::anonymousLogin);
		RDESServer.register(H + "updateGCMCode", AccountActions::updateGCMCode);
		RDESServer.register(H + "validatePhone", AccountActions::validatePhone);
		RDESServer.register(H + "validateEmail", AccountActions::validateEmail);
		RDESServer.register(H + "login", AccountActions::login);
		RDESServer.register(H + "generateValidationCode", AccountActions::generateValidationCode);
		RDESServer.register(H + "validateOTP", AccountActions::validateOTP);
		RDESServer.register(H + "registerAsJournalist", AccountActions::registerAsJournalist);
		RDESServer.register(H + "resetPassword", AccountActions::resetPassword);
		RDESServer.register(H + "logout", AccountActions::logout);
	}


	static List<Msg> anonymousLogin(Msg request, Session caller)
	{
		ServerState state = RDESServer.state();
		String deviceId = request.prop("deviceId");

		Session session = deviceId == null ? null : state.sessionOfDevice(deviceId);
		// the app sends the stored user's email while it takes itself as logged in: that user's
		// session of the device goes on
		Map<String, Object> user = session == null || session.isAnonymous() ? null : user("userId", session.userId);
		if (user != null && user.get("email") != null && user.get("email").equals(request.prop("email")))
		{
			return userReply(request, session, user);
		}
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


	/** the sender of the code SMS (the app's RDOTPListener takes codes from "xx-HOCWIR" senders) */
	public static final String SMS_SENDER = "AD-HOCWIR";

	/** errors of these actions: wrong password, known phone/email, code that does not fit, not a phone number */
	static final int WRONG_PASSWORD = -8, NO_USER = -9, KNOWN = -10, WRONG_CODE = -11, NOT_A_PHONE = -13;

	/** the record values that are not sent to a client */
	private static final String[] PRIVATE_VALUES = {"password"};

	private static final SecureRandom RANDOM = new SecureRandom();


	static List<Msg> validatePhone(Msg request, Session session)
	{
		return known(request, user("phoneNo", request.prop("phoneNo")));
	}


	static List<Msg> validateEmail(Msg request, Session session)
	{
		return known(request, user("email", request.prop("email")));
	}


	private static List<Msg> known(Msg request, Map<String, Object> user)
	{
		Msg reply = Msg.replyTo(request);
		if (user != null)
		{
			reply.error(KNOWN).prop("registerId", user.get("userId"));
		}
		return Collections.singletonList(reply);
	}


	static List<Msg> login(Msg request, Session caller)
	{
		Map<String, Object> user = user("phoneNo", request.prop("phoneNo"));
		if (user == null)
		{
			return Collections.singletonList(Msg.replyTo(request).error(NO_USER).prop("message", "Not registered"));
		}
		if (!String.valueOf(user.get("password")).equals(request.prop("password")))
		{
			return Collections.singletonList(Msg.replyTo(request).error(WRONG_PASSWORD).prop("message", "Invalid password"));
		}
		return loggedIn(request, caller, user);
	}


	static List<Msg> generateValidationCode(Msg request, Session session)
	{
		Map<String, Object> user = byRegisterId(request.prop("registerId"), request.prop("phoneNo"));
		if (user == null)
		{
			return Collections.singletonList(Msg.replyTo(request).error(NO_USER).prop("message", "Not registered"));
		}
		sendCode(user);
		return Collections.singletonList(Msg.replyTo(request).prop("registerId", user.get("userId")));
	}


	static List<Msg> validateOTP(Msg request, Session caller)
	{
		Map<String, Object> user = byRegisterId(request.prop("registerId"), request.prop("phoneNo"));
		String code = user == null ? null : lastCode(user);
		if (code == null || !code.equals(request.prop("code")))
		{
			return Collections.singletonList(Msg.replyTo(request).error(WRONG_CODE).prop("message", "Invalid code"));
		}
		user.put("state", "ACTIVE");
		return loggedIn(request, caller, user);
	}


	static List<Msg> registerAsJournalist(Msg request, Session session)
	{
		String phoneNo = request.prop("phoneNo");
		if (phoneNo == null || !phoneNo.replaceAll("[ -]", "").matches("\\+?[0-9]{10,15}"))
		{
			return Collections.singletonList(Msg.replyTo(request).error(NOT_A_PHONE).prop("message", "Invalid phone number"));
		}
		if (user("phoneNo", phoneNo) != null)
		{
			return Collections.singletonList(Msg.replyTo(request).error(KNOWN).prop("message", "Already registered"));
		}
		ServerState state = RDESServer.state();
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("userId", state.newId(""));
		user.put("phoneNo", phoneNo);
		// a user registered by phone gets the stand-in email the app knows (RDUserModel.getPhoneEmail)
		String digits = phoneNo.replaceAll("[^0-9]", "");
		user.put("email", digits.substring(Math.max(0, digits.length() - 10)) + "@usermail.example");
		user.put("name", request.prop("name"));
		user.put("firstName", request.prop("firstName"));
		user.put("password", request.prop("password"));
		user.put("state", "PENDING");
		state.table("users").add(user);
		sendCode(user);
		return Collections.singletonList(Msg.replyTo(request).prop("registerId", user.get("userId")));
	}


	static List<Msg> resetPassword(Msg request, Session session)
	{
		Map<String, String> row = request.rows().get("1");
		String who = row == null ? null : row.get("email");
		Map<String, Object> user = user("phoneNo", who);
		if (user == null)
		{
			user = user("email", who);
		}
		String old = row == null ? null : row.get("old_password");
		String password = row == null ? null : row.get("password");
		if (user == null || old == null || password == null || password.isEmpty())
		{
			return Collections.singletonList(Msg.replyTo(request).error(NO_USER).prop("message", "No such user"));
		}
		String code = lastCode(user);
		if (!old.equals(String.valueOf(user.get("password"))) && !old.equals(code))
		{
			return Collections.singletonList(Msg.replyTo(request).error(WRONG_PASSWORD).prop("message", "Invalid password"));
		}
		user.put("password", password);
		if (old.equals(code))
		{
			String userId = String.valueOf(user.get("userId"));
			RDESServer.state().table("validationCodes").removeIf(c -> userId.equals(c.get("registerId")));
		}
		return Collections.singletonList(Msg.replyTo(request));
	}


	static List<Msg> logout(Msg request, Session session)
	{
		session.userId = null;
		return Collections.singletonList(Msg.replyTo(request));
	}


	/** the user whose key has this value, or null */
	public static Map<String, Object> user(String key, String value)
	{
		return value == null || value.isEmpty() ? null : RDESServer.state().find("users", key, value);
	}


	private static Map<String, Object> byRegisterId(String registerId, String phoneNo)
	{
		Map<String, Object> user = user("userId", registerId);
		return user != null ? user : user("phoneNo", phoneNo);
	}


	/** makes a new code for the user and puts the SMS that carries it in table "sms" */
	private static void sendCode(Map<String, Object> user)
	{
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		ServerState state = RDESServer.state();
		Map<String, Object> record = new LinkedHashMap<String, Object>();
		record.put("registerId", user.get("userId"));
		record.put("code", code);
		state.table("validationCodes").add(record);

		Map<String, Object> sms = new LinkedHashMap<String, Object>();
		sms.put("to", user.get("phoneNo"));
		sms.put("from", SMS_SENDER);
		sms.put("body", "Your Hocalwire verification code is " + code);
		state.table("sms").add(sms);
	}


	/** the last code made for the user, or null */
	private static String lastCode(Map<String, Object> user)
	{
		String code = null;
		List<Map<String, Object>> codes = RDESServer.state().table("validationCodes");
		synchronized (codes)
		{
			for (Map<String, Object> c : codes)
			{
				if (String.valueOf(user.get("userId")).equals(c.get("registerId")))
				{
					code = String.valueOf(c.get("code"));
				}
			}
		}
		return code;
	}


	/**
	 * The device's new session of the user; the reply names it with the user's phone, email and
	 * name, and an UPDATE_USER line carries the user's record.
	 */
	private static List<Msg> loggedIn(Msg request, Session caller, Map<String, Object> user)
	{
		ServerState state = RDESServer.state();
		Session session = state.newSession();
		session.userId = String.valueOf(user.get("userId"));
		String deviceId = request.prop("deviceId");
		if (deviceId != null)
		{
			state.bindDevice(deviceId, session);
		}
		for (String key : DEVICE_VALUES)
		{
			if (request.prop(key) != null)
			{
				session.set(key, request.prop(key));
			}
		}
		if (caller != null)
		{
			session.set("gcm_user_code", caller.get("gcm_user_code"));
		}
		return userReply(request, session, user);
	}


	/** the reply naming the user's session, with the user's record as an UPDATE_USER line */
	private static List<Msg> userReply(Msg request, Session session, Map<String, Object> user)
	{
		List<Msg> out = new ArrayList<Msg>();
		out.add(Msg.replyTo(request)
				.prop("sessionId", session.id)
				.prop("phoneNo", user.get("phoneNo"))
				.prop("email", user.get("email"))
				.prop("name", user.get("name"))
				.prop("is_anonymous", "false")
				.prop("needUpdate", "false"));
		out.add(userUpdate(user));
		return out;
	}


	/** UPDATE_USER (mode UPDATE) with the user's record as row userId, as RDUserModel takes it */
	public static Msg userUpdate(Map<String, Object> user)
	{
		Msg m = new Msg("UPDATE_USER").attr("mode", "UPDATE")
				.prop("phoneNo", user.get("phoneNo"))
				.prop("is_anonymous", "false")
				.prop("imageId", RDESServer.state().avatarOf(String.valueOf(user.get("userId"))));
		Map<String, Object> values = new LinkedHashMap<String, Object>(user);
		for (String key : PRIVATE_VALUES)
		{
			values.remove(key);
		}
		return m.row(String.valueOf(user.get("userId")), values);
	}
}
