/*
 * Walks the quiz from the main menu's Start through category choice (ExamKind), level choice
 * (ExamSelect) and the question screen (Exam). Along the way it checks locks, scoring, coins,
 * cards, the end-of-round report and the stored switches. The helpers chain: kindsScreen does a
 * first start and clicks Start, select picks a category, and exam picks a level, each building the
 * next screen from the intent the previous one queued. Scheduler time is advanced explicitly, so
 * the typewriter text, the delay after an answer and the countdown run deterministically.
 * TestSupport.choice supplies the right or wrong answer button for a category. Scores, successes
 * and card and coin counts are set and read through Utils' exam-card calls.
 */
package com.lorritix.iqschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class QuizTest {

	/**
	 * Answer buttons in screen order; the index lines up with the percentage labels used in the
	 * card test.
	 */
	private static final int[] ANSWERS = { R.id.btnAns01, R.id.btnAns02, R.id.btnAns03, R.id.btnAns04 };

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/** The category choice as the main menu's Start opens it (which also stops the menu's music). */
	private static ExamKind kinds() {
		return kindsScreen().get();
	}

	private static ActivityController<ExamKind> kindsScreen() {
		MainMenu menu = TestSupport.firstStart();
		menu.findViewById(R.id.ImgStart).performClick();
		// Building from the queued intent hands the category screen whatever extras the menu put
		// in it.
		return Robolectric.buildActivity(ExamKind.class, shadowOf(menu).getNextStartedActivity()).setup();
	}

	private static ExamSelect select(ExamKind kinds, int kindButton) {
		kinds.findViewById(kindButton).performClick();
		// The category button only marks the choice; the category screen's Start button is what
		// opens level choice.
		kinds.findViewById(R.id.ImgStart).performClick();
		return Robolectric.buildActivity(ExamSelect.class, shadowOf(kinds).getNextStartedActivity()).setup().get();
	}

	private static Exam exam(ExamSelect select, int levelButton) {
		select.findViewById(levelButton).performClick();
		return open(shadowOf(select).getNextStartedActivity());
	}

	/** Opens the quiz and lets the first question's typewriter finish (before the clock's first tick). */
	private static Exam open(Intent intent) {
		Exam exam = Robolectric.buildActivity(Exam.class, intent).setup().get();
		// 1.5 s lets the typewriter finish before the question clock's first tick.
		TestSupport.advance(1500);
		return exam;
	}

	/** Answers, then waits for the next question (3 s) and its typewriter text. */
	private static void answer(Exam exam, int kind, boolean right) {
		TestSupport.choice(exam, kind, right).performClick();
		TestSupport.advance(5000);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static int drawable(View view) {
		// Compares images by the resource id the drawable was created from, not by pixels.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	private static String listed(int kind) throws Exception {
		// Fetches the server's ranking page for a category as a string, so tests can check whether
		// an uploaded name appears in it.
		return JsonHelper.getStringFromUrl("http://game-server.example/iqschool/list.aspx?no=1&no2=" + kind, 0, 0);
	}

	@Test
	public void categoriesOneAndTwoOpenLevelChoiceAndThreeStaysLockedBehindRegistration() {
		ActivityController<ExamKind> screen = kindsScreen();
		ExamKind kinds = screen.get();
		assertEquals(R.drawable.man3_l, drawable(kinds.findViewById(R.id.ImgLevel3)));
		// the start button blinks on after a pause, once every half second
		screen.pause().resume();
		TestSupport.advance(500);
		int blink = drawable(kinds.findViewById(R.id.ImgStart));
		TestSupport.advance(500);
		assertNotEquals(blink, drawable(kinds.findViewById(R.id.ImgStart)));

		// Level 3 opens a registration dialog; the code entered here is answered with the
		// please-input message and the dialog stays open.
		kinds.findViewById(R.id.ImgLevel3).performClick();
		Dialog reg = ShadowDialog.getLatestDialog();
		((EditText) reg.findViewById(R.id.Regedt)).setText("12345678");
		reg.findViewById(R.id.RegBtnUpload).performClick();
		assertEquals(kinds.getString(R.string.sys_msg_reg_plzinput), text(reg.findViewById(R.id.tReginfo)));
		assertTrue(reg.isShowing());
		reg.findViewById(R.id.RegBtnExit).performClick();
		// Closing the dialog leaves level 3 showing its locked image.
		assertEquals(R.drawable.man3_l, drawable(kinds.findViewById(R.id.ImgLevel3)));

		// Each pair is a category button and the category string it must send to level choice.
		int[][] picks = { { R.id.ImgLevel2, 2 }, { R.id.ImgLevel1, 1 } };
		for (int[] pick : picks) {
			kinds.findViewById(pick[0]).performClick();
			// Level 3 opens a fresh registration dialog whatever category is picked, and closing
			// it does not change the pick.
			kinds.findViewById(R.id.ImgLevel3).performClick();
			assertTrue(ShadowDialog.getLatestDialog() != reg && ShadowDialog.getLatestDialog().isShowing());
			ShadowDialog.getLatestDialog().findViewById(R.id.RegBtnExit).performClick();
			kinds.findViewById(R.id.ImgStart).performClick();
			Intent next = shadowOf(kinds).getNextStartedActivity();
			assertEquals(ExamSelect.class.getName(), next.getComponent().getClassName());
			// The category travels as a string in a bundle keyed by the package name plus
			// ".examkind".
			assertEquals(String.valueOf(pick[1]),
					next.getBundleExtra(kinds.getPackageName() + ".examkind").getString("sExamKind"));
		}
	}

	@Test
	public void levelChoiceShowsScoreKeepsLockedLevelsShutAndOpensTheQuiz() {
		ExamKind kinds = kinds();
		// The score and success count are stored before level choice opens, so its title and level
		// images reflect them.
		Utils.updateExamCard(kinds, "score2", 42);
		Utils.updateExamCard(kinds, "successcount2", 14);
		ExamSelect select = select(kinds, R.id.ImgLevel2);
		assertEquals("Score:42", text(select.findViewById(R.id.TvTitle)));
		assertEquals(R.drawable.level1, drawable(select.findViewById(R.id.Img1)));
		assertEquals(R.drawable.level2_o, drawable(select.findViewById(R.id.Img2)));

		// A touch-up on locked level 2 shows the lock toast, and a click on it starts nothing.
		select.findViewById(R.id.Img2).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(select.getString(R.string.toast_level_lock), ShadowToast.getTextOfLatestToast());
		select.findViewById(R.id.Img2).performClick();
		assertNull(shadowOf(select).getNextStartedActivity());

		// Even with 30 successes, level 3 is refused with a toast.
		Utils.updateExamCard(kinds, "successcount2", 30);
		select.findViewById(R.id.Img3).performClick();
		assertEquals("目前題目數不足，無法測驗", ShadowToast.getTextOfLatestToast());

		select.findViewById(R.id.Img1).performClick();
		// The level is started for a result, with level and category in the
		// "com.lorritix.iqschool.wordlevel" bundle.
		IntentForResult started = shadowOf(select).getNextStartedActivityForResult();
		assertEquals(Exam.class.getName(), started.intent.getComponent().getClassName());
		Bundle sent = started.intent.getBundleExtra("com.lorritix.iqschool.wordlevel");
		assertEquals(1, sent.getInt("wordLevel"));
		assertEquals(2, sent.getInt("wordKind"));
	}

	@Test
	public void rightAnswersScoreOneThenThreeAndLightStarsWrongOneEndsRoundAndUploadIsKept() throws Exception {
		Exam exam = exam(select(kinds(), R.id.ImgLevel2), R.id.Img1);
		int coins = Utils.getExamCard(exam, "bonus1");
		String[] scores = new String[5];
		for (int i = 0; i < 5; i++) {
			answer(exam, 2, true);
			scores[i] = text(exam.findViewById(R.id.tvScoreTotal));
		}
		// The totals fit the nth right answer in a row adding n points: 1, 1+2 = 3, and 1+2+3+4+5
		// = 15 after five.
		assertEquals("1 分", scores[0]);
		assertEquals("3 分", scores[1]);
		assertEquals("15 分", scores[4]);
		LinearLayout stars = exam.findViewById(R.id.lSuccesStar);
		// Stars are found by numeric tag: after five right, star 5 is fully opaque (255) and star
		// 6 dimmed (40).
		assertEquals(255, ((ImageView) stars.findViewWithTag("5")).getImageAlpha());
		assertEquals(40, ((ImageView) stars.findViewWithTag("6")).getImageAlpha());

		// One wrong answer ends the round: the report counts six questions, five right, and a coin
		// reward of one.
		answer(exam, 2, false);
		Dialog report = ShadowDialog.getLatestDialog();
		assertEquals("6 題", text(report.findViewById(R.id.RptExamCount)));
		assertEquals("5 題", text(report.findViewById(R.id.RptCorrect)));
		assertTrue(text(report.findViewById(R.id.RptExamTime)).matches("\\d\\d:\\d\\d"));
		assertEquals("總分：15分", text(report.findViewById(R.id.RptScore)));
		assertTrue(text(report.findViewById(R.id.RptCoin)).endsWith("x1"));
		assertEquals(coins + 1, (int) Utils.getExamCard(exam, "bonus1"));
		assertEquals(5, Utils.getMaxSuccess(exam, "successcount2"));
		assertEquals(15, (int) Utils.getExamCard(exam, "score2"));

		// The nanosecond suffix keeps the name unique, so the ranking check cannot match an
		// earlier run.
		String name = "up" + System.nanoTime();
		((EditText) report.findViewById(R.id.RptName)).setText(name);
		// Upload closes the quiz with RESULT_OK, stores a report row marked uploaded, remembers
		// the name in preferences and lists it on the server with its score.
		report.findViewById(R.id.RptBtnUpload).performClick();
		TestSupport.waitFor(exam::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(exam).getResultCode());
		SQLiteDatabase db = Utils.getUserDB(exam);
		Cursor c = db.rawQuery("select name, score, level, kind, isupload from examreport", null);
		assertTrue(c.moveToFirst());
		assertEquals(name + " 15 1 2 1", c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2) + " " + c.getInt(3) + " " + c.getInt(4));
		c.close();
		db.close();
		assertEquals(name, Utils.getStringSet(exam, "username_preference", null));
		assertTrue(listed(2).contains("<td>" + name + "</td><td>15</td>"));
	}

	@Test
	public void timeoutEndsRoundAtTenRightThenRateOpensStoreAndExitPostsNothing() throws Exception {
		Exam exam = exam(select(kinds(), R.id.ImgLevel1), R.id.Img1);
		int coins = Utils.getExamCard(exam, "bonus1");
		for (int i = 0; i < 10; i++) {
			answer(exam, 1, true);
		}
		// A long advance lets the countdown run out on the eleventh question, which the report
		// counts as asked but not right; ten right earns four coins.
		TestSupport.advance(100000);
		Dialog report = ShadowDialog.getLatestDialog();
		assertEquals("11 題", text(report.findViewById(R.id.RptExamCount)));
		assertEquals("10 題", text(report.findViewById(R.id.RptCorrect)));
		assertTrue(text(report.findViewById(R.id.RptCoin)).endsWith("x4"));
		assertEquals(coins + 4, (int) Utils.getExamCard(exam, "bonus1"));

		// This report button opens the store page for the app's own package.
		report.findViewById(R.id.RptBtnBattleResult).performClick();
		assertEquals("market://details?id=" + exam.getPackageName(), shadowOf(exam).getNextStartedActivity().getDataString());

		String name = "exit" + System.nanoTime();
		((EditText) report.findViewById(R.id.RptName)).setText(name);
		// Exit also closes with RESULT_OK but stores no report row and sends nothing to the
		// ranking list.
		report.findViewById(R.id.RptBtnExit).performClick();
		assertTrue(exam.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(exam).getResultCode());
		SQLiteDatabase db = Utils.getUserDB(exam);
		Cursor c = db.rawQuery("select count(*) from examreport", null);
		c.moveToFirst();
		assertEquals(0, c.getInt(0));
		c.close();
		db.close();
		assertFalse(listed(1).contains(name));
	}

	@Test
	public void fifteenRightAtLevelOneAwardNineCoinsAndUnlockLevelTwo() {
		ExamSelect select = select(kinds(), R.id.ImgLevel1);
		select.findViewById(R.id.Img1).performClick();
		// Taken as a for-result start so the quiz's result can be handed back to level choice
		// below.
		IntentForResult started = shadowOf(select).getNextStartedActivityForResult();
		Exam exam = open(started.intent);
		int coins = Utils.getExamCard(exam, "bonus1");
		for (int i = 0; i < 15; i++) {
			answer(exam, 1, true);
		}
		Dialog report = ShadowDialog.getLatestDialog();
		assertEquals("15 題", text(report.findViewById(R.id.RptCorrect)));
		// Fifteen right at level 1 totals 106 and shows the congratulation image; nine coins are
		// added.
		assertEquals("總分：106分", text(report.findViewById(R.id.RptScore)));
		assertEquals(R.drawable.congratulation, drawable(report.findViewById(R.id.Imggameover)));
		assertEquals(coins + 9, (int) Utils.getExamCard(exam, "bonus1"));
		report.findViewById(R.id.RptBtnExit).performClick();

		// Delivering the result makes level choice refresh its title score and show level 2 as
		// open.
		shadowOf(select).receiveResult(started.intent, shadowOf(exam).getResultCode(), null);
		assertEquals("Score:106", text(select.findViewById(R.id.TvTitle)));
		assertEquals(R.drawable.level2, drawable(select.findViewById(R.id.Img2)));
	}

	@Test
	public void eachCardUsesOneCardOncePerQuestionAndIsRefusedAtNone() {
		Exam exam = exam(select(kinds(), R.id.ImgLevel1), R.id.Img1);
		// One more second makes sure the clock has moved before its value is read.
		TestSupport.advance(1000);
		float left = Float.parseFloat(text(exam.findViewById(R.id.tvReckonTime)));
		exam.findViewById(R.id.CardClock).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.itemBtnUseCard).performClick();
		TestSupport.advance(2000);
		// The clock card adds 30 s; the value is parsed from text and compared within 0.01.
		assertEquals(left + 30 - 0.1f, Float.parseFloat(text(exam.findViewById(R.id.tvReckonTime))), 0.01f);
		// A second card in the same question is refused with a toast and no dialog.
		exam.findViewById(R.id.CardDelete).performClick();
		assertEquals("本題已使用過卡片，無法再繼續使用卡片!", ShadowToast.getTextOfLatestToast());
		answer(exam, 1, true);

		// Each pair is a card and how many answer buttons it must hide; the right answer always
		// stays visible.
		int[][] removing = { { R.id.CardDelete, 1 }, { R.id.CardHint, 2 } };
		for (int[] card : removing) {
			exam.findViewById(card[0]).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.itemBtnUseCard).performClick();
			Button right = TestSupport.choice(exam, 1, true);
			int gone = 0;
			for (int id : ANSWERS) {
				gone += exam.findViewById(id).getVisibility() == View.GONE ? 1 : 0;
			}
			assertEquals(card[1], gone);
			assertEquals(View.VISIBLE, right.getVisibility());
			answer(exam, 1, true);
		}

		// The percent card shows all four percentages, and the right answer's lies between 50 and
		// 100.
		exam.findViewById(R.id.CardPercent).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.itemBtnUseCard).performClick();
		int[] percents = { R.id.tvPerAns01, R.id.tvPerAns02, R.id.tvPerAns03, R.id.tvPerAns04 };
		Button right = TestSupport.choice(exam, 1, true);
		for (int i = 0; i < 4; i++) {
			assertEquals(View.VISIBLE, exam.findViewById(percents[i]).getVisibility());
			if (exam.findViewById(ANSWERS[i]) == right) {
				int percent = Integer.parseInt(text(exam.findViewById(percents[i])).replace("%", ""));
				assertTrue(percent >= 50 && percent <= 100);
			}
		}

		// In card1 to card4 order these buttons each start with one card here, so after one use
		// every count is zero, a click gives the empty toast, opens no dialog and shows the
		// empty-card image.
		int[] cards = { R.id.CardClock, R.id.CardDelete, R.id.CardHint, R.id.CardPercent };
		for (int i = 0; i < 4; i++) {
			assertEquals(0, (int) Utils.getExamCard(exam, "card" + (i + 1)));
			Dialog before = ShadowDialog.getLatestDialog();
			exam.findViewById(cards[i]).performClick();
			assertEquals("卡片數量為0!請至卡片商店中購買卡片!", ShadowToast.getTextOfLatestToast());
			assertTrue(ShadowDialog.getLatestDialog() == before);
			assertEquals(R.drawable.card_empty, drawable(exam.findViewById(cards[i])));
		}
	}

	@Test
	public void soundAndTypewriterSwitchesAreStored() {
		Exam exam = exam(select(kinds(), R.id.ImgLevel1), R.id.Img1);
		// Menu item 0 turns sound off and item 1 turns it on; the default passed is the opposite
		// value, so only a stored setting passes, and Exam.mp1 is set only while sound is on.
		boolean[] wanted = { false, true };
		for (int i = 0; i < 2; i++) {
			exam.findViewById(R.id.btnSetSpeaker).performClick();
			shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(i);
			assertEquals(wanted[i], Utils.getBooleanSet(exam, "playexamsound_exam_preference", !wanted[i]));
			assertEquals(wanted[i], Exam.mp1 != null);
		}

		// The first tap switches the typewriter off and shows its closed image; after an answer
		// and the three-second move to the next question, the second tap switches it back on.
		exam.findViewById(R.id.btnSetTypewriter).performClick();
		assertFalse(Utils.getBooleanSet(exam, "examTypewriter_exam_preference", true));
		assertEquals(R.drawable.typewriter_close, drawable(exam.findViewById(R.id.btnSetTypewriter)));
		TestSupport.choice(exam, 1, true).performClick();
		TestSupport.advance(3000);
		TestSupport.choice(exam, 1, true);
		exam.findViewById(R.id.btnSetTypewriter).performClick();
		assertTrue(Utils.getBooleanSet(exam, "examTypewriter_exam_preference", false));
		assertEquals(R.drawable.typewriter_open, drawable(exam.findViewById(R.id.btnSetTypewriter)));
	}
}
