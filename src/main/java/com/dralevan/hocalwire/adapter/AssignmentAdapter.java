/*
 * Binds assignment items into list rows and opens an item's details when its row is tapped.
 * getView reuses or inflates the row layout, stores the item id as a string tag on the clickable
 * container, and hands the row to getFeedRowView, which fills the heading and location plus either
 * a completion state or a date and reward. The adapter is the click listener for every row:
 * onClick reads the tag back, logs an analytics event and navigates. The context passed in must be
 * an Activity, since onClick casts it.
 */
package com.dralevan.hocalwire.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.AnalyticsTrackerUtils;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.common.RDAppNavigation;
import com.dralevan.hocalwire.model.RDAssignmentModel;
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.dralevan.hocalwire.utils.NewsUtils;

import java.util.ArrayList;

public class AssignmentAdapter extends ArrayAdapter<RDItem> implements View.OnClickListener {
    int layoutResourceId;
    Context context;
    private static final String TAG = "AssignmentAdapter";

    CommonConstants.TAB_ASSIGNMENTS tab;

    public AssignmentAdapter(Context context, int layoutResourceId, ArrayList<RDItem> _items, CommonConstants.TAB_ASSIGNMENTS tab) {
        super(context, layoutResourceId, _items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.tab = tab;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.debug(TAG, "Inside getView : " + position);
        RDItem item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.inflat_assignment_item, parent, false);
        }
        // The id tag is what onClick reads later, so it is set on every bind; a recycled row would
        // otherwise keep the previous item's id. For item id 42 the tag is "42".
        View v = convertView.findViewById(R.id.relativeLayout_assignmentItem);
        v.setTag(item.getItemId() + "");
        v.setOnClickListener(this);

        getFeedRowView(convertView, item);


        return convertView;
    }

    /**
     * Fills one row from the item's string values. The branch depends on how
     * RDAssignmentModel.isCompletedAssignment judges the "user_state" value, and each branch sets
     * visibility on the views it touches so a recycled row shows none of its earlier item's
     * fields.
     */
    private void getFeedRowView(View row, RDItem item) {

        Logger.debug(TAG, "getFeedRowView item = " + item);
        String userState = item.getValueString("user_state");

        TextView heading = (TextView) row.findViewById(R.id.assignment_heading);
        heading.setText(item.getValueString("heading"));

        TextView summary = (TextView) row.findViewById(R.id.assignment_sub_heading);
        summary.setText(item.getValueString("location"));

        TextView extraInfo = (TextView) row.findViewById(R.id.assignment_extra_info);
        // Views are recycled, so a row reused across the two branches keeps the colour the
        // completed branch last set.
        if ((RDAssignmentModel.isCompletedAssignment(userState))) {
            // Completed assignments show no reward amount, and the state message takes the
            // extra-info slot instead.
            row.findViewById(R.id.assignment_amount).setVisibility(View.GONE);

            String stateMsg = NewsUtils.getAssignmentStateString(userState);
            String colorCode = NewsUtils.getColorCode(userState);
            if (CommonUtils.isValidString(stateMsg)) {
                extraInfo.setText(stateMsg);
                extraInfo.setVisibility(View.VISIBLE);
            } else {
                extraInfo.setVisibility(View.GONE);
            }
            // The colour string must be in a form Color.parseColor accepts, such as "#RRGGBB", or
            // it throws; a null code leaves the current text colour.
            if (colorCode != null)
                extraInfo.setTextColor(Color.parseColor(colorCode));

        } else {

            extraInfo.setText(NewsUtils.getAssignmentDate(item, true));
            extraInfo.setVisibility(View.VISIBLE);

            TextView assignmentAmount =(TextView) row.findViewById(R.id.assignment_amount);
            // NewsUtils formats the raw "reward_amount" value, and an invalid result hides the
            // amount view rather than showing it blank.
            String amountString =NewsUtils.getAssignmentRewardAmount(item.getValueString("reward_amount"));
            if(CommonUtils.isValidString(amountString)){
                assignmentAmount.setText(amountString);
                assignmentAmount.setVisibility(View.VISIBLE);
            }else{
                assignmentAmount.setVisibility(View.GONE);
            }
        }

    }


    @Override
    public void onClick(View v) {
        Logger.debug(TAG, "View Clicked : " + v);
        // Only the row container registers this listener. For item 42 the analytics label reads
        // "assignment-item-42-" followed by the user's locality.
        switch (v.getId()) {
            case R.id.relativeLayout_assignmentItem: {
                String itemId = v.getTag().toString();
                AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.assignment,
                        AnalyticsTrackerUtils.Action.clicked, "assignment-item-" + itemId + "-" + RDUserModel.getModel().getUserLocality());

                RDAppNavigation.openAssignmentDetails((Activity) context, itemId);
                break;
            }
            default:
                break;
        }
    }

}
