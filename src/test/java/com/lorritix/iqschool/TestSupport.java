package com.lorritix.iqschool;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import standin.StandInServer;

/** What every test of the app needs: the stand-in server running and sounds that "play". */
class TestSupport {

	static void setUp() throws Exception {
		StandInServer.start();
		// An hour long, so that looping music doesn't keep scheduling its restarts while a test runs.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
	}

	/** Starts the main menu once, as the app's first start does: it unpacks the databases. */
	static MainMenu firstStart() {
		return org.robolectric.Robolectric.buildActivity(MainMenu.class).setup().get();
	}

	/** Lets the main looper's clock run forward, running what falls due. */
	static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits (up to 10 s) for worker threads to finish what the condition checks, idling the main looper. */
	static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}
}
