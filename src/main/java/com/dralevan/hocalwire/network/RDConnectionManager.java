/*
 * Runs server traffic for the app as one shared instance: it caps concurrently running network
 * tasks at MAX_CONNECTIONS threads and queues the rest, builds RDM request messages for login,
 * registration and phone, email or code validation, and hands them to RDNetworkHandler. Replies
 * come back through onNotify, which saves update prompts, account fields and the session id in
 * PropertiesDatabase, starts polling and dispatches LOGIN_SUCCESS or USER_BLOCKED. A
 * BackgroundManager listener registered in initialize starts polling when the app returns to the
 * foreground. When the app goes to the background, polling stops after a delay only for users who
 * are not logged in.
 */
package com.dralevan.hocalwire.network;

import android.os.Build;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.PropertiesDatabase;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.common.RDApplication;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.EventsManager;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.model.RDAssignmentModel;
import com.dralevan.hocalwire.model.RDCategoriesModel;
import com.dralevan.hocalwire.model.RDCommentsModel;
import com.dralevan.hocalwire.model.RDLinkedChecklistModel;
import com.dralevan.hocalwire.model.RDNewsFeedModel;
import com.dralevan.hocalwire.model.RDNewsModel;
import com.dralevan.hocalwire.model.RDPaymentsModel;
import com.dralevan.hocalwire.model.RDTagsModel;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.model.RDUserOrgModel;
import com.dralevan.hocalwire.rdm.RDM;
import com.dralevan.hocalwire.utils.BackgroundManager;
import com.dralevan.hocalwire.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles Connection with the Server
 */
public class RDConnectionManager extends EventsManager
{

	public String															modelName	= "connectionManager";
	private ArrayList<Runnable>	active		= new ArrayList<Runnable>();  // Max number of active connections is 10

	private ArrayList<Runnable>	pendingQueue	= new ArrayList<Runnable>(); // pendingQueue of operations that do not get started because we already have the max number
	// of active connections open

	public static final int	MAX_CONNECTIONS	= 10;

	/**
	 * Lazily created by getInstance; every caller shares the queues, timer and connection state
	 * held here.
	 */
	private static RDConnectionManager	instance	= null;

	/**
	 * NOT_SET is only the starting value; setConnectionState raises an event on each later change
	 * between values.
	 */
	public enum CONNECTION_STATE{
		NOT_SET, CONNECTED, NOT_CONNECTED
	}

	private CONNECTION_STATE	connectionState = CONNECTION_STATE.NOT_SET;

	/**
	 * Static cache filled on the first getDeviceName call, so Build is read only once per process.
	 */
	private static String deviceName = null;
	private static final String TAG = "RDConnectionManager";

	/**
	 * Non-null only while a delayed stop of polling is scheduled; each path that starts polling
	 * cancels it first, so an older scheduled stop cannot later halt the polling just started.
	 */
	private Timer stopPollingTimer = null;

	/**
	 * Creates an instance of the RDConnectionManager model
	 *
	 */
	private RDConnectionManager()
	{
		// Runs inside the private constructor, so the foreground/background listener is registered
		// once for the single instance.
		initialize();
	} // prevent external instantiation

	/**
	 * Gets a singleton instance of the RDConnectionManager model
	 *
	 * @return An instance of the RDConnectionManager model
	 */
	public static RDConnectionManager getInstance()
	{
		// The unlocked check skips locking once the instance exists; the second check inside the
		// lock stops two threads that both saw null from each building an instance.
		if (instance == null)
		{
			synchronized (RDConnectionManager.class)
			{
				if (instance == null)
					instance = new RDConnectionManager();
			}
		}
		return instance;
	} // singleton


	/**
	 * takes in a runnable message and starts a thread for it if the max number of concurrent connections has not been exceeded. If it has been exceeded, then place the
	 * entry in a pending queue
	 *
	 * @param next Runnable object to start
	 *
	 */
	public synchronized void push(Runnable next)
	{
		// With 10 tasks active, the eleventh waits in pendingQueue until some task reports back
		// through didComplete.
		if (active.size() < MAX_CONNECTIONS)
		{
			startNext(next);
		}
		else
		{
			synchronized (pendingQueue)
			{
				pendingQueue.add(next);
			}
		}
	}


	/**
	 * Start a runable object on a seperate thread
	 *
	 * @param next Runnable object
	 */
	private void startNext(Runnable next)
	{
		// The task is recorded before its thread starts, so the slot is counted at once and a
		// later didComplete has an entry to remove.
		active.add(next);

		// add the message to the queue of active threads

		Thread thread = new Thread(next);
		thread.start();
	}


