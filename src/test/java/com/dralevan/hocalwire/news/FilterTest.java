/*
 * Drives the filter screen from the home screen, with native graphics and a fixed screen size.
 * HomeFlow checks the home pager, the map markers and the last request sent to the server. The
 * tests pick a category and a radius, show only the bookmarked news, and follow category lists the
 * server changes, where five categories are shown and the rest sit behind "more". openFilter opens
 * the filter from the home's back image, category() finds a row by its title, and showsCategories
 * waits for an expected list.
 */
package com.dralevan.hocalwire.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralevan.hocalwire.AppRunner;
import com.dralevan.hocalwire.AppTestBase;
import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.model.RDCategoriesModel;
import com.dralevan.hocalwire.view.FilterActivity;
import com.dralevan.hocalwire.view.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.Msg;
import stubserver.RDESServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class FilterTest extends AppTestBase
{
	@Test
	public void aCategoryAndARadiusChangeWhatTheHomeShows() throws Exception
	{
		MainActivity home = HomeFlow.startAtHome();
		Activity filter = openFilter(home);
		String screen = AppRunner.screen(filter);
		assertTrue(screen.contains("txt_location (AutoCompleteTextView): Kamarajar Salai, Triplicane, Chennai"));
		assertTrue(screen.contains("filter_rangeSliderValue (TextView): Distance: 100 km"));
		HomeFlow.png(filter, "filter");

		category(filter, "Traffic").performClick();
		filter.findViewById(R.id.reload_news).performClick();
		// Choosing Traffic and reloading leaves only news "104" in both the pager and the map
		// markers, and category "2" is sent.
		HomeFlow.until(() -> HomeFlow.pager(home).equals(Collections.singletonList("104")), 5000);
		assertEquals(Collections.singletonList("104"), HomeFlow.markers(home));
		assertEquals("2", HomeFlow.lastRequest("category"));
		assertTrue(AppRunner.screen(home).contains("headerCatName (TextView): Traffic"));

		// all categories again, 50 km: Kanchipuram (66 km away) drops out
		filter = openFilter(home);
		// Clicking the chosen category again clears it, so all categories apply; with the radius
		// at 50 the item 66 km away drops out and four remain.
		category(filter, "Traffic").performClick();
		((SeekBar) filter.findViewById(R.id.filter_rangeSlider)).setProgress(50);
		filter.findViewById(R.id.reload_news).performClick();
		HomeFlow.until(() -> HomeFlow.pager(home).size() == 4, 5000);
		assertEquals(Arrays.asList("101", "102", "103", "104"), HomeFlow.pager(home));
		assertEquals(HomeFlow.pager(home), HomeFlow.markers(home));
		assertEquals("50", HomeFlow.lastRequest("radius"));
		assertTrue(AppRunner.screen(home).contains("headerLocName (TextView): 50 km @ Kamarajar Salai, Triplicane, Chennai"));
	}

	@Test
	public void bookmarkedOnlyShowsJustTheBookmarkedNews() throws Exception
	{
		MainActivity home = HomeFlow.startAtHome();
		// Login is needed first because the bookmark is stored in the server row of user "1".
		HomeFlow.login();
		Map<String, Object> user = RDESServer.state().find("users", "userId", "1");
		// The bookmark button sits behind the more options menu, so that menu is opened first.
		home.findViewById(R.id.more_options_text_view).performClick();
		home.findViewById(R.id.fab_bookmark).performClick();
		HomeFlow.until(() -> user.get("bookmark_newsIds") != null, 5000);
		String bookmarked = (String) user.get("bookmark_newsIds");
		assertTrue(HomeFlow.pager(home).contains(bookmarked));

		Activity filter = openFilter(home);
		// The bookmarked entry shows the bookmark count; picking it closes the filter, and the
		// home then requests only that id.
		HomeFlow.until(() -> AppRunner.screen(filter).contains("bookmarked_news (TextView): Bookmarked news (1)"), 3000);
		filter.findViewById(R.id.bookmarked_news).performClick();
		assertTrue(filter.isFinishing());
		HomeFlow.until(() -> HomeFlow.pager(home).equals(Collections.singletonList(bookmarked)), 5000);
		assertEquals(bookmarked, HomeFlow.lastRequest("newsIds"));
		assertTrue(AppRunner.screen(home).contains("headerCatName (TextView): Bookmarked News"));
	}

	@Test
	public void theCategoriesTheServerChangesKeepFiveInView() throws Exception
	{
		Activity filter = openFilter(HomeFlow.startAtHome());
		// Health goes only into the server table, and getCategories is called so the model fetches
		// it again; the filter then lists it last, behind "more".
		RDESServer.state().table("categories").add(new LinkedHashMap<String, Object>(Map.of("id", "7", "name", "Health", "sorting_order", "7")));
		RDCategoriesModel.getModel().getCategories();
		showsCategories(filter, "Civic Issues, Traffic, Business, Sports, Culture | Weather, Health");
		// Alerts has sorting order 0, so it goes first and pushes Culture from the fifth shown
		// place behind "more": "..., Sports, Culture | Weather, Health" becomes "Alerts, ...,
		// Sports | Culture, Weather, Health".
		RDESServer.pushToAll(new Msg("UPDATE_NEWS_CATEGORY").attr("mode", "INSERT").row("8", "id", "8").row("8", "name", "Alerts").row("8", "sorting_order", "0"));
		showsCategories(filter, "Alerts, Civic Issues, Traffic, Business, Sports | Culture, Weather, Health");
		// Deleting a hidden category leaves the shown five as they are; deleting the shown Traffic
		// below moves Culture up from the hidden list so that five stay shown.
		RDESServer.pushToAll(new Msg("UPDATE_NEWS_CATEGORY").attr("mode", "DELETE").row("6", "name", "Weather"));
		showsCategories(filter, "Alerts, Civic Issues, Traffic, Business, Sports | Culture, Health");
		RDESServer.pushToAll(new Msg("UPDATE_NEWS_CATEGORY").attr("mode", "DELETE").row("2", "name", "Traffic"));
		showsCategories(filter, "Alerts, Civic Issues, Business, Sports, Culture | Health");
	}

	/** waits until the filter lists these categories, the shown ones, then "|" and the ones behind "more" */
	static void showsCategories(Activity filter, String expected)
	{
		// The builder is kept outside the polling lambda so that, on timeout, the last list read
		// can be compared in assertEquals.
		StringBuilder names = new StringBuilder();
		try
		{
			HomeFlow.until(() -> {
				names.setLength(0);
				// Shown rows come from layout_categoryitems and hidden ones from
				// layout_categoryitemshideshow, and " | " follows only the first group, giving for
				// example "A, B | C".
				for (int id : new int[] {R.id.layout_categoryitems, R.id.layout_categoryitemshideshow})
				{
					ViewGroup list = filter.findViewById(id);
					for (int i = 0; i < list.getChildCount(); i++)
					{
						names.append(i == 0 ? "" : ", ").append(((TextView) list.getChildAt(i).findViewById(R.id.textView_title)).getText());
					}
					names.append(id == R.id.layout_categoryitems ? " | " : "");
				}
				return names.toString().equals(expected);
			}, 5000);
		}
		catch (AssertionError e)
		{
			// Replaces the bare timeout error with a comparison of the expected list and the last
			// list seen.
			assertEquals(expected, names.toString());
		}
	}

	static Activity openFilter(MainActivity home)
	{
		// follow launches the activity started by the click on the home's back image and fails
		// unless it is the filter.
		home.findViewById(R.id.imageViewBack).performClick();
		Activity filter = AppRunner.follow(3000);
		assertEquals(FilterActivity.class, filter.getClass());
		AppRunner.settle(300);
		return filter;
	}

	/** the row of the category with this name on the filter screen */
	static View category(Activity filter, String name)
	{
		for (int id : new int[] {R.id.layout_categoryitems, R.id.layout_categoryitemshideshow})
		{
			ViewGroup list = filter.findViewById(id);
			for (int i = 0; i < list.getChildCount(); i++)
			{
				TextView title = list.getChildAt(i).findViewById(R.id.textView_title);
				if (name.equals(title.getText().toString()))
				{
					return list.getChildAt(i);
				}
			}
		}
		// Both the shown and the hidden rows are searched, so a category behind "more" can still
		// be found and clicked.
		throw new AssertionError("no category " + name);
	}
}
