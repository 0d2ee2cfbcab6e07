/*
 * Checks which screen each push message opens. A GCM data bundle or a Firebase RemoteMessage is
 * passed to the app's messaging service, which posts a notification, and tapped reads the intent
 * that notification would open. push builds a Bundle from alternating keys and values. The other
 * tests cover the token refresh message sent to the server, the package-replaced receiver clearing
 * categories and asking for news again, and the location screen recovering once location is turned
 * on.
 */
package com.dralevan.hocalwire.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dralevan.hocalwire.AppRunner;
import com.dralevan.hocalwire.AppTestBase;
import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.fcm.RDFirebaseInstanceIDService;
import com.dralevan.hocalwire.fcm.RDFirebaseMessagingService;
import com.dralevan.hocalwire.gcm.RDGCMService;
import com.dralevan.hocalwire.model.RDCategoriesModel;
import com.dralevan.hocalwire.model.RDNewsModel;
import com.dralevan.hocalwire.view.AssignmentDetailActivity;
import com.dralevan.hocalwire.view.CommonBoardActivity;
import com.dralevan.hocalwire.view.CreateFeedActivity;
import com.dralevan.hocalwire.view.FeedsActivity;
import com.dralevan.hocalwire.view.FilterActivity;
import com.dralevan.hocalwire.view.MainActivity;
import com.dralevan.hocalwire.view.MyLocationActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.Msg;
import stubserver.RDESServer;

public class PushTest extends AppTestBase
{
	static Bundle push(String... keyValues)
	{
		Bundle b = new Bundle();
		// Keys and values are read in pairs, so the count must be even; an odd count throws
		// ArrayIndexOutOfBoundsException at the last key.
		for (int i = 0; i < keyValues.length; i += 2)
		{
			b.putString(keyValues[i], keyValues[i + 1]);
		}
		return b;
	}

