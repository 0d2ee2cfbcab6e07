/*
 * Lets the user pick a point on a Google map, and optionally a search radius, then returns them to
 * the calling activity as result extras. onCreate reads the starting point, address and radius
 * from the intent, with fallbacks, and asks for the map asynchronously. onMapReady then configures
 * the map, sets up the widgets, centres the camera and registers for model events. Map taps, the
 * my-location button and the self-location button all go through fillAutoCompleteAndJumpToAddress,
 * which moves the marker and starts a background address lookup. The select button packs the
 * shared fields currentLatLng, currentAddress and radius into the result.
 */
package com.dralevan.hocalwire.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.maps.LocationClient;
import com.dralevan.hocalwire.maps.PlacesAutoCompleteAdapter;
import com.dralevan.hocalwire.maps.PlayServiceConnectionHandler;
import com.dralevan.hocalwire.model.EventData;
import com.dralevan.hocalwire.model.Observer;
import com.dralevan.hocalwire.model.RDCategoriesModel;
import com.dralevan.hocalwire.model.RDNewsModel;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.utils.CommonUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Timer;
import java.util.TimerTask;

public class PickPlaceActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback, Observer {

	private static final String TAG = "pickPlaceActivity";
	/**
	 * Set to true by initDefaultMapSettings. initializeMap and moveCurrentLocationMarker check it
	 * before touching the map.
	 */
	private boolean loadedMap = false;
	private SeekBar distanceSlider = null;
	private TextView rangeSliderValue = null;
	private TextView rangeSliderLabel = null;
	public float mapDefaultZoom = 14;
	/**
	 * Returned under the "address" extra. Empty means no address is known yet, which makes
	 * onMapReady look one up.
	 */
	private String currentAddress = "";
	private boolean hasSlider = false;
	/**
	 * Timestamp string sent with the last self-location request, so onNotify can ignore location
	 * answers meant for other requests.
	 */
	private String locationRequestId = "";
	/**
	 * True from selfLocBtnClick until the first matching CURRENT_LOCATION_CHANGED event is
	 * handled.
	 */
	private boolean requestingSelfLoc = false;
	private LatLng currentLatLng;

	/**
	 * Replaced by the running activity in onCreate and used as the dialog context from map and
	 * event callbacks.
	 */
	private static PickPlaceActivity instance = null;
	public GoogleMap googleMap;
	private MapFragment googleMapFragment;
	/**
	 * Cleared by disablePlaceRequest and set back to true 500 ms later by a timer.
	 */
	public static boolean doPlaceRequest = true;
	private AutoCompleteTextView autocomplete = null;
	/**
	 * Copied unchanged from the starting intent into the result intent.
	 */
	private String paramsString;
	private Context ctx;
	/**
	 * Radius in km, as shown by the slider label. It comes from the "radius" extra or
	 * RDNewsModel.DEFAULT_RADIUS, and the slider changes it.
	 */
	private int radius;
	ImageView imgclose;

	public static PickPlaceActivity getInstance() {
		if (instance == null) {
			instance = new PickPlaceActivity();
		}
		return instance;
	}

	private LinearLayout seekbarWrapper;

	public static final String NO_ADDRESS_STRING = "No Address Found";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		instance = this;
		setContentView(R.layout.activity_pickplace);
		Intent i = getIntent();
		hasSlider = i.getBooleanExtra("hasSlider", false);
		String lat = i.getStringExtra("point_lat");
		String lng = i.getStringExtra("point_long");
		// When the coordinate extras fail isValidString, fixed default coordinates are used
		// instead.
		if (CommonUtils.isValidString(lat) == false) {
			lat = "13.082680";
		}
		if (CommonUtils.isValidString(lng) == false) {
			lng = "80.270721";
		}
		Logger.info(TAG, "point_lat" + lat + " point_long" + lng);

