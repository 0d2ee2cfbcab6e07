/*
 * Shows the referral screen. Texts for a heading, up to five points, a personal message and a URL
 * are read from the signed-in user's item in the user model and rendered as HTML into the layout's
 * views. Taps on back and on the invite button are logged as analytics events; back then closes
 * the screen and invite hands off to sharing in other apps.
 */
package com.dralevan.hocalwire.view;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.AnalyticsTrackerUtils;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.utils.CommonUtils;

public class ReferrerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled by populateContent from the user's item. A missing text leaves the view showing
     * whatever the layout provides.
     */
    TextView referHeading;
    TextView referMessagePoint1;
    TextView referMessagePoint2;
    TextView referMessagePoint3;
    TextView referMessagePoint4;
    TextView referMessagePoint5;
    TextView referPersonalMessage;
    TextView referPersonalURL;
    TextView inviteButton;

    private static final String TAG = "ReferrerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referrer);
        Logger.debug(TAG, "ReferrerActivity");


        // The back image and the invite button share this activity's onClick, which tells them
        // apart by view id.
        ImageView imageViewBack = (ImageView) findViewById(R.id.imageViewBackrefer);

        imageViewBack.setOnClickListener(this);

        referHeading = (TextView) findViewById(R.id.referrer_messsage);

        referMessagePoint1 = (TextView) findViewById(R.id.referrer_messsage_point1);
        referMessagePoint2 = (TextView) findViewById(R.id.referrer_messsage_point2);
        referMessagePoint3 = (TextView) findViewById(R.id.referrer_messsage_point3);
        referMessagePoint4 = (TextView) findViewById(R.id.referrer_messsage_point4);
        referMessagePoint5 = (TextView) findViewById(R.id.referrer_messsage_point5);

        referPersonalMessage = (TextView) findViewById(R.id.referrer_messsage_personal_message);
        referPersonalURL = (TextView) findViewById(R.id.referrer_messsage_personal_url);

        inviteButton = (TextView) findViewById(R.id.referrer_button);
        inviteButton.setOnClickListener(this);

        // Must run after every findViewById above, because populateContent writes into these
        // fields.
        populateContent();
    }

    /**
     * Looks up each text by key on the current user's item. A value is applied only when
     * CommonUtils.isValidString accepts it. When there is no user item at all, nothing is changed
     * and the layout's own content stays.
     */
    private void populateContent() {
        RDItem item = RDUserModel.getModel().getMyUserItem();
        if (item != null) {
            String referMessageHeading = item.getValueString("referHeading");
            if (CommonUtils.isValidString(referMessageHeading)) {
                referHeading.setText(Html.fromHtml(referMessageHeading));
            }

            String referpoint1 = item.getValueString("referPoint1");
            if (CommonUtils.isValidString(referpoint1)) {
                referMessagePoint1.setText(Html.fromHtml(referpoint1));
            }
            String referpoint2 = item.getValueString("referPoint2");
            if (CommonUtils.isValidString(referpoint2)) {
                referMessagePoint2.setText(Html.fromHtml(referpoint2));
            }
            String referpoint3 = item.getValueString("referPoint3");
            // Points 3 to 5 are switched to visible only when their text is present. Points 1 and
            // 2 and the heading only get their text set.
            if (CommonUtils.isValidString(referpoint3)) {
                referMessagePoint3.setText(Html.fromHtml(referpoint3));
                referMessagePoint3.setVisibility(View.VISIBLE);
            }
            String referpoint4 = item.getValueString("referPoint4");
            if (CommonUtils.isValidString(referpoint4)) {
                referMessagePoint4.setText(Html.fromHtml(referpoint4));
                referMessagePoint4.setVisibility(View.VISIBLE);
            }
            String referpoint5 = item.getValueString("referPoint5");
            if (CommonUtils.isValidString(referpoint5)) {
                referMessagePoint5.setText(Html.fromHtml(referpoint5));
                referMessagePoint5.setVisibility(View.VISIBLE);
            }

            String referPM = item.getValueString("referPersonalMessage");
            if (CommonUtils.isValidString(referPM)) {
                referPersonalMessage.setText(Html.fromHtml(referPM));
            }
            String referURL = item.getValueString("referURL");
            // Without a usable "referURL", the URL view gets a fixed base address followed by the
            // item's "userId" value, shown as plain text rather than HTML.
            if (CommonUtils.isValidString(referURL)) {
                referPersonalURL.setText(Html.fromHtml(referURL));
            } else {
                referPersonalURL.setText("http://localnews.example/" + item.getValueString("userId"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        Logger.debug(TAG, "imageViewBackrefer = " + (v.getId()) + " : " + (v.getId() == R.id.imageViewBackrefer));
        // Both branches send an analytics event whose label is the action, the user id and the
        // locality joined by dashes, for example "back-42-Central".
        switch (v.getId()) {
            case R.id.imageViewBackrefer:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
                        AnalyticsTrackerUtils.Feature.referrerActivity, AnalyticsTrackerUtils.Action.clicked,
                        "back-" + RDUserModel.getModel().getMyUserId() + "-" +
                                RDUserModel.getModel().getUserLocality());
                finish();
                break;
            case R.id.referrer_button:
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
                        AnalyticsTrackerUtils.Feature.referrerActivity, AnalyticsTrackerUtils.Action.clicked,
                        "invite-" + RDUserModel.getModel().getMyUserId() + "-" +
                                RDUserModel.getModel().getUserLocality());
                // Sharing is delegated to CommonUtils and the screen stays open afterwards, unlike
                // the back branch, which calls finish.
                CommonUtils.shareOnOtherApps(this);
                break;
        }
    }
}
