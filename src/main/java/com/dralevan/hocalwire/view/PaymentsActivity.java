/*
 * Shows a payments summary: pending and paid amounts for stories, assignments and referrals, plus
 * a heading and three messages taken from the current user's item. onCreate binds the views, fills
 * them from what RDPaymentsModel already holds, then subscribes to PAYMENT_UPDATED and asks the
 * model for payments. When that event arrives, onNotify redraws the three amount pairs on the UI
 * thread; the user texts are set only once. Tapping the stories or assignments rows opens the
 * matching details screen, and the back image closes the activity.
 */
package com.dralevan.hocalwire.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppNavigation;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.model.RDPaymentsModel;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.utils.CommonUtils;

/**
 * Activity for the payments description.
 */

public class PaymentsActivity extends BaseActivity implements View.OnClickListener, Observer {
    /**
     * Tag passed to Logger so this screen's log lines can be told apart.
     */
    private static final String TAG = "PaymentsActivity";
    private TextView storiesAmountPending;
    private TextView storiesAmountPaid;
    private TextView assignmentsAmountPending;
    private TextView assignmentsAmountPaid;
    private TextView referralsAmountPending;
    private TextView referralsAmountPaid;
    private TextView paymentMessage1, paymentMessage2, paymentMessage3, paymentHeading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        storiesAmountPending = (TextView) findViewById(R.id.payments_stories_amount_pending);
        storiesAmountPaid = (TextView) findViewById(R.id.payments_stories_amount_paid);
        assignmentsAmountPending = (TextView) findViewById(R.id.payments_assignments_amount_pending);
        assignmentsAmountPaid = (TextView) findViewById(R.id.payments_assignmentss_amount_paid);
        referralsAmountPending = (TextView) findViewById(R.id.payments_referrers_amount_pending);
        referralsAmountPaid = (TextView) findViewById(R.id.payments_referrers_amount_paid);
        paymentMessage1 = (TextView) findViewById(R.id.payments_message_1);
        paymentMessage2 = (TextView) findViewById(R.id.payments_message_2);
        paymentMessage3 = (TextView) findViewById(R.id.payments_message_3);
        paymentHeading = (TextView) findViewById(R.id.payments_heading);
        findViewById(R.id.layout_payments_stories).setOnClickListener(this);
        findViewById(R.id.layout_payments_stories_amount).setOnClickListener(this);
        findViewById(R.id.layout_payments_assignments).setOnClickListener(this);
        findViewById(R.id.layout_payments_assignments_amount).setOnClickListener(this);
        findViewById(R.id.imageViewBack).setOnClickListener(this);
        // The first render uses whatever values the model already has, so amounts may be stale or
        // default until the update event redraws them.
        setStoriesData();
        setReferralsData();
        setUserData();
        setAssignementsData();
        // Listener is registered before the fetch is started, so an update that completes quickly
        // is still delivered. BaseActivity.onDestroy removes it.
        RDPaymentsModel.getModel().addListener(CommonConstants.ALL_EVENTS.PAYMENT_UPDATED, this);
        RDPaymentsModel.getModel().getPayments();
    }


    private void setStoriesData() {
        // Appending "" makes the amount a String, so setText shows the number itself, e.g. 150
        // becomes "150", instead of an int being taken as a string resource id.
        storiesAmountPending.setText(RDPaymentsModel.getModel().getPendingPayments(CommonConstants.PAYMENT_TYPE.FEEDS) + "");
        storiesAmountPaid.setText(RDPaymentsModel.getModel().getPaidPayments(CommonConstants.PAYMENT_TYPE.FEEDS) + "");
    }

    private void setAssignementsData() {
        assignmentsAmountPending.setText(RDPaymentsModel.getModel().getPendingPayments(CommonConstants.PAYMENT_TYPE.ASSIGNMENTS) + "");
        assignmentsAmountPaid.setText(RDPaymentsModel.getModel().getPaidPayments(CommonConstants.PAYMENT_TYPE.ASSIGNMENTS) + "");
    }

    private void setReferralsData() {
        referralsAmountPending.setText(RDPaymentsModel.getModel().getPendingPayments(CommonConstants.PAYMENT_TYPE.REFERRER_INSTALL) + "");
        referralsAmountPaid.setText(RDPaymentsModel.getModel().getPaidPayments(CommonConstants.PAYMENT_TYPE.REFERRER_INSTALL) + "");
    }

    /**
     * Each of the four texts is replaced only when the user item holds a valid string for its key;
     * otherwise the layout's own text stays. With no user item nothing changes. This runs only
     * from onCreate, so a payment update does not refresh these texts.
     */
    private void setUserData() {
        RDItem rdItem = RDUserModel.getModel().getMyUserItem();
        if (null != rdItem) {
            String heading = rdItem.getValueString("payments_heading");
            String message1 = rdItem.getValueString("payments_message_1");
            String message2 = rdItem.getValueString("payments_message_2");
            String message3 = rdItem.getValueString("payments_message_3");
            if (CommonUtils.isValidString(message1)) paymentMessage1.setText(message1);
            if (CommonUtils.isValidString(message2)) paymentMessage2.setText(message2);
            if (CommonUtils.isValidString(message3)) paymentMessage3.setText(message3);
            if (CommonUtils.isValidString(heading)) paymentHeading.setText(heading);
        }
    }

    /**
     * Storing the new intent makes later getIntent calls return it rather than the launch intent;
     * the screen is not redrawn here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        Logger.info(TAG, "new Intent is recieved:" + intent);
    }


    /***
     * Method to be called when user clicks the row.
     */
    @Override
    public void onClick(final View view) {
        Logger.debug(TAG, "View Clicked : " + view);
        // Each section has two clickable layouts, its label and its amount, and both open the same
        // details screen. The referral rows get no click listener in onCreate, so they have no
        // details view.
        switch (view.getId()) {
            case R.id.imageViewBack:
                finish();
                break;
            case R.id.layout_payments_stories:
            case R.id.layout_payments_stories_amount:
                RDAppNavigation.openPaymentDetails(this,CommonConstants.PAYMENT_TYPE.FEEDS);
                break;
            case R.id.layout_payments_assignments:
            case R.id.layout_payments_assignments_amount:
                RDAppNavigation.openPaymentDetails(this,CommonConstants.PAYMENT_TYPE.ASSIGNMENTS);
                break;
            default:
                break;
        }
    }

    /***
     * Notification handler
     */
    @Override
    public void onNotify(EventData eventData) {
        Logger.debug(TAG, "onNotify : " + eventData.getEventName() + " : " + eventData.getModelName());
        // Only payment updates trigger a redraw; other events reaching this observer are logged
        // and ignored.
        if (CommonConstants.ALL_EVENTS.PAYMENT_UPDATED == eventData.getEventName()) {
            // runOnUiThread posts the redraw to the main thread, where TextView changes must
            // happen, and runs it at once if already there.
            PaymentsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setStoriesData();
                    setReferralsData();
                    setAssignementsData();
                }
            });
        }

    }

}