		String address = i.getStringExtra("address");
		if (CommonUtils.isValidString(address) == false) {
			address = "Chennai";
		}
		// The radius extra is a string. It is parsed below with new Integer, so non-numeric text
		// throws NumberFormatException.
		String radius = i.getStringExtra("radius");
		paramsString = i.getStringExtra("paramsString");
		if ((lat != null) && (lng != null) && (lat.equals("") == false) && (lng.equals("") == false)) {
			currentLatLng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
		}
		// A reverse lookup starts here only when the address is empty. Otherwise the given or
		// default address is used as is.
		if ((address != null) && ("".equals(address) == false)) {
			currentAddress = address;
		} else {
			if (currentLatLng != null) {
				String[] lat_long = { "" + currentLatLng.latitude, "" + currentLatLng.longitude };
				new FetchAddressAsyn(getBaseContext())
						.execute(lat_long);
			}
		}
		if ((radius != null) && ("".equals(radius) == false)) {
			this.radius = new Integer(radius);
		} else {
			this.radius = RDNewsModel.DEFAULT_RADIUS;
		}

		Logger.info(TAG, "currentLatlong" + currentLatLng);
		// The button and its header layout both go through onClick to selfLocBtnClick.
		selfBtn = (ImageView) findViewById(R.id.self_btn_on_map_pickPlace);
		selfBtn.setOnClickListener(this);

