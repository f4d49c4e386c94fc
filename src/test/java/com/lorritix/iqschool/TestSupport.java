/*
 * Helpers the app's Robolectric tests share. setUp starts StandInServer and gives every
 * MediaPlayer a fixed length. firstStart builds MainMenu and blocks until the user database has
 * been upgraded. The quiz helpers drive an Exam by finding the answer to the shown question in the
 * question bank. Time moves in two ways: waitFor sleeps in real time while draining the main
 * looper, and advance moves only the looper's own clock.
 */
package com.lorritix.iqschool;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import com.lorritix.lib.AESHelper;

import standin.StandInServer;

/** What every test of the app needs: the stand-in server running and sounds that "play". */
class TestSupport {

	/**
	 * In MediaInfo the 3600000 is the length in milliseconds and the 0 is the preparation delay,
	 * so prepare finishes at once.
	 */
	static void setUp() throws Exception {
		StandInServer.start();
		// An hour long, so that looping music doesn't keep scheduling its restarts while a test runs.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
	}

	/** Starts the main menu once, as the app's first start does: it unpacks the databases and upgrades the user's. */
	static MainMenu firstStart() {
		// setup() runs create, start, postCreate, resume and visible, so the menu's start-up work
		// has begun before the wait below.
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		try {
			// Version 3 marks the finished upgrade; each poll opens and closes the database
			// through userDbVersion.
			waitFor(() -> userDbVersion(menu) == 3);
		} catch (InterruptedException e) {
			// An interrupt becomes an AssertionError so that callers need not declare
			// InterruptedException.
			throw new AssertionError(e);
		}
		// Then one second of looper time runs the main-thread tasks that fall due within it.
		advance(1000);
		return menu;
	}

	/**
	 * The database is closed in finally, so repeated polls leave no handle open even if getVersion
	 * throws.
	 */
	static int userDbVersion(Context ctx) {
		SQLiteDatabase db = Utils.getUserDB(ctx);
		try {
			return db.getVersion();
		} finally {
			db.close();
		}
	}

	/** Answers the first question of a kind 1, level 1 quiz wrongly; returns its title and right choice. */
	static String[] answerWronglyInQuiz(Context ctx) {
		Utils.setBooleanSet(ctx, "examTypewriter_exam_preference", false);
		Bundle bundle = new Bundle();
		bundle.putInt("wordLevel", 1);
		bundle.putInt("wordDifficulty", 1);
		bundle.putInt("wordTotal", 100);
		bundle.putInt("wordKind", 1);
		// The four settings travel as one Bundle under the com.lorritix.iqschool.wordlevel extra;
		// kind 1 and level 1 match what choice queries below.
		Intent start = new Intent(ctx, Exam.class).putExtra("com.lorritix.iqschool.wordlevel", bundle);
		Exam exam = Robolectric.buildActivity(Exam.class, start).setup().get();
		// The title and the right choice are both read before the click, while the first question
		// is still shown.
		String title = ((TextView) exam.findViewById(R.id.TextView01)).getText().toString();
		String right = choice(exam, 1, true).getText().toString();
		choice(exam, 1, false).performClick();
		return new String[] { title, right };
	}

	/** The wrong-answer list History shows, its rows laid out. */
	static ListView shownList(History history) {
		// populateItems makes the shadow build the adapter's rows, so tests can read them without
		// a layout pass.
		ListView list = (ListView) ((ViewFlipper) history.findViewById(R.id.listflipper)).getCurrentView();
		shadowOf(list).populateItems();
		return list;
	}

	/** Lets the main looper's clock run forward, running what falls due. */
	static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits (up to 10 s) for worker threads to finish what the condition checks, idling the main looper. */
	static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Up to 200 rounds of a 50 ms sleep gives about 10 s; each round idles the main looper so
		// that tasks posted by worker threads run.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The condition is checked once more, so one that is met in the last round still passes.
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
				// ans picks the column: title is 0 and ans is 1, so choice k is column 1 + k; ans
				// 2 reads column 3, which is choice2.
				correct = AESHelper.decrypt(c.getString(1 + c.getInt(1)), "YOUR_AES_KEY_HERE");
			}
		}
		c.close();
		db.close();
		if (correct == null) {
			throw new AssertionError("not a level 1 question of kind " + kind + ": " + shown);
		}
		// Buttons are tried from 01 to 04; with right false, the first whose text differs from the
		// answer is returned.
		for (int id : new int[] { R.id.btnAns01, R.id.btnAns02, R.id.btnAns03, R.id.btnAns04 }) {
			Button button = exam.findViewById(id);
			if (button.getText().toString().equals(correct) == right) {
				return button;
			}
		}
		throw new AssertionError("no button for " + correct);
	}
}
