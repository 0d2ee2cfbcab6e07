/*
 * Starts the app's screens from a given Activity through static helpers that pack string
 * parameters into the Intent and play a slide-in transition. Most helpers build a HashMap with
 * keys such as "itemId", "type", "tab" or "paymentType" and pass it to openActivity. That method
 * copies the map into extras, records the launching Activity as the current one and starts the
 * target. Enum arguments are sent by name(), so receivers get plain strings. The current Activity
 * is shared static state that falls back to the main Activity registered through setMainActivity.
 */
package com.dralevan.hocalwire.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.view.AcceptedFeedsActivity;
import com.dralevan.hocalwire.view.AssignmentActivity;
import com.dralevan.hocalwire.view.AssignmentDetailActivity;
import com.dralevan.hocalwire.view.CommentsActivity;
import com.dralevan.hocalwire.view.CommonBoardActivity;
import com.dralevan.hocalwire.view.CreateFeedActivity;
import com.dralevan.hocalwire.view.DashboardActivity;
import com.dralevan.hocalwire.view.FaqActivity;
import com.dralevan.hocalwire.view.FeedDetailActivity;
import com.dralevan.hocalwire.view.FeedsActivity;
import com.dralevan.hocalwire.view.LoggedinMenuActivity;
import com.dralevan.hocalwire.view.LoginActivity;
import com.dralevan.hocalwire.view.MenuActivity;
import com.dralevan.hocalwire.view.NewsDetailActivity;
import com.dralevan.hocalwire.view.PaymentDetailsActivity;
import com.dralevan.hocalwire.view.ProfileActivity;
import com.dralevan.hocalwire.view.ProfileEditActivity;
import com.dralevan.hocalwire.view.ReferrerActivity;
import com.dralevan.hocalwire.view.ReportCommentActivity;
import com.dralevan.hocalwire.view.ReportNewsActivity;
import com.dralevan.hocalwire.view.ResetPasswordActivity;
import com.dralevan.hocalwire.view.SelectDataActivity;
import com.dralevan.hocalwire.view.UserOrgActivity;
import com.dralevan.hocalwire.view.UserOrgDetailsActivity;

import java.util.HashMap;
import java.util.Iterator;

public class RDAppNavigation {

	/**
	 * Fallback used by getCurrentOpenActivity and setCurrentOpenActivity when no current Activity
	 * is known. It is assigned through setMainActivity.
	 */
	private static Activity mainActivity;
	/**
	 * Holds the Activity that last launched a screen through openActivity, not the screen that was
	 * opened.
	 */
	private static Activity currentOpenActivity ;
	private static final String TAG = "RDAppNavigation";
	
	public static void openCreateStory(Activity activity) {
		openActivity(activity, CreateFeedActivity.class);
	}
	
	public static void openLiveReporting(Activity activity) {
		
	}
	
	/**
	 * A null item means there is nothing to edit, so the create screen opens with no extras.
	 * Otherwise the item id and the FEED type are passed to the same screen.
	 */
	public static void openEditStory(Activity activity, RDItem item) {
		if (item == null) {
			openCreateStory(activity);
		} else {
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("itemId", item.getItemId());
			params.put("type", CommonConstants.NEWS_TYPE.FEED.name());
			openActivity(activity, CreateFeedActivity.class,params);
		}

	}
	
	public static void openVideoStreamingScreen(Activity activity) {
		
	}
	
	public static void openFAQPage(Activity activity) {
		openActivity(activity ,FaqActivity.class);
	}
	
	public static void openResetPassword(Activity activity) {
		openActivity(activity , ResetPasswordActivity.class);
	}
	
	/**
	 * The only helper here that passes true, so each param goes onto the Intent with putExtra
	 * rather than through a Bundle.
	 */
	public static void openSelectData(Activity activity, HashMap<String, String> params) {
		openActivity(activity , SelectDataActivity.class, params, true);
	}
	
	public static void openRegisterPage(Activity activity) {
		openActivity(activity , LoginActivity.class);
	}
	
