package com.lorritix.iqschool;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import com.lorritix.lib.AESHelper;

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

	/** The answer button showing the bank's right choice (or a wrong one) for the level 1 question shown. */
	static Button choice(Exam exam, int kind, boolean right) {
		String shown = ((TextView) exam.findViewById(R.id.TextView01)).getText().toString();
		SQLiteDatabase db = Utils.getDB(exam, 1);
		Cursor c = db.rawQuery("select title, ans, choice1, choice2, choice3, choice4 from examtest where kind=? and level=1",
				new String[] { String.valueOf(kind) });
		String correct = null;
		while (c.moveToNext()) {
			if (AESHelper.decrypt(c.getString(0), "YOUR_AES_KEY_HERE").equals(shown)) {
				correct = AESHelper.decrypt(c.getString(1 + c.getInt(1)), "YOUR_AES_KEY_HERE");
			}
		}
		c.close();
		db.close();
		if (correct == null) {
			throw new AssertionError("not a level 1 question of kind " + kind + ": " + shown);
		}
		for (int id : new int[] { R.id.btnAns01, R.id.btnAns02, R.id.btnAns03, R.id.btnAns04 }) {
			Button button = exam.findViewById(id);
			if (button.getText().toString().equals(correct) == right) {
				return button;
			}
		}
		throw new AssertionError("no button for " + correct);
	}
}
