/*
 * Fetches the device position from the fused location provider of Google Play services,
 * reverse-geocodes it, and reports it as a CURRENT_LOCATION_CHANGED event through
 * RDConnectionManager. Callers queue a request id with getLastLocation, which calls
 * startLocationUpdates; that method builds and connects the GoogleApiClient when needed, and
 * onConnected calls it again to register this object as listener. onLocationChanged answers all
 * queued ids in one event, whether it gets a fix, a null from the ten-second timer, or a null from
 * onConnectionFailed. The static helpers turn coordinates into one display string, falling back to
 * defaultAddress.
 */
package com.dralevan.hocalwire.maps;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;

import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class LocationClient
		implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		LocationListener,
		ResultCallback<Status> {
	private static LocationClient instance = null;
	private static String TAG = "LocationClient";
	/**
	 * onLocationChanged compares the geocoded address with this text and replaces it with a
	 * coordinate string.
	 */
	public static String defaultAddress = "No Address Found";

	static Geocoder geocoder = null;
	private Context context;
	/**
	 * Last accepted fix; a null update never replaces a non-null one, so timeouts and failures
	 * still report the previous position.
	 */
	Location currentBestLocation;
	public GoogleApiClient locationClient;
	private LocationRequest locationRequest;
	/**
	 * Set by onConnected and cleared by onConnectionFailed; it decides whether
	 * startLocationUpdates registers for updates at once or connects first.
	 */
	private boolean isConnected = false;
	/**
	 * Tells onConnected to run startLocationUpdates again; each call sets it back to true, that
	 * re-run included, so a later onConnected also restarts updates.
	 */
	private boolean updateRequestPending = false;
	/**
	 * True from startLocationUpdates until the next onLocationChanged; the timeout task only sends
	 * a null update while it is still set.
	 */
	boolean updateLocationFetchPending = false;

	private LocationClient(Context c) {
		context = c;
		geocoder = new Geocoder(context, Locale.getDefault());

	}

	private Timer timer;

	/**
	 * Ids queued by getLastLocation; all are copied into the next event and then cleared, so
	 * several calls before one update share one answer.
	 */
	private ArrayList<String> pendingRequestsIds = new ArrayList<String>();

	/**
	 * The context from the first call is kept; later calls get the same instance and their
	 * argument is ignored.
	 */
	public static LocationClient getHandler(Context c) {
		if (instance == null) {
			instance = new LocationClient(c);
		}

		return instance;
	}

	private boolean servicesConnected() {

		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		if (ConnectionResult.SUCCESS == resultCode) {
			return true;
		} else {
			return false;
		}
	}

	public  void createLocationClient() {
		// Registers this object for both connection outcomes; connectLocationClient dereferences
		// locationClient, so this must run first.
		this.locationClient = new GoogleApiClient.Builder(context)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
		}

	public void connectLocationClient() {
		Logger.info(TAG, "connecting location client******" + locationClient);
		locationClient.connect();
	}

	/**
	 * Asks for updates about every 30 000 ms but accepts them as often as every 1000 ms.
	 */
	public void createLocationRequest() {
		locationRequest = LocationRequest.create();

		// Set the update interval
		locationRequest.setInterval(30 * 1000);

		locationRequest.setFastestInterval(1000);
		// Use high accuracy
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	}

	public void startLocationUpdates() {
		updateLocationFetchPending = true;
		// Cancelling the old timer leaves only the newest timeout live, so repeated calls don't
		// send several null updates.
		if (timer != null) {
			timer.cancel();

		}
		timer = new Timer();
		// If no location arrives within the timeout, answer pending requests anyway
		TimerTask timeoutTask = new TimerTask() {

			@Override
			public void run() {
				Logger.info(TAG, "Timer timed out ***********"
						+ updateLocationFetchPending);
				if (updateLocationFetchPending) {
					onLocationChanged(null);
				}
			}
		};
		// 10 * 1000 ms: with no fix after ten seconds, queued ids are answered with the best
		// location so far or with point_lat "0".
		timer.schedule(timeoutTask, 10 * 1000);

		Logger.info(TAG,
				"doing start location updates*********************isConnected**************"
						+ isConnected);

		updateRequestPending = true;

		if (isConnected) {

			if (locationClient == null) {
				Logger.info(TAG, "Location client is null, creating it");
				createLocationClient();
			}

			// Connecting defers the request: onConnected sees updateRequestPending and calls this
			// method again, which then takes the branch below.
			if (!locationClient.isConnected()) {
				Logger.info(TAG,
						"Location client is not connected, connecting it");

				connectLocationClient();
			} else {
				// it is connected, create request and start updates

				if (locationRequest == null) {
					Logger.info(TAG, "Location request is null, creating it");
					createLocationRequest();
				}
				Logger.error(TAG,
						"Doing Location request for fetching *************************");
				// Fixes from this registration arrive in onLocationChanged.
				LocationServices.FusedLocationApi.requestLocationUpdates(locationClient,
						locationRequest, LocationClient.this);

			}

		} else {

			Logger.info(TAG, "else case*****************");
			Logger.info(TAG, "**************" + (locationClient == null));
			Logger.info(TAG, "**************" + (locationRequest == null));

			if (locationClient == null) {
				createLocationClient();
			}
			if (locationRequest == null) {
				createLocationRequest();

			}
			// The request is made from onConnected once the connection succeeds.
			connectLocationClient();

		}

	}

	public void stopLocationUpdates() {

	}

	/**
	 * The id comes back in the event's "requestIds" list.
	 */
	public void getLastLocation(String id) {
		pendingRequestsIds.add(id);

		startLocationUpdates();

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		isConnected = false;
		Logger.info(TAG, "Location update onConnectionFailed");
		// A failed connection answers queued ids at once instead of waiting for the timer.
		onLocationChanged(null);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Logger.info(TAG, "location client is connected ***********************"
				+ updateRequestPending);
		isConnected = true;
		// Only a connection that follows a startLocationUpdates call leads to an update request;
		// the re-entry also restarts the ten-second timer.
		if (updateRequestPending) {
			updateRequestPending = false;
			startLocationUpdates();

		}

	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	@Override
	public void onLocationChanged(Location location) {

		// Cleared first so the pending timeout doesn't issue another null update.
		updateLocationFetchPending = false;
		// With no best fix, a null argument leaves it null; with one held, null keeps it and a
		// non-null fix replaces it, since isBetterLocation accepts every candidate.
		if (currentBestLocation == null) {
			currentBestLocation = location;
		} else if (location != null) {
			boolean result = isBetterLocation(location, currentBestLocation);
			if (result)
				currentBestLocation = location;
		}
		EventData e = new EventData(
				CommonConstants.ALL_EVENTS.CURRENT_LOCATION_CHANGED,
				RDConnectionManager.getInstance().modelName);
		if (locationClient.isConnected()) {

			Logger.info(TAG, "Pending request ids are:" + pendingRequestsIds);

		}
		// The ids are copied before the shared list is cleared, so the event keeps its own list.
		ArrayList<String> ids = new ArrayList<String>();
		for (int i = 0; i < pendingRequestsIds.size(); i++) {

			ids.add(pendingRequestsIds.get(i));
		}
		e.setProps("requestIds", ids);
		pendingRequestsIds.clear();

		if (currentBestLocation == null) {

			// point_lat "0" with no other point fields marks that no fix exists.
			e.setProps("point_lat", "0");
			
			RDConnectionManager.getInstance().dispatchEvent(e);
		} else {
			Logger.error(TAG, "location changed received**********************");
			// Geocoding blocks, so it runs on a new thread and the event is dispatched from there.
			new Thread(new Runnable() {

				@Override
				public void run() {

					HashMap<String, String> addr = getFlatAddrFromLocMap(
							currentBestLocation.getLatitude() + "",
							currentBestLocation.getLongitude() + "");
					String tempAddr = addr.get("address");
					String fullAddr = addr
							.get("fullAddress");

					// fullAddress falls back to the short address when it is not a valid string.
					if (!CommonUtils.isValidString(fullAddr)) {
						fullAddr = tempAddr;
					}
					String localityAddr = addr.get("locality");
					// When geocoding yields only the default text, the coordinates are written as
					// text, e.g. 12.5 and 77.25 give "12.5 North, 77.25 East", and locality and
					// full address become empty.
					if (tempAddr.equals(defaultAddress)
							&& currentBestLocation != null) {
						tempAddr = currentBestLocation.getLatitude()
								+ " North, "
								+ currentBestLocation.getLongitude() + " East";
						localityAddr = "";
						fullAddr = "";
					}
					if (currentBestLocation != null) {
						e.setProps("point_lat", currentBestLocation
								.getLatitude() + "");
						e.setProps("point_long", currentBestLocation
								.getLongitude() + "");

						e.setProps("address", tempAddr);

						e.setProps("fullAddress", fullAddr);
						// Locality is sent lower-cased, or empty when not a valid string.
						e.setProps("locality",
								(CommonUtils.isValidString(localityAddr) ? localityAddr
										.toLowerCase() : ""));
					} else {
						e.setProps("point_lat", "0");
					}
					
					RDConnectionManager.getInstance().dispatchEvent(e);

				}
			}).start();
		}
	}

	protected boolean isBetterLocation(Location location,
			Location currentBestLocation) {
		return true;
	}

	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) {
		// Two nulls count as the same; otherwise String.equals decides.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * Great-circle distance in metres by the spherical law of cosines: the central angle in
	 * degrees times 60 nautical miles, times 1.1515 for statute miles, 1.609344 for km and 1000
	 * for m. Example: points one degree of latitude apart on one meridian give 1° → 69.09 miles →
	 * about 111 189 m.
	 */
	private double distance(double lat1, double lon1, double lat2, double lon2) {
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
				+ Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
				* Math.cos(deg2rad(theta));
		dist = Math.acos(dist);
		dist = rad2deg(dist);
		dist = dist * 60 * 1.1515;
		dist = dist * 1.609344;
		return dist * 1000;
	}

	// This function converts decimal degrees to radians
	private double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	// This function converts radians to decimal degrees
	private double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}

	@Override
	public void onResult(Status status) {

		Logger.info(TAG, "adding geo fences resukts");
		Logger.info(TAG, status.toString());

	}

	static public HashMap<String, String> getFlatAddrFromLocMap(
			String latitude, String longitude) {

		// The map from AddressFromLocation is returned as is; onLocationChanged reads its
		// "address", "fullAddress" and "locality" keys.
		AddressFromLocation adrLoc = new AddressFromLocation(latitude, longitude);

		return adrLoc.getFullAddress();
	}

	static public String getFlatAddrFromLoc(String latitude, String longitude) {
		HashMap<String, String> adrLoc = new AddressFromLocation(latitude,
				longitude).getFullAddress();

		String addrFromApi = adrLoc.get("address");

		Logger.info(TAG, "address from API is " + addrFromApi);
		// A null or blank address becomes defaultAddress.
		if (addrFromApi == null || addrFromApi.trim().equals("")) {
			addrFromApi = defaultAddress;
		}
		return addrFromApi;

	}

	static public String getFlatAddrFromLoc(Location l) {

		double lat = l.getLatitude();
		double lon = l.getLongitude();

		Logger.info(TAG, "lattitude is:" + lat + "longitude is:" + lon);

		// This lookup result is only logged; the returned text comes from the Geocoder below.
		HashMap<String, String> adrLoc = new AddressFromLocation(new LatLng(
				l.getLatitude(), l.getLongitude())).getFullAddress();

		String addrFromApi = adrLoc.get("address");

		Logger.info(TAG, "address from API is " + addrFromApi);

		Logger.info(TAG,
				"location:" + l + " geoCoder is:" + geocoder);
		String displayAddress = "";
		List<Address> addresses = null;

		// Rebuilding the instance from the app context also creates a fresh static geocoder.
		if (instance == null || geocoder == null
				|| instance.context == null) {
			instance = new LocationClient(RDAppManager.getInstance()
					.getContext());
		}
		if (l != null && geocoder != null) {
			// Set before the try so that an IOException or IllegalArgumentException, caught below
			// with no action, returns the default text.
			displayAddress = defaultAddress;
			try {
				// Up to five matches are asked for but only the first is used; an empty answer is
				// retried once with a new Geocoder, then the default is returned.
				addresses = geocoder.getFromLocation(l.getLatitude(),
						l.getLongitude(), 5);
				if (addresses == null || addresses.size() == 0) {

					 geocoder = new Geocoder(instance.context,
							Locale.getDefault());
					Logger.info(TAG, "address fetched null trying again");
					addresses = geocoder.getFromLocation(
							l.getLatitude(),
							l.getLongitude(), 5);

					if (addresses == null || addresses.size() == 0) {
						Logger.info(TAG, "address fetched null returning default");
						return displayAddress;
					}
				}
				Address address = addresses.get(0);

				// Non-empty thoroughfare, premises, sub-locality and locality are joined in that
				// order with ", "; e.g. only "Main St" and "Springfield" give "Main St,
				// Springfield", and all empty keeps the default.
				String ad = "";
				if (address.getThoroughfare() != null
						&& !address.getThoroughfare().equals("")) {

					if (ad.equals("")) {
						ad = address.getThoroughfare();
					} else {
						ad = ad + ", " + address.getThoroughfare();
					}
				}

				if (address.getPremises() != null
						&& !address.getPremises().equals("")) {

					if (ad.equals("")) {
						ad = address.getPremises();
					} else {
						ad = ad + ", " + address.getPremises();
					}
				}
				if (address.getSubLocality() != null
						&& !address.getSubLocality().equals("")) {

					if (ad.equals("")) {
						ad = address.getSubLocality();
					} else {
						ad = ad + ", " + address.getSubLocality();
					}
				}

				if (address.getLocality() != null
						&& !address.getLocality().equals("")) {

					if (ad.equals("")) {
						ad = address.getLocality();
					} else {
						ad = ad + ", " + address.getLocality();
					}
				}

				if (!ad.equals("")) {
					displayAddress = ad;
				}

			} catch (IOException e) {
			}

			 catch (IllegalArgumentException e2) {
			}
		} else {
			Logger.info(TAG, "returning default address");
			displayAddress = defaultAddress;
		}

		return displayAddress;
	}
}
