package com.dralevan.hocalwire;

import android.app.Activity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubserver.RDESServer;

/**
 * The app's start as Robolectric hosts it (README): the stand-in server, RDApplication from the
 * manifest, the launcher activity and the screens it opens; prints the screen and saves
 * target/screen.png. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart
{
	@BeforeClass
	public static void startServer()
	{
		AppRunner.startServer();
	}

	/** frees the port for the next test class (its own sandbox has its own server class) */
	@AfterClass
	public static void stopServer()
	{
		RDESServer.stop();
	}

	@Test
	public void start() throws Exception
	{
		Activity activity = AppRunner.launchMain();
		// The first screen gets up to 5 s to open, each later one 3 s. The loop ends at the first
		// wait in which no screen opens, so activity is the last screen reached.
		for (Activity next = AppRunner.follow(5000); next != null; next = AppRunner.follow(3000))
		{
			activity = next;
		}
		// This gives the last screen time to draw before it is printed and captured.
		AppRunner.settle(1000);
		System.out.println(AppRunner.screen(activity));
		// The path is relative to the working directory, so the file lands in that directory's
		// target folder.
		AppRunner.savePng(activity, new File("target/screen.png"));
	}
}
