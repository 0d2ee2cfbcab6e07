/*
 * Lets the user set a new password and then continues to a follow-up screen. onCreate binds the
 * three password fields, takes the old password from the "password" extra when one is given, and
 * registers with RDUserModel for PASSWORD_RESET_STATUS. A tap on proceed runs resetPasswordSubmit,
 * which checks the input locally and only then asks the model to reset the password. The model
 * answers later through onNotify. An errorCode of "0" leads to finishResetPassword, which forwards
 * every string extra to the destination screen or opens story creation, then closes this screen.
 * Any other code shows an error dialog.
 */
package com.dralevan.hocalwire.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.AnalyticsTrackerUtils;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.common.RDAppNavigation;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.utils.CommonUtils;

import java.util.HashMap;
import java.util.Set;

public class ResetPasswordActivity extends BaseFragmentActivity implements View.OnClickListener, Observer {

	private static final String TAG = "ResetPasswordActivity";
	/**
	 * oldPassword may be hidden, but its text is still what gets sent as the old password.
	 */
	private EditText oldPassword, newPassword, newRetypePassword;
	private TextView proceedBtn;
	/**
	 * destinationActivity names the screen to open after success. It can become null if the
	 * "activity" extra is absent.
	 */
	private String destinationActivity = "", newsId;
	/**
	 * True from the end of onCreate until onDestroy. onNotify ignores reset results while it is
	 * false, so a late reply does not act on a destroyed screen.
	 */
	boolean activityCreated = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		
		oldPassword = (EditText) findViewById(R.id.reset_old_pass);
		newPassword = (EditText) findViewById(R.id.reset_new_pass);
		newRetypePassword = (EditText) findViewById(R.id.reset_retype_pass);
		proceedBtn = (TextView) findViewById(R.id.reset_button_proceed);
		
		Intent intent = getIntent();
		if(intent != null){
			String oldPasswordValue = intent.getStringExtra("password");
			// A caller that already knows the password passes it here, so the user is not asked
			// again. The field is filled and hidden, not removed.
			if (CommonUtils.isValidString(oldPasswordValue)) {
				Logger.info(TAG, "reset password - old password passed");
				oldPassword.setText(oldPasswordValue);
				oldPassword.setVisibility(View.GONE);
			} 
			destinationActivity = intent.getStringExtra("activity");
			newsId = intent.getStringExtra("newsId");
		}
		
		proceedBtn.setOnClickListener(this);
		activityCreated = true;
		// Registering here ties the result of a later resetPassword call back to onNotify on this
		// activity.
		addListeners();
	}
	
	
	private void addListeners() {
		RDUserModel.getModel().addListener(
				CommonConstants.ALL_EVENTS.PASSWORD_RESET_STATUS, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityCreated = false;
	}
	
	/**
	 * Reads the fields only when the user submits, so nothing is validated while typing.
	 */
	public void resetPasswordSubmit() {
		String newP = newPassword.getText().toString();
		String retypeP = newRetypePassword.getText().toString();
		
		// The click event is logged before any check, so every tap is counted. Failed checks add a
		// separate "submit-fail" event.
		AnalyticsTrackerUtils.trackEvent(
				RDAppManager.getInstance().getContext(),
				AnalyticsTrackerUtils.Feature.resetPassword,
				AnalyticsTrackerUtils.Action.clicked, "submit-"+destinationActivity+"-"+ RDUserModel.getModel().getUserLocality());
		
			// The blank check runs first, so an empty new password with an empty retype shows the
			// blank message, not the mismatch one. The retype must match exactly, and equals is
			// case-sensitive.
			if (!CommonUtils.isValidString(newP)) {
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.resetPassword, AnalyticsTrackerUtils.Action.clicked, "submit-fail"+destinationActivity+"-"+
					RDUserModel.getModel().getUserLocality());
				CommonUtils.showValidationDialogue(this, getResources().getString(R.string.login_password_blank));
			} else if(newP.equals(retypeP))
				RDUserModel.getModel().resetPassword(oldPassword.getText().toString(), newP);
			else{
				AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.resetPassword, AnalyticsTrackerUtils.Action.clicked, "submit-fail"+destinationActivity+"-"+
						RDUserModel.getModel().getUserLocality());
				CommonUtils.showValidationDialogue(this, getResources().getString(R.string.reset_password_mismatch));
			}
	}

	/**
	 * Opens the dashboard whatever isNewUser says.
	 */
	public void showUserDashboard(boolean isNewUser) {
		RDAppNavigation.openDashboard(this);
	}

	@Override
	public void onClick(View v) {
		Logger.debug(TAG, "OnClick of : " + v);
		// Only the proceed button is handled; any other view id does nothing.
		switch (v.getId()) {
		case R.id.reset_button_proceed:
			resetPasswordSubmit();
			break;
		default:
			break;

		}
	}
	
	/**
	 * Runs on the UI thread after a successful reset.
	 */
	private void finishResetPassword() {
		if (CommonUtils.isValidString(destinationActivity)) {
			CommonConstants.SCREEN screen = CommonUtils.getScreen(destinationActivity);
			HashMap<String, String> params = new HashMap<String, String>();
			
			Intent intent = getIntent();
			if (intent != null && (intent.getExtras() != null)) {
				// Copies each extra by key with getStringExtra, which returns null for extras that
				// are not strings. Such keys are still put in params, with a null value.
				Set<String> keys = intent.getExtras().keySet();
				for (String key : keys) {
					String value = intent.getStringExtra(key);
					params.put(key, value);
				}
			}
			Logger.info(TAG, "has a destination activity"+params);
			// The screen is looked up from the destinationActivity name, and params carries the
			// original extras, including "activity" and "newsId".
			CommonUtils.showDestinationActivity(this,
					screen,params);
		} else {
			RDAppNavigation.openCreateStory(this);
		}
		// Called on both paths, so this screen always closes after a successful reset.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Logs a failure event and shows a fixed message. The fields keep what was typed, so the user
	 * can retry.
	 */
	private void errorChangingPassword() {
		AnalyticsTrackerUtils.trackEvent(RDAppManager.getInstance().getContext(), AnalyticsTrackerUtils.Feature.resetPassword, AnalyticsTrackerUtils.Action.fail, 
				"change-"+destinationActivity+"-"+ RDUserModel.getModel().getUserLocality());
		CommonUtils.showValidationDialogue(this, "Error Changing password. Please try again");
	}

	@Override
	public void finish() {
		super.finish();
	}


	/**
	 * May be called off the UI thread, so both outcomes switch to it through runOnUiThread before
	 * touching views or starting screens.
	 */
	@Override
	public void onNotify(EventData eventData) {
		if (eventData.getEventName().equals(
				CommonConstants.ALL_EVENTS.PASSWORD_RESET_STATUS)
				&& activityCreated) {
			String errorCode = (String) eventData.getProps("errorCode");
			// The code is compared as the string "0". Any other value counts as failure.
			if (errorCode.equals("0")) {
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						AnalyticsTrackerUtils.trackEvent(
								RDAppManager.getInstance().getContext(),
								AnalyticsTrackerUtils.Feature.resetPassword,
								AnalyticsTrackerUtils.Action.success,
										"change-"+destinationActivity+"-"+ RDUserModel.getModel().getUserLocality());
						
						finishResetPassword();
					}
				});
				
				
			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						errorChangingPassword();
					}
				});
			}
		}
	}

}
