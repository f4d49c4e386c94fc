/*
 * Checks the splash timing: no menu at 2.9 s, the menu started and the splash finishing by 3.1 s.
 * Back on the splash finishes it, and once it is destroyed the pending handoff never starts the
 * menu.
 */
package com.lorritix.iqschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	public void splashOpensMenuAfterThreeSeconds() {
		ActivityController<Main> splash = Robolectric.buildActivity(Main.class).setup();
		assertTrue(splash.get().findViewById(R.id.body).getBackground() != null);
		// The 2.9 s and 3.1 s checks bracket the handoff at three seconds.
		TestSupport.advance(2900);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		TestSupport.advance(200);
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
	}

	@Test
	public void backOnSplashQuitsWithoutMenu() {
		ActivityController<Main> splash = Robolectric.buildActivity(Main.class).setup();
		splash.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(splash.get().isFinishing());
		// After finishing and destroying, five more seconds must still start no menu.
		splash.pause().stop().destroy();
		TestSupport.advance(5000);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
