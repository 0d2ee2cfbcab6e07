/*
 * Drives an accepted assignment's checklist end to end on the detail screen, answering a text, a
 * yes/no, a place and a media question. After each answer the test waits for the server to hold it
 * before touching the next question, so the steps never overlap. The private helpers find each row
 * again by its "id#TYPE" tag every time they need it. shoot waits for the photo row's media area
 * to be empty before it taps a camera tile. The second test checks that submit is refused while a
 * required answer is missing or blank, and that nothing is recorded as submitted.
 */
package com.dralevan.hocalwire.assignments;

import static com.dralevan.hocalwire.assignments.AssignmentFlow.confirm;
import static com.dralevan.hocalwire.assignments.AssignmentFlow.message;
import static com.dralevan.hocalwire.assignments.AssignmentFlow.serverAnswers;
import static com.dralevan.hocalwire.assignments.AssignmentFlow.serverState;
import static com.dralevan.hocalwire.assignments.AssignmentFlow.tagged;
import static com.dralevan.hocalwire.assignments.AssignmentFlow.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.dralevan.hocalwire.AppRunner;
import com.dralevan.hocalwire.AppTestBase;
import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.view.AssignmentDetailActivity;
import com.dralevan.hocalwire.view.PickPlaceActivity;
import com.dralevan.hocalwire.view.RDEditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

import stubserver.RDESServer;

/** The checklist of an accepted assignment: answered by each kind of input, then submitted. */
public class ChecklistTest extends AppTestBase
{
	@Test
	public void aChecklistIsAnsweredAndSubmitted() throws Exception
	{
		// The order matters: the assignment is prepared on the server first, then the user logs
		// in, then the detail screen opens for the same id 101 that the submit record must name at
		// the end.
		AssignmentFlow.accepted("101");
		AssignmentFlow.login();
		AssignmentDetailActivity detail = AssignmentFlow.openDetail("101");
		View root = detail.getWindow().getDecorView();

		answerText(detail, "301#TEXT", "Dry for three days, they say");
		// The question id the server keys answers by is the part of the tag before '#'.
		until(() -> "Dry for three days, they say".equals(serverAnswers().get("301")), 5000);

		// Tapping the row opens its input. The Yes radio is found among the row's touchables by
		// its visible text, so changing that label breaks this loop.
		row(detail, "302#BOOLEAN").performClick();
		for (View b : root.findViewWithTag("302#BOOLEAN").getTouchables())
		{
			if (b instanceof RadioButton && "Yes".equals(((RadioButton) b).getText().toString()))
			{
				b.performClick();
			}
		}
		// The server keeps the chosen label text, "Yes", as the answer.
		until(() -> "Yes".equals(serverAnswers().get("302")), 5000);

		// the place comes back as the picker returns it
		row(detail, "303#LOCATION").performClick();
		// The place question must start the picker for a result with request code 1000. The result
		// sent back carries the outgoing paramsString unchanged, along with the point, the address
		// and a radius of "0".
		ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(PickPlaceActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(1000, pick.requestCode);
		shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("hasSlider", false)
				.putExtra("point_lat", "28.5912").putExtra("point_long", "77.3310").putExtra("address", "Tanker stand, Sector 5, Noida")
				.putExtra("radius", "0").putExtra("paramsString", pick.intent.getStringExtra("paramsString")));
		// Only the address is awaited as the answer's value; the point is checked in the answers
		// table after submit.
		until(() -> "Tanker stand, Sector 5, Noida".equals(serverAnswers().get("303")), 5000);

		// the photo: the camera the app asks for writes a JPEG into the file the app gave it
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// Camera permission is granted first so the capture intent can start. The upload gets a
		// longer wait of 8000 ms, and its file record must carry uploadType "11" and linkedId
		// "304", which ties it to the question.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot(detail, R.id.layout_capture_image));
		until(() -> serverAnswers().get("304") != null, 8000);
		String fileId = serverAnswers().get("304");
		assertEquals("11", RDESServer.state().file(fileId).params.get("uploadType"));
		assertEquals("304", RDESServer.state().file(fileId).params.get("linkedId"));
		// Settling lets the row rebuild with the photo answer before the next shoot waits on its
		// media area.
		AppRunner.settle(500);

		// then a video, shown in the question's strip, and a second photo, sent once
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shoot(detail, R.id.layout_capture_video));
		// The strip is looked up once inside the current row. It should show exactly one preview
		// once the video is in.
		ViewGroup strip = (ViewGroup) row(detail, "304#IMAGE").findViewById(R.id.checklist_media).findViewById(R.id.media_preview_scroll_layout);
		until(() -> strip.getChildCount() == 1, 5000);
		shoot(detail, R.id.layout_capture_image);
		// Three files linked to question 304 are expected: the first photo, the video and the
		// second photo. The wait accepts three or more, and the extra second of settling plus the
		// exact count of three check that the second photo is not uploaded twice.
		until(() -> RDESServer.state().filesWith("linkedId", "304").size() >= 3, 8000);
		AppRunner.settle(1000);
		assertEquals(3, RDESServer.state().filesWith("linkedId", "304").size());

