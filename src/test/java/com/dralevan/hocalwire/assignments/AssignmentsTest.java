/*
 * Checks the assignment screens against the rows the server seeds. For user 1 it covers the tab
 * pages of my assignments, the detail screen's read, accept and reject actions and how rows move
 * between tabs. For a guest it covers the common board and its prompts to log in. AssignmentFlow
 * supplies the login, the screens opened as the app opens them, and reads of the server tables.
 * Page contents are compared as the joined texts of visible rows, so the assertions depend on row
 * layout order.
 */
package com.dralevan.hocalwire.assignments;

import static com.dralevan.hocalwire.assignments.AssignmentFlow.confirm;
import static com.dralevan.hocalwire.assignments.AssignmentFlow.message;
import static com.dralevan.hocalwire.assignments.AssignmentFlow.pages;
import static com.dralevan.hocalwire.assignments.AssignmentFlow.serverState;
import static com.dralevan.hocalwire.assignments.AssignmentFlow.tagged;
import static com.dralevan.hocalwire.assignments.AssignmentFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dralevan.hocalwire.AppRunner;
import com.dralevan.hocalwire.AppTestBase;
import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.view.AssignmentActivity;
import com.dralevan.hocalwire.view.AssignmentDetailActivity;
import com.dralevan.hocalwire.view.CommonBoardActivity;
import com.dralevan.hocalwire.view.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubserver.RDESServer;

/** My assignments, an assignment's details, the common board, as a reporter (user 1) or a guest. */
public class AssignmentsTest extends AppTestBase
{
	@Test
	public void myAssignmentsAreListedInTheirTabs()
	{
		// login() returns only once assignment 101 has reached the app's model.
		AssignmentFlow.login();
		AssignmentActivity list = AssignmentFlow.openList();

		ActionBar bar = list.getActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		// Tab labels are read from each tab's custom view.
		assertEquals("New,In Progress,Completed", tabs(bar));
		Map<String, String> pages = pages(list);
		assertEquals(3, pages.size());
		// The date is checked only by its leading digit here, and by a pattern that accepts either
		// of two days below.
		assertTrue(pages.get("NEW"), pages.get("NEW").startsWith("Rs. 500 | Water shortage in Sector 5 | Sector 5, Noida | Expires on 0"));
		assertTrue(pages.get("NEW"), pages.get("NEW").contains("Pothole repairs on MG Road"));
		assertTrue(pages.get("IN_PROGRESS"), pages.get("IN_PROGRESS").matches("Rs. 400 \\| School admission queue \\| Mayur Vihar, Delhi \\| Expires on 0[23] Mar 2030"));
		assertTrue(pages.get("COMPLETED"), pages.get("COMPLETED").endsWith("Flower show at Lodhi Garden | Lodhi Garden, New Delhi | Completed"));
		// another reporter's assignment and the common board's are not listed here
		assertFalse(pages.toString(), pages.toString().contains("Bus depot") || pages.toString().contains("Ring Road"));
		// recreated, as on turning the device, the pages come back with their rows
		assertEquals(pages, pages(Robolectric.buildActivity(AssignmentActivity.class, list.getIntent()).setup().recreate().get()));

		// a tab shows its page
		pagerAt(list, 0);
		bar.selectTab(bar.getTabAt(2));
		// pagerAt checks that the pager and the action bar's selected tab both moved to page 2.
		pagerAt(list, 2);

		// the action bar's "Common board" opens the board, whose "My assignments" opens this list
		Activity board = AppRunner.launch(menuItem(list, R.id.commonboard));
		assertEquals(CommonBoardActivity.class, board.getClass());
		assertEquals(AssignmentActivity.class.getName(), menuItem(board, R.id.my_assignments).getComponent().getClassName());
	}

	@Test
	public void anAssignmentOpensIsMarkedReadIsAcceptedAndMovesTab()
	{
		AssignmentFlow.login();
		AssignmentActivity list = AssignmentFlow.openList();
		// Rows are tagged with their assignment id.
		tagged(list.getWindow().getDecorView(), "101").performClick();
		Activity detail = AppRunner.follow(3000);
		assertEquals(AssignmentDetailActivity.class, detail.getClass());
		AppRunner.settle(500);
		// Opening the details alone records the state READ on the server.
		assertEquals("READ", serverState("101"));
		String screen = AppRunner.screen(detail);
		assertTrue(screen, screen.contains("assignment_heading (TextView): Water shortage in Sector 5"));
		assertTrue(screen, screen.contains("assignment_state (TextView): New"));
		assertTrue(screen, screen.contains("assignment_amount (TextView): Reward: Rs. 500"));
		assertTrue(screen, screen.contains("assignment_new_accept (TextView): Accept"));
		assertFalse(detail.isFinishing());

		detail.findViewById(R.id.assignment_new_accept).performClick();
		assertEquals(detail.getString(R.string.confirm_accept_assignment), message());
		// confirm() presses the dialog's positive button and settles before the state is read.
		confirm();
		assertEquals("ACCEPTED", serverState("101"));
		assertEquals("Assignment has been accepted. Start working on it", message());
		screen = AppRunner.screen(detail);
		assertTrue(screen, screen.contains("assignment_in_progress_submit (TextView): Submit"));
		assertFalse(screen, screen.contains("assignment_new_accept"));

		// The list opened before the details still shows the moved row when its pages are read
		// again.
		Map<String, String> pages = pages(list);
		assertTrue(pages.get("IN_PROGRESS"), pages.get("IN_PROGRESS").contains("Water shortage in Sector 5"));
		assertFalse(pages.get("NEW"), pages.get("NEW").contains("Water shortage"));
	}

