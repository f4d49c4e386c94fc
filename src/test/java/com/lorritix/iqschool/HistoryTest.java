/*
 * Checks the History screen of wrongly answered questions: a row per question under its category,
 * clearing only the category on show, category 3 locked behind a code, and the bug-report and
 * Facebook share buttons on a row. Wrong answers come from TestSupport.answerWronglyInQuiz or
 * straight from Utils.updateWordError, using bank ids that questionOfKind finds.
 */
package com.lorritix.iqschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class HistoryTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/** The id of one bank question of the kind. */
	private int questionOfKind(Context ctx, int kind) {
		// Takes the first level-1 question of the kind from database 1. If none exists, getInt
		// fails, because moveToFirst's result is not checked.
		SQLiteDatabase bank = Utils.getDB(ctx, 1);
		Cursor c = bank.rawQuery("select _id from examtest where level=1 and kind=?", new String[] { String.valueOf(kind) });
		c.moveToFirst();
		int id = c.getInt(0);
		c.close();
		bank.close();
		return id;
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void wrongQuizAnswerIsListedUnderItsCategory() {
		String[] asked = TestSupport.answerWronglyInQuiz(TestSupport.firstStart());
		History history = Robolectric.buildActivity(History.class).setup().get();
		View row = TestSupport.shownList(history).getChildAt(0);
		// One wrong answer out of one asking gives the 100.0% error rate shown on the row.
		assertEquals(asked[0], text(row, R.id.item_top_left));
		assertEquals("答案:" + asked[1], text(row, R.id.item_bottom_left));
		assertEquals("錯誤率：100.0%", text(row, R.id.item_bottom_right));

		// Category 2 has no rows, and going back to category 1 shows the single row again.
		history.findViewById(R.id.btnClass02).performClick();
		assertEquals(0, TestSupport.shownList(history).getChildCount());
		history.findViewById(R.id.btnClass01).performClick();
		assertEquals(1, TestSupport.shownList(history).getChildCount());
	}

	@Test
	public void clearEmptiesOnlyTheShownCategory() {
		Context ctx = TestSupport.firstStart();
		// One error is stored in each of kinds 1 and 2, so clearing can be seen to touch only one
		// of them.
		Utils.updateWordError(ctx, 1, 1, questionOfKind(ctx, 1));
		Utils.updateWordError(ctx, 1, 2, questionOfKind(ctx, 2));
		History history = Robolectric.buildActivity(History.class).setup().get();
		history.findViewById(R.id.ImgClear).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The confirm text names the shown category, and after confirming, only kind 1 is emptied
		// in the list and in the database.
		assertEquals("\n類別：" + history.getString(R.string.kind_1), ((TextView) confirm.findViewById(R.id.item_qty)).getText().toString());
		confirm.findViewById(R.id.itemBtnUseCard).performClick();
		assertEquals(0, TestSupport.shownList(history).getChildCount());
		assertEquals(0, Utils.getWordresult(ctx, 1, null).size());
		assertEquals(1, Utils.getWordresult(ctx, 2, null).size());
	}

	@Test
	public void category3StaysLockedOnWrongCode() {
		TestSupport.firstStart();
		History history = Robolectric.buildActivity(History.class).setup().get();
		history.findViewById(R.id.btnClass03).performClick();
		Dialog reg = ShadowDialog.getLatestDialog();
		((EditText) reg.findViewById(R.id.Regedt)).setText("WRONG-CODE");
		reg.findViewById(R.id.RegBtnUpload).performClick();
		assertEquals(history.getString(R.string.sys_msg_reg_plzinput), ((TextView) reg.findViewById(R.id.tReginfo)).getText().toString());
		assertTrue(reg.isShowing());
		reg.findViewById(R.id.RegBtnExit).performClick();

		// A new registration dialog on the second tap shows the category is still locked.
		history.findViewById(R.id.btnClass03).performClick();
		assertNotSame(reg, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void rowButtonsReportBugAndShareThroughFacebook() throws Exception {
		Context ctx = TestSupport.firstStart();
		Utils.updateWordError(ctx, 1, 1, questionOfKind(ctx, 1));
		Wordresult word = Utils.getWordresult(ctx, 1, null).get(0);
		History history = Robolectric.buildActivity(History.class).setup().get();
		View row = TestSupport.shownList(history).getChildAt(0);

		// The bug button starts a mailto intent addressed to bugreport_mail.
		row.findViewById(R.id.imgbtn).performClick();
		assertTrue(shadowOf(history).getNextStartedActivity().getDataString()
				.startsWith("mailto:" + history.getString(R.string.bugreport_mail)));

		// The share picture is the app's icon from the app-lookup service (History.getAPPinfo's thread).
		String icon = "https://42matters.com/files/app_icon.png";
		// The picture address is private, so it is read by reflection. String.valueOf turns a
		// still-unset null into text, so the comparison can run before the thread finishes.
		java.lang.reflect.Field picture = History.class.getDeclaredField("getAPPImg");
		picture.setAccessible(true);
		TestSupport.waitFor(() -> icon.equals(String.valueOf(get(picture, history))));
		ImageButton share = row.findViewById(R.id.imgbtnfb);
		int[] results = { Activity.RESULT_OK, Activity.RESULT_CANCELED };
		int[] icons = { R.drawable.icon_fbshare_succ, R.drawable.icon_fbshare_error };
		// The first round returns RESULT_OK and must show the success icon, the second returns
		// RESULT_CANCELED and must show the error icon. Each share wraps its post in a chooser
		// whose text starts with the title and numbered choices and ends with the picture address.
		for (int i = 0; i < 2; i++) {
			share.performClick();
			IntentForResult sheet = shadowOf(history).getNextStartedActivityForResult();
			Intent post = sheet.intent.getParcelableExtra(Intent.EXTRA_INTENT);
			assertTrue(post.getStringExtra(Intent.EXTRA_TEXT).startsWith(word.title + "\n1." + word.choice1 + "\n2."));
			assertTrue(post.getStringExtra(Intent.EXTRA_TEXT).endsWith(icon));
			shadowOf(history).receiveResult(sheet.intent, results[i], null);
			assertEquals(icons[i], shadowOf(share.getDrawable()).getCreatedFromResId());
		}
	}

	/**
	 * Turns the checked exception into an AssertionError so the read can be used inside the
	 * waitFor lambda.
	 */
	private static Object get(java.lang.reflect.Field field, Object owner) {
		try {
			return field.get(owner);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}
}
