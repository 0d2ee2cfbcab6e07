package com.dralevan.hocalwire.gcm;

import android.content.Context;

import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.PropertiesDatabase;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Gets the device's push registration token and keeps it in PropertiesDatabase, telling the caller
 * whether it is new.
 */
public class GCMClientManager
{

	private static final String TAG = "GCMClientManager";
	private static final String PROPERTY_REG_ID = "gcmRegistrationId";

	private Context context;
	private String senderId;

	public static abstract class RegistrationCompletedHandler
	{
		public abstract void onSuccess(String registrationId, boolean isNewRegistration);

		/**
		 * The default only logs; override it to act on failure.
		 */
		public void onFailure(String ex)
		{
			Logger.error(TAG, "Registration failed : " + ex);
		}
	}


	public GCMClientManager(Context context, String senderId)
	{
		this.context = context;
		this.senderId = senderId;
	}


	/**
	 * Hands the current token to the handler, storing it when it differs from the stored one. With no
	 * token yet, the stored one is handed on; with neither, onFailure.
	 */
	public void registerIfNeeded(RegistrationCompletedHandler handler)
	{
		// The empty default lets the length checks below stand for no stored token.
		String stored = PropertiesDatabase.getInstance().getString(PROPERTY_REG_ID, "");
		String token = null;
		try
		{
			// A failure in either call is only logged; token then stays null and is treated as
			// none yet.
			FirebaseApp.initializeApp(context);
			token = FirebaseInstanceId.getInstance().getToken();
		}
		catch (Exception e)
		{
			Logger.error(TAG, "getToken failed for sender " + senderId + " : " + e);
		}

		if (token == null || token.length() == 0)
		{
			if (stored.length() > 0)
			{
				handler.onSuccess(stored, false);
			}
			else
			{
				handler.onFailure("No registration token yet");
			}
			return;
		}

		// The empty default never equals a non-empty token, so the first token counts as new.
		boolean isNew = !token.equals(stored);
		if (isNew)
		{
			PropertiesDatabase.getInstance().addProperty(PROPERTY_REG_ID, token);
		}
		Logger.debug(TAG, "registration token : " + token + " new = " + isNew);
		handler.onSuccess(token, isNew);
	}
}
