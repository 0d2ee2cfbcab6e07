/*
 * Base activity that sets up the analytics tracker on create and reports start and stop to
 * GoogleAnalytics. On the first onStart of each instance it applies
 * BaseFragmentActivity.myTypeface to every text view under the content view. onStart also records
 * the activity as the app's current open activity, and onDestroy clears that only if no other
 * activity has replaced it. Tooltip flags are kept in PropertiesDatabase as "1" once a tooltip is
 * shown.
 */
package com.dralevan.hocalwire.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevan.hocalwire.common.AnalyticsTrackerUtils;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.PropertiesDatabase;
import com.dralevan.hocalwire.common.RDAppNavigation;
import com.dralevan.hocalwire.common.RDApplication;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class BaseActivity extends Activity implements Observer {

	protected boolean wasInBackground = false;
	/**
	 * True until the first onStart applies the font. Views keep their typeface across stop and
	 * start, so later starts skip the tree walk.
	 */
	private boolean needFont = true;

	private static final String TAG = "baseActivity";
	protected String SCREEN_NAME;
	protected Tracker mTracker;
	private static BaseActivity instance;

	/**
	 *This methods initializes the analytics utility and sets the screen name
	 *for the activity to be entered in analytics utility.
	 */
	private void initAnalytics() {
		try {
			mTracker = RDApplication.getDefaultTracker();
			mTracker.setAppVersion(AnalyticsTrackerUtils.getVersionString(this));
			GoogleAnalytics.getInstance(this).getLogger()
					.setLogLevel(2);
			// The screen name is Class.toString of the concrete subclass, which is "class "
			// followed by its full name. Any exception in this setup is discarded and onCreate
			// continues.
			mTracker.setScreenName(this.getClass().toString());
			Logger.info(TAG,
					"setting screen name**********" + this.getClass().toString());

		} catch (Exception e) {

		}

	}

	/**
	 * This methods sets typeface for the activity.
	 */
	public void setFont() {
		View v = findViewById(android.R.id.content);
		overrideFonts(this, v);
	}

	public void setFont(View v) {
		overrideFonts(this, v);
	}

	/**
	 * This methods sets typeface for all children views in a parent view.
	 * @param context
	 * @param v
	 */
	private void overrideFonts(final Context context, final View v) {
		try {
			Typeface myTypeface = BaseFragmentActivity.myTypeface;
			// Walks the tree depth-first and sets the typeface on each TextView leaf. Each call
			// catches its own exceptions, so a failing child does not stop its parent's loop over
			// the remaining siblings.
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					overrideFonts(context, child);
				}
			} else if (v instanceof TextView) {
				((TextView) v).setTypeface(myTypeface);
			}

			else if (v instanceof EditText) {
				((TextView) v).setTypeface(myTypeface);
			} else if (v instanceof Button) {
				((TextView) v).setTypeface(myTypeface);
			}

		} catch (Exception e) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAnalytics();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.info(TAG, "On Destroy called");
		needFont = true;
		if (RDAppNavigation.getCurrentOpenActivity() == this) {
			RDAppNavigation.setCurrentOpenActivity(null);
		}
		Logger.info(TAG, "Destroying activity" + this);

		RDConnectionManager.getInstance().removeAllListenersForObject(this);
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	public String isTooltipDisplayed(String id) {
		// Returns the flag as a string: "1" after setTooltipDisplayed for that id, otherwise the
		// default "0".
		return PropertiesDatabase.getInstance().getString(id, "0");
	}

	public void setTooltipDisplayed(String id) {
		Logger.info(TAG, "Setting displayed tooltip for key:" + id);
		PropertiesDatabase.getInstance().addProperty(id, "1");

	}

	@Override
	public void onNotify(EventData data) {

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		Logger.info(TAG, "actvity on start called*****" + needFont);
		if (needFont) {
			needFont = false;
			setFont();

		}
		// Cleared again in onDestroy, unless another activity has started in between.
		RDAppNavigation.setCurrentOpenActivity(this);

	}
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
