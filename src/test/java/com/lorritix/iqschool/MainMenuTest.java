/*
 * Covers the start-up work and navigation of MainMenu. The first start unpacks the bundled
 * databases, writes default settings and raises user.eng to version 3, and a version-0 user
 * database is upgraded in one start. Each menu button starts its screen or link, and leaving asks
 * first, with cancel keeping the menu open.
 */
package com.lorritix.iqschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.facebook.Session;
import com.lorritix.iqschool.facebook.FBLoginActivity;
import com.lorritix.iqschool.recommends.RecommendsMainActivity;

@RunWith(AppTestRunner.class)
public class MainMenuTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	public void firstStartUnzipsDatabasesUpgradesUserDbOnceAndKeepsWrongAnswers() throws Exception {
		MainMenu menu = TestSupport.firstStart();
		// After the first start, base.eng exists and neither zip is left in the databases folder.
		File dbDir = menu.getDatabasePath("user.eng").getParentFile();
		assertTrue(new File(dbDir, "base.eng").exists());
		assertFalse(new File(dbDir, "user.zip").exists());
		assertFalse(new File(dbDir, "base.zip").exists());
		assertEquals("user", Utils.getStringSet(menu, "username_preference", null));
		assertEquals("1000", Utils.getStringSet(menu, "country_preference", null));
		assertTrue(Utils.getBooleanSet(menu, "playexamsound_preference", false));
		// The stored bonus1 text is not "5", yet Utils.getExamCard returns 5, so the value is
		// converted on reading and the raw column must not be compared directly.
		assertEquals(3, TestSupport.userDbVersion(menu));
		SQLiteDatabase db = Utils.getUserDB(menu);
		Cursor c = db.rawQuery("select bonus1, successcount1 from examcard", null);
		assertTrue(c.moveToFirst());
		assertNotEquals("5", c.getString(0));
		c.close();
		db.close();
		assertEquals(5, (int) Utils.getExamCard(menu, "bonus1"));
		assertEquals(0, Utils.getMaxSuccess(menu, "successcount1"));

		// Two further starts after a wrong answer must not reset the user database: History still
		// lists the question.
		String[] asked = TestSupport.answerWronglyInQuiz(menu);
		Robolectric.buildActivity(MainMenu.class).setup();
		Robolectric.buildActivity(MainMenu.class).setup();
		History history = Robolectric.buildActivity(History.class).setup().get();
		assertEquals(asked[0], ((TextView) TestSupport.shownList(history).getChildAt(0).findViewById(R.id.item_top_left)).getText().toString());
	}

	@Test
	public void oneStartUpgradesAVersionZeroUserDbAllTheWay() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File user = app.getDatabasePath("user.eng");
		user.getParentFile().mkdirs();
		// Copies the zip's first entry in as user.eng and drops successcount1 through
		// successcount50 to build a version-0 database for the upgrade.
		try (ZipInputStream zip = new ZipInputStream(app.getResources().openRawResource(R.raw.user))) {
			zip.getNextEntry();
			Files.copy(zip, user.toPath());
		}
		SQLiteDatabase db = Utils.getUserDB(app);
		for (int i = 1; i <= 50; i++) {
			db.execSQL("alter table examcard drop column successcount" + i);
		}
		db.setVersion(0);
		db.close();
		// A single start must carry the database all the way, so bonus1 reads 5 and successcount1
		// reads 0.
		MainMenu menu = TestSupport.firstStart();
		assertEquals(5, (int) Utils.getExamCard(menu, "bonus1"));
		assertEquals(0, Utils.getMaxSuccess(menu, "successcount1"));
	}

	@Test
	public void everyButtonOpensItsScreen() {
		// With the session closed, ImgFbLogin opens FBLoginActivity instead of the gift path.
		Session.getActiveSession().closeAndClearTokenInformation();
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		Object[][] buttons = {
				{ R.id.ImgStart, ExamKind.class }, { R.id.ImgCard, Card.class }, { R.id.ImgNetwork, Network.class },
				{ R.id.ImgRank, Rank.class }, { R.id.Imghistroy, History.class },
				{ R.id.Imgrecommends, RecommendsMainActivity.class }, { R.id.ImgFbLogin, FBLoginActivity.class } };
		for (Object[] button : buttons) {
			menu.findViewById((Integer) button[0]).performClick();
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(((Class<?>) button[1]).getName(), started.getComponent().getClassName());
		}
		// The three outer links are checked by their data strings; the store link is built from
		// app_pay_package.
		menu.findViewById(R.id.ImgQAsk).performClick();
		assertEquals(menu.getString(R.string.qask_url), shadowOf(menu).getNextStartedActivity().getDataString());
		menu.findViewById(R.id.ImgKUT).performClick();
		assertEquals(menu.getString(R.string.homepage_kut), shadowOf(menu).getNextStartedActivity().getDataString());
		menu.findViewById(R.id.Imgexv2).performClick();
		assertEquals("market://details?id=" + menu.getString(R.string.app_pay_package),
				shadowOf(menu).getNextStartedActivity().getDataString());
	}

	@Test
	public void exitAsksFirstAndCancelStays() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		// The back key asks before leaving; the negative button keeps the menu, and the 100 ms
		// advance lets posted work run first.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.advance(100);
		assertFalse(menu.isFinishing());

		// ImgBack shows the same dialog_isexit question, and its positive button finishes the
		// menu.
		menu.findViewById(R.id.ImgBack).performClick();
		ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(menu.getString(R.string.dialog_isexit), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.advance(100);
		assertTrue(menu.isFinishing());
	}
}
