/*
 * Renders payment records as list rows, each showing the story's external id, title, amount in
 * rupees and status, with each label prefixed in code.
 */
package com.dralevan.hocalwire.adapter;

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

import java.util.ArrayList;

public class PaymentAdapter extends ArrayAdapter<RDItem> {
    ArrayList<RDItem> items = null;
    int layoutResourceId;
    Context context;
    private static final String TAG = "PaymentAdapter";

    public PaymentAdapter(Context context, int layoutResourceId, ArrayList<RDItem> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    /**
     * Passing 0 as the resource id does not affect the rows, since getView inflates
     * inflat_payment_item itself.
     */
    public PaymentAdapter(Context context, ArrayList<RDItem> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.debug(TAG, "Inside getView : " + position);
        RDItem item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Recycled rows skip inflation, and every text field is overwritten below, so no stale
            // values remain.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.inflat_payment_item, parent, false);
        }
        View row = convertView;

        TextView heading = (TextView) row.findViewById(R.id.heading);
        TextView storyId = (TextView) row.findViewById(R.id.storyId);
        TextView amount = (TextView) row.findViewById(R.id.amount);
        TextView status = (TextView) row.findViewById(R.id.status);


        // Each value is read by key from the item and given a label prefix; an amount of "250"
        // makes the row read "Amount: Rs.250".
        storyId.setText("ID: " + item.getValueString("extId"));
        heading.setText("Title: " +item.getValueString("details"));
        amount.setText("Amount: Rs." + item.getValueString("amount"));
        // The status string passes through CommonUtils.capitalizeFirstLetter before the label is
        // added.
        status.setText("Status: " + CommonUtils.capitalizeFirstLetter(item.getValueString("status")));

        return convertView;
    }
}
