/*
 * Seeds stories on the stub server before logging in, then works through the My Stories tabs and a
 * story's detail screen. The first test checks the tab counts and the tab the page opens on, then
 * deletes a pending draft through its confirm dialog. The second test follows a submitted story as
 * the server reopens it with a reviewer's comments, then edits, saves and resubmits it. It then
 * opens the story's gallery over its three kinds of media and finally deletes the story. Each step
 * is checked both on screen and in the stored map that story() returns, which is the row the
 * server itself holds.
 */
package com.dralevan.hocalwire.stories;

import static com.dralevan.hocalwire.stories.StoriesTest.click;
import static com.dralevan.hocalwire.stories.StoriesTest.dialog;
import static com.dralevan.hocalwire.stories.StoriesTest.story;
import static com.dralevan.hocalwire.stories.StoriesTest.tagged;
import static com.dralevan.hocalwire.stories.StoriesTest.text;
import static com.dralevan.hocalwire.stories.StoriesTest.type;
import static com.dralevan.hocalwire.stories.StoriesTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dralevan.hocalwire.AppRunner;
import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.CommonConstants;
import com.dralevan.hocalwire.common.RDAppNavigation;
import com.dralevan.hocalwire.view.CreateFeedActivity;
import com.dralevan.hocalwire.view.FeedDetailActivity;
import com.dralevan.hocalwire.view.FeedsActivity;
import com.dralevan.hocalwire.view.GalleryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import stubserver.Msg;
import stubserver.RDESServer;
import stubserver.StoryActions;

