/*
 * Exercises the profile screens of the seeded organisation user, whose server row has userId "2",
 * with MenusFlow's steps. The tests view and edit the profile, upload and remove an avatar through
 * the camera, and open the gallery once its permission is granted. Each change is checked first on
 * the server's state and then in what the app shows or holds. Each check is waited on with
 * until(), because the requests and the server's pushes complete asynchronously.
 */
package com.dralevan.hocalwire.menus;

import static com.dralevan.hocalwire.menus.MenusFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.widget.EditText;

import com.dralevan.hocalwire.AppRunner;
import com.dralevan.hocalwire.AppTestBase;
import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.view.LoggedinMenuActivity;
import com.dralevan.hocalwire.view.ProfileActivity;
import com.dralevan.hocalwire.view.ProfileEditActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.RDESServer;
import stubserver.ServerState;

public class ProfileTest extends AppTestBase
{
	@Test
	public void profileShowsTheUserAndAnEditIsSavedAndShown()
	{
		login();
		// The profile is reached from the menu by a click rather than built directly, so the
		// menu's navigation is covered too.
		Activity profile = click(open(LoggedinMenuActivity.class), R.id.textView_my_profile);
		assertEquals(ProfileActivity.class, profile.getClass());
		assertEquals("Ravi Kumar", text(profile, R.id.profile_name));
		assertEquals("ravi.kumar@usermail.example", text(profile, R.id.profile_name_email));
		assertEquals("MG Road, Bengaluru", text(profile, R.id.profile_location));
		assertEquals("MA Journalism", text(profile, R.id.profile_qualification));
		assertEquals("pay.ravi@usermail.example", text(profile, R.id.profile_payment_email));

		Activity edit = click(profile, R.id.edit_profile);
		assertEquals(ProfileEditActivity.class, edit.getClass());
		EditText name = (EditText) edit.findViewById(R.id.edit_profile_name);
		assertEquals("Ravi Kumar", name.getText().toString());
		// The edit sets the email to blanks only and leaves the qualification alone; the checks
		// below show that blanks are saved as an empty string and untouched fields keep their
		// values.
		name.setText("Ravi K. Kumar");
		((EditText) edit.findViewById(R.id.edit_profile_email)).setText("  ");
		((EditText) edit.findViewById(R.id.edit_profile_experience)).setText("13 years");
		edit.findViewById(R.id.edit_profile_button_save).performClick();
		// Saving closes the editor at once, while the server update is waited for afterwards.
		assertTrue(edit.isFinishing());

		until(() -> "Ravi K. Kumar".equals(user().get("firstName")));
		assertEquals("", user().get("email"));
		assertEquals("13 years", user().get("experience"));
		assertEquals("MA Journalism", user().get("qualification"));
		// The profile screen opened before the edit shows the new values only once the update
		// reaches the app, so it is waited on rather than asserted at once.
		until(() -> "Ravi K. Kumar".equals(text(profile, R.id.profile_name)));
		assertEquals("13 years", text(profile, R.id.profile_experience));
		assertEquals("", text(profile, R.id.profile_name_email));
	}

	@Test
	public void avatarIsUploadedAsAnImageAndRemoved() throws Exception
	{
		login();
		Activity profile = open(ProfileActivity.class);
		// The camera permission is granted beforehand so the click starts the capture intent
		// directly.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		profile.findViewById(R.id.select_image_camera).performClick();
		Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// takePhoto writes a picture for the capture before the result is handed back, so the app
		// has a file to upload.
		AppRunner.takePhoto(profile);
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);

		// The upload is found through the server's avatar record for user "2", and then its stored
		// file's params are checked.
		until(() -> RDESServer.state().avatarOf("2") != null);
		ServerState.StoredFile file = RDESServer.state().file(RDESServer.state().avatarOf("2"));
		assertEquals("1", file.params.get("uploadType"));
		assertEquals("image", file.params.get("fileType"));
		// The app learns the new image id only from a later push, so that id is awaited before the
		// avatar URL is checked.
		until(() -> file.id.equals(RDUserModel.getModel().getMyUserItem().getValueString("imageId")));
		assertTrue(RDUserModel.getModel().getMyAvatarURL() != null);

		// Removal must clear both the server's avatar record and the row's imageId, and afterwards
		// the app's item loses imageId and its avatar URL becomes null.
		profile.findViewById(R.id.select_image_remove).performClick();
		until(() -> RDESServer.state().avatarOf("2") == null && !user().containsKey("imageId"));
		until(() -> RDUserModel.getModel().getMyUserItem().getValueString("imageId") == null);
		assertNull(RDUserModel.getModel().getMyAvatarURL());
	}

	@Test
	public void galleryOpensOnceItsPermissionIsGranted()
	{
		login();
		Activity profile = open(ProfileActivity.class);
		profile.findViewById(R.id.select_image_gallery).performClick();
		// Without the permission the click only requests it; the request code and permissions are
		// then fed back as granted through onRequestPermissionsResult.
		ShadowActivity.PermissionsRequest ask = shadowOf(profile).getLastRequestedPermission();
		// Popping the permission screen off the started list makes the next read below return the
		// pick intent.
		shadowOf(profile).getNextStartedActivity(); // the system's permission screen
		profile.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(Intent.ACTION_PICK, shadowOf(profile).getNextStartedActivity().getAction());
	}
}
