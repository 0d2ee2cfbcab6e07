/*
 * Shows the items held by RDUserOrgModel as a list, or an empty-state message when there are none.
 * onCreate copies the model's list into items, wraps it in a UserOrgAdapter and registers for
 * USER_ORG_UPDATED. When that event arrives, onNotify moves to the UI thread, locks the model's
 * MUTEXOBJECT and replaces the adapter's contents with the model's latest list. Tapping a row
 * opens the details screen for that item's id.
 */
package com.dralevan.hocalwire.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.adapter.UserOrgAdapter;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppNavigation;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.model.RDUserOrgModel;

import java.util.ArrayList;

public class UserOrgActivity extends BaseActivity implements View.OnClickListener, Observer {

	private static final String TAG = "UserOrgActivity";
    /**
     * UserClickListener reads this list by row position. Positions match the adapter rows only
     * while the adapter keeps editing this same list.
     */
    private ArrayList<RDItem> items;
    private ArrayAdapter<RDItem>  adapter;
    private CommonConstants.PAYMENT_TYPE paymentType;
    private ListView listView;
    private TextView noItemMessage;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_org);

        listView = (ListView) findViewById(R.id.listView);
        noItemMessage = (TextView) findViewById(R.id.empty_message);
        findViewById(R.id.imageViewBack).setOnClickListener(this);

        // A copy of the model's list: the adapter wraps it and clears it on updates.
        items = new ArrayList<RDItem>(RDUserOrgModel.getModel().getItems());

        // Each row uses the platform's simple_list_item_1 layout.
        adapter = new UserOrgAdapter(UserOrgActivity.this, android.R.layout.simple_list_item_1,items );
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new UserClickListener());

        // An empty list shows noItemMessage instead of the ListView.
        if (items == null || items.size() == 0)
            showhideListView(false);
        else
            showhideListView(true);

    	// Registered after the adapter is set, so an update never finds adapter unset.
    	RDUserOrgModel.getModel().addListener(CommonConstants.ALL_EVENTS.USER_ORG_UPDATED, this);
	}


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one. The list is not
        // reloaded here.
        setIntent(intent);
        Logger.info(TAG, "new Intent is recieved:" + intent);
    }


	@Override
	public void onClick(View v) {
		Logger.debug(TAG, "View Clicked : " + v);
		switch(v.getId()){
       case R.id.imageViewBack:
           finish();
           break;
		}
	}


    @Override
	public void onNotify(EventData eventData) {
		Logger.debug(TAG, "onNotify : " + eventData.getEventName() + " : " + eventData.getModelName());
		if(CommonConstants.ALL_EVENTS.USER_ORG_UPDATED == eventData.getEventName() ){
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Holds the model's MUTEXOBJECT while reading its list and copying it into the
					// adapter. This orders the copy against any other code that locks the same
					// object.
					synchronized(RDUserOrgModel.getModel().MUTEXOBJECT){

						ArrayList<RDItem> latest = RDUserOrgModel.getModel().getItems();
						if (latest != null && latest.size() > 0) {
							// The adapter wraps items: clearing it clears items, which then takes
							// the model's latest list.
							adapter.clear();
							adapter.addAll(latest);
							showhideListView(true);
						}else {
							showhideListView(false);
                        }
					}
				}
			});
		}
	}

    private class UserClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row position indexes items directly. For example, tapping row 2 opens the item at
            // items.get(2).
            RDItem item = items.get(position);
            if (item!= null) {
                RDAppNavigation.openUserOrgDetails(UserOrgActivity.this, item.getItemId());
            }
        }
    }

    /**
     * The list and the empty message are always shown one at a time: exactly one of the two is
     * visible.
     */
    private void showhideListView(boolean isShow){
        if (isShow) {
            listView.setVisibility(View.VISIBLE);
            noItemMessage.setVisibility(View.GONE);
        }else {
            listView.setVisibility(View.GONE);
            noItemMessage.setVisibility(View.VISIBLE);
        }
    }
}
