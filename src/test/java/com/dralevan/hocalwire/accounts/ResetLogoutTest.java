/*
 * Logs in user 1, then resets the password from LoggedinMenuActivity, first with a wrong old
 * password and then with the right one. It then logs out from the same menu and checks how the app
 * and the server each see the session afterwards. Finally it shows that the old password is
 * refused and the new one is accepted. All typing, clicking and dialog reading goes through
 * LoginTest's helpers, so the same settle timings apply.
 */
package com.dralevan.hocalwire.accounts;

import static com.dralevan.hocalwire.accounts.LoginTest.PASSWORD;
import static com.dralevan.hocalwire.accounts.LoginTest.PHONE;
import static com.dralevan.hocalwire.accounts.LoginTest.click;
import static com.dralevan.hocalwire.accounts.LoginTest.dialog;
import static com.dralevan.hocalwire.accounts.LoginTest.login;
import static com.dralevan.hocalwire.accounts.LoginTest.openLogin;
import static com.dralevan.hocalwire.accounts.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dralevan.hocalwire.AppRunner;
import com.dralevan.hocalwire.AppTestBase;
import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.view.CreateFeedActivity;
import com.dralevan.hocalwire.view.LoggedinMenuActivity;
import com.dralevan.hocalwire.view.LoginActivity;
import com.dralevan.hocalwire.view.ResetPasswordActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.AccountActions;
import stubserver.RDESServer;

/** Reset password and logout from the logged-in menu; the next login needs the new password. */
public class ResetLogoutTest extends AppTestBase
{
	@Test
	public void resetPasswordThenLogoutThenLoginWithTheNewOne()
	{
		// login returns the screen that opens after the password is accepted, which is the feed
		// screen here.
		assertEquals(CreateFeedActivity.class, login(openLogin(), PASSWORD).getClass());
		Activity menu = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), LoggedinMenuActivity.class));
		menu.findViewById(R.id.reset_password).performClick();
		Activity reset = AppRunner.follow(5000);
		assertEquals(ResetPasswordActivity.class, reset.getClass());

		type(reset, R.id.reset_old_pass, "not-my-password");
		type(reset, R.id.reset_new_pass, "newpass77");
		type(reset, R.id.reset_retype_pass, "newpass77");
		click(reset, R.id.reset_button_proceed);
		// A wrong old password shows the error dialog and leaves the stored password unchanged on
		// the server.
		assertEquals("Error Changing password. Please try again", dialog());
		assertEquals(PASSWORD, AccountActions.user("userId", "1").get("password"));

		type(reset, R.id.reset_old_pass, PASSWORD);
		// The click is not settled here, because follow waits up to 5 s for the feed screen.
		reset.findViewById(R.id.reset_button_proceed).performClick();
		assertEquals(CreateFeedActivity.class, AppRunner.follow(5000).getClass());
		assertEquals("newpass77", AccountActions.user("userId", "1").get("password"));

		menu = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), LoggedinMenuActivity.class));
		menu.findViewById(R.id.textView_logout).performClick();
		Activity login = AppRunner.follow(5000);
		assertEquals(LoginActivity.class, login.getClass());
		assertFalse(RDConnectionManager.getInstance().isLoggedInUser());
		// After logout the app keeps its session id, but the server marks that session anonymous
		// and has received exactly one logout request.
		assertTrue(RDESServer.state().existingSession(RDAppManager.getInstance().getSessionId()).isAnonymous());
		assertEquals(1, RDESServer.state().received(AccountActions.H + "logout").size());

		type(login, R.id.login_phoneNo, PHONE);
		click(login, R.id.login_button_proceed);
		type(login, R.id.login_password, PASSWORD);
		click(login, R.id.login_button_login);
		// The password from before the reset is now refused, and the retry inside login with the
		// new one succeeds.
		assertEquals(login.getString(R.string.login_error_invalid_password), dialog());
		assertEquals(CreateFeedActivity.class, login(login, "newpass77").getClass());
		assertTrue(RDConnectionManager.getInstance().isLoggedInUser());
	}
}