	/** the intent the posted notification opens when tapped */
	static Intent tapped()
	{
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification with id 0 is read every time, so later pushes are checked through
		// whatever now sits under that id.
		Notification n = shadowOf(nm).getNotification(0);
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/** a GCM push as the host delivers it, then a tap on its notification */
	static Intent gcm(String screen, String... more)
	{
		// Every GCM push here has type SCREEN and a message built from the screen name. The extra
		// pairs are added afterwards, so they can override these.
		Bundle data = push("type", "SCREEN", "screen", screen, "message", "Push for " + screen);
		data.putAll(push(more));
		// setupService creates the service through its lifecycle, and then onMessageReceived is
		// called on it directly with a sender name.
		Robolectric.setupService(RDGCMService.class).onMessageReceived("sender", data);
		return tapped();
	}

	static String screenOf(Intent i)
	{
		return i.getComponent().getClassName();
	}

	@Test
	public void eachPushTypeOpensItsScreenWithItsItem()
	{
		// The main screen is launched and its next screen awaited, so the app is already running
		// when the pushes arrive.
		AppRunner.launchMain();
		AppRunner.follow(5000);
		Application app = RuntimeEnvironment.getApplication();

		Intent assignment = gcm("ASSIGNMENT_DETAILS", "assignmentId", "7");
		assertEquals(AssignmentDetailActivity.class.getName(), screenOf(assignment));
		// The push's assignmentId arrives as itemId in the opened intent.
		assertEquals("7", assignment.getStringExtra("itemId"));
		assertEquals(CreateFeedActivity.class.getName(), screenOf(gcm("CREATE_FEED")));
		assertEquals(FilterActivity.class.getName(), screenOf(gcm("FILTER")));
		Intent feeds = gcm("FEEDS", "tab", "SUBMITTED");
		assertEquals(FeedsActivity.class.getName(), screenOf(feeds));
		assertEquals("SUBMITTED", feeds.getStringExtra("tab"));

		// screens the service has no case for reach the router through the news home
		Intent board = gcm("COMMON_BOARD");
		// COMMON_BOARD opens MainActivity, which forwards to CommonBoardActivity when it is
		// created. A later newIntent for ASSIGNMENT with tab COMPLETED is forwarded as well, and
		// keeps the tab.
		assertEquals(MainActivity.class.getName(), screenOf(board));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, board).setup();
		assertEquals(CommonBoardActivity.class.getName(), screenOf(shadowOf(main.get()).getNextStartedActivity()));
		main.newIntent(new Intent(app, MainActivity.class).putExtras(push("type", "SCREEN", "screen", "ASSIGNMENT", "tab", "COMPLETED")));
		Intent assignments = shadowOf(main.get()).getNextStartedActivity();
		assertEquals("COMPLETED", assignments.getStringExtra("tab"));

		// a story opens the news home with the story, which the push put in the news
		Intent story = gcm("STORY", "newsId", "9001", "messageBody", "Water returns to the old lake");
		assertEquals(MainActivity.class.getName(), screenOf(story));
		assertEquals("9001", story.getStringExtra("newsId"));
		// The push's message becomes the stored story's heading under newsId 9001 before anything
		// is tapped.
		assertEquals("Push for STORY", RDNewsModel.getModel().getItem("9001").getValueString("heading"));
		// Launching the story intent and settling checks only that it opens without failing;
		// nothing further is asserted.
		AppRunner.launch(story);
		AppRunner.settle(1500);

		// a Firebase push opens the story composer with its payload
		Robolectric.setupService(RDFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push("from", "sender", "heading", "Report the rain", "message", "Send us photos", "campaign", "rain")));
		Intent compose = tapped();
		assertEquals(CreateFeedActivity.class.getName(), screenOf(compose));
		assertEquals("rain", compose.getStringExtra("campaign"));
		// a second one before the first is tapped opens with its own payload
		Robolectric.setupService(RDFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push("from", "sender", "campaign", "storm")));
		// The second push's intent carries "storm", not the first push's "rain", so the earlier
		// intent is not reused.
		assertEquals("storm", tapped().getStringExtra("campaign"));
	}

	@Test
	public void aRefreshedTokenReachesTheServer()
	{
		AppRunner.launchMain();
		AppRunner.settle(1000);
		String action = "com.rdes.service.rdm.RDMessageHandler#updateGCMCode";
		// Counting the messages before the refresh lets the new one be picked by index, ignoring
		// any sent at start.
		int before = RDESServer.state().received(action).size();
		Robolectric.setupService(RDFirebaseInstanceIDService.class).onTokenRefresh();
		AppRunner.settle(1000);
		Msg sent = RDESServer.state().received(action).get(before);
		// The token sent must equal the one FirebaseInstanceId returns now.
		assertEquals(FirebaseInstanceId.getInstance().getToken(), sent.prop("gcm_user_code"));
	}

	@Test
	public void anAppUpdateClearsTheCategoriesAndAsksForNewsAgain()
	{
		AppRunner.launchMain();
		AppRunner.settle(1000);
		// A category is selected so that the clearing can be seen. The request count taken
		// beforehand separates the later requests.
		RDCategoriesModel.getModel().setSelectedCats(new ArrayList<String>(Arrays.asList("sports")));
		int before = RDESServer.state().received("com.rdes.engine.news.RDNewsEngine#getNewsWebsite").size();
		Application app = RuntimeEnvironment.getApplication();
		Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName()));
		// the host's broadcasts skip a receiver whose filter names a data scheme: the manifest's
		// receiver for the intent is handed it as the system would
		shadowOf(app).getReceiversForIntent(replaced).get(0).onReceive(app, replaced);
		assertTrue(RDCategoriesModel.getModel().getSelectedCats().isEmpty());
		// the news screen may ask again on its own, with the sports filter: the receiver's request is the one without it
		boolean unfiltered = false;
		// For up to 5 s, only requests made after the count taken earlier are scanned, looking for
		// one with no category property.
		for (long end = System.currentTimeMillis() + 5000; !unfiltered && System.currentTimeMillis() < end; AppRunner.settle(100))
		{
			List<Msg> asked = RDESServer.state().received("com.rdes.engine.news.RDNewsEngine#getNewsWebsite");
			for (Msg m : asked.subList(before, asked.size()))
			{
				unfiltered |= m.prop("category") == null;
			}
		}
		assertTrue(unfiltered);
	}

	@Test
	public void turningLocationOnLetsTheWaitingScreenFindIt()
	{
		MyLocationTest.deviceLocation(false, 0, 0);
		Intent opener = new Intent(RuntimeEnvironment.getApplication(), MyLocationActivity.class).putExtra("fetch_location", true);
		Activity screen = Robolectric.buildActivity(MyLocationActivity.class, opener).setup().get();
		// With the providers off, the failure wrapper and its message are visible right after
		// setup.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.location_fetching_failed_wrapper).getVisibility());
		assertTrue(AppRunner.screen(screen).contains("We could not find your location. Try again, or turn on location in your settings."));

		// Turning location on with a fix is enough for the already open screen to finish, without
		// any tap.
		MyLocationTest.deviceLocation(true, 28.6316, 77.2166);
		MyLocationTest.untilFinished(screen, 5000);
		assertEquals("Connaught Place, New Delhi, India", shadowOf(screen).getResultIntent().getStringExtra("address"));
	}
}
