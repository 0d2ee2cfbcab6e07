package com.dralevan.hocalwire.news;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import com.dralevan.hocalwire.AppRunner;
import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.network.RDConnectionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.RDESServer;

/** Steps the comment, report and add-details tests share: the start, screens and results, a photo. */
final class CommentsFlow
{
	private CommentsFlow()
	{
	}

	/** The launcher screen, once its anonymous login has come back. */
	static Activity start()
	{
		Activity splash = AppRunner.launchMain();
		// Both are needed: the server got the anonymous login, and the app counts itself
		// connected.
		HomeFlow.until(() -> !RDESServer.state().received("com.rdes.service.rdm.RDMessageHandler#anonymousLogin").isEmpty()
				&& RDConnectionManager.getInstance().getConnectionState() == RDConnectionManager.CONNECTION_STATE.CONNECTED, 5000);
		AppRunner.settle(300);
		return splash;
	}

	/** The next activity of this class the app started (others started meanwhile are passed over). */
	static Intent started(Class<? extends Activity> cls)
	{
		// Discards started intents of other classes one by one until one of this class is at the
		// head, for up to 5 s.
		HomeFlow.until(() -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			boolean found = next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName());
			if (next != null && !found)
			{
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			return found;
		}, 5000);
		// Takes the matching intent off the queue.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Class<T> cls, Intent intent)
	{
		T activity = (T) AppRunner.launch(intent);
		AppRunner.settle(300);
		return activity;
	}

	/** Hands the finished screen's result to the screen that started it for a result. */
	static void returnResult(Activity caller, Intent request, Activity finished)
	{
		assertTrue(finished.isFinishing());
		// Uses the code and data the finished screen set before it finished.
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** the message of the dialog shown last */
	static String dialogMessage()
	{
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/**
	 * Takes a photo on the compose screen: the camera the app asks for writes a JPEG into the file
	 * the app gave it; then waits until the upload reached the server.
	 */
	static void takePhoto(Activity selectData) throws Exception
	{
		// Counted first, so the wait below is for a file stored after this call.
		int before = RDESServer.state().files().size();
		shoot(selectData);
		HomeFlow.until(() -> RDESServer.state().files().size() > before, 5000);
		AppRunner.settle(300);
	}

	/** the camera part of takePhoto, without waiting for the upload */
	static void shoot(Activity selectData) throws Exception
	{
		selectData.findViewById(R.id.media_upload_image).performClick();
		// the started-for-result list is the whole app's: earlier screens' requests are passed over
		Intent camera = shadowOf(selectData).getNextStartedActivityForResult().intent;
		// Skips any non-camera request left on the list.
		while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()))
		{
			camera = shadowOf(selectData).getNextStartedActivityForResult().intent;
		}
		File newest = null;
		// The newest file in the app's Pictures folder is taken as the one the app created for the
		// camera; with equal times the one listed later wins.
		for (File f : selectData.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles())
		{
			if (newest == null || f.lastModified() >= newest.lastModified())
			{
				newest = f;
			}
		}
		try (FileOutputStream out = new FileOutputStream(newest))
		{
			// A blank 64x48 JPEG at quality 90 is enough for the app to decode and upload.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// No data: the app reads the file it named.
		shadowOf(selectData).receiveResult(camera, Activity.RESULT_OK, null);
	}
}
