/*
 * Adds details with a photo to an opened news item and checks what reaches the server. It then
 * checks the failure dialog when a second photo's upload fails only after the details were already
 * sent. It reuses NewsDetailTest.openDetail and the CommentsFlow steps for the compose screen, the
 * photo and the returned result.
 */
package com.dralevan.hocalwire.news;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dralevan.hocalwire.AppRunner;
import com.dralevan.hocalwire.AppTestBase;
import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.view.SelectDataActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.RDESServer;
import stubserver.ServerState;

// legacy graphics: with native graphics, decoding the photo file needs java.io opened to Robolectric
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AddDetailsTest extends AppTestBase
{
	@Test
	public void detailsWithAPhotoReachTheServer() throws Exception
	{
		Activity detail = NewsDetailTest.openDetail();

		detail.findViewById(R.id.fab_add_more).performClick();
		Intent compose = CommentsFlow.started(SelectDataActivity.class);
		SelectDataActivity selectData = CommentsFlow.open(SelectDataActivity.class, compose);
		CommentsFlow.takePhoto(selectData);
		((EditText) selectData.findViewById(R.id.data_description)).setText("Pumps cleared the subway by noon.");
		selectData.findViewById(R.id.select_data_save_btn).performClick();
		CommentsFlow.returnResult(detail, compose, selectData);
		AppRunner.settle(500);

		// The details are found in news_changes by their text; they are stored as PENDING with the
		// news id and user id, and their mediaIds point to the uploaded photo.
		Map<String, Object> change = RDESServer.state().find("news_changes", "comment", "Pumps cleared the subway by noon.");
		assertEquals("101", change.get("newsId"));
		assertEquals("1", change.get("userId"));
		assertEquals("PENDING", change.get("state"));
		ServerState.StoredFile photo = RDESServer.state().file(String.valueOf(change.get("mediaIds")));
		assertEquals("9", photo.params.get("uploadType"));
		assertEquals(detail.getString(R.string.posting_comment), CommentsFlow.dialogMessage());

		// a photo whose upload fails only after the next details were sent is dropped
		List<Runnable> uploads = new ArrayList<Runnable>();
		// From here AsyncTasks are queued in uploads instead of being run, so the second photo's
		// upload is held until the details are saved and the server is stopped.
		ShadowPausedAsyncTask.overrideExecutor(uploads::add);
		detail.findViewById(R.id.fab_add_more).performClick();
		SelectDataActivity again = CommentsFlow.open(SelectDataActivity.class, CommentsFlow.started(SelectDataActivity.class));
		CommentsFlow.shoot(again);
		HomeFlow.until(() -> !uploads.isEmpty(), 5000);
		((EditText) again.findViewById(R.id.data_description)).setText("The subway is open again.");
		again.findViewById(R.id.select_data_save_btn).performClick();
		// With the server stopped, running the held upload on its own thread makes it fail, and
		// the last dialog's message becomes the upload failure text.
		RDESServer.stop();
		new Thread(uploads.get(0)).start();
		HomeFlow.until(() -> "Upload Failed. Check network connectivity or try again later".equals(CommentsFlow.dialogMessage()), 5000);
	}
}
