/*
 * Shows the details of one item from RDUserOrgModel, found by the "itemId" extra. If the extra is
 * missing or the lookup gives null, onCreate shows an error dialog and binds no views. Otherwise
 * it binds the text and image views and calls populateData. populateData fills each view from a
 * string value on the item, adds the suffixes and prefixes, and loads the avatar. Data is read
 * once in onCreate. An update event changes nothing on screen.
 */
package com.dralevan.hocalwire.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.model.RDUserOrgModel;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.dralevan.hocalwire.utils.DateTimeUtil;

public class UserOrgDetailsActivity extends BaseActivity implements View.OnClickListener, Observer {

	private static final String TAG = "UserOrgDetailsActivity";
    /**
     * Set once in onCreate. It is null on the error path, and the view fields then stay null too.
     */
    private RDItem currentUser;
    private TextView name, phone;
    private CircularImageView profileImage;
    private TextView dateJoined, newsCount, storiesCount, totalEarning, percentDirect, percentIndirect;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_org_details);

        String itemId = null;
        // getExtras gives null when the intent has no extras, which leads to the error path.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null ) {

            itemId = bundle.getString("itemId");
            // The model is queried only when the id passes the validity check.
            if (CommonUtils.isValidString(itemId)) {
                currentUser = RDUserOrgModel.getModel().getItem(itemId);
            }
        }

        // On this path the back-button listener is never attached, because that happens inside
        // populateData.
        if (currentUser == null) {
            CommonUtils.showValidationDialogue(this, "Error in opening details. Try again later.");
        }else {

            name = (TextView) findViewById(R.id.user_name);
            phone = (TextView) findViewById(R.id.user_phone);
            dateJoined = (TextView) findViewById(R.id.user_date_joined);
            profileImage = (CircularImageView) findViewById(R.id.user_profile_pic);
            storiesCount = (TextView) findViewById(R.id.profile_stories_count);
            newsCount = (TextView) findViewById(R.id.profile_news_count);
            percentDirect = (TextView) findViewById(R.id.profile_percent_direct);
            percentIndirect = (TextView) findViewById(R.id.profile_percent_indirect);
            totalEarning = (TextView) findViewById(R.id.profile_total_earning);

            populateData();
        }
	}

    /**
     * Requires currentUser to be non-null and every view field to be bound. onCreate ensures both
     * before calling.
     */
    private void populateData () {

        name.setText(currentUser.getValueString("name"));
        phone.setText(currentUser.getValueString("phone"));
        // The stored date string goes through DateTimeUtil and is shown after "Joined on: ".
        dateJoined.setText("Joined on: "+DateTimeUtil.getDisplayDateFromString(currentUser.getValueString("date_joined")));
        // Values are read as strings and turned into Integers before the "%" suffix is added. For
        // example, "25" is shown as "25%".
        Integer direct =  CommonUtils.getInteger(currentUser.getValueString("percent_direct"));
        Integer indirect =  CommonUtils.getInteger(currentUser.getValueString("percent_indirect"));

        String directString = direct + "%";
        String inDirectString = indirect + "%";
        String totalEarningVal = currentUser.getValueString("total_earning");

        // A missing total_earning is shown as "Rs. 0" instead of "Rs. null".
        if (totalEarningVal == null)
            totalEarningVal = "0";

        // Attached here, so the back button works only when an item was found.
        findViewById(R.id.imageViewBack).setOnClickListener(this);

        percentDirect.setText(directString);
        percentIndirect.setText(inDirectString);
        totalEarning.setText("Rs. " + totalEarningVal);
        storiesCount.setText(currentUser.getValueString("feed_count"));
        newsCount.setText(currentUser.getValueString("news_count"));

        // The avatar is loaded only for a valid URL. Otherwise the image view keeps whatever the
        // layout gives it.
        if (CommonUtils.isValidString(currentUser.getValueString("avatarURL"))) {
            CommonUtils.setImageInView(this, profileImage, currentUser.getValueString("avatarURL"));
        }
        Logger.debug(TAG, "avatarURL == " + currentUser.getValueString("avatarURL"));
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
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
		// The event is matched but nothing is done, so the screen keeps the values from onCreate.
		if(CommonConstants.ALL_EVENTS.USER_ORG_UPDATED == eventData.getEventName() ){
		}
	}
}
