/*
 * Stand-in for Google Play services (com.google.android.gms:play-services-base). Its host, the
 * Play services app on a phone, is not here. An Api names one service a GoogleApiClient is built
 * for (here only LocationServices.API).
 */
package com.google.android.gms.common.api;

public final class Api {

	private final String name;

	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
