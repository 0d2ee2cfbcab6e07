/*
 * Tests the screen that finds the device's position and turns it into an address. It is reached
 * once through the first start (splash, intro, skip) and once opened directly with fetch_location.
 * deviceLocation switches the GPS and network providers together and, when turning them on, feeds
 * one fresh fix through Robolectric's location manager shadow. untilFinished polls in 100 ms
 * settle steps until the screen finishes or time runs out. Results are read from the finished
 * activity's result intent.
 */
package com.dralevan.hocalwire.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.dralevan.hocalwire.AppRunner;
import com.dralevan.hocalwire.AppTestBase;
import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.model.RDNewsModel;
import com.dralevan.hocalwire.view.IntroActivity;
import com.dralevan.hocalwire.view.MyLocationActivity;
import com.dralevan.hocalwire.view.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import stubserver.Msg;
import stubserver.RDESServer;

public class MyLocationTest extends AppTestBase
{
	/** turns GPS on or off and, with a position, sets it as the device's fix */
	static void deviceLocation(boolean on, double lat, double lng)
	{
		ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		// Both providers are switched together, so the screen cannot fall back on the other one.
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
		if (on)
		{
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(lat);
			fix.setLongitude(lng);
			fix.setAccuracy(5);
			fix.setTime(System.currentTimeMillis());
			lm.simulateLocation(fix);
		}
	}

	/** settles until the activity finishes (at most timeoutMs) */
	static void untilFinished(Activity a, long timeoutMs)
	{
		long end = System.currentTimeMillis() + timeoutMs;
		// On timeout it returns quietly, and the caller's next assertions fail instead.
		while (!a.isFinishing() && System.currentTimeMillis() < end)
		{
			AppRunner.settle(100);
		}
	}

	@Test
	public void firstStartFindsTheLocationAndStoresIt()
	{
		deviceLocation(true, 13.0502, 80.2821);
		Activity splash = AppRunner.launchMain();
		Activity intro = AppRunner.follow(5000);
		assertEquals(IntroActivity.class, intro.getClass());
		intro.findViewById(R.id.skip_intro_screen).performClick();

		Activity myLocation = AppRunner.follow(5000);
		assertEquals(MyLocationActivity.class, myLocation.getClass());
		// The waiting message must be on screen right after opening, before settling lets the fix
		// arrive.
		assertTrue(AppRunner.screen(myLocation).contains("Finding your location..."));
		untilFinished(myLocation, 5000);
		Intent result = shadowOf(myLocation).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(myLocation).getResultCode());
		// The coordinates come back as strings with no added digits, and the locality comes back
		// in lower case.
		assertEquals("13.0502", result.getStringExtra("point_lat"));
		assertEquals("80.2821", result.getStringExtra("point_long"));
		assertEquals("Kamarajar Salai, Triplicane, Chennai", result.getStringExtra("address"));
		assertEquals("triplicane", result.getStringExtra("locality"));

		// The result is handed to the intro screen by hand. The intro screen stores the position
		// and address in RDNewsModel and starts the splash screen again.
		shadowOf(intro).receiveResult(shadowOf(intro).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
		assertEquals(13.0502, RDNewsModel.getModel().getCurrentLatLong().latitude, 1e-9);
		assertEquals("Kamarajar Salai, Triplicane, Chennai", RDNewsModel.getModel().getCurrentAddress());
		assertEquals(SplashScreen.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		// every fix is sent to the server as the user's location
		AppRunner.settle(500);
		// The first updateLocation message carries the latitude. Its location field joins the
		// address parts with commas and no spaces.
		Msg sent = RDESServer.state().received("com.rdes.engine.news.RDNewsEngine#updateLocation").get(0);
		assertEquals("13.0502", sent.prop("point_lat"));
		assertTrue(sent.prop("location").startsWith("Kamarajar Salai,Triplicane,Chennai"));
	}

	@Test
	public void aPointWithNoPlaceNearbyHasNoAddress()
	{
		// A point that matches no place still returns its coordinates, with an empty address; 10.0
		// comes back as "10.0".
		deviceLocation(true, 10.0, 70.0);
		Intent opener = new Intent(RuntimeEnvironment.getApplication(), MyLocationActivity.class).putExtra("fetch_location", true);
		Activity screen = Robolectric.buildActivity(MyLocationActivity.class, opener).setup().get();
		untilFinished(screen, 5000);
		assertEquals("10.0", shadowOf(screen).getResultIntent().getStringExtra("point_lat"));
		assertEquals("", shadowOf(screen).getResultIntent().getStringExtra("address"));
	}
}
