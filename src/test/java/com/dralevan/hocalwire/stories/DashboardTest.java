/*
 * Drives the dashboard reached after logging in as the seeded reporter and checks its earnings
 * figures against the payments the server holds. It then follows the dashboard's links to the
 * accepted stories, one story's details, the payments summary and one payment list. Next it
 * subscribes to assignments by answering the map-pick request with a fixed place, and reads the
 * user record on the stub server to confirm. Each new screen is taken from AppRunner.follow after
 * the step that started it, while the dashboard itself stays open and is clicked again between
 * branches.
 */
package com.dralevan.hocalwire.stories;

import static com.dralevan.hocalwire.stories.StoriesTest.click;
import static com.dralevan.hocalwire.stories.StoriesTest.tagged;
import static com.dralevan.hocalwire.stories.StoriesTest.text;
import static com.dralevan.hocalwire.stories.StoriesTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevan.hocalwire.AppRunner;
import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.common.RDAppNavigation;
import com.dralevan.hocalwire.view.AcceptedFeedsActivity;
import com.dralevan.hocalwire.view.FeedDetailActivity;
import com.dralevan.hocalwire.view.PaymentDetailsActivity;
import com.dralevan.hocalwire.view.PaymentsActivity;

import org.junit.Test;

import java.util.Map;

import stubserver.AccountActions;

/** The dashboard (DashboardActivity) with the accepted stories and the payments it opens. */
public class DashboardTest extends com.dralevan.hocalwire.AppTestBase
{
	@Test
	public void dashboardOpensAcceptedStoriesAndPaymentsAndSubscribes()
	{
		Activity create = StoriesTest.login();
		RDAppNavigation.openDashboard(create);
		Activity dashboard = AppRunner.follow(20000);
		// seeded: 500 paid for a story, 300 approved for an assignment, 50 paid for a referral
		until(() -> "850".equals(text(dashboard, R.id.dashboard_earnings_total)) && "1".equals(text(dashboard, R.id.dashboard_accepted_count)));
		// 300 is the approved but unpaid assignment, so it counts toward the total of 850 but not
		// toward paid.
		assertEquals("300", text(dashboard, R.id.dashboard_earnings_pending));
		// Paid is 500 for the story plus 50 for the referral, which gives 550.
		assertEquals("550", text(dashboard, R.id.dashboard_earnings_paid));

		click(dashboard, R.id.dashboard_accepted);
		AcceptedFeedsActivity accepted = (AcceptedFeedsActivity) AppRunner.follow(20000);
		String screen = AppRunner.screen(accepted);
		assertTrue(screen, screen.contains("Ring road bridge reopens after repairs"));
		// The other reviewed story is not accepted, so it must be left out of this list.
		assertFalse(screen, screen.contains("Water cut announced for the old city"));
		// Finds the list row whose tag is the story id, since rows are told apart by tag and not
		// by view id.
		tagged(accepted.getWindow().getDecorView(), R.id.relativeLayout_feedItem, "501").performClick();
		FeedDetailActivity detail = (FeedDetailActivity) AppRunner.follow(20000);
		until(() -> "Earned: Rs. 500 (Paid)".equals(text(detail, R.id.feed_detail_earning)));
		assertEquals("Status: Accepted", text(detail, R.id.feed_detail_state));
		// Delete is hidden for an accepted story.
		assertEquals(View.GONE, detail.findViewById(R.id.feed_detail_delete).getVisibility());

		// The dashboard is still alive under the screens opened from it, so its button can be
		// clicked directly.
		click(dashboard, R.id.dashboard_earnings);
		PaymentsActivity payments = (PaymentsActivity) AppRunner.follow(20000);
		until(() -> "500".equals(text(payments, R.id.payments_stories_amount_paid)));
		// The only story earning is already paid, so nothing is pending for stories.
		assertEquals("0", text(payments, R.id.payments_stories_amount_pending));
		assertEquals("300", text(payments, R.id.payments_assignments_amount_pending));
		assertEquals("50", text(payments, R.id.payments_referrers_amount_paid));
		click(payments, R.id.layout_payments_stories);
		PaymentDetailsActivity details = (PaymentDetailsActivity) AppRunner.follow(20000);
		ListView list = (ListView) details.findViewById(R.id.listView);
		// Only the one paid story makes a row in the stories payment list.
		assertEquals(1, list.getAdapter().getCount());
		// Builds the first row fresh, with a null convertView, so its text can be read without
		// scrolling.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Title: Ring road bridge reopens after repairs", ((TextView) row.findViewById(R.id.heading)).getText().toString());
		assertEquals("Amount: Rs.500", ((TextView) row.findViewById(R.id.amount)).getText().toString());

		// assignments near a place picked on the map (the user has no place of their own)
		click(dashboard, R.id.dashboard_subscribe);
		// The map picker is only recorded, not run, and its result is fed back by hand as string
		// extras.
		Intent pick = shadowOf(dashboard).getNextStartedActivityForResult().intent;
		shadowOf(dashboard).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("point_lat", "18.5074")
				.putExtra("point_long", "73.8077").putExtra("address", "Kothrud, Pune"));
		// The polls below read this map again and again, so they depend on it being the record the
		// server updates.
		Map<String, Object> user = AccountActions.user("userId", StoriesTest.USER);
		until(() -> "ENABLED".equals(user.get("subscribe_assignment")));
		assertEquals("18.5074", user.get("sa_point_lat"));
		assertEquals("Kothrud, Pune", user.get("sa_location"));
		// the dashboard shown next holds it (the open one is not told: see /work/notes/issue-6.md)
		AppRunner.settle(1000);
		RDAppNavigation.openDashboard(dashboard);
		Activity again = AppRunner.follow(20000);
		// The location shown comes from the stored subscription, not from the map pick on the
		// earlier screen.
		assertEquals("Kothrud, Pune", text(again, R.id.dashboard_subscribe_location));
		assertTrue(((CheckBox) again.findViewById(R.id.dashboard_subscribe)).isChecked());

		// Clicking the checked box unsubscribes, which the server stores as DISABLED.
		click(again, R.id.dashboard_subscribe);
		until(() -> "DISABLED".equals(user.get("subscribe_assignment")));

		// on duty is kept, and the next dashboard shows it
		click(again, R.id.dashboard_on_duty);
		// The on-duty flag is stored as the string "true", not as a boolean.
		until(() -> "true".equals(user.get("is_on_duty")));
		AppRunner.settle(1000);
		RDAppNavigation.openDashboard(again);
		// Only the checkbox of the newly opened dashboard is needed, so the activity is not kept.
		assertTrue(((CheckBox) AppRunner.follow(20000).findViewById(R.id.dashboard_on_duty)).isChecked());
	}
}
