/*
 * Stand-in for Google Maps for Android (com.google.android.gms:play-services-maps). The map
 * renderer and Google's servers are not here, and the served maps builds take AndroidX fragments,
 * which this code's support fragments can't. This map draws nothing: it keeps its markers, camera
 * and listeners, and its plain view turns a tap into a marker click (when the tap lands within
 * 24dp of a marker) or a map click at the tapped point, using the Web Mercator projection of the
 * current camera, as the real map does.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	private static final float MIN_ZOOM = 2f;
	private static final float MAX_ZOOM = 21f;
	private static final float MARKER_HIT_DP = 24f;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		/** Returns true when it has handled the click; false lets the map centre on the marker. */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	/** The plain view the map fragments show. */
	final FrameLayout view;

	private final Context context;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private boolean trafficEnabled;
	private boolean buildingsEnabled = true;
	private boolean indoorEnabled = true;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	/** Kept for the my-location button, which a real map shows only with the my-location layer on. */
	private OnMyLocationButtonClickListener myLocationButtonClickListener;

	GoogleMap(Context context) {
		this.context = context;
		final int slop = ViewConfiguration.get(context).getScaledTouchSlop();
		view = new FrameLayout(context) {
			private float downX;
			private float downY;

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
					downY = event.getY();
				} else if (event.getActionMasked() == MotionEvent.ACTION_UP
						&& Math.hypot(event.getX() - downX, event.getY() - downY) <= slop) {
					tap(event.getX(), event.getY());
				}
				return true;
			}
		};
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public void setBuildingsEnabled(boolean enabled) {
		buildingsEnabled = enabled;
	}

	public boolean setIndoorEnabled(boolean enabled) {
		indoorEnabled = enabled;
		return true;
	}

	public void setMyLocationEnabled(boolean enabled) {
		// There is no permission check here; the real map throws SecurityException without a
		// location permission.
		myLocationEnabled = enabled;
	}

	/** The my-location layer's fix: the device's latest known location, or null with the layer off. */
	public Location getMyLocation() {
		if (!myLocationEnabled) {
			return null;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			Location fix = manager.getLastKnownLocation(provider);
			if (fix != null && (best == null || fix.getTime() > best.getTime())) {
				best = fix;
			}
		}
		return best;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.position.zoom));
		camera = CameraPosition.fromLatLngZoom(update.position.target, zoom);
	}

	/** With nothing drawn there are no frames in between: the camera ends where the animation would. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker[] added = new Marker[1];
		added[0] = new Marker(options, new Runnable() {
			@Override
			public void run() {
				markers.remove(added[0]);
			}
		});
		markers.add(added[0]);
		return added[0];
	}

	/** Removes every marker. */
	public void clear() {
		markers.clear();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		myLocationButtonClickListener = listener;
	}

	/** A tap at view pixel (x, y): the topmost marker within reach is clicked, else the map. */
	private void tap(float x, float y) {
		float density = context.getResources().getDisplayMetrics().density;
		double world = 256 * density * Math.pow(2, camera.zoom);
		double[] centre = project(camera.target, world);
		double px = centre[0] + x - view.getWidth() / 2.0;
		double py = centre[1] + y - view.getHeight() / 2.0;
		double reach = MARKER_HIT_DP * density;
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			double[] at = project(marker.getPosition(), world);
			double dx = Math.IEEEremainder(at[0] - px, world);
			double dy = at[1] - py;
			if (dx * dx + dy * dy <= reach * reach) {
				if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
					// This only centres the camera; the real map also opens the marker's info
					// window when the marker has a title.
					camera = CameraPosition.fromLatLngZoom(marker.getPosition(), camera.zoom);
				}
				return;
			}
		}
		if (mapClickListener != null) {
			double lng = px / world * 360.0 - 180.0;
			double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / world))));
			mapClickListener.onMapClick(new LatLng(lat, lng));
		}
	}

	/** Web Mercator: the point's pixel position on a world map {@code world} pixels wide. */
	private static double[] project(LatLng point, double world) {
		double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(point.latitude))));
		return new double[] {
				(point.longitude + 180.0) / 360.0 * world,
				(0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world };
	}
}
