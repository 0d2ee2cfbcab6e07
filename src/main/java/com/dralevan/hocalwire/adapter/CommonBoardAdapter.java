/*
 * Shows common-board assignment rows and, on tap, either opens the assignment or asks a logged-out
 * user to log in first. getView inflates or reuses the row, tags the clickable container with the
 * item id, and fills the heading, location, date and optional reward. onClick reads that tag,
 * checks login state through RDConnectionManager and branches. setAdapterActivity must be called
 * before any click for the login dialog to appear. The constructor's context must be an Activity,
 * because the direct path casts it.
 */
package com.dralevan.hocalwire.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.dralevan.hocalwire.utils.NewsUtils;
import com.dralevan.hocalwire.view.CommonBoardActivity;
import com.dralevan.hocalwire.view.LoginActivity;

import java.util.ArrayList;

public class CommonBoardAdapter extends ArrayAdapter<RDItem> implements View.OnClickListener {
    int layoutResourceId;
    Context context;
    private static final String TAG = "CommonBoardAdapter";
    /**
     * This is the host for the login confirmation dialog; while it is null, a tap by a logged-out
     * user skips the dialog and goes straight to the details screen.
     */
    private Activity adapterActivity;

    CommonBoardActivity.TAB_COMMON_BOARD tab;

    public CommonBoardAdapter(Context context, int layoutResourceId, ArrayList<RDItem> _items, CommonBoardActivity.TAB_COMMON_BOARD tab) {
        super(context, layoutResourceId, _items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.tab = tab;
    }

    public void updateViews(ArrayList<RDItem> _items){

    }

    public void setAdapterActivity(Activity act){
        adapterActivity = act;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.debug(TAG, "Inside getView : " + position);
        RDItem item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.inflat_common_board_item, parent, false);
        }
        View v = convertView.findViewById(R.id.relativeLayout_assignmentItem);
        // The tag is rebound on every call so that recycled rows point at their current item,
        // which onClick depends on.
        v.setTag(item.getItemId() + "");
        v.setOnClickListener(this);

        View row = convertView;
        TextView heading = (TextView) row.findViewById(R.id.heading);
        TextView location = (TextView) row.findViewById(R.id.location);
        TextView extraInfo = (TextView) row.findViewById(R.id.expires);
        TextView assignmentAmount = (TextView) row.findViewById(R.id.assignment_amount);

        // The actual text
        heading.setText(item.getValueString("heading"));
        location.setText(item.getValueString("location"));
        // Every row shows the date in the expires view; only the reward view changes visibility.
        extraInfo.setText(NewsUtils.getAssignmentDate(item, true));
        String amountString =NewsUtils.getAssignmentRewardAmount(item.getValueString("reward_amount"));

        // Visibility is set in both branches because a recycled row may still carry the previous
        // item's amount.
        if(CommonUtils.isValidString(amountString)){
            assignmentAmount.setText(amountString);
            assignmentAmount.setVisibility(View.VISIBLE);
        }else{
            assignmentAmount.setVisibility(View.GONE);
        }

        return convertView;
    }





    @Override
    public void onClick(View v) {
        Logger.debug(TAG, "View Clicked : " + v);
        switch (v.getId()) {
            case R.id.relativeLayout_assignmentItem: {
                // Declared final so that the anonymous dialog listener below can capture it.
                final String itemId = v.getTag().toString();

                // The prompt needs both conditions; a logged-in user, or a logged-out one with no
                // activity set, takes the else branch.
                if(!RDConnectionManager.getInstance().isLoggedInUser() &&  adapterActivity!=null){
                    CommonUtils.showConfirmDialogue(adapterActivity,  "Please login to view and complete assignment", "Login", "Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The extras pass the screen name ASSIGNMENT_DETAILS and the
                                    // tapped item id to LoginActivity.
                                    Intent params = new Intent(context, LoginActivity.class);
                                    params.putExtra("activity", CommonConstants.SCREEN.ASSIGNMENT_DETAILS.name());
                                    params.putExtra("assignmentId", itemId);
                                    // This event is logged only when this listener runs, not when
                                    // the dialog is shown.
                                    AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(),
                                            AnalyticsTrackerUtils.Feature.commonBoard,
                                            AnalyticsTrackerUtils.Action.submit, "login-assginment-item-" + RDUserModel.getModel().getUserLocality());
                                    context.startActivity(params);
                                }
                            });
                }else{
                    // The label has the same shape as in the assignment list: for item 42 it is
                    // "assignment-item-42-" plus the user's locality, under the commonBoard
                    // feature.
                    AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.commonBoard,
                            AnalyticsTrackerUtils.Action.clicked, "assignment-item-" + itemId + "-" + RDUserModel.getModel().getUserLocality());
                    RDAppNavigation.openAssignmentDetails((Activity) context, itemId);
                }
                break;
            }
            default:
                break;
        }
    }

}