/** My stories (FeedsActivity), a story's details (FeedDetailActivity) and its gallery. */
public class MyStoriesTest extends com.dralevan.hocalwire.AppTestBase
{
	@Test
	public void storiesShowInTheirTabsAndADraftIsDeleted()
	{
		// Seeded before login, so the first load of the list already includes this draft.
		story("701", "PENDING", "Draft about the bus depot strike");
		Activity create = StoriesTest.login();
		RDAppNavigation.openMyFeedsPage(create, CommonConstants.TAB_FEEDS.REVIEWED);
		FeedsActivity feeds = (FeedsActivity) AppRunner.follow(20000);
		ViewPager pager = (ViewPager) feeds.findViewById(R.id.feeds_pager);
		// Reviewed (2) counts the seeded accepted and rejected stories, and Pending (1) counts the
		// draft added above.
		until(() -> "Reviewed (2)".equals(text(feeds, R.id.feeds_tab_reviewed)) && "Pending (1)".equals(text(feeds, R.id.feeds_tab_pending)));
		assertEquals("Submitted (0)", text(feeds, R.id.feeds_tab_submitted));
		// The page was opened on the REVIEWED tab, which sits at index 2, while Pending sits at
		// index 0.
		assertEquals(2, pager.getCurrentItem());
		String screen = AppRunner.screen(feeds);
		assertTrue(screen, screen.contains("Ring road bridge reopens after repairs") && screen.contains("Water cut announced for the old city"));

		click(feeds, R.id.feeds_tab_pending);
		assertEquals(0, pager.getCurrentItem());
		// The delete button of each row carries its story id as a tag, which picks out the draft's
		// button.
		tagged(pager, R.id.feed_delete, "701").performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> "Pending (0)".equals(text(feeds, R.id.feeds_tab_pending)));
		// Confirming removes the row from the server, not only from the list.
		assertEquals(null, RDESServer.state().find(StoryActions.FEEDS, "feedId", "701"));
		assertTrue(AppRunner.screen(feeds).contains("No stories here yet"));
		// Deleting from Pending leaves the other tabs' counts as they were.
		assertEquals("Reviewed (2)", text(feeds, R.id.feeds_tab_reviewed));
	}

	@Test
	public void storyFollowsTheReviewerIsEditedResubmittedShownAndDeleted() throws Exception
	{
		// The returned map is the row in the server's table, so changes the app makes show up in
		// it.
		Map<String, Object> feed = story("702", "SUBMITTED", "Street lights out on Station Road tonight");
		ByteArrayOutputStream photo = new ByteArrayOutputStream();
		// A 40×30 JPEG is stored as file 9001 so the image page has bytes to load; 9002 is listed
		// but never stored.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
		RDESServer.state().putFile("9001", "lights.jpg", "image/jpeg", photo.toByteArray());
		// Ids and types pair up by position: 9001 is IMAGE, 9002 is VIDEO and yt_abc is YOU_TUBE.
		feed.put("mediaIds", "9001,9002,yt_abc");
		feed.put("mediaTypes", "IMAGE,VIDEO,YOU_TUBE");
		feed.put("primaryImageId", "9001");

		Activity create = StoriesTest.login();
		RDAppNavigation.openMyFeedsPage(create, CommonConstants.TAB_FEEDS.SUBMITTED);
		FeedsActivity feeds = (FeedsActivity) AppRunner.follow(20000);
		// Waits until the row is drawn, because clicking before the list loads would find nothing.
		until(() -> tagged(feeds.findViewById(R.id.feeds_pager), R.id.relativeLayout_feedItem, "702") != null);
		tagged(feeds.findViewById(R.id.feeds_pager), R.id.relativeLayout_feedItem, "702").performClick();
		FeedDetailActivity detail = (FeedDetailActivity) AppRunner.follow(20000);
		until(() -> "Street lights out on Station Road tonight".equals(text(detail, R.id.feed_detail_title)));
		assertEquals("Status: Submitted", text(detail, R.id.feed_detail_state));
		// Edit stays hidden while the story is submitted and only becomes usable once the story is
		// reopened.
		assertEquals(View.GONE, detail.findViewById(R.id.feed_detail_edit).getVisibility());

		// the desk sends it back: the reporter sees it at once
		RDESServer.handle(new Msg(StoryActions.E + "updateNewsFeedState").prop("feedId", "702").prop("state", "REOPENED")
				.prop("reviewer", "Desk editor").prop("comments", "Add when the lights went out"), RDESServer.state().newSession());
		// The reopen arrives through a separate server session with no tap in the app, so the
		// detail screen must update by itself.
		until(() -> "Status: Reopened".equals(text(detail, R.id.feed_detail_state)));
		// The reviewer line takes the form "Reviewer <name>: <comments>".
		assertEquals("Reviewer Desk editor: Add when the lights went out", text(detail, R.id.feed_detail_reviewer));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.feed_detail_resubmit).getVisibility());

		click(detail, R.id.feed_detail_edit);
		CreateFeedActivity edit = (CreateFeedActivity) AppRunner.follow(20000);
		assertEquals("Street lights out on Station Road tonight", text(edit, R.id.create_feed_heading));
		type(edit, R.id.create_feed_description, "The lights went out at 9 pm and are still off.");
		click(edit, R.id.create_feed_save);
		// Dismisses the dialog shown after the save with its negative button, and the description
		// is already stored by then.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("The lights went out at 9 pm and are still off.", feed.get("description"));
		// Saving an existing story updates its row; it must not add a second row with the same id.
		assertEquals(1, RDESServer.state().table(StoryActions.FEEDS).stream().filter(f -> "702".equals(f.get("feedId"))).count());
		// Finishing the editor leaves the detail screen as the one clicked next.
		edit.finish();

		click(detail, R.id.feed_detail_resubmit);
		until(() -> "Status: Resubmitted".equals(text(detail, R.id.feed_detail_state)));
		assertEquals("RESUBMITTED", feed.get("state"));
		// The detail screen shows the edited description after the resubmit.
		assertEquals("The lights went out at 9 pm and are still off.", text(detail, R.id.feed_detail_description));

		// the gallery shows its photo, video and YouTube pages; a video the server lacks is not played
		((ViewGroup) detail.findViewById(R.id.feed_detail_media)).getChildAt(0).performClick();
		GalleryActivity gallery = (GalleryActivity) AppRunner.follow(20000);
		// Opening the first media item puts the gallery on page 1 of the three.
		assertEquals("1 of 3", text(gallery, R.id.image_gallery_heading));
		ViewPager pages = (ViewPager) gallery.findViewById(R.id.pager);
		assertEquals(3, pages.getAdapter().getCount());
		// Page 1 is the VIDEO entry, 9002, which the server has no file for.
		pages.setCurrentItem(1);
		View play = pages.getChildAt(1).findViewById(R.id.imgDisplay);
		play.performClick();
		// Waits for the dialog raised by the tap to close before checking the page.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The play image is still shown, so no player took its place.
		assertEquals(View.VISIBLE, play.getVisibility());
		gallery.finish();

		click(detail, R.id.feed_detail_delete);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deleting from the detail screen closes it.
		until(detail::isFinishing);
		assertEquals(null, RDESServer.state().find(StoryActions.FEEDS, "feedId", "702"));
	}
}
