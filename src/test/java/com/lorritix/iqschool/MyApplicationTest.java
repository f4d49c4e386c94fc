/*
 * Checks that the application tracks screen state from system broadcasts: it starts at 1,
 * SCREEN_OFF sets -1, SCREEN_ON sets 0 and USER_PRESENT sets 1 again.
 */
package com.lorritix.iqschool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class MyApplicationTest {

	private int stateAfter(MyApplication app, String action) {
		app.sendBroadcast(new Intent(action));
		// The receiver runs on the main looper, so the looper is idled before reading; without
		// this the previous state would be returned.
		shadowOf(Looper.getMainLooper()).idle();
		return app.getScreenState();
	}

	@Test
	public void keepsScreenStateFromSystemBroadcasts() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertEquals(1, app.getScreenState());
		assertEquals(-1, stateAfter(app, Intent.ACTION_SCREEN_OFF));
		assertEquals(0, stateAfter(app, Intent.ACTION_SCREEN_ON));
		assertEquals(1, stateAfter(app, Intent.ACTION_USER_PRESENT));
	}
}
