/*
 * Checks the member list of the logged-in organisation, a member's details, and that a member
 * added to the server's user_orgs table and announced by a push joins the open list. The seeded
 * data holds two members. The test waits until RDUserOrgModel holds both before opening the list,
 * so the screen starts from a full model.
 */
package com.dralevan.hocalwire.menus;

import static com.dralevan.hocalwire.menus.MenusFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.dralevan.hocalwire.AppRunner;
import com.dralevan.hocalwire.AppTestBase;
import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.model.RDUserOrgModel;
import com.dralevan.hocalwire.view.LoggedinMenuActivity;
import com.dralevan.hocalwire.view.UserOrgActivity;
import com.dralevan.hocalwire.view.UserOrgDetailsActivity;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.MenuActions;
import stubserver.RDESServer;

public class UserOrgTest extends AppTestBase
{
	@Test
	public void userOrgsListOpenTheirDetailsAndFollowPushedUpdates()
	{
		login();
		until(() -> RDUserOrgModel.getModel().getItems().size() == 2);
		Activity orgs = click(open(LoggedinMenuActivity.class), R.id.textView_user_org);
		assertEquals(UserOrgActivity.class, orgs.getClass());
		String screen = AppRunner.screen(orgs);
		// AppRunner.screen lists views as "id (Type): text" lines, so matching consecutive lines
		// proves that one row's name, join date and news count belong together.
		assertTrue(screen, screen.contains("user_name (TextView): Meena Iyer\nuser_join_date (TextView): Joined on: 04 May 2016\nuser_news_count (TextView): News: 14"));
		assertTrue(screen, screen.contains("user_name (TextView): Arjun Das"));

		// a member added on the server is pushed to the open list
		Map<String, Object> member = new LinkedHashMap<String, Object>();
		member.put("memberId", "23");
		member.put("orgUserId", "2");
		member.put("userId", "123");
		member.put("name", "Kavya Rao");
		member.put("date_joined", "2017-03-01 08:00:00");
		member.put("news_count", "0");
		// The row goes straight into the server table, and pushToUser then sends the user-org
		// update to user "2" so the app learns of it.
		RDESServer.state().table("user_orgs").add(member);
		RDESServer.pushToUser("2", MenuActions.userOrgUpdate("2"));
		ListView list = (ListView) orgs.findViewById(R.id.listView);
		// The adapter count and the model size must both reach 3, the two seeded members plus the
		// new one.
		until(() -> list.getAdapter().getCount() == 3);
		assertEquals(3, RDUserOrgModel.getModel().getItems().size());

		// Position 0 is the first seeded member; the details screen opened by the click shows that
		// member's phone, join date, percentage, earnings and story count.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity details = AppRunner.follow(3000);
		assertEquals(UserOrgDetailsActivity.class, details.getClass());
		assertEquals("Meena Iyer", text(details, R.id.user_name));
		assertEquals("+919900112233", text(details, R.id.user_phone));
		assertEquals("Joined on: 04 May 2016", text(details, R.id.user_date_joined));
		assertEquals("60%", text(details, R.id.profile_percent_direct));
		assertEquals("Rs. 4200", text(details, R.id.profile_total_earning));
		assertEquals("22", text(details, R.id.profile_stories_count));
	}
}
