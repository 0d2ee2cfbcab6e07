/*
 * Runs the input box screen on its own, with the extras a report screen passes, once for a text
 * question and once for a place question. Each case first taps submit with nothing entered and
 * expects a refusal message while the screen stays open. Then it fills in the answer and expects
 * the screen to finish with RESULT_OK and the answer in the result's extras. The place case fills
 * its field from the map picker's result rather than by typing.
 */
package com.dralevan.hocalwire.assignments;

import static com.dralevan.hocalwire.assignments.AssignmentFlow.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dralevan.hocalwire.AppRunner;
import com.dralevan.hocalwire.AppTestBase;
import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.view.InputActivity;
import com.dralevan.hocalwire.view.PickPlaceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The input box (request 1001 of the report screens): an empty answer is refused, an answer is returned. */
public class InputTest extends AppTestBase
{
	@Test
	public void theReasonIsAskedForAndReturned()
	{
		// input() builds the opening intent; only inputType and heading differ between the two
		// cases.
		Intent text = input("TEXT", "Tell us what is wrong");
		InputActivity box = Robolectric.buildActivity(InputActivity.class, text).setup().get();
		String screen = AppRunner.screen(box);
		assertTrue(screen, screen.contains("input_heading (TextView): Tell us what is wrong"));
		assertTrue(screen, screen.contains("input_textarea (EditText)"));
		box.findViewById(R.id.submit_input).performClick();
		// The refusal is matched by its exact text, so any change to that wording breaks the test.
		assertEquals("Please provide more details to explain your concern", message());
		assertFalse(box.isFinishing());
		((EditText) box.findViewById(R.id.input_textarea)).setText("It names the wrong town");
		box.findViewById(R.id.submit_input).performClick();
		// After a valid answer, the result carries inputString and echoes back the inputType.
		assertTrue(box.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(box).getResultCode());
		Intent result = shadowOf(box).getResultIntent();
		assertEquals("It names the wrong town", result.getStringExtra("inputString"));
		assertEquals("TEXT", result.getStringExtra("inputType"));

		// a place: picked on the map (the picker's result as it returns it), then returned with its point
		InputActivity place = Robolectric.buildActivity(InputActivity.class, input("LOCATION", "Where did it happen?")).setup().get();
		place.findViewById(R.id.submit_input).performClick();
		assertEquals("Please provide correct location", message());
		place.findViewById(R.id.search_location).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(place).getNextStartedActivityForResult();
		assertEquals(PickPlaceActivity.class.getName(), pick.intent.getComponent().getClassName());
		// The picker's result carries the latitude and longitude as strings, and the box copies
		// the address into its location field.
		shadowOf(place).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("hasSlider", false)
				.putExtra("point_lat", "28.6139").putExtra("point_long", "77.2090").putExtra("address", "Connaught Place, New Delhi"));
		assertEquals("Connaught Place, New Delhi", ((EditText) place.findViewById(R.id.input_location)).getText().toString());
		place.findViewById(R.id.submit_input).performClick();
		result = shadowOf(place).getResultIntent();
		assertEquals("Connaught Place, New Delhi", result.getStringExtra("inputString"));
		assertEquals("28.6139", result.getStringExtra("pointLat"));
		// "77.2090" went in and "77.209" comes out, so the longitude is reformatted as a number
		// before being returned.
		assertEquals("77.209", result.getStringExtra("pointLong"));
	}

	/** the intent the report screens build for the box (ReportNewsActivity.showReportDetailsInput) */
	private static Intent input(String type, String heading)
	{
		// newsId, commentId and problemType are the same for every case, and commentId is an empty
		// string.
		return new Intent(RuntimeEnvironment.getApplication(), InputActivity.class).putExtra("inputType", type)
				.putExtra("heading", heading).putExtra("newsId", "12").putExtra("commentId", "").putExtra("problemType", "wrong-place");
	}
}