	@Test
	public void aNewAssignmentOpenedFromItsNotificationIsFetchedById()
	{
		AssignmentFlow.login();
		// the newsroom assigns a new one after the app loaded its list
		Map<String, Object> a = new java.util.LinkedHashMap<String, Object>(RDESServer.state().find("assignments", "id", "102"));
		a.put("id", "106");
		a.put("heading", "Night shelter survey");
		RDESServer.state().table("assignments").add(a);
		AssignmentDetailActivity detail = AssignmentFlow.openDetail("106");
		AssignmentFlow.until(() -> "READ".equals(serverState("106")), 5000);
		// Exactly one getAssignmentById request means the detail screen fetched the missing row
		// once.
		assertEquals(1, RDESServer.state().received(AssignmentFlow.E + "getAssignmentById").size());
		assertTrue(AppRunner.screen(detail).contains("assignment_heading (TextView): Night shelter survey"));
		AppRunner.settle(500);
		assertTrue(pages(AssignmentFlow.openList()).get("NEW").contains("Night shelter survey"));
	}

	@Test
	public void anotherAssignmentIsRejected()
	{
		AssignmentFlow.login();
		AssignmentActivity list = AssignmentFlow.openList();
		AssignmentDetailActivity detail = AssignmentFlow.openDetail("102");
		detail.findViewById(R.id.assignment_new_reject).performClick();
		assertEquals(detail.getString(R.string.confirm_reject_assignment), message());
		confirm();
		assertEquals("REJECTED", serverState("102"));
		// A rejected assignment closes its detail screen, and its row moves to COMPLETED labelled
		// Rejected.
		assertTrue(detail.isFinishing());
		Map<String, String> pages = pages(list);
		assertFalse(pages.get("NEW"), pages.get("NEW").contains("Pothole"));
		assertTrue(pages.get("COMPLETED"), pages.get("COMPLETED").contains("Pothole repairs on MG Road | MG Road, Gurugram | Rejected"));
	}

	@Test
	public void theCommonBoardShowsOpenAndClosedAndSendsAGuestToLogin()
	{
		// start() alone leaves the app as a guest.
		AssignmentFlow.start();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CommonBoardActivity.class);
		CommonBoardActivity board = Robolectric.buildActivity(CommonBoardActivity.class, i).setup().get();
		// Waits up to 5 s for the CLOSED page to show rows before reading the pages.
		AssignmentFlow.until(() -> pages(board).get("CLOSED").length() > 0, 5000);

		assertEquals("Open,Closed", tabs(board.getActionBar()));
		Map<String, String> pages = pages(board);
		assertTrue(pages.get("OPEN"), pages.get("OPEN").contains("Traffic jam at Ring Road"));
		assertTrue(pages.get("OPEN"), pages.get("OPEN").contains("Market fire safety check"));
		assertTrue(pages.get("CLOSED"), pages.get("CLOSED").matches("Rs. 150 \\| Monsoon drain cleaning \\| Dwarka, Delhi \\| Expired on 0[56] Jun 2026"));
		// User 1's own assignment is not listed on the board.
		assertFalse(pages.toString(), pages.toString().contains("Sector 5"));
		assertEquals(pages, pages(Robolectric.buildActivity(CommonBoardActivity.class, i).setup().recreate().get()));

		tagged(board.getWindow().getDecorView(), "201").performClick();
		assertEquals("Please login to view and complete assignment", message());
		confirm();
		// getNextStartedActivity removes the intent, so the one read later comes from the next
		// prompt.
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("ASSIGNMENT_DETAILS", login.getStringExtra("activity"));
		assertEquals("201", login.getStringExtra("assignmentId"));

		// "My assignments" in the action bar asks a guest to log in first
		assertNull(menuItem(board, R.id.my_assignments));
		assertEquals("Please login to see personal assignments", message());
		confirm();
		login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("ASSIGNMENT", login.getStringExtra("activity"));
	}

	/** selects the item of the activity's options menu; the intent of the activity it starts, if any */
	private static Intent menuItem(Activity a, int id)
	{
		// The item must exist and its handler must return true. The result is null when no
		// activity was started.
		MenuItem item = shadowOf(a).getOptionsMenu().findItem(id);
		assertNotNull("no options-menu item " + a.getResources().getResourceEntryName(id), item);
		assertTrue(a.onOptionsItemSelected(item));
		AppRunner.settle(200);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}


	private static String tabs(ActionBar bar)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bar.getTabCount(); i++)
		{
			// Each label comes from the tab's custom TextView, and the cast fails for any other
			// view.
			sb.append(i > 0 ? "," : "").append(((TextView) bar.getTabAt(i).getCustomView()).getText());
		}
		return sb.toString();
	}

	private static void pagerAt(Activity a, int page)
	{
		AppRunner.settle(100);
		// Both the pager page and the action bar's selected index must equal page.
		assertEquals(page, ((android.support.v4.view.ViewPager) a.findViewById(R.id.assignment_pager)).getCurrentItem());
		assertEquals(page, a.getActionBar().getSelectedNavigationIndex());
	}
}
