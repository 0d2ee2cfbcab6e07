/*
 * Drives the guest menu through the MenusFlow helpers. The settings test checks each toggle's
 * value on the server's user record and in the session, then pushes a user update from the server
 * and expects the open menu to follow it. The other tests check the share, rate and feedback
 * intents, and the FAQ screen's grouping and ordering, including FAQs added to the server's faqs
 * table between two openings of the screen.
 */
package com.dralevan.hocalwire.menus;

import static com.dralevan.hocalwire.menus.MenusFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;

import com.dralevan.hocalwire.AppRunner;
import com.dralevan.hocalwire.AppTestBase;
import com.dralevan.hocalwire.R;
import com.dralevan.hocalwire.view.FaqActivity;
import com.dralevan.hocalwire.view.MenuActivity;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.MenuActions;
import stubserver.RDESServer;
import stubserver.Session;

public class GuestMenuTest extends AppTestBase
{
	@Test
	public void togglesChangeTheGuestSettingsAndFollowPushedOnes()
	{
		start();
		MenuActivity menu = open(MenuActivity.class);
		CheckBox alerts = (CheckBox) menu.findViewById(R.id.toggleButton_news_alerts);
		CheckBox onMap = (CheckBox) menu.findViewById(R.id.toggleButton_news_view);
		// Both toggles start unchecked for a new guest.
		assertTrue(!alerts.isChecked() && !onMap.isChecked());

		// each setting as the server keeps and pushes it back, before the next click
		alerts.performClick();
		// Each click is awaited until appUser shows the new value as the string "true" or "false",
		// so one click never overlaps the next.
		until(() -> "true".equals(appUser("show_news_alert")));
		onMap.performClick();
		until(() -> "true".equals(appUser("show_news_on_map")));
		onMap.performClick();
		until(() -> "false".equals(appUser("show_news_on_map")));
		// The session holds the same value as the user record.
		assertEquals("false", session().get("show_news_on_map"));

		// a setting the server changes reaches the open menu (USER_UPDATED)
		Session s = session();
		// The value is changed on the server, and the userUpdate push carries it to the device.
		// The menu then checks onMap, while alerts stays checked from the earlier click.
		s.set("show_news_on_map", "true");
		RDESServer.push(s.id, MenuActions.userUpdate(s));
		until(() -> onMap.isChecked());
		assertTrue(alerts.isChecked());
	}

	@Test
	public void shareRateAndFeedbackStartThePlatformIntents()
	{
		start();
		MenuActivity menu = open(MenuActivity.class);

		Intent share = started(menu, R.id.textView_share_app);
		// Share wraps an ACTION_SEND carrying the share message text inside a chooser.
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(menu.getString(R.string.app_share_message), send.getStringExtra(Intent.EXTRA_TEXT));

		Intent rate = started(menu, R.id.textView_rate);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// Rate opens a store URL built from the app's package id.
		assertEquals("https://play.google.com/store/apps/details?id=com.dralevan.hocalwire", rate.getDataString());

		Intent mail = started(menu, R.id.textView_feedback);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getDataString().startsWith("mailto:feedback%40example.com?subject="));
		// Feedback is an ACTION_SENDTO mailto with the @ percent-encoded. The regex takes the
		// subject up to the next &, and the decoded subject must equal the subject resource.
		assertEquals(menu.getString(R.string.app_feedback_subject), Uri.decode(mail.getDataString().replaceAll(".*subject=([^&]*).*", "$1")));
	}

	@Test
	public void faqListsTheFaqsByCategoryInSortingOrder()
	{
		start();
		Activity faq = click(open(MenuActivity.class), R.id.textView_faq);
		assertEquals(FaqActivity.class, faq.getClass());
		until(() -> AppRunner.screen(faq).contains("Payments"));
		String screen = AppRunner.screen(faq);
		String[] order = {"faq_category (TextView): Reporting", "faq_question (TextView): Who can report news?",
				"faq_answer (TextView): Anyone who registers with a phone number.",
				"faq_question (TextView): How do I send a photo with my story?", "faq_category (TextView): Account",
				"faq_question (TextView): How do I change my password?", "faq_category (TextView): Payments",
				"faq_question (TextView): When am I paid?"};
		// Each expected line must occur after the index of the one before, which checks order but
		// not adjacency. A missing line gives -1 and fails the comparison.
		int at = -1;
		for (String line : order)
		{
			assertTrue(line + " in order in\n" + screen, screen.indexOf(line, at + 1) > at);
			at = screen.indexOf(line, at + 1);
		}
		// Splitting on the id gives one more piece than there are occurrences, so 4 pieces means
		// three categories.
		assertEquals("three categories", 4, screen.split("faq_category").length);

		// FAQs added on the server show when the screen is opened again; one with no sorting order goes last
		Map<String, Object> added = new LinkedHashMap<String, Object>();
		added.put("faqId", "5");
		added.put("category", "Reporting");
		// A sorting_order of "0" puts the new FAQ first in Reporting. The unordered FAQ is
		// inserted at index 1 of the table yet must show last in its category, so table position
		// does not decide the order.
		added.put("sorting_order", "0");
		added.put("question", "Do I need a press card?");
		RDESServer.state().table("faqs").add(added);
		Map<String, Object> unordered = new LinkedHashMap<String, Object>();
		unordered.put("faqId", "6");
		unordered.put("category", "Reporting");
		unordered.put("question", "Can I report anonymously?");
		RDESServer.state().table("faqs").add(1, unordered);
		// The first FAQ screen is finished and a new one is opened from a fresh menu, so the list
		// is read from the server again.
		faq.finish();
		Activity again = click(open(MenuActivity.class), R.id.textView_faq);
		until(() -> AppRunner.screen(again).contains("Do I need a press card?"));
		screen = AppRunner.screen(again);
		// (?s) lets the pattern span lines. The Reporting heading must be followed on the next
		// line by the new first FAQ, then the older questions, then the unordered one, all before
		// Account.
		assertTrue(screen, screen.matches("(?s).*faq_category \\(TextView\\): Reporting\n[^\n]*Do I need a press card\\?.*Who can report news.*"
				+ "How do I send a photo.*Can I report anonymously\\?.*faq_category \\(TextView\\): Account.*"));
	}
}