	/**
	 * Call this when a <code>Runnable</code> has complete sending its message
	 *
	 * @param complete Runnable that has completed
	 */
	public synchronized void didComplete(Runnable complete)
	{
		// Slots are freed only here, so every runnable passed to push must call didComplete when
		// done, or its slot stays taken and queued work may never start.
		active.remove(complete);

		if (pendingQueue.size() > 0)
		{
			Runnable next = null;
			synchronized (pendingQueue)
			{
				if (pendingQueue.size() > 0)
				{
					// Removing index 0 starts queued tasks in the order they were pushed.
					next = pendingQueue.remove(0);
				}
			}
			if (next != null)
			{
				startNext(next);
			}
		}
	}


	/**
	 * sendRDM messages to the server
	 *
	 * @param rdm <code>RDM</code> message to send to server
	 */
	public void sendRDM(RDM rdm)
	{
		// Unlike the login-style methods below, this goes through sendRDM rather than sendRDMSync.
		RDNetworkHandler.getInstance().sendRDM(rdm);
	}


	public void login(String phoneNo, String password)
	{
		// onNotify recognises the reply by matching this action string against the event's model
		// name.
		RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#login");
		rdm.setRDMProperty("phoneNo", phoneNo);
		rdm.setRDMProperty("password", password);
		rdm.setRDMProperty("deviceType", "android");
		rdm.setRDMProperty("deviceSerial", Build.SERIAL);
		rdm.setRDMProperty("version_name", "1.12");
		rdm.setRDMProperty("version_code", "13");
		rdm.setRDMProperty("deviceName", getDeviceName());
		rdm.setRDMProperty("deviceId", RDAppManager.getInstance().getDeviceId());

		rdm.setRDMAttribute("sessionId", "");

		Logger.debug(TAG, "login = " + rdm.getAction());

		RDNetworkHandler.getInstance().sendRDMSync(rdm);
	}


	public void logout()
	{
		// Setting isAnonymous to "true" makes isLoggedInUser return false from here on, whatever
		// the email field holds.
		PropertiesDatabase.getInstance().addProperty("emailAddress", "");
		PropertiesDatabase.getInstance().addProperty("registeredPhone", "");
		PropertiesDatabase.getInstance().addProperty("isAnonymous", "true");

		RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#logout");
		// The stored identity is cleared locally before the logout request is sent, not after the
		// server answers.
		RDNetworkHandler.getInstance().sendRDM(rdm);
	}


	public void loginAnonymous()
	{
		RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#anonymousLogin");
		rdm.setRDMProperty("deviceId", RDAppManager.getInstance().getDeviceId());
		rdm.setRDMProperty("deviceSerial", Build.SERIAL);
		rdm.setRDMProperty("deviceType", "android");
		rdm.setRDMProperty("version_name", "1.12");
		rdm.setRDMProperty("version_code", "13");
		rdm.setRDMProperty("deviceName", getDeviceName());


		// Registers this manager for RDM_RESPONSE so that onNotify sees the reply to this request.
		RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.RDM_RESPONSE, this);
		Logger.debug(TAG, "loginAnonymous = " + rdm);

		// A user who previously logged in with an account sends the stored email along with the
		// anonymous session request.
		if (isLoggedInUser() == true)
		{
			String emailFromDB = PropertiesDatabase.getInstance().getString("emailAddress", null);
			rdm.setRDMProperty("email", emailFromDB);
		}

		RDNetworkHandler.getInstance().sendRDMSync(rdm);


