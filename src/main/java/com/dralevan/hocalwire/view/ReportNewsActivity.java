/*
 * Lets the user report a news item from a dialog-styled list of options. An input screen then
 * collects details, and the report goes to the news model when that screen returns. The news id
 * arrives as an intent extra. Each option tap stores its label and a heading, logs an analytics
 * event, and launches the input screen with request code 1001. onActivityResult reads the returned
 * text, appending coordinates for location reports, and passes label, details and news id to
 * RDNewsModel before finishing.
 */
package com.dralevan.hocalwire.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.AnalyticsTrackerUtils;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.model.RDNewsModel;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.balysv.materialripple.MaterialRippleLayout;

/**
 * Screen to report news
 */
public class ReportNewsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ReportNewsActivity";

    private TextView closeButton;
    /**
     * Read from the "newsId" extra. It stays null when the launching intent has no extras.
     */
    private String currentNewsId;
    /**
     * Has no initial value, so it stays null until an option sets it.
     */
    private String heading;
    private String selectedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_news);
        CommonUtils.setupScreenToDialog(this, (LinearLayout) findViewById(R.id.parentmenuhome));
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            currentNewsId = b.getString("newsId");
        }

        // Only the first child of each direct MaterialRippleLayout child is wired, and only when
        // its tag is "report_options".
        ViewGroup sv = (ViewGroup) findViewById(R.id.linear_layout);

        for (int i = 0; i < sv.getChildCount(); i++) {
            View child = sv.getChildAt(i);

            if (child instanceof MaterialRippleLayout) {
                View view = ((MaterialRippleLayout) child).getChildAt(0);
                if (view.getTag() != null && "report_options".equals(view.getTag().toString())) {
                    view.setOnClickListener(this);
                    Logger.debug(TAG, "Adding on click listener : " + view.getTag() + " : " + child.getId());
                }
            }
        }
        closeButton = (TextView) findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each wired view is treated as a TextView, and its text becomes the label that is later
        // sent with the report.
        TextView text = (TextView) v;
        selectedText = text.getText().toString();
        // Each option logs its kind and the news id, for example "info-n3", then opens input typed
        // LOCATION, DATE or TEXT. There is no default branch, so a tagged view with any other id
        // only updates selectedText.
        switch (v.getId()) {
            case R.id.close_button:
                finish();
                break;
            case R.id.report_false_info:
                heading = getResources().getString(R.string.report_heading_false_info);
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
                        AnalyticsTrackerUtils.Feature.reportNews, AnalyticsTrackerUtils.Action.clicked,
                        "info-" + currentNewsId);
                showReportDetailsInput(CommonConstants.INPUT_TYPE.TEXT, "info");
                break;
            case R.id.report_inaccurate_content:
                heading = getResources().getString(R.string.report_heading_false_source);
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
                        AnalyticsTrackerUtils.Feature.reportNews, AnalyticsTrackerUtils.Action.clicked,
                        "copy-" + currentNewsId);
                showReportDetailsInput(CommonConstants.INPUT_TYPE.TEXT, "copy");
                break;
            case R.id.report_incorrect_location:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
                        AnalyticsTrackerUtils.Feature.reportNews, AnalyticsTrackerUtils.Action.clicked,
                        "location-" + currentNewsId);
                heading = getResources().getString(R.string.report_heading_false_location);
                showReportDetailsInput(CommonConstants.INPUT_TYPE.LOCATION, "location");
                break;
            case R.id.report_incorrect_time:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
                        AnalyticsTrackerUtils.Feature.reportNews, AnalyticsTrackerUtils.Action.clicked,
                        "time-" + currentNewsId);
                heading = getResources().getString(R.string.report_heading_false_time);
                showReportDetailsInput(CommonConstants.INPUT_TYPE.DATE, "time");
                break;
            case R.id.report_news_other:
                heading = getResources().getString(R.string.report_heading_other);
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
                        AnalyticsTrackerUtils.Feature.reportNews, AnalyticsTrackerUtils.Action.clicked,
                        "other-" + currentNewsId);
                showReportDetailsInput(CommonConstants.INPUT_TYPE.TEXT, "other");
                break;
        }
    }

    /**
     * Sends "commentId" as an empty string, because this report concerns the news item itself.
     * Request code 1001 is matched in onActivityResult, and a failure to launch is only printed.
     */
    private void showReportDetailsInput(CommonConstants.INPUT_TYPE inputType, String problemType) {
        try {

            Intent intent = new Intent(this, InputActivity.class);
            intent.putExtra("inputType", inputType.name());
            intent.putExtra("heading", heading);
            intent.putExtra("newsId", currentNewsId);
            intent.putExtra("commentId", "");
            intent.putExtra("problemType", problemType);
            startActivityForResult(intent, 1001);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        Logger.debug(TAG, "onActivityResult ::::: ========================>" + requestCode);
        super.onActivityResult(requestCode, resultCode, i);
        // Only a successful result for request 1001 submits anything. A cancel leaves the options
        // visible.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            String inputType = i.getStringExtra("inputType");
            String inputString = i.getStringExtra("inputString");
            // For location reports the coordinates are appended, for example "wrong town" becomes
            // "wrong town::: Lat = 12.9 : Long = 77.6".
            if (CommonConstants.INPUT_TYPE.LOCATION.name().equals(inputType)) {
                String lat = i.getStringExtra("pointLat");
                String lng = i.getStringExtra("pointLong");
                inputString += "::: Lat = " + lat + " : Long = " + lng;
            }
            // The label and the details are passed as separate arguments here, whereas the comment
            // report joins them into one string.
            RDNewsModel.getModel().setUserActionReport(selectedText, inputString, currentNewsId);
            finish();
        }
    }
}
