/*
 * Reports the device's Firebase registration token to the app's server, as an RDM message that
 * names a server-side handler and carries the device id. Tokens are sent both when Firebase
 * refreshes them and when sendGCMCode is called directly.
 */
package com.dralevan.hocalwire.fcm;

import android.content.Context;

import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.network.RDNetworkHandler;
import com.dralevan.hocalwire.rdm.RDM;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class RDFirebaseInstanceIDService extends FirebaseInstanceIdService {

	private static final String TAG = "RDFirebaseInstanceIDService";

	@Override
	public void onTokenRefresh() {

		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		Logger.debug(TAG, "Refreshed token: " + refreshedToken);
		sendRegistrationToServer(refreshedToken);
	}

	public static void sendRegistrationToServer(String token) {
		Logger.debug(TAG, "Inside sendRegistrationToServer : " + token);
		// The string names the remote handler method that receives this message.
		RDM rdm = new RDM("com.rdes.service.rdm.RDMessageHandler#updateGCMCode");
		rdm.setRDMProperty("gcm_user_code", token);
		rdm.setRDMProperty("deviceId", RDAppManager.getInstance().getDeviceId());
		RDNetworkHandler.getInstance().sendRDM(rdm);
	}
	
	public static void sendGCMCode(Context mContext) {
		// Initializing FirebaseApp first lets FirebaseInstanceId be used from a plain Context.
		FirebaseApp.initializeApp(mContext);
		String token = FirebaseInstanceId.getInstance().getToken();
		Logger.debug(TAG, "SplashActivity : Inside create ... token = " + token);
		// getToken returns null until a token has been issued; in that case nothing is sent here,
		// and onTokenRefresh sends the token once it arrives.
		if (token != null) {
			sendRegistrationToServer(token);
		}
	}
}
