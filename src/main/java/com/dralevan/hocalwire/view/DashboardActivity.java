/*
 * Registers itself with four models in onCreate, draws every figure from their current state, then
 * asks the feed and payment models to refresh. Any event from any of them, whatever its kind,
 * redraws the whole screen through showAll on the UI thread. Most rows only open other screens;
 * the two check boxes change state. The duty box sends an RDM at once. The subscribe box either
 * calls the user model directly or first waits for a place from PickPlaceActivity, whose answer
 * arrives in onActivityResult.
 */
package com.dralevan.hocalwire.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppNavigation;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.model.RDAssignmentModel;
import com.dralevan.hocalwire.model.RDNewsFeedModel;
import com.dralevan.hocalwire.model.RDPaymentsModel;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.rdm.RDM;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.google.android.gms.maps.model.LatLng;

/**
 * The reporter's dashboard, where a submitted story lands: the number of stories in each state
 * (each row opens that tab of the stories, accepted ones their own list), earnings (opening the
 * payments), assignment counts, the assignment subscription (E#subscribeForAssignment, at the
 * user's place or, without one, a place picked on the map) and the on-duty state. Counts follow the
 * models' events.
 */
public class DashboardActivity extends BaseActivity implements Observer, View.OnClickListener {

    private static final String TAG = "DashboardActivity";
    /**
     * Request code for the place picker; onActivityResult handles only results that carry this
     * code.
     */
    private static final int PICK_PLACE = 1000;

