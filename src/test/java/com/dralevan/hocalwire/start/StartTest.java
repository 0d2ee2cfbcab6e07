/*
 * Follows the app's start: the splash, the anonymous login against the stub server, the intro
 * pager and what a later start does. startToIntro launches from the launcher and follows through
 * to the intro. await settles the main looper until a check holds, and NetworkTest uses both. The
 * tests read stored properties, the session and logins the stub server recorded, and the
 * activities started next.
 */
package com.dralevan.hocalwire.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dralevan.hocalwire.AppRunner;
import com.dralevan.hocalwire.AppTestBase;
import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.PropertiesDatabase;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.model.RDNewsModel;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.view.IntroActivity;
import com.dralevan.hocalwire.view.MainActivity;
import com.dralevan.hocalwire.view.MyLocationActivity;
import com.dralevan.hocalwire.view.RDViewPager;
import com.dralevan.hocalwire.view.SplashScreen;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.RDESServer;
import stubserver.Session;

/** The start: splash, anonymous login against the stand-in, the intro pager, the next start. */
public class StartTest extends AppTestBase
{
	/**
	 * The action under which the stub server records each anonymous login; tests count these
	 * requests or wait on a failure for it.
	 */
	static final String LOGIN = "com.rdes.service.rdm.RDMessageHandler#anonymousLogin";

	/** Launches the launcher and follows it to the intro of a first start. */
	static IntroActivity startToIntro()
	{
		Activity splash = AppRunner.launchMain();
		assertEquals(SplashScreen.class, splash.getClass());
		Activity intro = AppRunner.follow(10000);
		assertEquals(IntroActivity.class, intro.getClass());
		return (IntroActivity) intro;
	}

	/** Settles the main looper until the check holds (at most 10 s). */
	static void await(java.util.function.BooleanSupplier check)
	{
		// The check is retried between 50 ms settles. The final assert runs it once more, so
		// running out of the 10 s fails the test instead of returning quietly.
		for (long end = System.currentTimeMillis() + 10000; !check.getAsBoolean() && System.currentTimeMillis() < end; )
		{
			AppRunner.settle(50);
		}
		assertTrue(check.getAsBoolean());
	}

	@Test
	public void firstStartLogsInAnonymouslyAndShowsTheIntro()
	{
		IntroActivity intro = startToIntro();
		String screen = AppRunner.screen(intro);
		assertTrue(screen, screen.contains("intro_heading (TextView): News around you"));
		assertTrue(screen, screen.contains("intro_next (TextView): NEXT"));

		// the stand-in gave this device an anonymous session; the app stores it and sends its push code in it
		Session session = RDESServer.state().sessionOfDevice(RDAppManager.getInstance().getDeviceId());
		assertNotNull(session);
		assertTrue(session.isAnonymous());
		assertEquals(1, RDESServer.state().received(LOGIN).size());
		// The session id is stored only once the login reply has been handled, so it is awaited,
		// not read at once.
		await(() -> session.id.equals(PropertiesDatabase.getInstance().getString("sessionId", null)));
		assertEquals(session.id, RDAppManager.getInstance().getSessionId());
		String token = FirebaseInstanceId.getInstance().getToken();
		// The push token reaches the session in a later message, hence the wait.
		await(() -> token.equals(session.get("gcm_user_code")));
		assertEquals(RDConnectionManager.CONNECTION_STATE.CONNECTED, RDConnectionManager.getInstance().getConnectionState());
	}

