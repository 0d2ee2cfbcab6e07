/*
 * Tests place search and map picking on a fixed 360x640 dp mdpi screen, which the tap test's pixel
 * offset depends on. type fills an autocomplete field and then polls up to 40 times, 100 ms apart,
 * for suggestions. choose opens the drop-down and clicks a row, reaching the list through
 * AutoCompleteTextView's private mPopup field. tap sends a touch-down and touch-up pair. The tests
 * cover suggestions on the picker and the filter screen, and a map click whose point, address and
 * radius travel back to the filter screen.
 */
package com.dralevan.hocalwire.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralevan.hocalwire.AppRunner;
import com.dralevan.hocalwire.AppTestBase;
import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.view.FilterActivity;
import com.dralevan.hocalwire.view.PickPlaceActivity;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Fixing size and density makes the pixel offset in the tap test stand for a known distance on the
 * map.
 */
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PlacesTest extends AppTestBase
{
	/** taps the field, types the text and waits for the stand-in's matches */
	static AutoCompleteTextView type(Activity a, int id, String text)
	{
		// Settling first lets the screen finish its setup before any typing.
		AppRunner.settle(700);
		AutoCompleteTextView box = a.findViewById(id);
		box.performClick();
		box.requestFocus();
		box.setText(text);
		// The loop stops as soon as the adapter has any entries. If none arrive it gives up after
		// about four seconds, and the count assertions then fail.
		for (int i = 0; i < 40 && box.getAdapter().getCount() == 0; i++)
		{
			AppRunner.settle(100);
		}
		return box;
	}

	/** opens the drop-down and clicks the suggestion's row */
	static void choose(AutoCompleteTextView box, int position) throws Exception
	{
		box.showDropDown();
		// mPopup is private in the platform class, so reflection is used to reach the
		// ListPopupWindow and its list.
		Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
		popup.setAccessible(true);
		ListView list = ((ListPopupWindow) popup.get(box)).getListView();
		// performItemClick is given the row view built by the adapter, so it acts like a user
		// tapping that position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppRunner.settle(1500);
	}

	@Test
	public void aTypedPlaceListsTheMatchesAndTheChosenOneMovesTheMap() throws Exception
	{
		Intent opener = new Intent(RuntimeEnvironment.getApplication(), PickPlaceActivity.class).putExtra("hasSlider", true);
		PickPlaceActivity pick = Robolectric.buildActivity(PickPlaceActivity.class, opener).setup().get();
		AutoCompleteTextView box = type(pick, R.id.autocomplete, "mari");
		// "mari" matches exactly two entries, in this order.
		assertEquals(2, box.getAdapter().getCount());
		assertEquals("Marina Beach, Triplicane, Chennai, Tamil Nadu, India", box.getAdapter().getItem(0));
		assertEquals("Marine Drive, Churchgate, Mumbai, Maharashtra, India", box.getAdapter().getItem(1));

		choose(box, 0);
		assertEquals("Marina Beach, Triplicane, Chennai, Tamil Nadu, India", box.getText().toString());
		// Choosing a suggestion moves the map camera to that place, and the returned latitude
		// string is "13.05".
		LatLng camera = pick.googleMap.getCameraPosition().target;
		assertEquals(13.05, camera.latitude, 1e-9);
		assertEquals(80.2824, camera.longitude, 1e-9);

		pick.findViewById(R.id.selectAction).performClick();
		Intent result = shadowOf(pick).getResultIntent();
		assertEquals("13.05", result.getStringExtra("point_lat"));
		assertEquals("Marina Beach, Triplicane, Chennai, Tamil Nadu, India", result.getStringExtra("address"));
	}

	@Test
	public void theFilterPlaceSearchTakesTheChosenPlace() throws Exception
	{
		FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
		AutoCompleteTextView box = type(filter, R.id.txt_location, "connaught");
		assertEquals(1, box.getAdapter().getCount());
		choose(box, 0);
		assertEquals("Connaught Place, New Delhi, Delhi, India", box.getText().toString());
	}

	@Test
	public void aMapClickPicksThePointAndReturnsItWithTheRadius()
	{
		FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
		filter.findViewById(R.id.txt_location_wrapper).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(filter).getNextStartedActivityForResult();
		Activity pick = AppRunner.launch(asked.intent);
		AppRunner.settle(700);

		// 27 px east of the centre at zoom 13 (mdpi): about 0.0047 degrees of longitude
		View map = pick.findViewById(R.id.googlemap);
		// The tap is dispatched straight to the map view. The picker then looks up the address of
		// the tapped point, which the 1500 ms settle waits for.
		tap(map, map.getWidth() / 2f + 27, map.getHeight() / 2f);
		AppRunner.settle(1500);
		assertEquals("Kannappar Thidal, Park Town, Chennai", ((TextView) pick.findViewById(R.id.autocomplete)).getText().toString());
		((SeekBar) pick.findViewById(R.id.rangeSlider)).setProgress(25);
		assertEquals("25 km", ((TextView) pick.findViewById(R.id.rangeSliderValue)).getText().toString());
		pick.findViewById(R.id.selectAction).performClick();

		Intent result = shadowOf(pick).getResultIntent();
		// The point comes from a pixel position, so it is compared within 1e-4.
		assertEquals(13.08268, Double.parseDouble(result.getStringExtra("point_lat")), 1e-4);
		assertEquals(80.2754, Double.parseDouble(result.getStringExtra("point_long")), 1e-4);
		assertEquals("Kannappar Thidal, Park Town, Chennai", result.getStringExtra("address"));
		assertEquals("25", result.getStringExtra("radius"));
		// Handing the result to the filter screen fills its location field and a distance label
		// that starts with "Distance: 25 km".
		shadowOf(filter).receiveResult(asked.intent, Activity.RESULT_OK, result);
		AppRunner.settle(200);
		assertEquals("Kannappar Thidal, Park Town, Chennai", ((TextView) filter.findViewById(R.id.txt_location)).getText().toString());
		assertTrue(((TextView) filter.findViewById(R.id.filter_rangeSliderValue)).getText().toString().startsWith("Distance: 25 km"));
	}

	static void tap(View v, float x, float y)
	{
		// Both events share the down time, and the up comes 50 ms later, so the map reads it as a
		// short tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
