package com.dralevan.hocalwire.menus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dralevan.hocalwire.AppRunner;
import com.dralevan.hocalwire.common.RDAppManager;
import com.dralevan.hocalwire.model.RDItem;
import com.dralevan.hocalwire.model.RDUserModel;
import com.dralevan.hocalwire.network.RDConnectionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.RDESServer;
import stubserver.Session;

/** Steps the menu tests share: the start, the login of the seeded organisation user, screens. */
final class MenusFlow
{
	/**
	 * Prefix of the server's handler names; a handler is named by this plus its method, e.g. H +
	 * "login".
	 */
	static final String H = "com.rdes.service.rdm.RDMessageHandler#";

	private MenusFlow()
	{
	}

	/**
	 * The start as a new user: the launcher's anonymous login done, the intro it opened passed over,
	 * and the user model's stored rows loaded (a load still running would replace later updates).
	 */
	static void start()
	{
		AppRunner.launchMain();
		// Takes the intro's intent off the app's queue, so later started-activity checks don't see
		// it.
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
		until(() -> RDUserModel.getModel().loadedPersistence);
	}

	/** The start, then H#login of the user of seed-menus.json (an organisation) as LoginActivity sends it. */
	static void login()
	{
		start();
		// On its own thread, so this thread stays free to settle the app's looper in until() while
		// the login runs.
		new Thread(() -> RDConnectionManager.getInstance().login("+919812345678", "orgpass1")).start();
		// Logged in alone is not enough; the user item the server pushes must have arrived too.
		until(() -> RDConnectionManager.getInstance().isLoggedInUser() && RDUserModel.getModel().getMyUserItem() != null);
	}

	/** the app's session on the stand-in */
	static Session session()
	{
		return RDESServer.state().existingSession(RDAppManager.getInstance().getSessionId());
	}

	static Map<String, Object> user()
	{
		// The server's row of the seeded organisation user, userId "2".
		return RDESServer.state().find("users", "userId", "2");
	}

	/**
	 * a value of the app's own user item, as the server last pushed it (null before any). A step
	 * waits for it before the next, since the pushes of one poll may be applied in any order.
	 */
	static String appUser(String key)
	{
		RDItem item = RDUserModel.getModel().getMyUserItem();
		return item == null ? null : item.getValueString(key);
	}

	static <T extends Activity> T open(Class<T> cls)
	{
		T activity = Robolectric.buildActivity(cls).setup().get();
		// Lets work the screen posted during setup run.
		AppRunner.settle(200);
		return activity;
	}

	/** clicks the view and launches the activity it starts */
	static Activity click(Activity activity, int id)
	{
		activity.findViewById(id).performClick();
		Activity next = AppRunner.follow(3000);
		AppRunner.settle(300);
		return next;
	}

	/** clicks the view and returns the intent of the activity it starts (not launched) */
	static Intent started(Activity activity, int id)
	{
		activity.findViewById(id).performClick();
		// Takes the first started intent off the application's queue; anything started earlier and
		// not yet taken would be returned instead.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Polls every 50 ms for up to 15 s, failing with an AssertionError; once true, settles 100 ms
	 * more so work set off by the change can finish.
	 */
	static void until(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting");
			}
			AppRunner.settle(50);
		}
		AppRunner.settle(100);
	}
}