    private CheckBox subscribe;
    private CheckBox onDuty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        Logger.debug(TAG, "onCreate");
        subscribe = (CheckBox) findViewById(R.id.dashboard_subscribe);
        onDuty = (CheckBox) findViewById(R.id.dashboard_on_duty);
        // Each id here must exist in activity_dashboard, or findViewById returns null and setting
        // its listener throws. Each id also needs a case in onClick, or its click falls to default
        // and does nothing.
        int[] clickable = {R.id.imageViewBack, R.id.dashboard_pending, R.id.dashboard_submitted, R.id.dashboard_reviewed,
                R.id.dashboard_accepted, R.id.dashboard_create_story, R.id.dashboard_earnings, R.id.dashboard_earnings_pending_row,
                R.id.dashboard_earnings_paid_row, R.id.dashboard_assignments_new, R.id.dashboard_assignments_in_progress,
                R.id.dashboard_assignments_completed, R.id.dashboard_subscribe, R.id.dashboard_on_duty};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }

        // A model notifies only for the events registered here, so a new event that should change
        // a figure must be added to these calls.
        RDNewsFeedModel.getModel().addListener(CommonConstants.ALL_EVENTS.FEED_COUNT_CHANGED, this);
        RDPaymentsModel.getModel().addListener(CommonConstants.ALL_EVENTS.PAYMENT_UPDATED, this);
        RDUserModel.getModel().addListener(CommonConstants.ALL_EVENTS.USER_UPDATED, this);
        // All seven assignment events lead to the same redraw; showAll reads the three counts
        // afresh rather than applying each add or delete.
        CommonConstants.ALL_EVENTS[] assignmentEvents = {CommonConstants.ALL_EVENTS.UPDATE_ALL_ASSIGNMENT_VIEWS,
                CommonConstants.ALL_EVENTS.ADD_NEW_ASSIGNMENT, CommonConstants.ALL_EVENTS.ADD_IN_PROGRESS_ASSIGNMENT,
                CommonConstants.ALL_EVENTS.ADD_COMPLETED_ASSIGNMENT, CommonConstants.ALL_EVENTS.DELETE_NEW_ASSIGNMENT,
                CommonConstants.ALL_EVENTS.DELETE_IN_PROGRESS_ASSIGNMENT, CommonConstants.ALL_EVENTS.DELETE_COMPLETED_ASSIGNMENT};
        for (CommonConstants.ALL_EVENTS event : assignmentEvents) {
            RDAssignmentModel.getModel().addListener(event, this);
        }
        // Drawing from what the models already hold shows cached figures at once. The two requests
        // that follow answer through the events registered above, which redraw again.
        showAll();
        RDNewsFeedModel.getModel().refreshModelData();
        RDPaymentsModel.getModel().getPayments();
    }

    /**
     * The empty-string concatenation turns the int into a String; setText given a bare int would
     * treat it as a string resource id.
     */
    private void setCount(int id, int count) {
        ((TextView) findViewById(id)).setText("" + count);
    }

    private void showAll() {
        RDNewsFeedModel feeds = RDNewsFeedModel.getModel();
        // The model's MUTEXOBJECT is held while reading, so the four counts are not interleaved
        // with code that updates the model under the same lock.
        synchronized (feeds.MUTEXOBJECT) {
            setCount(R.id.dashboard_pending_count, feeds.getPendingFeedsCount());
            setCount(R.id.dashboard_submitted_count, feeds.getSubmittedFeedsCount());
            setCount(R.id.dashboard_reviewed_count, feeds.getReviewedFeedsCount());
            setCount(R.id.dashboard_accepted_count, feeds.getAcceptedFeedsCount());
        }
        RDPaymentsModel payments = RDPaymentsModel.getModel();
        synchronized (payments.MUTEXOBJECT) {
            setCount(R.id.dashboard_earnings_total, payments.getTotalAmount());
            // Pending earnings add the PENDING and APPROVED amounts, so money approved but not yet
            // paid counts as pending. With 300 pending and 200 approved the row shows 500, while
            // PAID has its own row.
            setCount(R.id.dashboard_earnings_pending, payments.getTotalAmountByStatus(CommonConstants.PAYMENT_STATUS.PENDING)
                    + payments.getTotalAmountByStatus(CommonConstants.PAYMENT_STATUS.APPROVED));
            setCount(R.id.dashboard_earnings_paid, payments.getTotalAmountByStatus(CommonConstants.PAYMENT_STATUS.PAID));
        }
        RDAssignmentModel assignments = RDAssignmentModel.getModel();
        setCount(R.id.dashboard_assignments_new_count, assignments.getNewAssignmentCount());
        setCount(R.id.dashboard_assignments_in_progress_count, assignments.getInProgressAssignmentCount());
        setCount(R.id.dashboard_assignments_completed_count, assignments.getCompletedAssignmentCount());

        RDUserModel user = RDUserModel.getModel();
        // The address is shown only while subscribed, so ending the subscription also clears the
        // place text on the next redraw.
        subscribe.setChecked(user.isSubscribedForAssignment());
        ((TextView) findViewById(R.id.dashboard_subscribe_location)).setText(user.isSubscribedForAssignment() ? user.getSubscribedAddress() : "");
        onDuty.setChecked(user.isOnDuty());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewBack:
                finish();
                break;
            case R.id.dashboard_pending:
                RDAppNavigation.openMyFeedsPage(this, CommonConstants.TAB_FEEDS.PENDING);
                break;
            case R.id.dashboard_submitted:
                RDAppNavigation.openMyFeedsPage(this, CommonConstants.TAB_FEEDS.SUBMITTED);
                break;
            case R.id.dashboard_reviewed:
                RDAppNavigation.openMyFeedsPage(this, CommonConstants.TAB_FEEDS.REVIEWED);
                break;
            case R.id.dashboard_accepted:
                // Accepted stories open their own list page instead of a tab of the story list.
                RDAppNavigation.openAcceptedFeedsPage(this, CommonConstants.TAB_FEEDS.REVIEWED);
                break;
            case R.id.dashboard_create_story:
                RDAppNavigation.openCreateStory(this);
                break;
            // All three earnings rows lead to the same payments screen.
            case R.id.dashboard_earnings:
            case R.id.dashboard_earnings_pending_row:
            case R.id.dashboard_earnings_paid_row:
                RDAppNavigation.openActivity(this, PaymentsActivity.class);
                break;
            case R.id.dashboard_assignments_new:
                RDAppNavigation.openMyAssignmentsPage(this, CommonConstants.TAB_ASSIGNMENTS.NEW);
                break;
            case R.id.dashboard_assignments_in_progress:
                RDAppNavigation.openMyAssignmentsPage(this, CommonConstants.TAB_ASSIGNMENTS.IN_PROGRESS);
                break;
            case R.id.dashboard_assignments_completed:
                RDAppNavigation.openMyAssignmentsPage(this, CommonConstants.TAB_ASSIGNMENTS.COMPLETED);
                break;
            case R.id.dashboard_subscribe:
                // The box has already toggled when onClick runs, so isChecked gives its new state.
                // Unchecked ends the subscription; checked subscribes at the user's known
                // location, or, without one, asks for a place on the map.
                if (!subscribe.isChecked()) {
                    RDUserModel.getModel().setAssignmentSubscription(false);
                } else if (RDUserModel.getModel().getUserLocation() != null) {
                    RDUserModel.getModel().setAssignmentSubscription(RDUserModel.getModel().getUserLocation(), RDUserModel.getModel().getUserAddress());
                } else {
                    // The box stays checked while the map is open; onActivityResult then either
                    // subscribes at the chosen place or unchecks the box.
                    Intent intent = new Intent(this, PickPlaceActivity.class);
                    intent.putExtra("hasSlider", false);
                    startActivityForResult(intent, PICK_PLACE);
                }
                break;
            case R.id.dashboard_on_duty:
                // The new duty state goes out as the text true or false of the box. The box itself
                // is reset from RDUserModel.isOnDuty whenever an event redraws the screen.
                RDM rdm = new RDM(CommonConstants.EVENT_UPDATE_DUTY_STATUS);
                rdm.setRDMProperty("is_on_duty", "" + onDuty.isChecked());
                RDConnectionManager.getInstance().sendRDM(rdm);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes go no further than the superclass.
        if (requestCode == PICK_PLACE) {
            // A cancelled pick may return no Intent, so each extra is read only when data is
            // present.
            String lat = data == null ? null : data.getStringExtra("point_lat");
            String lng = data == null ? null : data.getStringExtra("point_long");
            // A place is taken only with RESULT_OK and both coordinates given as valid strings,
            // which are parsed with Double.valueOf into a LatLng; "12.5" and "77.25" become
            // LatLng(12.5, 77.25), sent with the address extra.
            if (resultCode == Activity.RESULT_OK && CommonUtils.isValidString(lat) && CommonUtils.isValidString(lng)) {
                RDUserModel.getModel().setAssignmentSubscription(new LatLng(Double.valueOf(lat), Double.valueOf(lng)), data.getStringExtra("address"));
            } else {
                // No subscription was made, so the box set by the click is turned back off.
                subscribe.setChecked(false);
            }
        }
    }

    /**
     * Events may arrive on any thread, and views may be touched only on the UI thread, so the
     * redraw is posted there whatever the event or model.
     */
    @Override
    public void onNotify(EventData data) {
        Logger.debug(TAG, "onNotify : " + data.getEventName() + " : " + data.getModelName());
        runOnUiThread(new Runnable() {
            public void run() {
                showAll();
            }
        });
    }
}
