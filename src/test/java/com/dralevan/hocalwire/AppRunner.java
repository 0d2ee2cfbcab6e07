package com.dralevan.hocalwire;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.dralevan.hocalwire.network.RDNetworkHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stubserver.RDESServer;

/**
 * Runs the app as Robolectric hosts it: the stand-in server in-process, activities launched from
 * the intents the app itself starts, the main looper idled while network threads post back.
 */
public final class AppRunner
{
	private AppRunner()
	{
	}

	public static void startServer()
	{
		RDESServer.start(8089);
	}

	/**
	 * Robolectric gives each test a new Application but keeps static fields: this stops polling
	 * and drops every singleton of the app, so the next test starts as a fresh install.
	 */
	public static void reset() throws Exception
	{
		// Polling is stopped first so that no new poll thread starts during the wait below.
		RDNetworkHandler.getInstance().stopPolling();
		// FileProvider keeps the roots it read (the files dir of this test) in a static cache
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		// a poll or event thread still running would remake the singletons dropped below
		long end = System.currentTimeMillis() + 5000;
		// The wait lasts at most 5 s, checking every 50 ms. After that, reset goes on even if app
		// threads are still alive.
		while (appThreadRunning() && System.currentTimeMillis() < end)
		{
			sleep(50);
		}
		Path root = Paths.get("target/classes");
		List<Path> files;
		// Classes are found from the compiled output, so the app's classes must be built under
		// target/classes before the tests run.
		try (Stream<Path> walk = Files.walk(root.resolve("com/dralevan/hocalwire")))
		{
			files = walk.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList());
		}
		// read first, dropped after: reading initialises a class, whose statics may need the app's singletons
		List<Field> singletons = new java.util.ArrayList<Field>();
		for (Path f : files)
		{
			// For example, target/classes/com/dralevan/hocalwire/model/RDNewsModel.class becomes
			// com.dralevan.hocalwire.model.RDNewsModel.
			String name = root.relativize(f).toString().replace('/', '.').replaceAll("\\.class$", "");
			// The class is loaded without initialising it. Only field.get below initialises it.
			Class<?> cls = Class.forName(name, false, AppRunner.class.getClassLoader());
			for (Field field : cls.getDeclaredFields())
			{
				// A singleton here is a static, non-final field of the class's own type. Final
				// fields and fields of other types are left as they are.
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
						&& field.getType() == cls)
				{
					field.setAccessible(true);
					cancelTimers(field.get(null));
					singletons.add(field);
				}
			}
		}
		for (Field field : singletons)
		{
			field.set(null, null);
		}
	}

	/** A singleton's timers (such as the anonymous user's stop-polling timer) would act on the next test's app. */
	private static void cancelTimers(Object singleton) throws IllegalAccessException
	{
		if (singleton == null)
		{
			return;
		}
		for (Field field : singleton.getClass().getDeclaredFields())
		{
			// Only instance fields declared with type Timer are cancelled.
			if (field.getType() == Timer.class && !Modifier.isStatic(field.getModifiers()))
			{
				field.setAccessible(true);
				Timer timer = (Timer) field.get(singleton);
				if (timer != null)
				{
					timer.cancel();
				}
			}
		}
	}

	private static boolean appThreadRunning()
	{
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
		{
			// The calling thread is skipped because this class is itself in the app's package, so
			// its own stack would always match.
			if (e.getKey() == Thread.currentThread())
			{
				continue;
			}
			for (StackTraceElement frame : e.getValue())
			{
				if (frame.getClassName().startsWith("com.dralevan.hocalwire."))
				{
					return true;
				}
			}
		}
		return false;
	}

	/** Creates, starts and resumes the activity that the intent names. */
	public static Activity launch(Intent intent)
	{
		try
		{
			// The intent must name a component. For an implicit intent getComponent is null and
			// this line throws.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup runs create, start, postCreate, resume and visible in turn.
			return Robolectric.buildActivity(cls, intent).setup().get();
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The launcher activity of the manifest. */
	public static Activity launchMain()
	{
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return launch(intent);
	}

	/** Idles the main looper for about ms milliseconds, letting network threads post back. */
	public static void settle(long ms)
	{
		long end = System.currentTimeMillis() + ms;
		// The looper is idled at least once even when ms is 0. The final idle picks up anything
		// posted during the last sleep.
		do
		{
			shadowOf(Looper.getMainLooper()).idle();
			sleep(50);
		}
		while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the app starts another activity, then launches it; null when none starts. */
	public static Activity follow(long timeoutMs)
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// A started intent without a component is passed over, and the wait goes on.
			if (next != null && next.getComponent() != null)
			{
				return launch(next);
			}
			sleep(50);
		}
		return null;
	}

	/** The activity's name, then each visible view's id and text, one a line. */
	public static String screen(Activity activity)
	{
		StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
		dump(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void dump(View v, StringBuilder sb)
	{
		// An invisible view hides its whole subtree from the dump.
		if (v.getVisibility() != View.VISIBLE)
		{
			return;
		}
		String id = null;
		if (v.getId() != View.NO_ID)
		{
			try
			{
				id = v.getResources().getResourceEntryName(v.getId());
			}
			catch (RuntimeException e)
			{
				// An id that has no entry name prints as "-".
				id = null;
			}
		}
		CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
		if (id != null || (text != null && text.length() > 0))
		{
			// Each line reads like "feed_heading (TextView): text", or "imageViewBack (ImageView)"
			// when the view has no text.
			sb.append(id == null ? "-" : id).append(" (").append(v.getClass().getSimpleName()).append(')');
			if (text != null && text.length() > 0)
			{
				sb.append(": ").append(text.toString().replace('\n', ' '));
			}
			sb.append('\n');
		}
		if (v instanceof ViewGroup)
		{
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
			{
				dump(g.getChildAt(i), sb);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void savePng(Activity activity, File file) throws Exception
	{
		View decor = activity.getWindow().getDecorView();
		// Before layout the decor view has no size, so 360x640 is used.
		int w = decor.getWidth() > 0 ? decor.getWidth() : 360;
		int h = decor.getHeight() > 0 ? decor.getHeight() : 640;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Plays the camera: writes a small photo into the newest picture file, the one the app asked it to fill. */
	public static void takePhoto(Activity activity) throws Exception
	{
		File newest = null;
		for (File f : activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles())
		{
			// Because of >=, the file listed last wins a tie in modification time.
			newest = newest == null || f.lastModified() >= newest.lastModified() ? f : newest;
		}
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(30, 120, 200));
		try (FileOutputStream out = new FileOutputStream(newest))
		{
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			// The interrupt flag is set again so the caller can still see it; the sleep just ends
			// early.
			Thread.currentThread().interrupt();
		}
	}
}
