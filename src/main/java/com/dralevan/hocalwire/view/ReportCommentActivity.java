/*
 * Lets the user report a comment from a dialog-styled list of options. It opens an input screen
 * for details about the chosen option and submits the report to the comments model once that
 * screen returns. The comment and news ids arrive as intent extras. Each option tap records its
 * label, a heading and an analytics event, then launches the input screen with request code 1001.
 * onActivityResult joins the stored label with the returned text, plus coordinates for location
 * reports, and passes the result with the comment id to the comments model before finishing.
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
import com.dralevan.hocalwire.model.RDCommentsModel;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.balysv.materialripple.MaterialRippleLayout;

public class ReportCommentActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ReportCommentActivity";

    private TextView closeButton;
    /**
     * Read from the "commentId" and "newsId" extras. They stay null when the launching intent
     * carries no extras, and are then forwarded as null into analytics labels and input extras.
     */
    private String currentCommentId;
    private String newsId;
    /**
     * Starts empty, so the default branch of onClick sends an empty heading unless an earlier tap
     * already set one.
     */
    private String heading = "";
    /**
     * Label of the most recently tapped view. It is kept in a field because onActivityResult needs
     * it after the input screen returns.
     */
    private String selectedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_comment);
        CommonUtils.setupScreenToDialog(this, (LinearLayout) findViewById(R.id.parentmenuhome));

        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            currentCommentId = b.getString("commentId");
            newsId = b.getString("newsId");
        }

        // Only direct children that are MaterialRippleLayout are inspected. The first child of
        // each gets the listener when its tag is "report_options"; views nested deeper, or views
        // with other tags, are not wired.
        ViewGroup sv = (ViewGroup) findViewById(R.id.report_comment_wrapper);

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
        // Every view wired to this listener is treated as a TextView, and its text is stored as
        // selectedText, including the close button's.
        TextView text = (TextView) v;
        selectedText = text.getText().toString();
        // Each option sets a heading and sends an analytics label of kind, comment id and news id,
        // such as "abusive-c7-n3". It then picks an input type: LOCATION for location, DATE for
        // time and TEXT for the rest.
        switch (v.getId()) {
            case R.id.close_button:
                finish();
                break;
            case R.id.report_abusive_content:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
                        AnalyticsTrackerUtils.Feature.reportComment, AnalyticsTrackerUtils.Action.clicked,
                        "abusive-" + currentCommentId + "-" + newsId);
                heading = getResources().getString(R.string.report_heading_false_info);
                showReportDetailsInput(CommonConstants.INPUT_TYPE.TEXT, "abusive");
                break;
            case R.id.report_inaccurate_content:
                heading = getResources().getString(R.string.report_heading_false_source);
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
                        AnalyticsTrackerUtils.Feature.reportComment, AnalyticsTrackerUtils.Action.clicked,
                        "copy-" + currentCommentId + "-" + newsId);
                showReportDetailsInput(CommonConstants.INPUT_TYPE.TEXT, "copy");
                break;
            case R.id.report_incorrect_location:
                heading = getResources().getString(R.string.report_heading_false_location);
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
                        AnalyticsTrackerUtils.Feature.reportComment, AnalyticsTrackerUtils.Action.clicked,
                        "location-" + currentCommentId + "-" + newsId);
                showReportDetailsInput(CommonConstants.INPUT_TYPE.LOCATION, "location");
                break;
            case R.id.report_incorrect_time:
                heading = getResources().getString(R.string.report_heading_false_time);
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
                        AnalyticsTrackerUtils.Feature.reportComment, AnalyticsTrackerUtils.Action.clicked,
                        "time-" + currentCommentId + "-" + newsId);
                showReportDetailsInput(CommonConstants.INPUT_TYPE.DATE, "time");
                break;
            case R.id.report_news_other:
                heading = getResources().getString(R.string.report_heading_other);
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
                        AnalyticsTrackerUtils.Feature.reportComment, AnalyticsTrackerUtils.Action.clicked,
                        "other-" + currentCommentId + "-" + newsId);
                showReportDetailsInput(CommonConstants.INPUT_TYPE.TEXT, "other");
                break;
            default:
                // Any other tagged option opens text input with an empty problem type. It keeps
                // whatever heading an earlier tap left, or the empty default.
                showReportDetailsInput(CommonConstants.INPUT_TYPE.TEXT, "");
                break;
        }
    }

    /**
     * Sends "activity" as "comment" along with both ids, so the input screen receives the comment
     * context. Request code 1001 must match the check in onActivityResult. A failure to launch is
     * only printed, and this screen stays open.
     */
    private void showReportDetailsInput(CommonConstants.INPUT_TYPE inputType, String problemType) {
        try {
            Intent intent = new Intent(this, InputActivity.class);
            intent.putExtra("inputType", inputType.name());
            intent.putExtra("heading", heading);
            intent.putExtra("activity", "comment");
            intent.putExtra("newsId", newsId);
            intent.putExtra("commentId", currentCommentId);
            intent.putExtra("problemType", problemType);
            startActivityForResult(intent, 1001);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        // Only a successful result for request 1001 is handled. A cancelled input screen leaves
        // this list open so another option can be chosen.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            String inputType = i.getStringExtra("inputType");
            String inputString = i.getStringExtra("inputString");
            // For location reports the coordinates are appended. For example, "near park" with lat
            // 12.9 and long 77.6 becomes "near park::: Lat = 12.9 : Long = 77.6".
            if (CommonConstants.INPUT_TYPE.LOCATION.name().equals(inputType)) {
                String lat = i.getStringExtra("pointLat");
                String lng = i.getStringExtra("pointLong");
                inputString += "::: Lat = " + lat + " : Long = " + lng;
            }
            // The comment is reported through the comments model, with the tapped option label
            // and the entered details as the reason.
            RDCommentsModel.getModel().reportComment(selectedText + " : " + inputString, currentCommentId);
            // The screen closes only after the report has been handed to the model.
            finish();
        }
    }
}
