/*
 * Stand-in for Google Play services (com.google.android.gms:play-services-base). Its host, the
 * Play services app on a phone, is not here, so this build carries the few members the app calls.
 */
package com.google.android.gms.common;

/** Outcome codes of a Play services check or connection; the app compares against SUCCESS. */
public final class ConnectionResult {

	public static final int SUCCESS = 0;
}
