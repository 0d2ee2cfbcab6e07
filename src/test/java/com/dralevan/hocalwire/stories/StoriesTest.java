/*
 * Shares helpers for the story tests and runs the full write-and-submit flow of a story. login
 * drives the real login screen and returns whatever screen it opens. until, click, type, text,
 * dialog and tagged wrap Robolectric so that tests wait by idling the main looper instead of
 * sleeping. story and feed write and read rows in the stub server's FEEDS table, and stories must
 * be seeded before login for the app's first load to see them. The test fills in every input,
 * saves a draft, submits it, and checks both the dashboard counts and the stored row.
 */
package com.dralevan.hocalwire.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dralevan.hocalwire.AppRunner;
import com.dralevan.hocalwire.AppTestBase;
import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.view.CreateFeedActivity;
import com.dralevan.hocalwire.view.DashboardActivity;
import com.dralevan.hocalwire.view.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.RDESServer;
import stubserver.ServerState;
import stubserver.StoryActions;

/** Writing a story (CreateFeedActivity) as the seeded reporter, to the dashboard where it lands. */
public class StoriesTest extends AppTestBase
{
	/**
	 * The reporter's user id: story() writes it into userId, and DashboardTest looks up the
	 * account by it.
	 */
	static final String USER = "1";

	/** the app started, then the reporter logged in through the login screen; returns the screen that opens */
	static Activity login()
	{
		AppRunner.launchMain();
		// Waits up to 100 × 50 ms, which is 5 s, for the main screen to start its next activity.
		for (int i = 0; i < 100 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++)
		{
			AppRunner.settle(50);
		}
		// The start requests made so far are discarded, so what follows comes only from the login
		// screen.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Activity login = AppRunner.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		type(login, R.id.login_phoneNo, "9876543210");
		click(login, R.id.login_button_proceed);
		// Proceeding with the phone number reveals the password part of the same screen.
		until(() -> login.findViewById(R.id.login_login_screen).getVisibility() == View.VISIBLE);
		type(login, R.id.login_password, "secret123");
		// No settle here, because follow waits for the screen the login opens.
		login.findViewById(R.id.login_button_login).performClick();
		Activity next = AppRunner.follow(20000);
		// Idles for a further second so the opened screen finishes its first load before the
		// caller uses it.
		AppRunner.settle(1000);
		return next;
	}

