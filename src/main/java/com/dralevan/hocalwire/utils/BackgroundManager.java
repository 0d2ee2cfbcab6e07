package com.dralevan.hocalwire.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDApplication;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells when the app as a whole goes to the background (its last started activity stops) and comes
 * back (an activity starts again), and keeps RDApplication.isInBackground and
 * lastForegroundTransition up to date. A stop for a configuration change is not counted.
 */
public class BackgroundManager implements Application.ActivityLifecycleCallbacks
{

	private static final String TAG = "BackgroundManager";

	private static BackgroundManager instance = null;

	public interface Listener
	{
		void onBecameForeground();

		void onBecameBackground();
	}

	private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	/**
	 * Number of activities between onActivityStarted and onActivityStopped. Zero means none of the
	 * app's activities is visible.
	 */
	private int startedActivities = 0;


	private BackgroundManager()
	{
	}


	/**
	 * Creates the manager on first call and registers it for the application's activity callbacks.
	 */
	public static BackgroundManager get(Application application)
	{
		// Creation and registration happen once, so each lifecycle event is counted once, even
		// when get(Application) is called from several places.
		if (instance == null)
		{
			synchronized (BackgroundManager.class)
			{
				if (instance == null)
				{
					instance = new BackgroundManager();
					application.registerActivityLifecycleCallbacks(instance);
				}
			}
		}
		return instance;
	}


	/**
	 * @return the manager, or null before get(Application) has run
	 */
	public static BackgroundManager get()
	{
		return instance;
	}


	public void registerListener(Listener listener)
	{
		if (listener != null)
		{
			listeners.add(listener);
		}
	}


	@Override
	public void onActivityStarted(Activity activity)
	{
		startedActivities++;
		// Only the first start after going to the background reports foreground. Later starts
		// while in front only raise the count.
		if (RDApplication.isInBackground)
		{
			RDApplication.isInBackground = false;
			RDApplication.lastForegroundTransition = System.currentTimeMillis();
			Logger.debug(TAG, "became foreground");
			for (Listener l : listeners)
			{
				l.onBecameForeground();
			}
		}
	}


	@Override
	public void onActivityStopped(Activity activity)
	{
		// Keeps the count from going below zero, e.g. when an activity stops whose start came
		// before this manager was registered.
		if (startedActivities > 0)
		{
			startedActivities--;
		}
		// A rotation stops and restarts the activity. Skipping that stop keeps the app from being
		// reported in the background and then in front again. The next start then raises the count
		// without a foreground report, since isInBackground stayed false.
		if (startedActivities == 0 && !activity.isChangingConfigurations() && !RDApplication.isInBackground)
		{
			RDApplication.isInBackground = true;
			Logger.debug(TAG, "became background");
			for (Listener l : listeners)
			{
				l.onBecameBackground();
			}
		}
	}


	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{
	}


	@Override
	public void onActivityResumed(Activity activity)
	{
	}


	@Override
	public void onActivityPaused(Activity activity)
	{
	}


	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{
	}


	@Override
	public void onActivityDestroyed(Activity activity)
	{
	}
}