	public static void openReportnews(Activity activity, String newsId) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("newsId", newsId);
		openActivity(activity,ReportNewsActivity.class,params);
	}
	
	public static void openUserOrgDetails(Activity activity, String itemId) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("itemId", itemId);
		openActivity(activity,UserOrgDetailsActivity.class,params);
		
	}
	
	
	public static void openUserOrg(Activity activity) {
		openActivity(activity,UserOrgActivity.class);
	}
	
	public static void openReportComment(Activity activity, String commentId , String newsId) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("commentId", commentId);
		params.put("newsId", newsId);
		openActivity(activity,ReportCommentActivity.class,params);
		
	}
	
	public static void openNewsComments(Activity activity, String newsItemId, String newsHeading) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("newsId", newsItemId);
		params.put("newsHeading", newsHeading);
		openActivity(activity,CommentsActivity.class,params);
	}
	
	/**
	 * Defaults to the PENDING tab, so the target receives "tab" = "PENDING".
	 */
	public static void openMyFeedsPage(Activity activity) {
		openMyFeedsPage(activity , CommonConstants.TAB_FEEDS.PENDING);
	}

	public static void openMyFeedsPage(Activity activity, CommonConstants.TAB_FEEDS tab) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("tab", tab.name());
		openActivity(activity,FeedsActivity.class,params);
	}
	
	public static void openAcceptedFeedsPage(Activity activity, CommonConstants.TAB_FEEDS tab) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("tab", tab.name());
		openActivity(activity,AcceptedFeedsActivity.class,params);
	}
	
	public static void openDashboard(Activity activity) {
		openActivity(activity,DashboardActivity.class);
	}


	public static void openNewsDetails(Activity activity, String itemId, CommonConstants.NEWS_TYPE type) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("itemId", itemId);
		params.put("type", type.name());
		openActivity(activity,NewsDetailActivity.class,params);
	}
	
	
	/**
	 * Opens without forcing a reload.
	 */
	public static void openFeedDetails(Activity activity,String itemId, CommonConstants.NEWS_TYPE type) {
		openFeedDetails(activity, itemId, type, false);
	}
	
	public static void openFeedDetails(Activity activity,String itemId, CommonConstants.NEWS_TYPE type,boolean forceReload) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("itemId", itemId);
		params.put("type", type.name());
		// The key is added only when the flag is true, so receivers see either "true" or no
		// "forceReload" key at all.
		if(forceReload){
			params.put("forceReload","true");
		}
		openActivity(activity,FeedDetailActivity.class,params);
		
	}
	
	public static void openAssignmentDetails(Activity activity,String itemId) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("itemId", itemId);
		params.put("type", CommonConstants.NEWS_TYPE.ASSIGNMENT.name());
		openActivity(activity,AssignmentDetailActivity.class,params);
	}

	/**
	 * Defaults to the NEW tab.
	 */
	public static void openMyAssignmentsPage(Activity activity) {
		openMyAssignmentsPage(activity , CommonConstants.TAB_ASSIGNMENTS.NEW);
	}
	
	public static void openCommonBoardsPage(Activity activity) {
		openActivity(activity,CommonBoardActivity.class);
	}
	
	public static void openMyAssignmentsPage(Activity activity, CommonConstants.TAB_ASSIGNMENTS tab) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("tab", tab.name());
		openActivity(activity,AssignmentActivity.class,params);	
	}
	
	public static void openMyProfile(Activity activity) {
		openActivity(activity,ProfileActivity.class);
	}
	
	public static void openEditProfile(Activity activity) {
		openActivity(activity,ProfileEditActivity.class);
	}
	
	public static void openRefererPage(Activity activity) {
		openActivity(activity,ReferrerActivity.class);
	}
	
	/**
	 * Opens the same screen as registration.
	 */
	public static void openLoginPreview(Activity activity) {
		openRegisterPage(activity);
	}
	
	/**
	 * Shortcut for payment details with the FEEDS payment type.
	 */
	public static void openMyEarningsPage(Activity activity) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("paymentType", CommonConstants.PAYMENT_TYPE.FEEDS.name());
		openActivity(activity,PaymentDetailsActivity.class,params);
		
	}
	
	public static void openPaymentDetails(Activity activity, CommonConstants.PAYMENT_TYPE type) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("paymentType", type.name());
		openActivity(activity,PaymentDetailsActivity.class,params);
	}

	

	/**
	 * Chooses the menu by login state at the time of the call. Unlike openActivity, it starts the
	 * Intent directly, so it neither records the current Activity nor carries extras, and it uses
	 * a diagonal slide animation.
	 */
	public static void openRightMenu(Activity activity) {
		if(RDConnectionManager.getInstance().isLoggedInUser()){
			activity.startActivity(new Intent(activity, LoggedinMenuActivity.class));
		}
		else activity.startActivity(new Intent(activity, MenuActivity.class));
		
		activity.overridePendingTransition(R.anim.diagslide_topright, R.anim.stable);	
	
	}
	
	
	public  static void openActivity(Activity currentActivity, Class newActivity){
		openActivity(currentActivity, newActivity, null);
	}
	
	/**
	 * By default, params go into a Bundle.
	 */
	public static void openActivity(Activity currentActivity, Class newActivity ,HashMap<String,String> params){
		openActivity(currentActivity, newActivity, params, false);
	}
	
	/**
	 * With null params the Intent carries no extras. Both branches store each value as a String
	 * under its key; they differ only in whether values go onto the Intent one by one or into a
	 * Bundle added with putExtras. The launcher is recorded before startActivity.
	 * overridePendingTransition comes right after startActivity so its animation is used for this
	 * transition.
	 */
	public static void openActivity(Activity currentActivity, Class newActivity ,HashMap<String,String> params , boolean addParamsInIntent){
		Intent intent = new Intent(currentActivity, newActivity);
		String key = null;
		String val = null;
		if (params != null) {
			Iterator<String> keys = params.keySet().iterator();
			if(addParamsInIntent){
				while(keys.hasNext()){
					key = keys.next();
					val = params.get(key);
					intent.putExtra(key, val);
				}
			}
			else{
				Bundle b = new Bundle();
				while(keys.hasNext()){
					key = keys.next();
					val = params.get(key);
					b.putString(key, val);
				}
				intent.putExtras(b);

			}
		}
		setCurrentOpenActivity(currentActivity);
		currentActivity.startActivity(intent);
		currentActivity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.stable);	

	}

	/**
	 * A null argument resets the current Activity to the main one instead of clearing it.
	 */
	public static void setCurrentOpenActivity(Activity activity) {
		if(activity == null){
			RDAppNavigation.currentOpenActivity = mainActivity;
		}
		else{
			RDAppNavigation.currentOpenActivity = activity;
		}
		Logger.debug(TAG, "Inside setCurrentOpenActivity : " + RDAppNavigation.currentOpenActivity);
	}

	/**
	 * Returns mainActivity when nothing has been recorded. Both may be null before setMainActivity
	 * is called.
	 */
	public static Activity getCurrentOpenActivity() {
		return currentOpenActivity == null ? mainActivity : currentOpenActivity;
	}
	
	public static void setMainActivity(Activity activity){
		mainActivity = activity;
	}
}
