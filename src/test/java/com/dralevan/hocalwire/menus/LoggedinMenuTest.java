/*
 * Drives the logged-in menu under Robolectric against the stub server, using the shared steps of
 * MenusFlow. login() starts the app and waits for the seeded organisation user, open() builds and
 * settles a screen, and until() polls between settles for up to 15 seconds. One test checks the
 * menu's user fields, a settings toggle and a location change made through the place picker. Each
 * change is checked both in the server's users row and in the app's own user item. The other two
 * tests open the referrer screen, with and without a logged-in user, and check its texts and share
 * intent.
 */
package com.dralevan.hocalwire.menus;

import static com.dralevan.hocalwire.menus.MenusFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.dralevan.hocalwire.AppTestBase;
import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.view.LoggedinMenuActivity;
import com.dralevan.hocalwire.view.PickPlaceActivity;
import com.dralevan.hocalwire.view.ReferrerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/**
 * Each test calls login() or start() before opening a screen, so the anonymous login is done and
 * the user model's stored rows are loaded first.
 */
public class LoggedinMenuTest extends AppTestBase
{
	@Test
	public void menuShowsTheUserAndChangesSettingsAndLocation()
	{
		login();
		LoggedinMenuActivity menu = open(LoggedinMenuActivity.class);
		assertEquals("Ravi Kumar", text(menu, R.id.menu_name));
		assertEquals("MG Road, Bengaluru", text(menu, R.id.menu_location));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.textView_user_org).getVisibility());
		CheckBox feedAlerts = (CheckBox) menu.findViewById(R.id.toggleButton_feed_alerts);
		// The news alert box starts checked and the feed alert box unchecked, so the single click
		// below turns feed alerts on.
		assertTrue(((CheckBox) menu.findViewById(R.id.toggleButton_news_alerts)).isChecked() && !feedAlerts.isChecked());

		feedAlerts.performClick();
		// as the server pushed it back: a push still on its way could replace the location's below
		until(() -> "true".equals(appUser("show_feed_alert")));
		assertEquals("true", user().get("show_feed_alert"));

		// the location, through the place picker as it returns a place
		menu.findViewById(R.id.menu_location).performClick();
		// The picker is started for a result, so it is read from the activity's started-for-result
		// list and never launched; the request code and the current latitude it was handed are
		// checked.
		ShadowActivity.IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(PickPlaceActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(1000, pick.requestCode);
		assertEquals("12.9756", pick.intent.getStringExtra("point_lat"));
		Intent place = new Intent().putExtra("point_lat", "12.9352").putExtra("point_long", "77.6245")
				.putExtra("address", "Koramangala, Bengaluru").putExtra("radius", "0").putExtra("hasSlider", false);
		shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, place);
		assertEquals("Koramangala, Bengaluru", text(menu, R.id.menu_location));
		// The new place is checked three ways: on screen at once, then in the server row, then in
		// the app's pushed user item. The last two are waited on because the save and the push
		// complete asynchronously.
		until(() -> "Koramangala, Bengaluru".equals(user().get("location")));
		assertEquals("12.9352", user().get("point_lat"));
		until(() -> "77.6245".equals(appUser("point_long")));
		assertFalse(menu.isFinishing());
	}

	@Test
	public void referrerShowsTheReferralTextAndLink()
	{
		login();
		// click() performs the click, then launches and settles the activity it started.
		Activity referrer = click(open(LoggedinMenuActivity.class), R.id.textView_share_app);
		assertEquals(ReferrerActivity.class, referrer.getClass());
		assertEquals("Invite reporters to Hocalwire", text(referrer, R.id.referrer_messsage));
		assertEquals("You earn a share of what their stories earn.", text(referrer, R.id.referrer_messsage_point3));
		assertEquals(View.VISIBLE, referrer.findViewById(R.id.referrer_messsage_point3).getVisibility());
		assertEquals(View.GONE, referrer.findViewById(R.id.referrer_messsage_point4).getVisibility());
		assertEquals("Your invite code is RAVI42", text(referrer, R.id.referrer_messsage_personal_message));
		assertEquals("http://localnews.example/join/RAVI42", text(referrer, R.id.referrer_messsage_personal_url));

		// started() returns the intent without launching it: a chooser that wraps the send intent
		// in EXTRA_INTENT, whose text joins the referral message and the personal link.
		Intent share = started(referrer, R.id.referrer_button);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Report the news around you on Hocalwire: http://localnews.example/join/RAVI42", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Invite a reporter", share.getStringExtra(Intent.EXTRA_TITLE));
	}

	@Test
	public void referrerWithNoUserRowsInvitesAndGoesBack()
	{
		// Only start() runs, so no user is logged in; the screen still builds and its share button
		// still starts a chooser.
		start();
		Activity referrer = open(ReferrerActivity.class);
		assertEquals(Intent.ACTION_CHOOSER, started(referrer, R.id.referrer_button).getAction());
		referrer.findViewById(R.id.imageViewBackrefer).performClick();
		assertTrue(referrer.isFinishing());
	}
}