		// Polling starts here for logged-in users in any state, and for everyone else only while
		// the app is in the foreground; a pending delayed stop is cancelled first.
		if (isLoggedInUser() == true || RDApplication.isInBackground == false)
		{
			if (stopPollingTimer != null)
			{
				stopPollingTimer.cancel();
				stopPollingTimer = null;
			}

			RDNetworkHandler.getInstance().startPolling();
		}
	}


	public String getDeviceName()
	{
		if (deviceName == null)
		{
			// For example, manufacturer "Acme" and model "X1" give "Acme X1".
			deviceName = Build.MANUFACTURER + " " + Build.MODEL;
		}

		return deviceName;
	}


	public void register(String phoneNo, String password, String name)
	{
		RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#registerAsJournalist");
		rdm.setRDMProperty("phoneNo", phoneNo);
		rdm.setRDMProperty("name", name);
		// The single name argument is sent as both name and firstName.
		rdm.setRDMProperty("firstName", name);
		rdm.setRDMProperty("password", password);
		rdm.setRDMProperty("deviceType", "android");
		rdm.setRDMProperty("deviceId", RDAppManager.getInstance().getDeviceId());
		rdm.setRDMProperty("deviceName", getDeviceName());
		rdm.setRDMProperty("version_name", "1.12");
		rdm.setRDMProperty("version_code", "13");

		Logger.debug(TAG, "register = " + rdm.getAction());

		RDNetworkHandler.getInstance().sendRDMSync(rdm);
	}



	public void validatePhoneNo(String phoneNo)
	{
		RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#validatePhone");
		rdm.setRDMProperty("deviceId", RDAppManager.getInstance().getDeviceId());
		rdm.setRDMProperty("deviceType", "android");
		rdm.setRDMProperty("phoneNo", phoneNo);
		// Both validation requests send ignoreOTP as "true".
		rdm.setRDMProperty("ignoreOTP", "true");

		Logger.debug(TAG, "validatePhoneNo = " + rdm);

		RDNetworkHandler.getInstance().sendRDMSync(rdm);
	}


	public void validateEmail(String email)
	{
		RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#validateEmail");
		rdm.setRDMProperty("deviceId", RDAppManager.getInstance().getDeviceId());
		rdm.setRDMProperty("deviceType", "android");
		rdm.setRDMProperty("email", email);
		rdm.setRDMProperty("ignoreOTP", "true");

		Logger.debug(TAG, "validatePhoneNo = " + rdm);

		RDNetworkHandler.getInstance().sendRDMSync(rdm);
	}


	/**
	 * The reply to validateOTP is handled in onNotify like a login, so a success there also sets
	 * the session and starts polling.
	 */
	public void validateOTP(String otpCode, String registerId, String phoneNo)
	{
		RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#validateOTP");
		rdm.setRDMProperty("deviceId", RDAppManager.getInstance().getDeviceId());
		rdm.setRDMProperty("code", otpCode);
		rdm.setRDMProperty("phoneNo", phoneNo);
		rdm.setRDMProperty("deviceType", "android");
		rdm.setRDMProperty("registerId", registerId);

		Logger.debug(TAG, "validateOTP = " + rdm.getAction());

		RDNetworkHandler.getInstance().sendRDMSync(rdm);
	}


	public void generateOTP(String registerId, String phoneNo)
	{
		RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#generateValidationCode");
		rdm.setRDMProperty("deviceId", RDAppManager.getInstance().getDeviceId());
		rdm.setRDMProperty("phoneNo", phoneNo);
		rdm.setRDMProperty("registerId", registerId);

		Logger.debug(TAG, "generateOTP = " + rdm);

		RDNetworkHandler.getInstance().sendRDMSync(rdm);
	}


	public String getPollingServerURL()
	{
		// If the rdes_server resource is S, the result is S followed by
		// "/servlet/RDESPollingServer".
		String serverURL = RDAppManager.getInstance().getContext().getResources().getString(R.string.rdes_server);

		return serverURL + "/servlet/RDESPollingServer";
	}


	public String getRDMGatewayURL()
	{
		String serverURL = RDAppManager.getInstance().getContext().getResources().getString(R.string.rdes_server);

		return serverURL + "/servlet/RDESController?command=rdm.RDMGateway";
	}

	public String getImageServerURL()
	{
		String serverURL = RDAppManager.getInstance().getContext().getResources().getString(R.string.rdes_server);

		// The session id, app and partner are read on each call, so a URL built before login keeps
		// the older session id.
		return serverURL + "/servlet/RDESController?command=rdm.Picture&sessionId=" + RDAppManager.getInstance().getSessionId() + "&app=" + RDAppManager.getInstance().getApp() + "&partner=" + RDAppManager.getInstance().getPartner();
	}

	public String getImageServerURLProduction()
	{
		String serverURL = "https://www.newsportal.example/content";

		return serverURL + "/servlet/RDESController?command=rdm.Picture&sessionId=" + RDAppManager.getInstance().getSessionId() + "&app=" + RDAppManager.getInstance().getApp() + "&partner=" + RDAppManager.getInstance().getPartner();
	}


	/**
	 * Static, unlike the other URL builders, so it can be called without the instance.
	 */
	public static String getFileUploadURL(){
		String serverURL = RDAppManager.getInstance().getContext().getResources().getString(R.string.rdes_server);

		return serverURL + "/servlet/RDESController?command=rdm.FileUpload";
	}


	public void setGCMRegistrationIdToServer(String regId)
	{
		RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#updateGCMCode");
		rdm.setRDMProperty("gcm_user_code", regId);

		// Sent with sendRDM; this method registers no listener for the reply.
		RDNetworkHandler.getInstance().sendRDM(rdm);
	}


	@Override
	public void initialize()
	{
		BackgroundManager bm = BackgroundManager.get();
		// If BackgroundManager.get() returns null, no listener is registered and foreground or
		// background changes leave polling alone.
		if (bm != null)
		{
			bm.registerListener(new BackgroundManager.Listener()
			{
				@Override
				public void onBecameForeground()
				{
					Logger.debug(TAG, "JOHN:::::::::::::::::::::::::: FORGROUND");

					// Cancelling first stops a delayed stop from the last background transition
					// from ending the polling started next.
					if (stopPollingTimer != null)
					{
						stopPollingTimer.cancel();
						stopPollingTimer = null;
					}

					RDNetworkHandler.getInstance().startPolling();

					RDConnectionManager.getInstance().dispatchEvent(new EventData(CommonConstants.ALL_EVENTS.APP_GONE_FOREGROUND, getInstance().modelName));
				}


				@Override
				public void onBecameBackground()
				{
					Logger.debug(TAG, "JOHN:::::::::::::::::::::::::: BACKGROUND");

					// Logged-in users keep polling in the background; only users who are not
					// logged in have polling stopped after a delay.
					boolean isLoggedInUser = isLoggedInUser();

					if (isLoggedInUser == false)
					{
						if (stopPollingTimer != null)
						{
							stopPollingTimer.cancel();
						}

						// Any earlier timer is cancelled and replaced, so only the latest
						// background transition's delayed stop can fire.
						stopPollingTimer = new Timer();

						// anonymous users stop polling two minutes after the app goes to background
						TimerTask tsk = new TimerTask()
						{
							@Override
							public void run()
							{
								RDNetworkHandler.getInstance().stopPolling();
								// Clearing the field after the stop runs lets later transitions
								// skip cancelling a timer that has already finished.
								stopPollingTimer = null;
							}
						};

						// 120 * 1000 = 120000 milliseconds.
						stopPollingTimer.schedule(tsk, 120 * 1000);
					}
					else
					{
						if (stopPollingTimer != null)
						{
							stopPollingTimer.cancel();
							stopPollingTimer = null;
						}

						RDNetworkHandler.getInstance().startPolling();
					}

					RDConnectionManager.getInstance().dispatchEvent(new EventData(CommonConstants.ALL_EVENTS.APP_GONE_BACKGROUND, getInstance().modelName));
				}
			});
		}
	}


	@Override
	public void onNotify(EventData data)
	{
		Logger.debug(TAG, "onNotify : " + data.getEventName() + " : " + data.getModelName());

		// Only RDM_RESPONSE events are handled, and among them only replies to the four actions
		// listed below; everything else is ignored.
		if (CommonConstants.ALL_EVENTS.RDM_RESPONSE == data.getEventName())
		{
			RDM rdm = data.getRdm();

			if ("com.rdes.service.rdm.RDMessageHandler#anonymousLogin".equals(data.getModelName()) ||
					"com.rdes.service.rdm.RDMessageHandler#login".equals(data.getModelName()) ||
					"com.rdes.service.rdm.RDMessageHandler#registerAsJournalist".equals(data.getModelName()) ||
					"com.rdes.service.rdm.RDMessageHandler#validateOTP".equals(data.getModelName()))
			{
				// Error code 0 is treated as success; -17 dispatches USER_BLOCKED; any other code
				// dispatches nothing.
				if (rdm.getErrorCode().intValue() == 0)
				{
					String needUpdate = rdm.getRDMProperty("needUpdate");
					// needUpdate "true" stores the prompt, filling a missing message or button
					// heading from string resources; "false" clears all three; a missing or other
					// value leaves the stored values as they were.
					if (CommonUtils.isValidString(needUpdate) && "true".equals(needUpdate))
					{
						String updateMessage = rdm.getRDMProperty("updateMessage");
						if (!CommonUtils.isValidString(updateMessage))
						{
							updateMessage = RDAppManager.getInstance().getContext().getResources().getString(R.string.update_message);
						}

						String updateButtonHeading = rdm.getRDMProperty("updateButtonHeading");
						if (!CommonUtils.isValidString(updateButtonHeading))
						{
							updateButtonHeading = RDAppManager.getInstance().getContext().getResources().getString(R.string.update_button_heading);
						}

						PropertiesDatabase.getInstance().addProperty("needUpdate", needUpdate);
						PropertiesDatabase.getInstance().addProperty("updateMessage", updateMessage);
						PropertiesDatabase.getInstance().addProperty("updateButtonHeading", updateButtonHeading);
					}
					else if (CommonUtils.isValidString(needUpdate) && "false".equals(needUpdate))
					{
						PropertiesDatabase.getInstance().addProperty("needUpdate", "false");
						PropertiesDatabase.getInstance().addProperty("updateMessage", "");
						PropertiesDatabase.getInstance().addProperty("updateButtonHeading", "");
					}



					String phoneNo = rdm.getRDMProperty("phoneNo");
					String email = rdm.getRDMProperty("email");
					String isAnonymous = rdm.getRDMProperty("is_anonymous");

					// Only an explicit "false" records the account; with a valid email this makes
					// isLoggedInUser return true.
					if ("false".equals(isAnonymous))
					{
						PropertiesDatabase.getInstance().addProperty("registeredPhone", phoneNo);
						PropertiesDatabase.getInstance().addProperty("emailAddress", email);
						PropertiesDatabase.getInstance().addProperty("isAnonymous", "false");
					}

					String sessionId = rdm.getRDMProperty("sessionId");
					// The current session id is replaced only when the reply carries a valid one.
					if (CommonUtils.isValidString(sessionId))
					{
						RDAppManager.getInstance().setSessionId(sessionId);
					}

					// Polling starts before LOGIN_SUCCESS is dispatched, so listeners react after
					// polling is already running.
					RDNetworkHandler.getInstance().startPolling();

					EventData d = new EventData(CommonConstants.ALL_EVENTS.LOGIN_SUCCESS, getInstance().modelName);
					getInstance().dispatchEvent(d);
				}
				else if (rdm.getErrorCode().intValue() == -17)
				{
					//User blocked case.
					EventData d = new EventData(CommonConstants.ALL_EVENTS.USER_BLOCKED, getInstance().modelName);
					getInstance().dispatchEvent(d);
				}
			}
		}
	}


	// wrapper for publish that is called when a message is received
	public void publishRDM(RDM rdm)
	{
		// Listeners get the message and its action on the event, so they can filter RDM_RECEIVED
		// by action.
		EventData d = new EventData(CommonConstants.ALL_EVENTS.RDM_RECEIVED, modelName);
		d.setRdm(rdm);
		d.setRdmAction(rdm.getAction());

		dispatchEvent(d);
	}


	public boolean isLoggedInUser()
	{
		// The phone number is read only for the log line; it does not affect the result.
		String phoneNo = PropertiesDatabase.getInstance().getString("registeredPhone", null);
		String email = PropertiesDatabase.getInstance().getString("emailAddress", null);
		String isAnonymous = PropertiesDatabase.getInstance().getString("isAnonymous", null);
		Logger.error(TAG, "Inside isLoggedInUser : " + phoneNo + "' : " + email + " : " + isAnonymous);

		// Returns true only when the stored email is valid and isAnonymous is exactly "false";
		// after logout, isAnonymous "true" gives false.
		if (CommonUtils.isValidString(email) && CommonUtils.isValidString(isAnonymous))
		{
			if ("false".equals(isAnonymous))
			{
				return true;
			}
		}

		return false;
	}


	public CONNECTION_STATE getConnectionState()
	{
		return connectionState;
	}


	public void setConnectionState(CONNECTION_STATE connectionState)
	{
		boolean shouldNotify = false;

		// Compares old and new before assigning; setting CONNECTED while already CONNECTED sends
		// no event.
		if (this.connectionState.equals(connectionState) == false)
		{
			shouldNotify = true;
		}

		this.connectionState = connectionState;

		if (shouldNotify == true)
		{
			EventData d = new EventData(CommonConstants.ALL_EVENTS.CONNECTION_STATE_CHANGE, modelName);
			dispatchEvent(d);
		}
	}


	public void removeAllListenersForObject(Observer obj)
	{
		// Detaches the observer from this manager and from each listed model, so call it when an
		// observer goes away to stop any of them notifying it later.
		getInstance().removeAllObjectListeners(obj);

		RDCategoriesModel.getModel().removeAllObjectListeners(obj);
		RDNewsFeedModel.getModel().removeAllObjectListeners(obj);
		RDNewsModel.getModel().removeAllObjectListeners(obj);
		RDCommentsModel.getModel().removeAllObjectListeners(obj);
		RDPaymentsModel.getModel().removeAllObjectListeners(obj);
		RDTagsModel.getModel().removeAllObjectListeners(obj);
		RDUserModel.getModel().removeAllObjectListeners(obj);
		RDAssignmentModel.getModel().removeAllObjectListeners(obj);
		RDUserOrgModel.getModel().removeAllObjectListeners(obj);
		RDLinkedChecklistModel.getModel().removeAllObjectListeners(obj);
	}
}
