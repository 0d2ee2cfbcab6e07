/*
 * Runs the signed-in user's side menu. It fills the avatar, name, location and two alert toggles
 * from RDUserModel's user item, and shows a badge with the number of RDNewsFeedModel items. Each
 * menu tap sends an analytics event and then opens another screen. The activity registers itself
 * as an Observer on both models, and onNotify posts view refreshes to the UI thread. Tapping the
 * location opens PickPlaceActivity with request code 1000, and its result is sent back to the user
 * model. Logout clears the models, signs in anonymously and returns to LoginActivity.
 */
package com.dralevan.hocalwire.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.AnalyticsTrackerUtils;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.common.RDAppNavigation;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.model.RDAssignmentModel;
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.model.RDLinkedChecklistModel;
import com.dralevan.hocalwire.model.RDNewsFeedModel;
import com.dralevan.hocalwire.model.RDPaymentsModel;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.google.android.gms.maps.model.LatLng;

/**
 * A single onClick switch serves every tappable view, and the Observer side receives model events
 * through onNotify.
 */
public class LoggedinMenuActivity extends BaseActivity implements View.OnClickListener,
		Observer {

	private static final String TAG = "LoggedinMenuActivity";
	private CircularImageView profilePicture;
	private TextView profileName;
	private TextView location;
	/**
	 * selectedLatLng and address are seeded from RDUserModel at the end of onCreate. They are
	 * passed to the place picker as extras and replaced by the picker's result when it returns
	 * usable values.
	 */
	private LatLng selectedLatLng;
	private String address;
	private CheckBox newsAlertToggleButton;

	private CheckBox feedAlertToggleButton;

	private TextView storiesCount;

	/**
	 * setContentView must run before setupScreen and the view lookups, because both call
	 * findViewById on this layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_loggedin);

		setupScreen();
		ImageView back = (ImageView) findViewById(R.id.imageViewBack);
        profilePicture = (CircularImageView) findViewById(R.id.menu_imgProfile);
		profileName = (TextView) findViewById(R.id.menu_name);
		location = (TextView) findViewById(R.id.menu_location);
		ScrollView mainView = (ScrollView) findViewById(R.id.scrollView_main);
		newsAlertToggleButton = (CheckBox) findViewById(R.id.toggleButton_news_alerts);
		feedAlertToggleButton = (CheckBox) findViewById(R.id.toggleButton_feed_alerts);

		TextView shareApp = (TextView) findViewById(R.id.textView_share_app);
		TextView rateApp = (TextView) findViewById(R.id.textView_rate);
		TextView feedback = (TextView) findViewById(R.id.textView_feedback);
		TextView logout = (TextView) findViewById(R.id.textView_logout);

		TextView dashboard = (TextView) findViewById(R.id.textView_dashboard);
		TextView faq = (TextView) findViewById(R.id.textView_faq);
		TextView feeds = (TextView) findViewById(R.id.textView_editorial);
		TextView assignments = (TextView) findViewById(R.id.textView_assignment);
		TextView commonboard = (TextView) findViewById(R.id.textView_commonboard_assignment);
		TextView userOrg = (TextView) findViewById(R.id.textView_user_org);
		TextView create_feeds = (TextView) findViewById(R.id.textView_create_feed);
		TextView profile = (TextView) findViewById(R.id.textView_my_profile);
		TextView resetPassword = (TextView) findViewById(R.id.reset_password);
		resetPassword.setOnClickListener(this);

		storiesCount = (TextView) findViewById(R.id.textView_editorial_count);

		ImageView faqIcon = (ImageView) findViewById(R.id.imageView_faq);

		TextView liveReporting = (TextView) findViewById(R.id.textView_live_reporting);
		liveReporting.setOnClickListener(this);

		back.setOnClickListener(this);
		// Tapping the scroll view's own background closes the menu, as the onClick case for
		// scrollView_main shows.
		mainView.setOnClickListener(this);
		create_feeds.setOnClickListener(this);
		feeds.setOnClickListener(this);
		assignments.setOnClickListener(this);
		commonboard.setOnClickListener(this);

		profile.setOnClickListener(this);
		faq.setOnClickListener(this);
		userOrg.setOnClickListener(this);

		shareApp.setOnClickListener(this);
		rateApp.setOnClickListener(this);

		feedback.setOnClickListener(this);
		logout.setOnClickListener(this);
		dashboard.setOnClickListener(this);

		faqIcon.setOnClickListener(this);
		profilePicture.setOnClickListener(this);
		location.setOnClickListener(this);

		// setUserDetails runs before the toggle listeners are attached, so restoring the stored
		// checked state here does not call updateNewsAlert or updateFeedAlert. Later calls from
		// onNotify run with the listeners in place, so a changed stored value is then pushed back
		// to the model.
		setUserDetails();
		
		newsAlertToggleButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Every change of checked state reaches the model, whether it comes from a
						// user tap or from a setChecked call made after this listener is set.
						RDUserModel.getModel().updateNewsAlert(isChecked);
					}
				});

		feedAlertToggleButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						RDUserModel.getModel().updateFeedAlert(isChecked);
					}
				});

		// handle all the events on user data change
		RDUserModel.getModel().addListener(
				CommonConstants.ALL_EVENTS.USER_UPDATED, this);
		// handle all the events on user data change
		RDUserModel.getModel().addListener(
				CommonConstants.ALL_EVENTS.AVATAR_CHANGED, this);

		// This sets the initial badge. After that, the listeners added by addModelListeners keep
		// the badge in step with the feed model.
		updateStoriesCount();
		addModelListeners();
		// These are read after setUserDetails, so the picker starts from the location the user
		// model holds now.
		selectedLatLng = RDUserModel.getModel().getUserLocation();
		address = RDUserModel.getModel().getUserAddress();
	}

	/**
	 * All four feed-model events end up in the same branch of onNotify, which recomputes the
	 * badge.
	 */
	private void addModelListeners() {
		RDNewsFeedModel model = RDNewsFeedModel.getModel();
		model.addListener(CommonConstants.ALL_EVENTS.MODEL_ADD, this);
		model.addListener(CommonConstants.ALL_EVENTS.MODEL_REMOVE, this);
        model.addListener(CommonConstants.ALL_EVENTS.MODEL_RELOAD, this);
		model.addListener(CommonConstants.ALL_EVENTS.MODEL_CLEAR, this);
	}

	/**
	 * The badge shows the total item count of the news feed model. For example, 3 items sets the
	 * text to "3" and makes the badge visible. A count of 0 hides it with GONE, so "0" is never
	 * shown. The null check covers the case where the layout lacks the view.
	 */
	private void updateStoriesCount() {
		if (storiesCount != null) {
			int count = RDNewsFeedModel.getModel().getItems().size();

			if (count > 0) {
				storiesCount.setText(count + "");
				storiesCount.setVisibility(View.VISIBLE);
			} else {
				storiesCount.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * When the user item is null, the method only logs, and every view keeps its current content.
	 * Otherwise each field overwrites its view only if the value is a valid string or a non-null
	 * Boolean. A missing firstName therefore leaves the previous name on screen.
	 */
	private void setUserDetails() {
		RDItem myItem = RDUserModel.getModel().getMyUserItem();
		if (myItem == null) {
			Logger.debug(TAG, "MY USER ITEM iS NULL:");
		} else {
			String avatarURL = RDUserModel.getModel().getMyAvatarURL();
			Logger.debug(TAG, "avatarURL = " + avatarURL);
			if (CommonUtils.isValidString(avatarURL)) {
				CommonUtils.setImageInView(this, profilePicture, avatarURL);
			}
			if (CommonUtils.isValidString(myItem.getValueString("firstName"))) {
				profileName.setText(myItem.getValueString("firstName"));
			}
			
			
			if (CommonUtils.isValidString(myItem.getValueString("location"))) {
				location.setText(myItem.getValueString("location"));
			}

			Boolean showNewsAlert = myItem.getValueBoolean("show_news_alert");

			if (showNewsAlert != null) {
				newsAlertToggleButton.setChecked(showNewsAlert);
			}

			Boolean showFeedAlert = myItem.getValueBoolean("show_feed_alert");

			if (showFeedAlert != null) {
				feedAlertToggleButton.setChecked(showFeedAlert);
			}

			// A null is_org counts as false. The org entry and its separator line are always shown
			// or hidden together.
			Boolean isOrg = myItem.getValueBoolean("is_org");
			if (isOrg != null && isOrg) {
				findViewById(R.id.textView_user_org).setVisibility(View.VISIBLE);
				findViewById(R.id.textView_user_org_line).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.textView_user_org).setVisibility(View.GONE);
				findViewById(R.id.textView_user_org_line).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The root LinearLayout is sized to the display's pixel width and height, so a 1080 by 1920
	 * display gives the layout 1080 by 1920 pixels.
	 */
	private void setupScreen() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.parentmenuhome);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
				height);
		layout.setLayoutParams(params);
	}

	/**
	 * Each case sends an analytics event whose label is an action prefix plus the user's locality,
	 * such as "logout-" followed by the locality, and then navigates. Cases that call finish()
	 * close the menu once the target is started. The back icon closes the menu without opening
	 * anything. Profile image, profile detail, share, rate, feedback, the FAQ icon, location, and
	 * logout (which does not call finish) leave the menu in place.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.imageViewBack:
			AnalyticsTrackerUtils.trackEvent(
					RDAppManager.getInstance().getContext(),
					AnalyticsTrackerUtils.Feature.userLoggedInMenu,
					AnalyticsTrackerUtils.Action.clicked,
					"back-" + RDUserModel.getModel().getUserLocality());
			finish();
			break;
		// Unlike the textView_faq case below, this FAQ icon uses the userMenu feature and keeps
		// the menu open.
		case R.id.imageView_faq:
			AnalyticsTrackerUtils.trackEvent(
					RDAppManager.getInstance().getContext(),
					AnalyticsTrackerUtils.Feature.userMenu,
					AnalyticsTrackerUtils.Action.clicked,
					"faq-" + RDUserModel.getModel().getUserLocality());
			RDAppNavigation.openFAQPage(this);
			break;
		case R.id.textView_share_app:
			AnalyticsTrackerUtils.trackEvent(
					RDAppManager.getInstance().getContext(),
					AnalyticsTrackerUtils.Feature.userLoggedInMenu,
					AnalyticsTrackerUtils.Action.clicked,
					"refer-" + RDUserModel.getModel().getUserLocality());
			Logger.debug(TAG, "Share app clicked");
			RDAppNavigation.openRefererPage(this);
			break;
		case R.id.textView_rate:
			AnalyticsTrackerUtils.trackEvent(
					RDAppManager.getInstance().getContext(),
					AnalyticsTrackerUtils.Feature.userLoggedInMenu,
					AnalyticsTrackerUtils.Action.clicked,
					"rateus-" + RDUserModel.getModel().getUserLocality());
			Logger.debug(TAG, "Rate app clicked");
			CommonUtils.openAppRating(this);
			break;
		case R.id.textView_feedback:
			AnalyticsTrackerUtils.trackEvent(
					RDAppManager.getInstance().getContext(),
					AnalyticsTrackerUtils.Feature.userLoggedInMenu,
					AnalyticsTrackerUtils.Action.clicked,
					"feedback-" + RDUserModel.getModel().getUserLocality());
			Logger.debug(TAG, "Feedback app clicked");
			CommonUtils.openMailClient(this);
			break;
		case R.id.textView_faq:
			AnalyticsTrackerUtils.trackEvent(
					RDAppManager.getInstance().getContext(),
					AnalyticsTrackerUtils.Feature.userLoggedInMenu,
					AnalyticsTrackerUtils.Action.clicked,
					"faq-" + RDUserModel.getModel().getUserLocality());
			RDAppNavigation.openFAQPage(this);
			finish();
			break;
		// This is the only case that closes the menu without sending an analytics event.
		case R.id.scrollView_main:
			finish();
			break;
		case R.id.menu_imgProfile:
			AnalyticsTrackerUtils.trackEvent(
					RDAppManager.getInstance().getContext(),
					AnalyticsTrackerUtils.Feature.userLoggedInMenu,
					AnalyticsTrackerUtils.Action.clicked,
					"profile-image-" + RDUserModel.getModel().getUserLocality());
			RDAppNavigation.openMyProfile(this);
			break;
		case R.id.menu_location:
			AnalyticsTrackerUtils.trackEvent(
					RDAppManager.getInstance().getContext(),
					AnalyticsTrackerUtils.Feature.userLoggedInMenu,
					AnalyticsTrackerUtils.Action.clicked,
					"location-" + RDUserModel.getModel().getUserLocality());
			// The picked place comes back through onActivityResult, not here.
			startPlacePickActivity();
			break;
		case R.id.textView_dashboard:
			AnalyticsTrackerUtils.trackEvent(
					RDAppManager.getInstance().getContext(),
					AnalyticsTrackerUtils.Feature.userLoggedInMenu,
					AnalyticsTrackerUtils.Action.clicked,
					"dashboard-" + RDUserModel.getModel().getUserLocality());
			RDAppNavigation.openDashboard(this);
			finish();
			break;
		case R.id.textView_editorial:
			AnalyticsTrackerUtils.trackEvent(
					RDAppManager.getInstance().getContext(),
					AnalyticsTrackerUtils.Feature.userLoggedInMenu,
					AnalyticsTrackerUtils.Action.clicked,
					"stories-" + RDUserModel.getModel().getUserLocality());
			RDAppNavigation.openMyFeedsPage(this);
			finish();
			break;
		case R.id.textView_commonboard_assignment:
			AnalyticsTrackerUtils.trackEvent(
					RDAppManager.getInstance().getContext(),
					AnalyticsTrackerUtils.Feature.userLoggedInMenu,
					AnalyticsTrackerUtils.Action.clicked,
					"assignment-commonboard-" + RDUserModel.getModel().getUserLocality());
			RDAppNavigation.openCommonBoardsPage(this);
			finish();
			break;
		case R.id.textView_assignment:
			AnalyticsTrackerUtils.trackEvent(
					RDAppManager.getInstance().getContext(),
					AnalyticsTrackerUtils.Feature.userLoggedInMenu,
					AnalyticsTrackerUtils.Action.clicked,
					"assignment-" + RDUserModel.getModel().getUserLocality());
			RDAppNavigation.openMyAssignmentsPage(this);
			finish();
			break;
		case R.id.textView_create_feed:
			AnalyticsTrackerUtils.trackEvent(
					RDAppManager.getInstance().getContext(),
					AnalyticsTrackerUtils.Feature.userLoggedInMenu,
					AnalyticsTrackerUtils.Action.clicked,
					"report-news-" + RDUserModel.getModel().getUserLocality());
			RDAppNavigation.openCreateStory(this);
			finish();
			break;
		case R.id.textView_live_reporting:
			AnalyticsTrackerUtils.trackEvent(
					RDAppManager.getInstance().getContext(),
					AnalyticsTrackerUtils.Feature.userMenu,
					AnalyticsTrackerUtils.Action.clicked,
					"liveReporting-" + RDUserModel.getModel().getUserLocality());
			RDAppNavigation.openLiveReporting(this);
			finish();
			break;
		case R.id.textView_my_profile:
			AnalyticsTrackerUtils.trackEvent(
					RDAppManager.getInstance().getContext(),
					AnalyticsTrackerUtils.Feature.userLoggedInMenu,
					AnalyticsTrackerUtils.Action.clicked,
					"profile-detail-" + RDUserModel.getModel().getUserLocality());
			RDAppNavigation.openMyProfile(this);
			break;
		case R.id.textView_user_org:
			AnalyticsTrackerUtils.trackEvent(
					RDAppManager.getInstance().getContext(),
					AnalyticsTrackerUtils.Feature.userMenu,
					AnalyticsTrackerUtils.Action.clicked,
					"org-" + RDUserModel.getModel().getUserLocality());
			RDAppNavigation.openUserOrg(this);
			finish();
			break;
		case R.id.textView_logout:
			AnalyticsTrackerUtils.trackEvent(
					RDAppManager.getInstance().getContext(),
					AnalyticsTrackerUtils.Feature.userLoggedInMenu,
					AnalyticsTrackerUtils.Action.clicked,
					"logout-" + RDUserModel.getModel().getUserLocality());
			logoutUser();
			break;
		case R.id.reset_password:
			AnalyticsTrackerUtils.trackEvent(
					RDAppManager.getInstance().getContext(),
					AnalyticsTrackerUtils.Feature.userLoggedInMenu,
					AnalyticsTrackerUtils.Action.clicked,
					"reset-password-" + RDUserModel.getModel().getUserLocality());
			RDAppNavigation.openResetPassword(this);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Coordinates are sent as strings built by concatenation, so latitude 12.5 becomes "12.5";
	 * onActivityResult parses them back the same way. Extras are added only for non-null values.
	 * The request code 1000 must match the check in onActivityResult. Any exception is printed and
	 * swallowed, which leaves the menu as it was.
	 */
	public void startPlacePickActivity() {
		try {
			Intent intent = new Intent(this,PickPlaceActivity.class);
			intent.putExtra("hasSlider", false);

			if (selectedLatLng != null) {
				intent.putExtra("point_lat", selectedLatLng.latitude + "");
				intent.putExtra("point_long", selectedLatLng.longitude + "");
			}
			if (address != null) {
				intent.putExtra("address", address);
			}
			startActivityForResult(intent, 1000);
			// The picker slides in from the bottom while this screen stays still.
			overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.stable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only a successful result for request 1000 is handled, and only when the returned hasSlider
	 * is false. A missing or empty lat or lng keeps the previous selectedLatLng. A missing or
	 * empty address keeps the previous one. The label shows the kept address, but sendUserLocation
	 * receives the raw returned lat, lng and address.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			boolean hasSlider = data.getBooleanExtra("hasSlider", false);
			if (!hasSlider) {

				String lat = data.getStringExtra("point_lat");
				String lng = data.getStringExtra("point_long");
				// This local variable shadows the field, so the field is reached through
				// this.address below.
				String address = data.getStringExtra("address");
				if (lat != null && !lat.equals("")
						&& lng != null && !lng.equals("")) {
					selectedLatLng = new LatLng(new Double(lat), new Double(lng));
				}
				if (address != null && !"".equals(address)) {
					this.address = address;
				}
				location.setText(this.address);
				RDUserModel.getModel().sendUserLocation(lat, lng, address);

			}
		}
	}

	/**
	 * The steps run in order: the connection logout, then clearing five models, then dispatching
	 * UPDATE_ASSIGNMENT_MARKERS from the assignment model, now cleared, under its own model name.
	 * After that the app signs in anonymously and only then opens LoginActivity. This method does
	 * not call finish().
	 */
	private void logoutUser() {
		// clear the login info
		RDConnectionManager.getInstance().logout();
		RDNewsFeedModel.getModel().clearModel(true, true);
		RDAssignmentModel.getModel().clearModel(true, true);
		RDUserModel.getModel().clearModel(true, true);
		RDLinkedChecklistModel.getModel().clearModel(true,true);
		RDPaymentsModel.getModel().clearModel(true,true);
		RDAssignmentModel
				.getModel()
				.dispatchEvent(
						new EventData(
								CommonConstants.ALL_EVENTS.UPDATE_ASSIGNMENT_MARKERS,
								RDAssignmentModel.getModel().modelName));

		RDConnectionManager.getInstance().loginAnonymous();
		Intent intent = new Intent(getApplicationContext(),
				LoginActivity.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, if a LoginActivity is already in the task, the activities
		// above it, this menu included, are finished instead of stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Avatar and user events are matched by reference with ==, while the feed events below use
	 * equals. The first if/else-if and the later if are independent checks.
	 */
	@Override
	public void onNotify(EventData data) {
		Logger.debug(TAG, "onNotify : " + data.getEventName() + " : "
				+ data.getModelName());
		if (CommonConstants.ALL_EVENTS.AVATAR_CHANGED == data.getEventName()) {
			// The URL is read on the calling thread and captured as final, so the posted Runnable
			// sets the value as it was when the event arrived.
			final String avatarURL = RDUserModel.getModel().getMyAvatarURL();
			Logger.debug(TAG, "avatarURL ================= >>> " + avatarURL);
			// Model events arrive off the main thread, so the view update is posted to the UI thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					CommonUtils.setImageInView(LoggedinMenuActivity.this, profilePicture, avatarURL);
				}
			});
		} else if (CommonConstants.ALL_EVENTS.USER_UPDATED == data
				.getEventName()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setUserDetails();

				}
			});
		}

		// Any of the four feed-model events recomputes the stories badge on the UI thread from the
		// model's current size.
		if (data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_ADD)
				|| data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_REMOVE)
				|| data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_CLEAR)
                || data.getEventName().equals(CommonConstants.ALL_EVENTS.MODEL_RELOAD)) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					updateStoriesCount();

				}
			});

		}

	}
}
