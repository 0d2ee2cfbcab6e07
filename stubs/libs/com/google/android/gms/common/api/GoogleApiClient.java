/*
 * Stand-in for Google Play services (com.google.android.gms:play-services-base). Its host, the
 * Play services app on a phone, is not here. The client "connects" to the services these
 * stand-ins carry in-process: connect() reports onConnected on the main thread, as the real client
 * does once the Play services app has answered.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			this.callbacks.add(callbacks);
			return this;
		}

		/** The in-process services never fail to connect, so this listener is never called. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		/** Every API is served in-process by these stand-ins; nothing needs to be set up per API. */
		public Builder addApi(Api api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, callbacks);
		}
	}

	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private volatile boolean connecting;
	private volatile boolean connected;

	private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
		this.context = context;
		this.callbacks = new ArrayList<ConnectionCallbacks>(callbacks);
	}

	/** Asynchronous like the real one: onConnected arrives later on the main thread. */
	public void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				connecting = false;
				connected = true;
				for (ConnectionCallbacks c : callbacks) {
					// onConnectionSuspended is never called here; the real client calls it when
					// its connection to Play services drops.
					c.onConnected(null);
				}
			}
		});
	}

	public boolean isConnected() {
		return connected;
	}

	public Context getContext() {
		return context;
	}
}
