package com.dralevan.hocalwire.utils;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;

/**
 * Runs tasks one after another on a background thread with its own Looper.
 */
public class RDLooperExecutor implements Executor
{

	private static final String TAG = "RDLooperExecutor";

	private HandlerThread thread = null;
	private Handler handler = null;


	/**
	 * Starts the thread if it is not running yet.
	 */
	public synchronized void requestStart()
	{
		if (thread == null)
		{
			thread = new HandlerThread(TAG);
			thread.start();
			handler = new Handler(thread.getLooper());
		}
	}


	@Override
	public void execute(Runnable task)
	{
		requestStart();
		// requestStart is synchronized, so concurrent first calls create one thread. Tasks run one
		// at a time, in posting order.
		handler.post(task);
	}
}
