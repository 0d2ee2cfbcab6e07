/*
 * Stand-in for Google Play services (com.google.android.gms:play-services-base). Its host, the
 * Play services app on a phone, is not here. Receives the result of a pending call.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {

	void onResult(R result);
}
