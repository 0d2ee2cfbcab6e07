/*
 * Gets the device's current position and returns it to the calling activity as a result. When
 * started with the fetch_location extra set and location services enabled, it requests a location
 * at once; otherwise it shows a failure panel with retry and enable-location actions. Each request
 * goes through LocationClient tagged with a timestamp id. The reply comes as a
 * CURRENT_LOCATION_CHANGED event from the connection manager and is matched against that id. A
 * non-zero latitude finishes with RESULT_OK and the coordinates; a zero latitude shows the failure
 * panel again.
 */
package com.dralevan.hocalwire.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.AnalyticsTrackerUtils;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.maps.LocationClient;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.google.android.gms.maps.model.LatLng;

public class MyLocationActivity extends BaseActivity implements View.OnClickListener, Observer {
    private static final String TAG = "MyLocationActivity";
    private TextView fetchMyLocation;
    private TextView enableLocation;
    private LinearLayout locationFetchingProgressWrapper;
    private LinearLayout locationFetchingFailedWrapper;
    private LatLng currLatLong;
    private String currentAddress;
    private String currentLocality;
    /**
     * True from the moment a fetch is issued until a matching location event is handled; location
     * events that arrive while it is false are ignored.
     */
    private boolean requestingSelfLoc = false;
    /**
     * Id of the latest request, compared through CommonUtils.isMyLocationRequest to pick out
     * replies to it; each retry replaces it.
     */
    private String locationRequestId = "";
    /**
     * Set only from the fetch_location intent extra, which defaults to false.
     */
    private boolean fetchCurrentLocation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);

        Intent intent = getIntent();
        if (intent != null) {
            boolean fetchLocation = intent.getBooleanExtra("fetch_location", false);
            if (fetchLocation) {
                fetchCurrentLocation = true;
            }
        }

        fetchMyLocation = (TextView)findViewById(R.id.fetch_my_location);
        fetchMyLocation.setOnClickListener(this);
        enableLocation = (TextView)findViewById(R.id.enable_location);
        enableLocation.setOnClickListener(this);
        locationFetchingProgressWrapper = (LinearLayout)findViewById(R.id.location_fetching_progress_wrapper);
        locationFetchingFailedWrapper = (LinearLayout)findViewById(R.id.location_fetching_failed_wrapper);

        // Registered before the automatic fetch below so its reply can be received; the same three
        // events are removed in onDestroy.
        RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.CURRENT_LOCATION_CHANGED, this);
        RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.DIALOG_BTN_CLICKED1, this);
        RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.LOCATION_SETTINGS_CHANGED, this);

        // Both conditions are needed for an automatic fetch. If either fails, the failure panel is
        // shown so the user can retry or open the location settings.
        if (fetchCurrentLocation && LocationTriggerReceiver.isLocationServiceEnabled(this)) {
            AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.myLocation, AnalyticsTrackerUtils.Action.fetch , "auto");
            fetchMyLocation();
        }
        else {
            locationFetchingFailedWrapper.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the three events added in onCreate, so the shared connection manager stops
        // notifying this destroyed activity.
        RDConnectionManager.getInstance().removeListener(CommonConstants.ALL_EVENTS.CURRENT_LOCATION_CHANGED, this);
        RDConnectionManager.getInstance().removeListener(CommonConstants.ALL_EVENTS.DIALOG_BTN_CLICKED1, this);
        RDConnectionManager.getInstance().removeListener(CommonConstants.ALL_EVENTS.LOCATION_SETTINGS_CHANGED, this);
    }


    private void fetchMyLocation() {
        // Swaps the failure panel for the progress panel while the request is pending.
        locationFetchingProgressWrapper.setVisibility(View.VISIBLE);
        locationFetchingFailedWrapper.setVisibility(View.GONE);
        LocationClient locationClient = LocationClient.getHandler(this);
        // Millisecond timestamp as a string, giving each request its own id for matching replies
        // in onNotify.
        locationRequestId = ""+ System.currentTimeMillis();
        locationClient.getLastLocation(locationRequestId);
        requestingSelfLoc = true;
    }

    /**
     * Sends the coordinates back as strings; for example, latitude 12.5 becomes "12.5". The
     * address is added only when non-null, while the locality is always added even if null. The
     * result goes to the parent activity when this one is embedded. Without coordinates, a
     * validation dialog is shown and the activity stays open.
     */
    private void submitLocation() {
        Intent data = new Intent();
        Logger.info(TAG, "select button clicked *************************");
        if (currLatLong != null) {
            Logger.info(TAG, "current lat long passed************" + currLatLong);

            data.putExtra("point_lat", "" + currLatLong.latitude);
            data.putExtra("point_long", "" + currLatLong.longitude);
            if(currentAddress != null){
                data.putExtra("address", currentAddress);
            }
            data.putExtra("locality", currentLocality);

            if (getParent() == null) {
                setResult(Activity.RESULT_OK, data);
            } else {
                getParent().setResult(Activity.RESULT_OK, data);
            }
            Logger.info(TAG, "finishing activity with result");
            finish();
        }else {
            CommonUtils.showValidationDialogue(this, getResources().getString(R.string.fetch_location_mandatory));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fetch_my_location:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.myLocation, AnalyticsTrackerUtils.Action.clicked , "try-again");
                fetchMyLocation();
                break;
            case R.id.enable_location:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.myLocation, AnalyticsTrackerUtils.Action.clicked , "enable-location");
                enableLocation();
                break;
        }
    }

    private void enableLocation() {
        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.myLocation, AnalyticsTrackerUtils.Action.clicked , "location");
        // Opens the system location settings screen; this activity stays open, and only a
        // LOCATION_SETTINGS_CHANGED event restarts a fetch.
        Intent viewIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        startActivity(viewIntent);
    }

    @Override
    public void onNotify(EventData data) {
        // A settings change with enabled equal to "true" restarts the fetch and returns. Any other
        // value falls through to the location check, which ignores this event name.
        if (data.getModelName().equals(RDConnectionManager.getInstance().modelName) &&
                data.getEventName().equals(CommonConstants.ALL_EVENTS.LOCATION_SETTINGS_CHANGED)) {
            Logger.info(TAG,"Location service settings changed received");
            String enabled = (String) data.getProps("enabled");
            if (CommonUtils.isValidString(enabled) && enabled.equals("true")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        fetchMyLocation();
                    }
                });
                return;
            }
        }

        // Acts only when a request is pending, the event is a location change and its id matches
        // the latest request.
        if (requestingSelfLoc && data.getEventName().equals(CommonConstants.ALL_EVENTS.CURRENT_LOCATION_CHANGED)
                && CommonUtils.isMyLocationRequest(data, locationRequestId)) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    CommonUtils.hideDialog();
                }
            });

            // Cleared before the reply is parsed, so a second reply with the same id is ignored.
            requestingSelfLoc = false;
            final String point_lat = (String) data.getProps("point_lat");
            final double lat = CommonUtils.getDouble(point_lat);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A latitude of exactly 0 counts as no position: the progress panel is hidden
                    // and the failure panel shown. Any other value stores the fields and ends the
                    // activity through submitLocation.
                    if (lat != 0 ) {
                        currentAddress = (String) data.getProps("address");
                        currentLocality = (String) data.getProps("locality");
                        double lon = CommonUtils.getDouble((String) data.getProps("point_long")) ;
                        currLatLong = new LatLng(lat, lon);
                        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.myLocation, AnalyticsTrackerUtils.Action.finish , "auto");
                        submitLocation();
                    }else {
                        locationFetchingFailedWrapper.setVisibility(View.VISIBLE);
                        locationFetchingProgressWrapper.setVisibility(View.GONE);
                    }

                }
            });
        }
    }

}
