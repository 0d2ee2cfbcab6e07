/*
 * Checks that a first start in Triplicane reaches a home screen listing the same nearby news on
 * the pager and on the map, having asked the server for a 100 km radius around the device's fix,
 * with the category and location headers filled in. HomeFlow drives the start and reads the pager,
 * the markers and the last getNewsWebsite request. The read state of the first news shown is then
 * awaited in the stub server's state.
 */
package com.dralevan.hocalwire.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralevan.hocalwire.AppRunner;
import com.dralevan.hocalwire.AppTestBase;
import com.dralevan.hocalwire.view.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import stubserver.Msg;
import stubserver.RDESServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class HomeTest extends AppTestBase
{
	@Test
	public void homeShowsTheNewsNearTheStoredLocationOnThePagerAndTheMap() throws Exception
	{
		MainActivity home = HomeFlow.startAtHome();

		// within 100 km of Triplicane: Chennai (101-104) and Kanchipuram (105); not Vellore, Mumbai or the national news
		assertEquals(Arrays.asList("101", "102", "103", "104", "105"), HomeFlow.pager(home));
		// Both helpers sort their ids, so this holds whatever order the pager and the markers were
		// built in.
		assertEquals(HomeFlow.pager(home), HomeFlow.markers(home));
		assertEquals("13.0502", HomeFlow.lastRequest("point_lat"));
		assertEquals("100", HomeFlow.lastRequest("radius"));
		String screen = AppRunner.screen(home);
		assertTrue(screen.contains("headerCatName (TextView): All Categories"));
		assertTrue(screen.contains("headerLocName (TextView): 100 km @ Kamarajar Salai, Triplicane, Chennai"));
		assertTrue(screen.contains("news_heading (TextView): Rain floods the Central station subway"));
		// the news the screen jumps to is marked read on the server, for this guest's session
		HomeFlow.until(() -> !RDESServer.state().received(HomeFlow.E + "updateNewsState").isEmpty(), 3000);
		// Only the first updateNewsState request is checked; its news_id is the one then looked up
		// among the stored news states.
		Msg read = RDESServer.state().received(HomeFlow.E + "updateNewsState").get(0);
		assertEquals("READ", read.prop("news_state"));
		// The request being received does not mean the state is stored yet, so the stored row is
		// awaited as well.
		HomeFlow.until(() -> RDESServer.state().find("news_states", "newsId", read.prop("news_id")) != null, 3000);
		assertEquals("READ", RDESServer.state().find("news_states", "newsId", read.prop("news_id")).get("news_state"));
		HomeFlow.png(home, "home");
	}
}
