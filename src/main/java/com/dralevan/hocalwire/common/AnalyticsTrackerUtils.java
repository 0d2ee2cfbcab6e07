/*
 * Sends Google Analytics events through the application's default tracker and looks up the
 * installed version name. trackEvent lowercases a Feature into the event category, uses an Action
 * as the event action and sends a one-count event with the caller's label. It then records the
 * login flag on the same shared tracker, and the enums here supply the strings for those fields.
 */
package com.dralevan.hocalwire.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dralevan.hocalwire.model.RDUserModel;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Utility class for Google Analytics.
 *
 */
public class AnalyticsTrackerUtils {

	/** AnalyticsEvent enums **/
	public enum AnalyticsEvent{
		BUTTON_CLICKED_SEARCH("BUTTON_CLICKED_SEARCH"),
		BUTTON_CLICKED_BLAH("BUTTON_CLICKED_BLAH");

		/**
		 * String returned by toString; for both constants it equals the constant's own name.
		 */
		String value;
		AnalyticsEvent(String value) {
			this.value = value;
		}
		public String toString() {
			return value;
		}
	}

	public enum Action{
		start,
		stop,
		destroy,
		submit,
		autoSuggest,
		selected,
		deselected,
		unselected,
		clicked,
		filtered,
		paginationStart,
		paginationChanged,
		open,
		viewed,
		viewedZoom,
		attempt,
		added,
		removed,
		changed,
		show,
		filled,
		submitErr,
		fill,
		error,
		voice,
		expand,
		submitMatch,
		played,
		end,
		category,
		set,
		sent,
		viewednext,
		viewedprev,
		scrollup,
		scrolldown,
		fetchpage,
		backpressed,
		upload,
		received,
		slide_next,
		slide_prev,
		fetched,
		fetch,
		finish,
		click_prev,
		click_next,
		fail,
		success,
		completeness,
		collapse;

		/**
		 * Returns the bare constant name, so the action sent to Analytics is exactly the
		 * identifier, e.g. paginationStart.
		 */
		@Override
		public String toString(){
			return name();
		}
	}

	public enum Feature{
		screen,
		userStory,
		userMap,
		userFilter,
		userMenu,
		dashboard,
		resetPassword,
		profileActivity,
		editProfileActivity,
		referrerActivity,
		acceptedFeedsView,
		gallery,
		FAQ,
		feedsview,
		assignment,
		userLoggedInMenu,
		createFeed,
		feedDetails,
		login,
		videoPlay,
		locationTrigger,
		pickPlace,
		fileSelectorView,
		intro,
		myLocation,
		selectDataActivity_comment,
		comment,
		selectDataActivity_moreDetails,
		selectDataActivity,
		commonBoard,
		assignmentDetail,
		input_mainActivity,
		input_detailsActivity,
		comment_dialog,
		reportComment,
		reportNews,
		input_commentActivity,
		input_non,
		newsDetails,
		newsDetails_Edit,
		newsDetails_dialog,
		UserModel,
		GCM,
		checklistView,
		liveReportingActivity;

		/**
		 * Returns the constant name; trackEvent lowercases it, so FAQ becomes "faq" and
		 * selectDataActivity_comment becomes "selectdataactivity_comment".
		 */
		@Override
		public String toString(){
			return name();
		}
	}

	/**
	 * Fetch the version of the app
	 */
	public static String getVersionString(Context c) {
		PackageInfo pInfo = null;
		try {
			// Flag 0 asks for no extra package fields, since only versionName is read; a
			// NameNotFoundException leaves pInfo null and the method returns "unknown".
			pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {

		}
		return pInfo != null ? pInfo.versionName : "unknown";
	}


	/**
	 * Send data to Google analytics when a particular event happens.
	 */
	public static void trackEvent(Context context, Feature feature, Action action,String label) {
		// Any Exception or Error from the tracker, the hit builder or the user model is swallowed,
		// so tracking never fails the caller; a null feature or action also ends up in the catch.
		try{
			RDApplication.getDefaultTracker().send(new HitBuilders.EventBuilder()
			.setCategory(feature.toString().toLowerCase())
			.setAction(action.toString())
			.setLabel(label)
			.setValue(1L)
			.build()
			);
			// Because it is set after the send, the flag stays on the shared tracker and goes with
			// hits sent later, not with the event just sent.
			RDApplication.getDefaultTracker().set("userLoggedIn", RDUserModel.getModel().isLoggedInUser()?"1":"0");
		} catch(Exception | Error e) {
			// ignore
		}
	}

}