		LinearLayout selfBtnLayout = (LinearLayout) findViewById(R.id.linearlayoutheader_self);
		selfBtnLayout.setOnClickListener(this);
		seekbarWrapper = (LinearLayout)findViewById(R.id.seekbar_labels_wrapper);
		setupScreen();
	}

	/**
	 * setsup the screen with widgets
	 */
	private void setupScreen() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		initializeMap();
	}

	/**
	 * initializes the map
	 */
	public void initializeMap() {
		// Asks for the map only until it has loaded. getMapAsync later calls onMapReady, which
		// does the rest of the setup.
		if ((loadedMap == false) || (googleMap == null)) {
			try {

				googleMapFragment = ((MapFragment) getFragmentManager().findFragmentById(R.id.googlemap));
				Logger.debug(TAG, "google map fragment is" + googleMapFragment);
				if (googleMapFragment != null) {
					googleMapFragment.getMapAsync(this);
				}
			} catch (Exception e) {
				((RelativeLayout) findViewById(R.id.mapLayout)).setVisibility(View.GONE);
				((RelativeLayout) findViewById(R.id.emptyMapContainer)).setVisibility(View.VISIBLE);
			}
		}
	}

	private TextView selectBtn;

	/**
	 * initalizes the widgets pertaining to map
	 */
	public void initMapRelatedViews() {
		// Runs from onMapReady, so seekbarWrapper must already have been looked up in onCreate.
		// The field starts as the placeholder text.
		selectBtn = (TextView) findViewById(R.id.selectAction);
		autocomplete = (AutoCompleteTextView) findViewById(R.id.autocomplete);
		autocomplete.setText(autocompleteString);

		distanceSlider = (SeekBar) findViewById(R.id.rangeSlider);
		rangeSliderValue = (TextView) findViewById(R.id.rangeSliderValue);
		rangeSliderLabel = (TextView) findViewById(R.id.rangeSliderLabel);
		// With no slider, the slider, its value, its label and the wrapper are all hidden, and
		// setupSlider is never attached.
		if (hasSlider == false) {
			distanceSlider.setVisibility(View.GONE);
			rangeSliderValue.setVisibility(View.GONE);
			seekbarWrapper.setVisibility(View.GONE);
			rangeSliderLabel.setVisibility(View.GONE);
		} else {
			distanceSlider.setVisibility(View.VISIBLE);
			rangeSliderValue.setVisibility(View.VISIBLE);
			seekbarWrapper.setVisibility(View.VISIBLE);
			rangeSliderLabel.setVisibility(View.VISIBLE);

		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayoutheader_self:
			selfLocBtnClick();
			break;
		case R.id.self_btn_on_map_pickPlace: {
			selfLocBtnClick();

			break;
		}
		}
	}

	/**
	 * Order matters here. initDefaultMapSettings sets loadedMap, and initMapRelatedViews must find
	 * selectBtn and distanceSlider before setupSlider and setupSelectBtn use them. The camera
	 * target is the intent point first, then the user model location, then the current-location
	 * marker if one exists.
	 */
	public void onMapReady(GoogleMap map) {
		this.googleMap = map;
		Logger.info(TAG, "On Map ready********************************\n\n\n***********************");
		initDefaultMapSettings();
		Logger.debug(TAG, "***********Loaded maps*******************" + map);
		if (googleMap == null) {
			Toast.makeText(this, "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
		}
		Logger.info(TAG, "Mpa is ready -- going to setup views");

		initMapRelatedViews();
		setupAutoComplete();
		if (hasSlider) {
			setupSlider();
		}
		setupSelectBtn();

		if (currentLatLng != null) {
			Logger.info(TAG, "going to current location:" + currentLatLng);
			jumpToView(currentLatLng);

		}

		else if (RDUserModel.getModel().getUserLocation() != null) {
			currentLatLng = RDUserModel.getModel().getUserLocation();
			Logger.info(TAG, "going to location from user model:" + currentLatLng);
			jumpToView(currentLatLng);
		} else {
			Location location = null;
			// The fallback uses the current-location marker's position. Without one, currentLatLng
			// stays null and the camera is not moved.
			if (mCurrentLocationMarker != null) {
				location = new Location("");
				location.setLatitude(mCurrentLocationMarker.getPosition().latitude);
				location.setLongitude(mCurrentLocationMarker.getPosition().longitude);

			}
			if (location != null) {
				LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());
				this.currentLatLng = myLocation;
				Logger.info(TAG, "going to location from map:" + myLocation);
				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 13));

			}

		}
		// With no address yet, the user model address is shown if valid. Otherwise the address is
		// looked up from currentLatLng in the background.
		if ((currentAddress == null) || (currentAddress.equals(""))) {
			Logger.info(TAG, "address passed is*************" + RDUserModel.getModel().getUserAddress());
			if (CommonUtils.isValidString(RDUserModel.getModel().getUserAddress())) {
				autocompleteString = RDUserModel.getModel().getUserAddress();
				currentAddress = autocompleteString;
				fillAutoCompleteText();
			} else if (currentLatLng != null) {
				String[] lat_long = { "" + currentLatLng.latitude, "" + currentLatLng.longitude };
				new FetchAddressAsyn(getBaseContext())
						.execute(lat_long);
			}
		} else {
			Logger.error(TAG, "autocompleteString == " + currentAddress);
			autocompleteString = currentAddress;
			fillAutoCompleteText();

		}
		// Listeners are added only once the map and views exist, because onNotify moves the camera
		// and fills the text field.
		RDCategoriesModel.getModel().addListener(CommonConstants.ALL_EVENTS.PICK_PLACE_ADDRESS_UPDATED, this);
		RDCategoriesModel.getModel().addListener(CommonConstants.ALL_EVENTS.PICK_PLACE_LOCATION_UPDATED, this);
		RDConnectionManager.getInstance().addListener(CommonConstants.ALL_EVENTS.CURRENT_LOCATION_CHANGED, this);
	}

	@SuppressWarnings("unused")
	public void setupSelectBtn() {

		Logger.info(TAG, "setup select button");
		View.OnClickListener selectListener = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Coordinates are stored as strings built by concatenation, the same form onCreate
				// reads. "radius" is written twice, and the later string overwrites the int:
				// radius 5 is returned as "5".
				Intent data = new Intent();
				Logger.info(TAG, "select button clicked *************************");
				data.putExtra("radius", radius);

				if (currentLatLng != null) {
					Logger.info(TAG, "current lat long passed************" + String.valueOf(currentLatLng));

					data.putExtra("point_lat", "" + currentLatLng.latitude);
					data.putExtra("point_long", "" + currentLatLng.longitude);
				}
				if (currentAddress != null) {
					data.putExtra("address", currentAddress);
				}
				data.putExtra("radius", "" + radius);
				data.putExtra("hasSlider", hasSlider);
				data.putExtra("paramsString", paramsString);
				// For an activity embedded in a parent, the result is set on the parent so the
				// caller receives it.
				if (getParent() == null) {
					setResult(Activity.RESULT_OK, data);
				} else {
					getParent().setResult(Activity.RESULT_OK, data);
				}

				finish();
			}
		};

		selectBtn.setOnClickListener(selectListener);
	}

	public void setupSlider() {
		SeekBar.OnSeekBarChangeListener l = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Logger.info(TAG, "on stop touch of seekbar");
				return;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Logger.info(TAG, "on start touch of seekbar");
				return;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Logger.info(TAG, "ON seek bar change trigged");
				System.out.println("****************************88");
				int i = ((seekBar.getWidth() - 2 * seekBar.getThumbOffset()) * progress) / seekBar.getMax();

				Logger.info(TAG, "seek bar porgress value" + progress);
				// Progress is used as km directly: progress 12 shows "12 km" and sets radius to
				// 12. At 0 the value label is hidden.
				rangeSliderValue.setText(progress + " km");
				if (progress == 0) {
					rangeSliderValue.setVisibility(View.GONE);
				} else {
					rangeSliderValue.setVisibility(View.VISIBLE);
				}
				PickPlaceActivity.this.radius = progress;
			}
		};

		distanceSlider.setOnSeekBarChangeListener(l);
		// The progress is set after the listener is attached, so a change from the initial
		// progress runs onProgressChanged and fills the label.
		distanceSlider.setProgress(radius);
	}

	public void initDefaultMapSettings() {
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		googleMap.getUiSettings().setZoomGesturesEnabled(true);
		googleMap.setTrafficEnabled(true);
		googleMap.setBuildingsEnabled(true);
		googleMap.setIndoorEnabled(true);
		loadedMap = true;
		googleMap.getUiSettings().setRotateGesturesEnabled(false);

		// The handler returns false, so the map's default my-location behaviour still runs after
		// this handler. A null fix shows an error dialog instead of moving.
		GoogleMap.OnMyLocationButtonClickListener l = new GoogleMap.OnMyLocationButtonClickListener() {

			@Override
			public boolean onMyLocationButtonClick() {
				Location l = googleMap.getMyLocation();
				if (l == null) {
					CommonUtils.showValidationDialogue(
							PickPlaceActivity.instance,
							getResources().getString(
									R.string.error_fetching_current_location_title),
							getResources()
									.getString(
											R.string.error_fetching_current_location_desc),
							"OK", false);

				} else {
					LatLng latLng = new LatLng(l.getLatitude(), l.getLongitude());
					fillAutoCompleteAndJumpToAddress(latLng, true);

				}
				return false;
			}
		};

		googleMap.setOnMyLocationButtonClickListener(l);

		GoogleMap.OnMapClickListener ll = new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {
				Logger.info(TAG, "Map click point is:" + point.toString());
				fillAutoCompleteAndJumpToAddress(point, true);

			}
		};

		googleMap.setOnMapClickListener(ll);
	}

	/**
	 * latLng must be non-null, because the lookup below reads it directly. The "Fetching
	 * address..." text is only displayed. Both fields are then restored, so the placeholder is
	 * never returned as the address. The background lookup overwrites them when it finishes.
	 */
	public void fillAutoCompleteAndJumpToAddress(LatLng latLng, boolean model) {
		Logger.info(TAG, "fillAutoCompleteAndJumpToAddress" + latLng);
		if (latLng != null) {
			currentLatLng = latLng;
			jumpToView(latLng);
		}

		String old = autocompleteString;
		autocompleteString = "Fetching address...";
		currentAddress = autocompleteString;
		fillAutoCompleteText();
		autocompleteString = old;
		currentAddress = old;
		String[] lat_long = { "" + latLng.latitude, "" + latLng.longitude };
		new FetchAddressAsyn(getBaseContext()).execute(lat_long);

	}

	/**
	 * Must run after initMapRelatedViews, because the click handler uses the autocomplete field. A
	 * tap clears the text if it still equals autocompleteString, so the user starts a new search
	 * on an empty field.
	 */
	public void setupAutoComplete() {
		final AutoCompleteTextView autocompleteView = (AutoCompleteTextView) findViewById(R.id.autocomplete);
		PlacesAutoCompleteAdapter adp = new PlacesAutoCompleteAdapter(this, R.layout.autocomplete_item, autocompleteView, "pickPlace");
		autocompleteView.setAdapter(adp);
		View.OnClickListener myEditTextFocus = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				autocomplete.setFocusable(true);
				autocomplete.setFocusableInTouchMode(true);
				if (autocomplete.getText().toString().equals(autocompleteString)) {
					autocomplete.setText("");
				}
			}
		};
		autocompleteView.setOnClickListener(myEditTextFocus);
	}

	private Marker mLocationMarker;

	/**
	 * Removes the previous marker first, so only one selection marker is shown, centred on the
	 * point.
	 */
	private void moveMarker(LatLng latLng) {
		if (mLocationMarker != null) {
			mLocationMarker.remove();
		}

		mLocationMarker = googleMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.5f));
	}

	@SuppressWarnings("unused")
	public void jumpToView(LatLng latLng) {
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 13);
		googleMap.animateCamera(update);
		this.currentLatLng = latLng;
		moveMarker(latLng);

	}

	private String autocompleteString = "Search a Place";

	/**
	 * Each call starts its own Timer. With calls at 0 ms and 300 ms, the first timer sets the flag
	 * back to true at 500 ms, not 800 ms.
	 */
	public void disablePlaceRequest() {
		Logger.info(TAG, "disable place request called *************");
		PickPlaceActivity.doPlaceRequest = false;
		Timer t = new Timer();
		TimerTask tsk = new TimerTask() {
			public void run() {
				PickPlaceActivity.doPlaceRequest = true;

			}
		};
		t.schedule(tsk, 500);

	}

	/**
	 * Does nothing while autocompleteString is null. It touches views, so callers off the UI
	 * thread post it with runOnUiThread. Setting focusable to false removes focus from the field,
	 * and the keyboard is hidden only if some view holds focus with a window token.
	 */
	public void fillAutoCompleteText() {
		if (autocompleteString != null) {
			Logger.showCallStack();
			Logger.info(TAG, "fill auto complete is called************" + autocompleteString);
			disablePlaceRequest();
			if (autocomplete != null) {
				autocomplete.setText(autocompleteString);
				autocomplete.setFocusable(false);
				autocomplete.setFocusableInTouchMode(true);

			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (imm != null) {
				View v = getCurrentFocus();
				if (v != null) {
					IBinder b = v.getWindowToken();
					if (b != null) {
						imm.hideSoftInputFromWindow(b, 0);
					}
				}
			}
		}

	}

	private Marker mCurrentLocationMarker;

	private ImageView selfBtn = null;

	/**
	 * Runs only after the map has loaded. The marker is anchored at its bottom centre, so the dot
	 * image sits above the point.
	 */
	private void moveCurrentLocationMarker(LatLng latLng) {
		if (this.loadedMap) {
			if (mCurrentLocationMarker != null) {
				mCurrentLocationMarker.remove();
			}

			MarkerOptions o = new MarkerOptions().position(latLng).anchor(
					0.5f, 1);
			final BitmapDescriptor ic = BitmapDescriptorFactory
					.fromResource(R.drawable.current_loc_dot);
			o.icon(ic);
			mCurrentLocationMarker = googleMap.addMarker(o);
		}
	}

	@Override
	public void onNotify(EventData data) {
		if ((requestingSelfLoc == true)
				&& data.getEventName().equals(
						CommonConstants.ALL_EVENTS.CURRENT_LOCATION_CHANGED)) {

			if (CommonUtils.isMyLocationRequest(data, locationRequestId) == false) {
				return;
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					CommonUtils.hideDialog();

				}

			});

			requestingSelfLoc = false;
			final double point_lat = CommonUtils.getDouble((String) data
					.getProps("point_lat"));
			if (point_lat != 0) {
				final double point_long = CommonUtils.getDouble((String) data
						.getProps("point_long"));
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						LatLng ll = new LatLng(point_lat, point_long);
						fillAutoCompleteAndJumpToAddress(ll, true);
					}
				});

			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (PickPlaceActivity.instance != null) {
							CommonUtils
									.showValidationDialogue(
											PickPlaceActivity.instance,
											getResources()
													.getString(
															R.string.error_fetching_current_location_title),
											getResources()
													.getString(
															R.string.error_fetching_current_location_desc),
											"OK", false);
						}
					}
				});

			}
		}
		// An address update from RDCategoriesModel replaces the shown text. currentAddress changes
		// only when the new address is non-null.
		if ((data.getModelName().equals(RDCategoriesModel.getModel().modelName)) && data.getEventName().equals(CommonConstants.ALL_EVENTS.PICK_PLACE_ADDRESS_UPDATED)) {
			this.autocompleteString = (String) data.getProps("address");
			if (this.autocompleteString != null) {
				this.currentAddress = this.autocompleteString;
			}
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					fillAutoCompleteText();
				}
			});

		}
		// A location update moves the camera and marker only when it carries a non-null LatLng.
		if ((data.getModelName().equals(RDCategoriesModel.getModel().modelName)) && data.getEventName().equals(CommonConstants.ALL_EVENTS.PICK_PLACE_LOCATION_UPDATED)) {

			this.currentLatLng = (LatLng) data.getProps("location");
			Logger.info(TAG, "current lat long received" + this.currentLatLng);
			if (this.currentLatLng != null) {
				this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						jumpToView(currentLatLng);
					}
				});

			}

		}
	}

	/**
	 * Shows a progress dialog that onNotify hides, and tags the request with the current time in
	 * milliseconds so the matching answer can be found.
	 */
	private void selfLocBtnClick() {
		CommonUtils
				.showValidationDialogue(this, "Fetching location.....");
		LocationClient l = LocationClient
				.getHandler(this);
		locationRequestId = "" + System.currentTimeMillis();
		l.getLastLocation(locationRequestId);
		requestingSelfLoc = true;

	}

	/**
	 * Looks up the address for a lat/long string pair on a worker thread and writes the result
	 * straight into autocompleteString and currentAddress.
	 */
	private class FetchAddressAsyn extends AsyncTask<String, Void, String> {
		Context mContext;

		public FetchAddressAsyn(Context context) {
			mContext = context;
		}

		@Override
		protected String doInBackground(String... params) {
			String latitude = params[0];
			String longitude = params[1];
			Logger.info(TAG, "Lattitude is:" + latitude + " longitude is:" + longitude);
			String addressText = "";
			// Gets the handler with the activity context ctx, not mContext, before asking for the
			// flat address.
			PlayServiceConnectionHandler.getHandler(ctx);
			String address = PlayServiceConnectionHandler.getFlatAddrFromLoc("" + latitude, "" + longitude);
			autocompleteString = address;
			Logger.info(TAG, "address is ****************");
			if (autocompleteString != null) {
				currentAddress = autocompleteString;
			}

			// Always returns the empty string. The address reaches the UI through the shared
			// fields, not through this return value.
			return addressText;
		}

		@Override
		protected void onPostExecute(String addressText) {
			// onPostExecute already runs on the UI thread, so this posted runnable runs
			// immediately and shows the looked-up address.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					fillAutoCompleteText();

				}
			});
		}
	}

}
