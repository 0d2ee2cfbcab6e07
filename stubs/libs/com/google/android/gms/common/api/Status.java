/*
 * Stand-in for Google Play services (com.google.android.gms:play-services-base). Its host, the
 * Play services app on a phone, is not here. The app names Status only as the result type of its
 * ResultCallback; nothing in these stand-ins produces one.
 */
package com.google.android.gms.common.api;

public final class Status {
}
