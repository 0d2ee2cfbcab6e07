/*
 * Drives LoginActivity through Robolectric against the seeded user on RDESServer: the phone step,
 * the password step and its error dialogs, the session the server then records, and what a later
 * app start does with that session. The static helpers here are also used by OtpLoginTest and
 * ResetLogoutTest. Waiting is done by settling in short steps until a screen or an intent appears,
 * so each assertion sees the app after its server round trip. AppTestBase resets the app and
 * restarts the server after each test.
 */
package com.dralevan.hocalwire.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dralevan.hocalwire.AppRunner;
import com.dralevan.hocalwire.AppTestBase;
import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.common.RDAppNavigation;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.view.CreateFeedActivity;
import com.dralevan.hocalwire.view.IntroActivity;
import com.dralevan.hocalwire.view.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.RDESServer;
import stubserver.Session;

/** Login by phone and password (LoginActivity) against the stand-in's seeded user. */
public class LoginTest extends AppTestBase
{
	/**
	 * These must match the user the server seeds; the tests expect it to be user "1", shown as
	 * +919876543210 with the country code in front.
	 */
	static final String PHONE = "9876543210", PASSWORD = "secret123";

	/** The app started (splash: anonymous login), then the login screen with extras (name, value, ...). */
	static Activity openLogin(String... extras)
	{
		// started() takes the intent the splash starts off the queue, so the next intent found
		// there comes from the login screen.
		AppRunner.launchMain();
		started();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		// Extras are read in pairs, the name at i and its value at i + 1. For example,
		// ("activity", "NEWS_DETAILS", "newsId", "N1") puts two extras; an odd count throws on the
		// last name.
		for (int i = 0; i < extras.length; i += 2)
		{
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return AppRunner.launch(intent);
	}

	/** the next activity the app starts (not launched), waiting up to 5 s */
	static Intent started()
	{
		// Polls up to 100 times at 50 ms, about 5 s. The peek leaves the intent queued, and the
		// get on return removes it; the result is null if nothing was started in time.
		for (int i = 0; i < 100 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++)
		{
			AppRunner.settle(50);
		}
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void type(Activity a, int id, String text)
	{
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id)
	{
		// The 600 ms settle lets the app's reply to the click reach the screen before the caller
		// reads it.
		a.findViewById(id).performClick();
		AppRunner.settle(600);
	}

	/** the message of the last dialog shown, then the dialog is dismissed */
	static String dialog()
	{
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The message is null when no dialog exists or the latest one is no longer showing, so a
		// dialog closed in an earlier step is not read again.
		String message = d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
		if (d != null)
		{
			d.dismiss();
		}
		return message;
	}

	/** the finished screen paused, stopped and destroyed, as Android does once the next one shows */
	static void destroy(Activity a)
	{
		Instrumentation i = InstrumentationRegistry.getInstrumentation();
		// Pause, stop and destroy are called in the order the lifecycle runs them.
		i.callActivityOnPause(a);
		i.callActivityOnStop(a);
		i.callActivityOnDestroy(a);
	}

	/** phone and password typed on the login screen; returns the screen that opens */
	static Activity login(Activity login, String password)
	{
		type(login, R.id.login_phoneNo, PHONE);
		// The click is settled because the password field only appears after the phone step is
		// answered. The login click below is not settled, because follow waits up to 5 s for the
		// next screen.
		click(login, R.id.login_button_proceed);
		type(login, R.id.login_password, password);
		login.findViewById(R.id.login_button_login).performClick();
		return AppRunner.follow(5000);
	}

	@Test
	public void knownPhoneAndPasswordLogIn()
	{
		Activity login = openLogin();
		type(login, R.id.login_phoneNo, PHONE);
		click(login, R.id.login_button_proceed);
		String screen = AppRunner.screen(login);
		// The ten digits typed are shown with +91 in front.
		assertTrue(screen, screen.contains("login_welcome_back (TextView): Welcome back! Enter the password for +919876543210"));
		assertTrue(screen, screen.contains("login_password (EditText)"));

		click(login, R.id.login_button_login);
		assertEquals(login.getString(R.string.login_password_blank), dialog());

		type(login, R.id.login_password, "wrong-one");
		click(login, R.id.login_button_login);
		assertEquals(login.getString(R.string.login_error_invalid_password), dialog());
		// A wrong password also clears the field and leaves the app logged out.
		assertEquals("", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
		assertFalse(RDConnectionManager.getInstance().isLoggedInUser());

		type(login, R.id.login_password, PASSWORD);
		login.findViewById(R.id.login_button_login).performClick();
		Activity next = AppRunner.follow(5000);
		assertNotNull(next);
		assertEquals(CreateFeedActivity.class, next.getClass());
		assertTrue(login.isFinishing());
		// destroyed after the next screen started, the login screen leaves that one current
		destroy(login);
		assertSame(next, RDAppNavigation.getCurrentOpenActivity());
		assertTrue(RDConnectionManager.getInstance().isLoggedInUser());
		// The server's session for the app's session id now belongs to user "1", and the app's
		// user model agrees.
		Session session = RDESServer.state().existingSession(RDAppManager.getInstance().getSessionId());
		assertEquals("1", session.userId);
		assertEquals("1", RDUserModel.getModel().getMyUserId());

		// the next start (splash) goes on as the stored user
		Activity splash = AppRunner.launchMain();
		Activity intro = AppRunner.follow(5000);
		assertEquals(IntroActivity.class, intro.getClass());
		destroy(splash);
		assertSame(intro, RDAppNavigation.getCurrentOpenActivity());
		assertTrue(RDConnectionManager.getInstance().isLoggedInUser());
		// The restart reuses the stored session instead of opening a new one.
		assertEquals(session.id, RDAppManager.getInstance().getSessionId());
	}

	@Test
	public void serverOutOfReachReturnsToThePasswordScreen()
	{
		Activity login = openLogin();
		type(login, R.id.login_phoneNo, PHONE);
		click(login, R.id.login_button_proceed);
		// The server is stopped after the phone step, so only the password request fails. The loop
		// then waits up to 5 s for the password screen to show again.
		RDESServer.stop();
		type(login, R.id.login_password, PASSWORD);
		login.findViewById(R.id.login_button_login).performClick();
		for (int i = 0; i < 100 && login.findViewById(R.id.login_login_screen).getVisibility() != View.VISIBLE; i++)
		{
			AppRunner.settle(50);
		}
		assertEquals(login.getString(R.string.connection_failure_error), dialog());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_login_screen).getVisibility());
	}

	@Test
	public void unknownPhoneIsNotRegistered()
	{
		Activity login = openLogin();
		type(login, R.id.login_phoneNo, "9000000001");
		click(login, R.id.login_button_proceed);
		// An unknown number gets the not-registered dialog and stays in the field.
		assertTrue(dialog().startsWith("Phone Number you are trying to login is not registered"));
		assertTrue(AppRunner.screen(login).contains("login_phoneNo (EditText): 9000000001"));
	}
}
