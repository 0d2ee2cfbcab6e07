package com.dralevan.hocalwire.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dralevan.hocalwire.AppRunner;
import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.view.IntroActivity;
import com.dralevan.hocalwire.view.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.Msg;
import stubserver.RDESServer;

/** Steps the home, filter and news detail tests share: the start to the home screen, waiting, what the map holds. */
final class HomeFlow
{
	/**
	 * Prefix of the news engine's action names; appending a method name, as in E +
	 * "getNewsWebsite", gives the key the server lists received requests under.
	 */
	static final String E = "com.rdes.engine.news.RDNewsEngine#";

	private HomeFlow()
	{
	}

	/**
	 * From the launcher with the device in Triplicane, Chennai: the intro (skipped), the location
	 * screen, back through the splash to the home screen, once its news is on the pager.
	 */
	static MainActivity startAtHome()
	{
		// The provider is enabled and the fix set before the launch, so the location screen,
		// started later in this flow, already has a fix to read.
		ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(13.0502);
		fix.setLongitude(80.2821);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		lm.simulateLocation(fix);

		AppRunner.launchMain();
		Activity intro = AppRunner.follow(5000);
		assertEquals(IntroActivity.class, intro.getClass());
		intro.findViewById(R.id.skip_intro_screen).performClick();
		Activity myLocation = AppRunner.follow(5000);
		// The intro started the location screen for a result, and Robolectric does not pass
		// results between activities by itself. So once that screen is finishing, its result is
		// handed to the intro by hand.
		until(myLocation::isFinishing, 5000);
		shadowOf(intro).receiveResult(shadowOf(intro).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(myLocation).getResultIntent());
		// The first follow is the splash, and the second the home screen.
		AppRunner.follow(5000);
		MainActivity home = (MainActivity) AppRunner.follow(5000);
		until(() -> pagerCount(home) > 0, 5000);
		// The pager has items at this point; the settle lets the first page lay out before the
		// caller reads the screen.
		AppRunner.settle(300);
		return home;
	}

	/** Logs in the seeded user 1 through H#login, as LoginActivity does. */
	static void login()
	{
		// The login runs on its own thread while until() keeps settling the main looper, so work
		// the login posts to the main thread still gets handled.
		new Thread(() -> RDConnectionManager.getInstance().login("+919876543210", "secret123")).start();
		until(() -> RDConnectionManager.getInstance().isLoggedInUser() && RDUserModel.getModel().getMyUserItem() != null, 5000);
	}

	/**
	 * Settles the main looper in 50 ms steps until the condition holds, or throws AssertionError
	 * once timeoutMs has passed. A condition already true returns at once, without settling.
	 */
	static void until(BooleanSupplier condition, long timeoutMs)
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out");
			}
			AppRunner.settle(50);
		}
	}

	static int pagerCount(MainActivity home)
	{
		android.support.v4.view.ViewPager pager = home.findViewById(R.id.pager);
		// An adapter not yet set counts as no items.
		return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
	}

	/** the ids of the news on the pager, sorted */
	static List<String> pager(MainActivity home)
	{
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < pagerCount(home); i++)
		{
			list.add(home.getItemFromIndex(i).getItemId());
		}
		Collections.sort(list);
		return list;
	}

	/** the news ids of the markers on the home map (assignment markers left out), sorted */
	@SuppressWarnings("unchecked")
	static List<String> markers(MainActivity home) throws Exception
	{
		// Reads the private fields mMap and markers by name, so renaming either field breaks this
		// at run time.
		Field map = MainActivity.class.getDeclaredField("mMap");
		map.setAccessible(true);
		Object googleMap = map.get(home);
		Field markers = googleMap.getClass().getDeclaredField("markers");
		markers.setAccessible(true);
		List<String> list = new ArrayList<String>();
		// Iterates over a copy, so a marker added to the map's list during the loop cannot disturb
		// it.
		for (com.google.android.gms.maps.model.Marker m : new ArrayList<com.google.android.gms.maps.model.Marker>((List<com.google.android.gms.maps.model.Marker>) markers.get(googleMap)))
		{
			if (m.getTitle() != null && !m.getTitle().startsWith("assignment#"))
			{
				list.add(m.getTitle());
			}
		}
		Collections.sort(list);
		return list;
	}

	/** a property of the last getNewsWebsite request the server received */
	static String lastRequest(String key)
	{
		List<Msg> sent = RDESServer.state().received(E + "getNewsWebsite");
		// With no such request received yet, get(-1) throws IndexOutOfBoundsException.
		return sent.get(sent.size() - 1).prop(key);
	}

	static void png(Activity a, String name) throws Exception
	{
		// The path is relative to the working directory of the test run.
		AppRunner.savePng(a, new File("target/screens/" + name + ".png"));
	}
}
