/*
 * Dialog-styled screen that collects one value (free text, a date/time, or a location), chosen by
 * the "inputType" extra, and returns it to the caller as an activity result. onCreate reads the
 * extras and makes only the matching input visible. onClick routes taps on close, the pickers and
 * submit, logging analytics whose label is assembled from problemType, the action, newsId and, for
 * "comment" callers, commentId. Location taps launch PickPlaceActivity with request code 1000, and
 * its result fills selectedLatLng, address and the location field. Submit validates the active
 * field and returns "inputType", "inputString", "tag" and, for locations with a picked point,
 * "pointLat"/"pointLong".
 */
package com.dralevan.hocalwire.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.AnalyticsTrackerUtils;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.google.android.gms.maps.model.LatLng;

public class InputActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "InputActivity";
    TextView closeButton;
    /**
     * Stays null when the extra is missing or matches none of the three enum names.
     */
    private CommonConstants.INPUT_TYPE inputType;
    private String selectedString;
    /**
     * Set only from a picker result; it is sent back to the picker on the next launch and added to
     * the submitted result.
     */
    private LatLng selectedLatLng;
    /**
     * Last non-empty address returned by the picker; it is passed back to the picker so it can
     * open with the previous choice.
     */
    private String address;
    private EditText inputText;
    private EditText inputLocation;
    private EditText inputDateTime;
    private TextView submitButton;
    private ImageView searchLocation,searchDateTime;
    private LinearLayout inputLocationWrapper,inputDateTimeWrapper;
    private String commentId;
    private String newsId;
    /**
     * "comment", "main" and "detail" select the analytics feature; any other non-empty value uses
     * input_non, and an empty or null value sends no event.
     */
    private String callingActivity;
    private String problemType;
    /**
     * Returned unchanged in the result so the caller can match the answer to its request.
     */
    private String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);
        CommonUtils.setupScreenToDialog(this, (LinearLayout) findViewById(R.id.parentmenuhome));
        Intent i = getIntent();
        String type = i.getStringExtra("inputType");
        Logger.debug(TAG,"Inside onCreate: type = "+type );
        String heading = i.getStringExtra("heading");
        commentId = i.getStringExtra("commentId");
        newsId = i.getStringExtra("newsId");
        callingActivity = i.getStringExtra("activity");
        problemType = i.getStringExtra("problemType");
        tag = i.getStringExtra("tag");

        TextView headingView = (TextView)findViewById(R.id.input_heading);
        headingView.setText(heading);
        submitButton = (TextView) findViewById(R.id.submit_input);
        inputText = (EditText)findViewById(R.id.input_textarea);
        inputLocation = (EditText)findViewById(R.id.input_location);
        inputDateTime = (EditText)findViewById(R.id.input_date_time);
        searchDateTime = (ImageView)findViewById(R.id.search_date_time);
        searchLocation = (ImageView)findViewById(R.id.search_location);
        inputLocationWrapper = (LinearLayout)findViewById(R.id.input_location_wrapper);
        inputDateTimeWrapper = (LinearLayout)findViewById(R.id.input_date_time_wrapper);
        closeButton = (TextView)findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
        searchDateTime.setOnClickListener(this);
        inputDateTime.setOnClickListener(this);
        searchLocation.setOnClickListener(this);
        inputLocation.setOnClickListener(this);
        // Compared against enum constant names, so the extra must be the exact name such as
        // "TEXT"; only the matched input is made visible here.
        if(type != null && type.equals(CommonConstants.INPUT_TYPE.TEXT.name())) {
            inputText.setVisibility(View.VISIBLE);
            inputType = CommonConstants.INPUT_TYPE.TEXT;
        }
        else
        if(type != null && type.equals(CommonConstants.INPUT_TYPE.DATE.name())) {
            inputDateTimeWrapper.setVisibility(View.VISIBLE);
            inputType = CommonConstants.INPUT_TYPE.DATE;
        }
        else
        if(type != null && type.equals(CommonConstants.INPUT_TYPE.LOCATION.name())) {
            inputLocationWrapper.setVisibility(View.VISIBLE);
            inputType = CommonConstants.INPUT_TYPE.LOCATION;
        }
        submitButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each picker can be opened from both its icon and its field, so both ids share a case.
        switch (v.getId()){
            case R.id.close_button:
                finish();
                break;
            case R.id.search_date_time:
            case R.id.input_date_time:
                if (CommonUtils.isValidString(callingActivity)) {
                    if (callingActivity.equals("comment")) {
                        // Label example: problemType "spam", newsId "42", commentId "7" gives
                        // "spam-time-42-7"; a missing part drops together with its hyphen, and
                        // only "comment" callers append commentId.
                        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.input_commentActivity, AnalyticsTrackerUtils.Action.clicked, (CommonUtils.isValidString(problemType) ? problemType + "-" : "") + "time" + (CommonUtils.isValidString(newsId) ? "-" + newsId : "") + (CommonUtils.isValidString(commentId) ? "-" + commentId : ""));
                    } else if (callingActivity.equals("main")) {
                        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.input_mainActivity, AnalyticsTrackerUtils.Action.clicked, (CommonUtils.isValidString(problemType) ? problemType + "-" : "") + "time" + (CommonUtils.isValidString(newsId) ? "-" + newsId : ""));
                    } else if (callingActivity.equals("detail")) {
                        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.input_detailsActivity, AnalyticsTrackerUtils.Action.clicked, (CommonUtils.isValidString(problemType) ? problemType + "-" : "") + "time" + (CommonUtils.isValidString(newsId) ? "-" + newsId : ""));
                    } else {
                        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.input_non, AnalyticsTrackerUtils.Action.clicked, (CommonUtils.isValidString(problemType) ? problemType + "-" : "") + "time" + (CommonUtils.isValidString(newsId) ? "-" + newsId : ""));
                    }
                }
                // The picker writes its choice straight into inputDateTime, which
                // finishActivityWithResult later reads.
                CommonUtils.startDateTimePicker(this, inputDateTime, null);
                break;
            case R.id.search_location:
            case R.id.input_location:
                if (CommonUtils.isValidString(callingActivity)) {
                    if (callingActivity.equals("comment")) {
                        // Same label pattern as the time event, with "location" as the action
                        // word.
                        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.input_commentActivity, AnalyticsTrackerUtils.Action.clicked, (CommonUtils.isValidString(problemType) ? problemType + "-" : "") + "location" + (CommonUtils.isValidString(newsId) ? "-" + newsId : "") + (CommonUtils.isValidString(commentId) ? "-" + commentId : ""));
                    } else if (callingActivity.equals("main")) {
                        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.input_mainActivity, AnalyticsTrackerUtils.Action.clicked, (CommonUtils.isValidString(problemType) ? problemType + "-" : "") + "location" + (CommonUtils.isValidString(newsId) ? "-" + newsId : ""));
                    } else if (callingActivity.equals("detail")) {
                        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.input_detailsActivity, AnalyticsTrackerUtils.Action.clicked, (CommonUtils.isValidString(problemType) ? problemType + "-" : "") + "location" + (CommonUtils.isValidString(newsId) ? "-" + newsId : ""));
                    } else {
                        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.input_non, AnalyticsTrackerUtils.Action.clicked, (CommonUtils.isValidString(problemType) ? problemType + "-" : "") + "location" + (CommonUtils.isValidString(newsId) ? "-" + newsId : ""));
                    }
                }
                startPlacePickActivity();
                break;
            case R.id.submit_input:
                if (CommonUtils.isValidString(callingActivity)) {
                    if (callingActivity.equals("comment")) {
                        // The submit event is logged before validation, so it is sent even when
                        // the input turns out to be empty.
                        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.input_commentActivity, AnalyticsTrackerUtils.Action.clicked, (CommonUtils.isValidString(problemType) ? problemType + "-" : "") + "submit" + (CommonUtils.isValidString(newsId) ? "-" + newsId : "") + (CommonUtils.isValidString(commentId) ? "-" + commentId : ""));
                    } else if (callingActivity.equals("main")) {
                        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.input_mainActivity, AnalyticsTrackerUtils.Action.clicked, (CommonUtils.isValidString(problemType) ? problemType + "-" : "") + "submit" + (CommonUtils.isValidString(newsId) ? "-" + newsId : ""));
                    } else if (callingActivity.equals("detail")) {
                        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.input_detailsActivity, AnalyticsTrackerUtils.Action.clicked, (CommonUtils.isValidString(problemType) ? problemType + "-" : "") + "submit" + (CommonUtils.isValidString(newsId) ? "-" + newsId : ""));
                    } else {
                        AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.input_non, AnalyticsTrackerUtils.Action.clicked, (CommonUtils.isValidString(problemType) ? problemType + "-" : "") + "submit" + (CommonUtils.isValidString(newsId) ? "-" + newsId : ""));
                    }
                }
                // May leave the activity open if validation fails.
                finishActivityWithResult();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the field matching inputType and pairs it with a type-specific message; an invalid
     * value shows that message in a dialog and keeps the screen open, otherwise the value is
     * returned with RESULT_OK.
     */
    private void finishActivityWithResult() {
        Logger.debug(TAG,"Inside finishActivityWithResult");
        Intent data = new Intent();
        data.putExtra("inputType",inputType.name());
        String dataString = null;
        String message = null;
        if (inputType == CommonConstants.INPUT_TYPE.TEXT) {
            dataString = inputText.getText().toString();
            message = "Please provide more details to explain your concern";
        } else if (inputType == CommonConstants.INPUT_TYPE.LOCATION) {
            dataString = inputLocation.getText().toString();
            if (selectedLatLng != null) {
                // Coordinates are sent as strings built by concatenation, for example "12.97".
                data.putExtra("pointLat",""+selectedLatLng.latitude);
                data.putExtra("pointLong",""+selectedLatLng.longitude);
            }
            message = "Please provide correct location";
        }
        else if (inputType == CommonConstants.INPUT_TYPE.DATE) {
            dataString = inputDateTime.getText().toString();
            message = "Please provide correct time";
        }
        if(!CommonUtils.isValidString(dataString)){
            CommonUtils.showValidationDialogue(this,message);
        }
        else{
            data.putExtra("inputString",dataString);
            data.putExtra("tag",tag);
            Logger.debug(TAG,"Inside getParent() = "+getParent());
            // When hosted inside a parent activity, the result is set on the parent instead of
            // this activity.
            if (getParent() == null) {
                setResult(Activity.RESULT_OK, data);
            } else {
                getParent().setResult(Activity.RESULT_OK, data);
            }
            finish();
        }
    }

    /**
     * Passes the current selection and address so the picker can start from them; hasSlider false
     * also tells onActivityResult which result shape to expect. Exceptions are printed and
     * otherwise ignored.
     */
    public void startPlacePickActivity() {
        try {
            Intent intent = new Intent(this, PickPlaceActivity.class);
            intent.putExtra("hasSlider", false);
            if (selectedLatLng != null) {
                intent.putExtra("point_lat", ""+selectedLatLng.latitude);
                intent.putExtra("point_long", ""+selectedLatLng.longitude);
            }
            if(address != null){
                intent.putExtra("address", address);
            }
            // Request code 1000 is the only one onActivityResult handles.
            startActivityForResult(intent, 1000);
            overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.stable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        Logger.debug(TAG,"onActivityResult ::::: ========================>" + requestCode);
        super.onActivityResult(requestCode, resultCode, i);

        if (requestCode == 1000
                && resultCode == Activity.RESULT_OK) {
            // Only results reporting hasSlider false are read; others are ignored.
            boolean hasSlider = i.getBooleanExtra("hasSlider", false);
            if (!hasSlider) {
                String lat = i.getStringExtra("point_lat");
                String lng = i.getStringExtra("point_long");
                String address = i.getStringExtra("address");
                Logger.info(TAG, "point lat ************" + lat);
                // Both lat and lng must be non-empty to replace the point; otherwise the previous
                // selection is kept.
                if (lat != null && !lat.equals("")) {
                    if (lng != null && !lng.equals("")) {
                        selectedLatLng = new LatLng(new Double(lat), new Double(lng));
                    }
                }
                // An empty or missing address keeps the earlier one, but the field is refreshed
                // from this.address either way.
                if(address != null && !"".equals(address)){
                        this.address = address;
                }
                Logger.info(TAG,"address got from activity is *************"+this.address);
                inputLocation.setText(this.address);
            }
        }
    }
}
