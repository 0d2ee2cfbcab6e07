package com.dralevan.hocalwire.assignments;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralevan.hocalwire.AppRunner;
import com.dralevan.hocalwire.model.RDAssignmentModel;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.network.RDConnectionManager;
import com.dralevan.hocalwire.view.AssignmentActivity;
import com.dralevan.hocalwire.view.AssignmentDetailActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.RDESServer;

/** Steps the assignment tests share: login, the screens as the app opens them, dialogs, server state. */
final class AssignmentFlow
{
	/**
	 * This prefix is shared by the engine's action names. until shortens it to "E#" in its timeout
	 * message.
	 */
	static final String E = "com.rdes.engine.news.RDNewsEngine#";

	private AssignmentFlow()
	{
	}

	/** The app started (splash: anonymous login, as a guest). */
	static void start()
	{
		AppRunner.launchMain();
		// This waits up to 5 s until the server has received the anonymous login and the app
		// reports CONNECTED.
		until(() -> !RDESServer.state().received("com.rdes.service.rdm.RDMessageHandler#anonymousLogin").isEmpty()
				&& RDConnectionManager.getInstance().getConnectionState() == RDConnectionManager.CONNECTION_STATE.CONNECTED, 5000);
		AppRunner.settle(300);
		// This drops the screens the splash started, so later getNextStartedActivity calls see
		// only what the test causes.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/**
	 * The app started, then the seeded reporter 1 logged in through H#login, as LoginActivity
	 * does; waits for the assignments.
	 */
	static void login()
	{
		start();
		// Login runs off the test thread, while until keeps settling the main looper. The number
		// and password are LoginTest's PHONE (with +91) and PASSWORD.
		new Thread(() -> RDConnectionManager.getInstance().login("+919876543210", "secret123")).start();
		// This waits up to 8 s until the user is logged in, the user item is loaded and assignment
		// 101 is known to the model.
		until(() -> RDConnectionManager.getInstance().isLoggedInUser() && RDUserModel.getModel().getMyUserItem() != null
				&& RDAssignmentModel.getModel().getItem("101") != null, 8000);
		AppRunner.settle(300);
	}

	/** My assignments, opened as RDAppNavigation.openMyAssignmentsPage does (tab NEW). */
	static AssignmentActivity openList()
	{
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AssignmentActivity.class).putExtra("tab", "NEW");
		// The activity is built directly rather than started from another screen, so follow() and
		// getNextStartedActivity never see it.
		AssignmentActivity a = Robolectric.buildActivity(AssignmentActivity.class, i).setup().get();
		AppRunner.settle(300);
		return a;
	}

	/** The assignment's details, opened as RDAppNavigation.openAssignmentDetails does. */
	static AssignmentDetailActivity openDetail(String id)
	{
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AssignmentDetailActivity.class)
				.putExtra("itemId", id).putExtra("type", "ASSIGNMENT");
		AssignmentDetailActivity a = Robolectric.buildActivity(AssignmentDetailActivity.class, i).setup().get();
		AppRunner.settle(500);
		return a;
	}

	/** tab name -> the texts of the rows its page shows (empty when the page shows its message) */
	static Map<String, String> pages(FragmentActivity a)
	{
		AppRunner.settle(200);
		Map<String, String> pages = new LinkedHashMap<String, String>();
		for (Fragment f : a.getSupportFragmentManager().getFragments())
		{
			// Every fragment that is not an assignment page is cast to a board page. Any other
			// fragment would throw ClassCastException. The map keeps the order of the fragments.
			String tab = f instanceof AssignmentActivity.AssignmentPageFragment ? ((AssignmentActivity.AssignmentPageFragment) f).getTab().name()
					: ((com.dralevan.hocalwire.view.CommonBoardActivity.CommonBoardPageFragment) f).getTab().name();
			View list = f.getView().findViewById(com.dralevan.hocalwire.R.id.listView);
			pages.put(tab, list.getVisibility() == View.VISIBLE ? text(list) : "");
		}
		return pages;
	}

	/** the texts of the view and its visible children, " | " between them */
	static String text(View v)
	{
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb)
	{
		// A view that is not VISIBLE is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE)
		{
			return;
		}
		// Empty texts are skipped, so no empty entries appear between separators.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
		{
			sb.append(sb.length() > 0 ? " | " : "").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** the row view tagged tag under root */
	static View tagged(View root, String tag)
	{
		View v = root.findViewWithTag(tag);
		assertNotNull("no view tagged " + tag, v);
		return v;
	}

	/** the message of the dialog shown last */
	static String message()
	{
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", d);
		return String.valueOf(shadowOf(d).getMessage());
	}

	/** presses the confirm button of the dialog shown last */
	static void confirm()
	{
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", d);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.settle(500);
	}

	/** the seeded reporter has already accepted the assignment (server state before the run) */
	static void accepted(String assignmentId)
	{
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("assignmentId", assignmentId);
		s.put("userId", "1");
		s.put("state", "ACCEPTED");
		RDESServer.state().table("assignment_user_states").add(s);
	}

	/** the user's state of the assignment on the server */
	static String serverState(String assignmentId)
	{
		for (Map<String, Object> s : RDESServer.state().table("assignment_user_states"))
		{
			// Only user 1's row counts, and the first match wins. The result is null when the user
			// has no row for the assignment.
			if (assignmentId.equals(s.get("assignmentId")) && "1".equals(s.get("userId")))
			{
				return String.valueOf(s.get("state"));
			}
		}
		return null;
	}

	/** linkedId -> answer the server holds for user 1 */
	static Map<String, String> serverAnswers()
	{
		Map<String, String> answers = new LinkedHashMap<String, String>();
		List<Map<String, Object>> t = RDESServer.state().table("checklist_answers");
		// The table stays locked while iterating, so writers that lock it too can't change it
		// mid-loop.
		synchronized (t)
		{
			for (Map<String, Object> a : t)
			{
				// When two rows share a linkedId, the later row's answer replaces the earlier one.
				answers.put(String.valueOf(a.get("linkedId")), String.valueOf(a.get("answer")));
			}
		}
		return answers;
	}

	/**
	 * This polls every 50 ms while settling the main looper. The condition is always checked at
	 * least once, even with a timeout of 0. On timeout, the error lists every action the server
	 * received, in order.
	 */
	static void until(BooleanSupplier condition, long timeoutMs)
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				StringBuilder sb = new StringBuilder("timed out waiting; server received:");
				for (stubserver.ServerState.Received r : RDESServer.state().received())
				{
					sb.append(' ').append(r.msg.action().replace(E, "E#"));
				}
				throw new AssertionError(sb.toString());
			}
			AppRunner.settle(50);
		}
	}
}
