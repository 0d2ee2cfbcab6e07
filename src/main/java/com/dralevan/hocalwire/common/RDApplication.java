/*
 * Runs once per process at startup to set up push notifications, fonts, app singletons, the image
 * loader and crash reporting, in an order that later steps depend on. initSingletons gives this
 * Application to RDAppManager early, because PropertiesDatabase and the analytics tracker both
 * read their context from it. Uncaught exceptions are then sent through an analytics reporter that
 * formats each crash with AnalyticsExceptionParser.
 */
package com.dralevan.hocalwire.common;

import android.app.Application;
import android.util.Log;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.db.RDDatabaseManager;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.utils.BackgroundManager;
import com.dralevan.hocalwire.utils.FontsOverride;
import com.google.android.gms.analytics.ExceptionParser;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.onesignal.OneSignal;

public class RDApplication extends Application {
	private static Tracker mTracker;

	public static boolean isInBackground = false;
	public static long lastForegroundTransition = 0;

	/**
	 * Builds the crash description from the thread name and the full stack trace, for example
	 * "Thread: main, Exception: java.lang.NullPointerException ...".
	 */
	public static class AnalyticsExceptionParser implements ExceptionParser {

		@Override
		public String getDescription(String p_thread, Throwable p_throwable) {
			String stack = Log.getStackTraceString(p_throwable);
			return "Thread: " + p_thread + ", Exception: " + stack;
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// OneSignal Init code
        OneSignal.startInit(this)
          .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
          .unsubscribeWhenNotificationsAreDisabled(true)
          .init();
        
		Logger.debug("RDApplication", "Setting the color ...");
		FontsOverride.setDefaultFont(this, "DEFAULT" , "Arimo-Regular.ttf"); 
		FontsOverride.setDefaultFont(this, "MONOSPACE" , "Arimo-Regular.ttf");
		FontsOverride.setDefaultFont(this, "SERIF" , "Arimo-Regular.ttf");
		FontsOverride.setDefaultFont(this, "SANS_SERIF" , "Arimo-Regular.ttf");

		BackgroundManager.get(this);
		initSingletons();
		 // Create ImageLoader 
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
        ImageLoader.getInstance().init(config);

        // Make myHandler the new default uncaught exception handler.
        Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
                getDefaultTracker(),
                Thread.getDefaultUncaughtExceptionHandler(),
                getApplicationContext());

        if(myHandler instanceof ExceptionReporter){
        	ExceptionReporter myExceptionReporter = (ExceptionReporter)myHandler;
        	myExceptionReporter.setExceptionParser(new AnalyticsExceptionParser());
	        Thread.setDefaultUncaughtExceptionHandler(myHandler);
        }
	}
	


	/**
	 * Synchronized so concurrent callers share one Tracker, built lazily from the analytics XML
	 * config. It reads RDAppManager's context, so it works only after setContext.
	 */
	synchronized public static Tracker getDefaultTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(RDAppManager.getInstance().getContext());
			mTracker = analytics.newTracker(R.xml.analytics);
		}
		return mTracker;
	}
	

	protected void initSingletons() {
		// Runs first so the context is in place for every later lookup through
		// RDAppManager.getContext, including the PropertiesDatabase construction inside
		// setContext.
		RDAppManager.getInstance().setContext(this);
		RDConnectionManager.getInstance();
		RDDatabaseManager.getInstance();
		
	}

	public void customAppMethod() {

	}
}
