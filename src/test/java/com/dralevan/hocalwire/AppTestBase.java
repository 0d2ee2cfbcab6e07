package com.dralevan.hocalwire;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.RDESServer;

/** Each test runs the app as a fresh install against a fresh stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	@BeforeClass
	public static void startServer()
	{
		AppRunner.startServer();
	}

	@After
	public void resetApp() throws Exception
	{
		AppRunner.reset();
		// The server restarts after reset, so the next test starts from seeded server data and not
		// from what this test changed.
		AppRunner.startServer();
	}

	@AfterClass
	public static void stopServer()
	{
		RDESServer.stop();
	}
}