	/** idles the main looper until the condition holds (at most 20 s) */
	static void until(BooleanSupplier condition)
	{
		// Checks the condition before each 100 ms idle, up to 200 times for 20 s, and costs
		// nothing if it already holds.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
		{
			AppRunner.settle(100);
		}
		// The condition is checked once more, so a timeout fails the test instead of passing
		// silently.
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Only sets the text and does not idle the looper, unlike click.
	 */
	static void type(Activity a, int id, String text)
	{
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id)
	{
		a.findViewById(id).performClick();
		// 800 ms of idling lets the click handler's posted work and any quick server reply run
		// before the next check.
		AppRunner.settle(800);
	}

	static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** the dialog shown last, still showing, or null */
	static AlertDialog dialog()
	{
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed dialog counts as absent, so a caller reaching for a closed dialog gets null
		// and never clicks a stale one.
		return d != null && d.isShowing() ? d : null;
	}

	/** the view with this id and tag under root, or null */
	static View tagged(View root, int id, String tag)
	{
		// Searches depth first, checking a view before its children, and returns the first match;
		// a view whose tag is null or not an equal string never matches.
		if (root.getId() == id && tag.equals(root.getTag()))
		{
			return root;
		}
		if (root instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
			{
				View found = tagged(((ViewGroup) root).getChildAt(i), id, tag);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/** a story of the reporter held by the server before the app starts */
	static Map<String, Object> story(String id, String state, String heading)
	{
		// The map itself is added to the table, so whatever the server later writes to the row is
		// visible to the caller through the returned map.
		Map<String, Object> feed = new LinkedHashMap<String, Object>();
		feed.put("feedId", id);
		feed.put("userId", USER);
		feed.put("state", state);
		feed.put("heading", heading);
		feed.put("location", "Station Road, Pune");
		feed.put("date_news", "2026-12-01 07:00:00");
		feed.put("date_created", "2026-12-01 07:30:00.000");
		RDESServer.state().table(StoryActions.FEEDS).add(feed);
		return feed;
	}

	/** the user's story on the server with this heading, or null */
	static Map<String, Object> feed(String heading)
	{
		return RDESServer.state().find(StoryActions.FEEDS, "heading", heading);
	}

	@Test
	public void storyIsWrittenSubmittedAndLandsOnTheDashboard() throws Exception
	{
		// For this reporter the login lands on the story form, which the cast relies on.
		CreateFeedActivity create = (CreateFeedActivity) login();
		// the current place is looked up first (the host has none)
		until(() -> create.findViewById(R.id.fetching_self_location_wrapper).getVisibility() == View.GONE);

		// an empty title is refused before anything is sent
		click(create, R.id.create_feed_submit);
		// Submitting with an empty title only shows the required-heading message, and nothing
		// reaches the server.
		assertEquals(create.getString(R.string.create_feed_required_heading), String.valueOf(shadowOf(dialog()).getMessage()));
		dialog().dismiss();

		String heading = "Flood water enters the old market";
		type(create, R.id.create_feed_heading, heading);
		type(create, R.id.create_feed_description, "Shops near the river closed after heavy rain in the night.");
		type(create, R.id.multiAutoComplete, "#flood ");
		// Each call replaces the field's text; the stored tags checked below show that the form
		// kept both tags.
		type(create, R.id.multiAutoComplete, "#rain ");

		// the time of the news, picked in the afternoon
		click(create, R.id.create_feed_time);
		TimePicker clock = (TimePicker) dialog().findViewById(R.id.time_picker);
		clock.setCurrentHour(14);
		clock.setCurrentMinute(30);
		dialog().findViewById(R.id.date_time_set).performClick();
		// Picking 14:30 in the dialog makes the time field end with " 14:30:00".
		assertTrue(text(create, R.id.create_feed_time).endsWith(" 14:30:00"));

		// a photo from the camera
		click(create, R.id.media_upload_image);
		Intent camera = shadowOf(create).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// The app prepares a file in its pictures folder before starting the camera, and the last
		// file listed there gets a 40×30 JPEG written into it, as a camera would.
		File[] shots = create.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
		try (FileOutputStream out = new FileOutputStream(shots[shots.length - 1]))
		{
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data intent, so the app has to read the file it prepared.
		shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
		// One image upload is expected from the photo.
		until(() -> RDESServer.state().filesWith("fileType", "image").size() == 1);

		// a recording: it is uploaded for this story (slip 8)
		click(create, R.id.media_upload_audio);
		// Two clicks on the audio button must lead to exactly one audio upload.
		click(create, R.id.media_upload_audio);
		until(() -> RDESServer.state().filesWith("fileType", "audio").size() == 1);

		// the place picked on the map
		click(create, R.id.create_feed_location_search);
		Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("hasSlider", false)
				.putExtra("point_lat", "18.5167").putExtra("point_long", "73.8562").putExtra("address", "Mandai, Pune"));
		assertEquals("Mandai, Pune", text(create, R.id.create_feed_location));

		// Saving stores the story as a PENDING draft on the server before any submit.
		click(create, R.id.create_feed_save);
		assertNotNull(feed(heading));
		assertEquals("PENDING", feed(heading).get("state"));
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		click(create, R.id.create_feed_submit);
		AlertDialog submit = dialog();
		((CheckBox) submit.findViewById(R.id.feed_submit_tnc_privacy)).setChecked(true);
		submit.findViewById(R.id.confirm_btn).performClick();
		// A confirmed submit moves the app on to the dashboard.
		Activity dashboard = AppRunner.follow(20000);
		assertEquals(DashboardActivity.class, dashboard.getClass());
		until(() -> "1".equals(text(dashboard, R.id.dashboard_submitted_count)) && "1".equals(text(dashboard, R.id.dashboard_accepted_count)));

		Map<String, Object> feed = feed(heading);
		assertEquals("SUBMITTED", feed.get("state"));
		assertEquals(USER, feed.get("userId"));
		// Tags are stored joined by commas with no spaces, and the order they were typed in is
		// kept.
		assertEquals("#flood,#rain", feed.get("tags"));
		assertEquals("Mandai, Pune", feed.get("location"));
		assertEquals("18.5167", feed.get("point_lat"));
		assertEquals("self", feed.get("postAs"));
		assertEquals("IMAGE,AUDIO", feed.get("mediaTypes"));
		// The media order IMAGE,AUDIO puts the recording's id second, at index 1 of mediaIds.
		ServerState.StoredFile audio = RDESServer.state().file(String.valueOf(feed.get("mediaIds")).split(",")[1]);
		assertEquals("audio", audio.params.get("fileType"));
		// The audio upload is tied to the story by a temporary key that starts with temp_.
		assertTrue(audio.params.get("tempImageKey").startsWith("temp_"));
		// Saving and then submitting must leave a single row for the story.
		assertEquals(1, RDESServer.state().table(StoryActions.FEEDS).stream().filter(f -> heading.equals(f.get("heading"))).count());

		// seeded: one accepted and one rejected story
		assertEquals("1", text(dashboard, R.id.dashboard_submitted_count));
		assertEquals("0", text(dashboard, R.id.dashboard_pending_count));
		// Reviewed is 2 for the seeded accepted and rejected stories, and Submitted is 1 for the
		// story just sent.
		assertEquals("2", text(dashboard, R.id.dashboard_reviewed_count));
		assertEquals("1", text(dashboard, R.id.dashboard_accepted_count));
	}
}
