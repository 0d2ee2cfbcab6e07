/*
 * Runs the comments screen of news "101" from a guest to a logged-in author. The guest is sent to
 * login, then adds a comment with a photo and sees it with the author's avatar. The author deletes
 * it, and then receives pushed comments, of which only the one on this news is listed.
 * openComments opens the screen through RDAppNavigation and waits until the list has rows. row()
 * finds a comment's row through the comment id held as the tag of its report or delete view.
 */
package com.dralevan.hocalwire.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dralevan.hocalwire.AppRunner;
import com.dralevan.hocalwire.AppTestBase;
import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.RDAppNavigation;
import com.dralevan.hocalwire.view.CommentsActivity;
import com.dralevan.hocalwire.view.LoginActivity;
import com.dralevan.hocalwire.view.SelectDataActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import stubserver.Msg;
import stubserver.RDESServer;
import stubserver.ServerState;

// legacy graphics: with native graphics, decoding the photo file needs java.io opened to Robolectric
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CommentsTest extends AppTestBase
{
	/**
	 * The news whose comments every step opens and checks.
	 */
	static final String NEWS_ID = "101";

	static CommentsActivity openComments(Activity from)
	{
		// Navigation only records a started intent; CommentsFlow.started picks it from the started
		// list and open launches it.
		RDAppNavigation.openNewsComments(from, NEWS_ID, "Rain floods the Central station subway");
		CommentsActivity comments = CommentsFlow.open(CommentsActivity.class, CommentsFlow.started(CommentsActivity.class));
		HomeFlow.until(() -> ((ListView) comments.findViewById(R.id.comments_list)).getCount() > 0, 5000);
		AppRunner.settle(300);
		return comments;
	}

	/** The row of the list showing this comment. */
	static View row(CommentsActivity comments, String commentId)
	{
		ListView list = (ListView) comments.findViewById(R.id.comments_list);
		// Only the children currently laid out are searched, so a comment outside the visible rows
		// is not found.
		for (int i = 0; i < list.getChildCount(); i++)
		{
			View row = list.getChildAt(i);
			// Either view's tag may hold the id, so both are tested.
			if (commentId.equals(row.findViewById(R.id.comment_report).getTag()) || commentId.equals(row.findViewById(R.id.comment_delete).getTag()))
			{
				return row;
			}
		}
		// The failure message carries the whole screen listing, to show which rows were there.
		throw new AssertionError("no row for " + commentId + " in\n" + AppRunner.screen(comments));
	}

	@Test
	public void aGuestIsSentToLoginThenAddsAPhotoCommentAndDeletesIt() throws Exception
	{
		Activity splash = CommentsFlow.start();
		CommentsActivity comments = openComments(splash);
		String screen = AppRunner.screen(comments);
		assertTrue(screen, screen.contains("commentName (TextView): Ravi Kulkarni"));
		assertTrue(screen, screen.contains("The subway was knee deep in water at nine this morning."));

		// a guest is offered the login, which comes back to these comments
		comments.findViewById(R.id.add_comment).performClick();
		// The dialog's positive button sends the guest to login; the login intent carries
		// "COMMENTS" and the news id, and the comments screen finishes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent login = CommentsFlow.started(LoginActivity.class);
		assertEquals("COMMENTS", login.getStringExtra("activity"));
		assertEquals(NEWS_ID, login.getStringExtra("newsId"));
		assertTrue(comments.isFinishing());

		// After login, user "1" gets an avatar file stored on the server, so its picture can later
		// be told apart from the default avatar drawable.
		HomeFlow.login();
		// Asha has a profile picture, the others none
		ByteArrayOutputStream picture = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
		RDESServer.state().setAvatar("1", RDESServer.state().putFile("9002", "asha.jpg", "image/jpeg", picture.toByteArray()).id);
		// The comments are opened again because the earlier screen finished when login was
		// offered.
		comments = openComments(splash);
		comments.findViewById(R.id.add_comment).performClick();
		Intent compose = CommentsFlow.started(SelectDataActivity.class);
		SelectDataActivity selectData = CommentsFlow.open(SelectDataActivity.class, compose);

		// an empty comment is refused on the screen
		selectData.findViewById(R.id.select_data_save_btn).performClick();
		assertEquals(selectData.getString(R.string.select_data_required_text), CommentsFlow.dialogMessage());
		assertFalse(selectData.isFinishing());

		CommentsFlow.takePhoto(selectData);
		((EditText) selectData.findViewById(R.id.data_description)).setText("Buses are taking the old highway.");
		selectData.findViewById(R.id.select_data_save_btn).performClick();
		// The finished compose screen's result goes to the comments screen, which posts the
		// comment.
		CommentsFlow.returnResult(comments, compose, selectData);
		AppRunner.settle(1000);

		Map<String, Object> stored = RDESServer.state().find("comments", "comment", "Buses are taking the old highway.");
		assertEquals("1", stored.get("userId"));
		assertEquals(NEWS_ID, stored.get("newsId"));
		ServerState.StoredFile photo = RDESServer.state().file(String.valueOf(stored.get("mediaIds")));
		assertEquals("8", photo.params.get("uploadType"));
		// The stored comment's id ties the server row to the list row found by row().
		String commentId = String.valueOf(stored.get("id"));
		screen = AppRunner.screen(comments);
		assertTrue(screen, screen.contains("comment_description (TextView): Buses are taking the old highway."));
		assertTrue(screen, screen.contains("commentName (TextView): Asha Rao"));
		assertEquals(View.VISIBLE, row(comments, commentId).findViewById(R.id.comments_images).getVisibility());
		ImageView avatar = row(comments, commentId).findViewById(R.id.commentLogo);
		// The avatar arrives asynchronously, so the test waits until the image view no longer
		// shows the default avatar drawable.
		HomeFlow.until(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.avatar, 5000);

		// the author deletes it
		View delete = row(comments, commentId).findViewById(R.id.comment_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.settle(1000);
		// stored is the server's own row map, so its state reads DELETED after the delete without
		// another lookup.
		assertEquals("DELETED", stored.get("state"));
		assertFalse(AppRunner.screen(comments).contains("Buses are taking the old highway."));
		// her row now shows Meera's comment, without Asha's picture
		ImageView meera = row(comments, "502").findViewById(R.id.commentLogo);
		assertEquals(R.drawable.avatar, shadowOf(meera.getDrawable()).getCreatedFromResId());

		// new comments the server sends to every reader: only the one on this news joins the list
		RDESServer.pushToAll(new Msg("UPDATE_NEWS_COMMENT").attr("mode", "INSERT")
				.row("601", "newsId", "102").row("601", "user_name", "Meera Joshi").row("601", "comment", "The fish stalls are back too.")
				.row("602", "newsId", NEWS_ID).row("602", "user_name", "Ravi Kulkarni").row("602", "comment", "Trains run again from noon."));
		// comments was reassigned, so a final copy is needed for the lambda.
		CommentsActivity reading = comments;
		HomeFlow.until(() -> AppRunner.screen(reading).contains("Trains run again from noon."), 5000);
		AppRunner.settle(300);
		// The pushed comment on news "102" must stay out of this list.
		assertFalse(AppRunner.screen(comments).contains("The fish stalls are back too."));
	}
}
