/*
 * Lists user entries, each row showing an avatar, name, join date and news count taken from an
 * RDItem's string values. The avatar is loaded from a URL when one is present, which requires the
 * adapter's context to be an Activity.
 */
package com.dralevan.hocalwire.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.dralevan.hocalwire.utils.DateTimeUtil;
import com.dralevan.hocalwire.view.CircularImageView;

import java.util.ArrayList;

public class UserOrgAdapter extends ArrayAdapter<RDItem> {
    ArrayList<RDItem> items = null;
    int layoutResourceId;
    Context context;
    private static final String TAG = "UserOrgAdapter";

    public UserOrgAdapter(Context context, int layoutResourceId, ArrayList<RDItem> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    /**
     * Keeps only the context, which the avatar branch of getView casts to Activity.
     */
    public UserOrgAdapter(Context context, ArrayList<RDItem> items) {
        super(context, 0, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.debug(TAG, "Inside getView : " + position);
        RDItem user = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.inflat_user_org_item, parent, false);
        }
        View row = convertView;

        TextView heading = (TextView) row.findViewById(R.id.user_name);
        TextView joinDate = (TextView) row.findViewById(R.id.user_join_date);
        TextView newsCount = (TextView) row.findViewById(R.id.user_news_count);
        CircularImageView profilePic = (CircularImageView) row.findViewById(R.id.user_profile_pic);

        // The fallback drawable must be set when there is no URL; otherwise a recycled row would
        // keep the previous user's picture.
        if (CommonUtils.isValidString(user.getValueString("avatarURL"))) {
            CommonUtils.setImageInView((Activity)context, profilePic, user.getValueString("avatarURL"));
        } else {
            profilePic.setImageResource(R.drawable.avatar);
        }

        heading.setText(user.getValueString("name"));
        // DateTimeUtil converts the raw "date_joined" string to display form before the "Joined
        // on: " prefix is added.
        String dateJoined = DateTimeUtil.getDisplayDateFromString(user.getValueString("date_joined"));
        joinDate.setText("Joined on: " + dateJoined);
        // The news count is shown as stored, so "12" becomes "News: 12".
        newsCount.setText("News: " + user.getValueString("news_count"));
        return convertView;
    }
}