	@Test
	public void introNextSkipAndSwipeOut()
	{
		IntroActivity intro = startToIntro();
		RDViewPager pager = (RDViewPager) intro.findViewById(R.id.introPager);
		TextView next = (TextView) intro.findViewById(R.id.intro_next);

		next.performClick();
		AppRunner.settle(100);
		// Each NEXT moves one page; the intro has pages 0 to 2, and on the last one the button
		// reads DONE.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(AppRunner.screen(intro).contains("intro_heading (TextView): Choose what you read"));
		next.performClick();
		AppRunner.settle(100);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("DONE", next.getText().toString());

		// DONE with no known place asks for one first; the intro ends when it comes back
		next.performClick();
		ShadowActivity.IntentForResult ask = shadowOf(intro).getNextStartedActivityForResult();
		assertEquals(MyLocationActivity.class.getName(), ask.intent.getComponent().getClassName());
		assertEquals(100, ask.requestCode);
		assertTrue(ask.intent.getBooleanExtra("fetch_location", false));
		assertTrue(!intro.isFinishing());
		// Latitude and longitude come back as strings; the intro turns them into the news model's
		// position, so 28.6139 is read back as a double.
		shadowOf(intro).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra("point_lat", "28.6139")
				.putExtra("point_long", "77.209").putExtra("address", "Connaught Place").putExtra("locality", "New Delhi"));
		assertTrue(intro.isFinishing());
		assertEquals(28.6139, RDNewsModel.getModel().getCurrentLatLong().latitude, 1e-9);
		assertEquals("true", PropertiesDatabase.getInstance().getString("isIntroShown", null));
		assertStarted(SplashScreen.class);

		// with a place known, skip leaves at once
		IntroActivity again = Robolectric.buildActivity(IntroActivity.class).setup().get();
		again.findViewById(R.id.skip_intro_screen).performClick();
		assertTrue(again.isFinishing());
		assertStarted(SplashScreen.class);

		// swiping back on the first page does nothing; swiping on past the last page leaves
		IntroActivity swiped = Robolectric.buildActivity(IntroActivity.class).setup().get();
		RDViewPager swipedPager = (RDViewPager) swiped.findViewById(R.id.introPager);
		// On page 0, a drag from x 100 to x 300 is a swipe back, and there is no page to go back
		// to.
		swipe(swipedPager, 100, 300);
		assertTrue(!swiped.isFinishing());
		// The pager jumps to the last page without animation; the drag from 300 to 100 then swipes
		// on past the end.
		swipedPager.setCurrentItem(2, false);
		AppRunner.settle(100);
		swipe(swipedPager, 300, 100);
		assertTrue(swiped.isFinishing());
		assertStarted(SplashScreen.class);
	}

	@Test
	public void afterTheIntroTheStartOpensTheNewsScreen()
	{
		IntroActivity intro = startToIntro();
		// With a place set before skip, the location screen is not asked for, so skip leads
		// through the splash to MainActivity.
		RDNewsModel.getModel().setCurrentLatLong(new com.google.android.gms.maps.model.LatLng(28.6139, 77.209));
		intro.findViewById(R.id.skip_intro_screen).performClick();
		assertEquals(SplashScreen.class, AppRunner.follow(3000).getClass());
		assertEquals(MainActivity.class, AppRunner.follow(5000).getClass());
		String session = PropertiesDatabase.getInstance().getString("sessionId", null);

		// the next start of the app goes straight to the news, in the device's same session
		Activity splash = AppRunner.launchMain();
		assertEquals(SplashScreen.class, splash.getClass());
		assertEquals(MainActivity.class, AppRunner.follow(5000).getClass());
		// The splash ran three times (the first start, after the intro, and the next start), and
		// each run logged in once, while the stored session stayed the same.
		assertEquals(3, RDESServer.state().received(LOGIN).size());
		assertEquals(session, PropertiesDatabase.getInstance().getString("sessionId", null));
	}

	private static void assertStarted(Class<?> cls)
	{
		// Each call takes the next intent started on the application, so consecutive calls check
		// consecutive starts.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(cls.getName(), started.getComponent().getClassName());
	}

	private static void swipe(RDViewPager pager, float fromX, float toX)
	{
		long t = SystemClock.uptimeMillis();
		// A down, a move 50 ms later and an up 100 ms after the down, all at y 200, make a
		// horizontal drag between the two x positions; the settle afterwards lets the pager act on
		// it.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 200, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 200, 0));
		AppRunner.settle(100);
	}
}
