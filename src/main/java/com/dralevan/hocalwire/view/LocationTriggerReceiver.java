/*
 * Reports whether location access is available, judged as either the GPS or the network provider
 * being enabled. onReceive reacts to provider-change broadcasts by dispatching a
 * LOCATION_SETTINGS_CHANGED event through RDConnectionManager, with an enabled property of "true"
 * or "false". isLocationServiceEnabled answers the same question on demand and logs an analytics
 * event when access is off.
 */
package com.dralevan.hocalwire.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.dralevan.hocalwire.common.AnalyticsTrackerUtils;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.network.RDConnectionManager;

public class LocationTriggerReceiver extends BroadcastReceiver {

	private static final String TAG = "LocationTriggerReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		// String.matches treats the action name as a regular expression; broadcasts with other
		// actions are ignored.
		if (intent.getAction().matches(
				"android.location.PROVIDERS_CHANGED")) {
			Logger.info(TAG, "Location service settings changed");

			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			
			RDConnectionManager connectionManager = RDConnectionManager.getInstance();
			// The event is tagged with the connection manager's modelName before it is dispatched.
			EventData event = new EventData(CommonConstants.ALL_EVENTS.LOCATION_SETTINGS_CHANGED, connectionManager.modelName);
			
			if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) 
					||
						locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				event.setProps("enabled", "true");				
			}
			else {
				event.setProps("enabled", "false");
			}

			connectionManager.dispatchEvent(event);
		}
	}

	public static boolean isLocationServiceEnabled(Context context) {

		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			return true;
		}

		// Reached only when both providers are off; the analytics label includes the user's
		// locality.
		AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.locationTrigger, AnalyticsTrackerUtils.Action.fetch, "off-"+RDUserModel.getModel().getUserLocality());
		return false;
	}

}
