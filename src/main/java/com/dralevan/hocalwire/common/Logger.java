package com.dralevan.hocalwire.common;

import android.util.Log;

/**
 * The app's log: a thin wrapper over android.util.Log that takes the caller's tag.
 */
public class Logger
{

	private static final String TAG = "Logger";


	public static void debug(String tag, String msg)
	{
		// String.valueOf writes a null message as "null" instead of handing null to Log.
		Log.d(tag, String.valueOf(msg));
	}


	public static void info(String tag, String msg)
	{
		Log.i(tag, String.valueOf(msg));
	}


	public static void warn(String tag, String msg)
	{
		Log.w(tag, String.valueOf(msg));
	}


	public static void error(String tag, String msg)
	{
		Log.e(tag, String.valueOf(msg));
	}


	public static void error(String tag, Throwable t)
	{
		Log.e(tag, String.valueOf(t), t);
	}


	public static void error(Throwable t)
	{
		// With no tag from the caller, this class's own TAG is used.
		Log.e(TAG, String.valueOf(t), t);
	}


	/**
	 * Logs the stack of the calling thread at debug level, for tracing who called a method.
	 */
	public static void showCallStack()
	{
		// The Throwable is never thrown; it only records where this was called from.
		Log.d(TAG, Log.getStackTraceString(new Throwable("call stack")));
	}
}