		// The screen dump lists each view as "id (Type): text", so the typed text and the picked
		// address must both be shown on their rows before submitting.
		String screen = AppRunner.screen(detail);
		assertTrue(screen, screen.contains("checklist_answer_textview (TextView): Dry for three days, they say"));
		assertTrue(screen, screen.contains("checklist_answer_textview (TextView): Tanker stand, Sector 5, Noida"));
		detail.findViewById(R.id.assignment_in_progress_submit).performClick();
		// Submit asks for confirmation first. Only after confirm does a record land in
		// checklist_submits; the activity then finishes and the server state becomes COMPLETED.
		assertEquals(detail.getString(R.string.confirm_submit_assignment), message());
		confirm();
		until(() -> !RDESServer.state().table("checklist_submits").isEmpty(), 5000);
		assertTrue(detail.isFinishing());
		assertEquals("COMPLETED", serverState("101"));
		List<Map<String, Object>> submits = RDESServer.state().table("checklist_submits");
		// The submit record names assignment 101 with type ASSIGNMENT. The place answer linked to
		// 303 keeps the latitude and longitude strings exactly as the picker returned them.
		assertEquals("101", submits.get(0).get("extId"));
		assertEquals("ASSIGNMENT", submits.get(0).get("type"));
		Map<String, Object> place = RDESServer.state().find("checklist_answers", "linkedId", "303");
		assertEquals("28.5912", place.get("point_lat"));
		assertEquals("77.3310", place.get("point_long"));
	}

	@Test
	public void anUnansweredOrEmptyRequiredAnswerIsRefused()
	{
		// Assignment 104 is opened without the preparation step used for 101. Submitting at once,
		// with nothing answered, must show the incomplete message.
		AssignmentFlow.login();
		AssignmentDetailActivity detail = AssignmentFlow.openDetail("104");
		detail.findViewById(R.id.assignment_in_progress_submit).performClick();
		assertEquals(detail.getString(R.string.message_checklist_incomplete), message());

		// Question 306 gets an empty string and 307 gets real text. Waiting for 307 and then
		// settling gives the empty answer time to be sent, if it were going to be.
		answerText(detail, "306#TEXT", "");
		answerText(detail, "307#TEXT", "The forms run out by nine");
		until(() -> serverAnswers().containsKey("307"), 5000);
		AppRunner.settle(500);
		// the empty answer is not kept, so its question shows as unanswered again
		assertFalse(serverAnswers().containsKey("306"));
		// The second submit still shows the incomplete message. The screen stays open, no submit
		// record is written and the server state remains ACCEPTED.
		detail.findViewById(R.id.assignment_in_progress_submit).performClick();
		assertEquals(detail.getString(R.string.message_checklist_incomplete), message());
		AppRunner.settle(300);
		assertFalse(detail.isFinishing());
		assertTrue(RDESServer.state().table("checklist_submits").isEmpty());
		assertEquals("ACCEPTED", serverState("104"));
	}

	/** a checklist row (looked up again: rows are rebuilt when the answers come back) */
	private static View row(Activity a, String tag)
	{
		return tagged(a.getWindow().getDecorView(), tag);
	}

	/**
	 * opens the photo question (once rebuilt with the last answer) and taps a camera tile; the
	 * camera the app asks for writes into the file the app gave it (a JPEG either way); returns the
	 * camera's action
	 */
	private static String shoot(Activity a, int tile) throws Exception
	{
		// The wait for an empty media area is the sign that the row has been rebuilt; without it
		// the taps could land on a row that is about to be replaced.
		until(() -> ((ViewGroup) row(a, "304#IMAGE").findViewById(R.id.checklist_media)).getChildCount() == 0, 5000);
		row(a, "304#IMAGE").performClick();
		row(a, "304#IMAGE").findViewById(tile).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		// The photo is written between starting the camera and returning its result, so the file
		// exists when the result arrives. The result carries no intent because the picture is
		// already in the given file.
		AppRunner.takePhoto(a);
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// Callers use the returned action to check which capture kind the tile launched.
		return camera.intent.getAction();
	}

	/** opens the row's input, types the text and closes the keyboard with Back, as a user does */
	private static void answerText(Activity a, String tag, String text)
	{
		View row = row(a, tag);
		row.performClick();
		RDEditText input = (RDEditText) row.findViewById(R.id.checklist_answer_input);
		// The input's parent must be visible after the row tap, which shows the tap opened the
		// editor.
		assertEquals(View.VISIBLE, ((View) input.getParent()).getVisibility());
		input.setText(text);
		// Back goes through onKeyPreIme as an ACTION_UP event; the tests rely on the answer being
		// sent after this call, not on setText alone.
		input.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppRunner.settle(300);
	}
}
