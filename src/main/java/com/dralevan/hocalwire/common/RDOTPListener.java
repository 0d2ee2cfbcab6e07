/*
 * Pulls a six-digit one-time password out of incoming SMS from a matching sender and publishes it
 * as an OTP_RECEIVED event through RDConnectionManager. onReceive decodes each PDU in the
 * broadcast and passes its sender and body to getOTP. enableSmsModule and disableSmsModule switch
 * this receiver component on and off, so broadcasts reach it only while it is enabled.
 */
package com.dralevan.hocalwire.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.network.RDConnectionManager;

// Receive and process incoming SMS messages
public class RDOTPListener extends BroadcastReceiver {
	private static final String TAG = RDOTPListener.class.getName();
	private SharedPreferences preferences;

    
	@SuppressWarnings("deprecation")
	@Override
    public void onReceive(Context context, Intent intent) {  
        // Retrieve the SMS message received
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Retrieve the SMS Messages received
            Object[] pdus =  (Object[]) bundle.get("pdus");
            // Each PDU is decoded and checked for an OTP on its own, so one event is dispatched
            // for each matching PDU.
            SmsMessage[] msgs = new SmsMessage[pdus.length];
           
            for (int i=0; i<msgs.length; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);        
                String smsFrom = msgs[i].getOriginatingAddress();
                String messageBody = msgs[i].getMessageBody();
                String otp = getOTP(smsFrom, messageBody);
                if(otp == null){
                	Logger.debug(TAG, "Otp Received: is NULL : message = " + messageBody);
                }
                else{
                	Logger.debug(TAG, "Otp Received: " + otp);
                	// The event is tagged with RDConnectionManager's modelName and carries the
                	// code under the "otp" prop.
                	EventData eventData = new EventData(CommonConstants.ALL_EVENTS.OTP_RECEIVED,RDConnectionManager.getInstance().modelName);
                	eventData.setProps("otp", otp);
                	RDConnectionManager.getInstance().dispatchEvent(eventData);
                }
            }
        }
    }
    
    public String getOTP(String smsFrom,  String message){
    	if(message == null) return null;
    	// The sender must contain "-HOCWIR" starting exactly at index 2. For example, "AB-HOCWIR"
    	// passes, while "HOCWIR" and "ABC-HOCWIR" do not.
    	if(smsFrom.indexOf("-HOCWIR") == 2){
    		Logger.debug(TAG, "SMS Received from Acme News");
    		// Splits on single spaces and returns the first token that is exactly six digits after
    		// trimming. For example, "Your code is 482913 now" gives "482913", but "482913." fails
    		// because of the period.
    		String[] tokens = message.split(" ");
    		String token = null;
    		for(int j=0; tokens != null && j<tokens.length; j++){
    			token = tokens[j];
    			if(token != null && token.trim().matches("[0-9]+") && token.trim().length() == 6){
    				return token;
    			}
    		}
    	}
    	return null;
    }
    
    
    public static void enableSmsModule(Activity activity) {
		PackageManager pm = activity.getPackageManager();
		ComponentName componentName = new ComponentName(activity.getApplicationContext(), RDOTPListener.class);
		// DONT_KILL_APP keeps the app process running while the component state changes.
		pm.setComponentEnabledSetting(componentName,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	public static void disableSmsModule(Activity activity) {
		PackageManager pm = activity.getPackageManager();
		ComponentName componentName = new ComponentName(activity.getApplicationContext(), RDOTPListener.class);
		pm.setComponentEnabledSetting(componentName,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}
}
