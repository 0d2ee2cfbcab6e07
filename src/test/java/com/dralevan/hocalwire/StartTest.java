package com.dralevan.hocalwire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dralevan.hocalwire.common.RDApplication;
import com.dralevan.hocalwire.view.IntroActivity;
import com.dralevan.hocalwire.view.SplashScreen;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase
{
	@Test
	public void launcherOpensTheIntroOnAFirstStart()
	{
		assertTrue(RuntimeEnvironment.getApplication() instanceof RDApplication);
		Activity splash = AppRunner.launchMain();
		assertEquals(SplashScreen.class, splash.getClass());

		Activity intro = AppRunner.follow(5000);
		assertEquals(IntroActivity.class, intro.getClass());
		assertTrue(AppRunner.screen(intro).contains("intro_heading (TextView): News around you"));
	}
}
