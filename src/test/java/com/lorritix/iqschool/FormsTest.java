/*
 * Drives the gift path in the main menu and the sign-up flows of SubmitProfileUtils,
 * SendProfileActivity, EventsChoiceActivity and OnlineExamActivity from end to end under
 * Robolectric. Each test checks the dialogs, toasts, visibility changes and started intents that
 * these flows produce. Every test starts from TestSupport.setUp and an empty
 * SubmitProfileUtils.profileArray, because that static list is filled by a load and later entry
 * calls see it. The until and dialogWith helpers poll while the main looper clock moves forward,
 * so answers from background loads and delayed UI posts can land. Each sign-up uses a fresh mail
 * from newMail.
 */
package com.lorritix.iqschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.facebook.Session;
import com.torvadex.format.OnlineExamData;
import com.torvadex.submitprofile.EventsChoiceActivity;
import com.torvadex.submitprofile.OnlineExamActivity;
import com.torvadex.submitprofile.SendProfileActivity;
import com.torvadex.submitprofile.SubmitProfileUtils;

/** The gift event of the main menu and the embedded library's sign-up forms, against the stand-in forms host. */
@RunWith(AppTestRunner.class)
public class FormsTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		// The list is static, so a profile loaded by an earlier test would otherwise still be
		// there when this test's entry calls run.
		SubmitProfileUtils.profileArray.clear();
	}

	/** Waits for the condition while the main looper's clock runs on (animations, delayed posts). */
	private static void until(BooleanSupplier condition) throws InterruptedException {
		// Before each check the clock moves 100 ms, so delayed posts and animations get to run
		// while TestSupport.waitFor repeats the check.
		TestSupport.waitFor(() -> {
			TestSupport.advance(100);
			return condition.getAsBoolean();
		});
	}

	/**
	 * All three conditions must hold, so a dialog that is still closing, or the previous dialog
	 * without the wanted view, is never returned in place of the one the step opens.
	 */
	private static Dialog dialogWith(int id) throws InterruptedException {
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * A missing id makes findViewById return null, and getText then fails with a
	 * NullPointerException, which points straight at a wrong layout.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly rather than through key events, which is enough for the form checks
	 * that read the field on a click.
	 */
	private static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	/**
	 * Matches only the latest toast, so an older toast with the same text would pass at once; that
	 * is why ShadowToast.reset is called before a repeated expectation.
	 */
	private static void toast(String expected) throws InterruptedException {
		until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A mail no earlier run has signed up with (the stand-in keeps sign-ups for the whole JVM). */
	private static String newMail() {
		// nanoTime changes between calls, so each test signs up with a mail the forms host has not
		// seen before.
		return "user" + System.nanoTime() + "@example.com";
	}

	/**
	 * The first start, with the menu's music off: a looping MediaPlayer under a clock that runs on
	 * keeps Robolectric's stand-in player busy for good.
	 */
	private static MainMenu firstStartWithoutMusic(String mail) {
		// Turning the sound setting off and then freeing the player stops the music that the first
		// start already began.
		MainMenu menu = TestSupport.firstStart();
		Utils.setBooleanSet(menu, "playexamsound_preference", false);
		menu.freeMediaPlayer();
		// The mail is stored in the UserMail setting before any form or menu screen is built.
		Utils.setStringSet(menu, "UserMail", mail);
		return menu;
	}

	private static SendProfileActivity openForm(int pageNo, String mail) throws InterruptedException {
		firstStartWithoutMusic(mail);
		// The tests show what PageNo selects: 0 is the plain form, 1 first starts
		// EventsChoiceActivity for a result, and 2 ends in the online exam. PostAppID picks the
		// event: "noschool" fails to load and "oldschool" is a closed event.
		Intent intent = new Intent().putExtra("PageNo", pageNo).putExtra("PostAppID", "iqschool");
		SendProfileActivity form = Robolectric.buildActivity(SendProfileActivity.class, intent).setup().get();
		// Either a loaded form (layoutBG shown) or a started activity ends the wait, because in
		// choice mode the form starts EventsChoiceActivity before it shows itself.
		until(() -> form.findViewById(R.id.layoutBG).getVisibility() == View.VISIBLE || shadowOf(form).peekNextStartedActivity() != null);
		return form;
	}

	@Test
	public void giftTipLeadsThroughTheGiftDialogToTheSmsCheck() throws Exception {
		String mail = newMail();
		// With an open session, the login image turns into the gift icon that the next wait
		// expects.
		Session.getActiveSession().open(Arrays.asList("email"));
		firstStartWithoutMusic(mail);
		ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class).setup();
		ImageView fb = controller.get().findViewById(R.id.ImgFbLogin);
		until(() -> shadowOf(fb.getDrawable()).getCreatedFromResId() == R.drawable.icon_fb_gift);

		// The tip dialog is awaited only after the activity goes through stop and restart, so the
		// tip appears when the user comes back to the menu.
		controller.pause().stop().restart().resume();
		Dialog tip = dialogWith(R.id.layoutUse);
		assertEquals(controller.get().getString(R.string.sys_use_Gift), text(tip.getWindow().getDecorView(), R.id.txtUse));
		tip.findViewById(R.id.layoutUse).performClick();

		// Tapping the tip opens the gift dialog; its first step holds one child view per gift.
		Dialog gift = dialogWith(R.id.layoutSetp1);
		View form = gift.getWindow().getDecorView();
		assertEquals("登入會員送好禮！選一份禮物，填寫姓名與手機就寄給你。", text(form, R.id.txtMsg));
		LinearLayout gifts = gift.findViewById(R.id.layoutSetp1);
		assertEquals(3, gifts.getChildCount());
		// The second gift opens an AlertDialog with two kinds. Picking the second kind fills
		// txtChoice and reveals the name and phone fields in layoutWrite.
		gifts.getChildAt(1).performClick();
		AlertDialog kinds = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, kinds.getListView().getCount());
		shadowOf(kinds).clickOnItem(1);
		assertEquals(View.VISIBLE, gift.findViewById(R.id.layoutWrite).getVisibility());
		assertEquals("贈品：200元圖書禮券", text(form, R.id.txtChoice));
		type(form, R.id.edit_Name, "王小明");
		type(form, R.id.edit_TelNumber, "0912345678");
		gift.findViewById(R.id.btnOK).performClick();

		// OK on the gift form moves on to an SMS check dialog that echoes the phone number typed
		// before.
		Dialog sms = dialogWith(R.id.editSMS);
		View smsView = sms.getWindow().getDecorView();
		assertEquals("0912345678", text(smsView, R.id.txtMsg_tel));
		// A wrong code first must give the error toast and keep the dialog open for another try.
		type(smsView, R.id.editSMS, "x");
		sms.findViewById(R.id.btnOK).performClick();
		toast("驗證碼錯誤，請重新輸入");
		// The right code is read from the forms host's SMS reply, and every non-digit is dropped
		// with replaceAll, so only the code is typed.
		String message = JsonHelper.getStringFromUrl("http://www.formhost.example/APP/SMS/0912345678", 8000, 8000);
		type(smsView, R.id.editSMS, message.replaceAll("\\D", ""));
		sms.findViewById(R.id.btnOK).performClick();
		// On success the result panel replaces the input panel.
		until(() -> sms.findViewById(R.id.layoutSMSOK).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, sms.findViewById(R.id.layoutSMSWrite).getVisibility());

		// Closing the SMS dialog must also close the gift dialog under it.
		sms.findViewById(R.id.btnClose).performClick();
		assertFalse(sms.isShowing());
		assertFalse(gift.isShowing());
	}

	@Test
	public void formShowsItsFieldsRefusesBadInputAndPostsGoodInput() throws Exception {
		SendProfileActivity form = openForm(0, newMail());
		View page = form.getWindow().getDecorView();
		assertEquals("填寫資料報名暑期營隊，名額有限！", text(page, R.id.txt_Msg));
		// Page 0 hides the address block and shows the policy block; required labels start with
		// "*" and optional ones with a space.
		assertEquals(View.GONE, form.findViewById(R.id.layoutAddress).getVisibility());
		assertEquals(View.VISIBLE, form.findViewById(R.id.layoutPolicy).getVisibility());
		assertTrue(text(page, R.id.txt_Name).startsWith("*"));
		assertTrue(text(page, R.id.txt_SchoolName).startsWith(" "));

		// A one-character name, the area code "2" and the mail "wang@" are all rejected. The
		// single toast names all three fields, so every check runs before the toast instead of
		// stopping at the first failure.
		type(page, R.id.edit_Name, "王");
		type(page, R.id.edit_TelArea, "2");
		type(page, R.id.edit_TelNumber, "23456789");
		type(page, R.id.edit_Email, "wang@");
		form.findViewById(R.id.btnGo).performClick();
		assertEquals("姓名  電話  信箱  輸入錯誤", ShadowToast.getTextOfLatestToast());

		// The number "23456789" is left as it was and passes once the area code is "02", and an
		// empty mail is accepted, so the mail is optional.
		type(page, R.id.edit_Name, "王小明");
		type(page, R.id.edit_TelArea, "02");
		type(page, R.id.edit_Email, "");
		form.findViewById(R.id.btnGo).performClick();
		// After a good post the end panel shows, btnGo is hidden and btnBack is relabelled with
		// sys_complete.
		until(() -> form.findViewById(R.id.layoutWriteEnd).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, form.findViewById(R.id.btnGo).getVisibility());
		assertEquals(form.getString(R.string.sys_complete), text(page, R.id.btnBack));
	}

	@Test
	public void formThatDoesNotLoadClosesWithAToast() throws Exception {
		firstStartWithoutMusic(newMail());
		// An event that fails to load finishes the form with a toast and leaves no loading dialog
		// showing.
		Intent intent = new Intent().putExtra("PageNo", 0).putExtra("PostAppID", "noschool");
		SendProfileActivity form = Robolectric.buildActivity(SendProfileActivity.class, intent).setup().get();
		until(form::isFinishing);
		assertEquals("載入失敗", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void choiceModePicksTheGiftInEventsChoiceAndPostsIt() throws Exception {
		SendProfileActivity form = openForm(1, newMail());
		// The request is taken from the form, the choice screen is built from the same intent, and
		// its result is handed back through receiveResult.
		ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(EventsChoiceActivity.class.getName(), request.intent.getComponent().getClassName());
		EventsChoiceActivity choice = Robolectric.buildActivity(EventsChoiceActivity.class, request.intent).setup().get();
		LinearLayout step1 = choice.findViewById(R.id.layoutBtnChoicesSetp1);
		LinearLayout step2 = choice.findViewById(R.id.layoutBtnChoicesSetp2);
		// Step 1 holds two options once the event has loaded.
		until(() -> step1.getChildCount() == 2);
		// Next with nothing picked only shows a toast and stays on step 1.
		choice.findViewById(R.id.btnSetp1Next).performClick();
		assertEquals("請選擇", ShadowToast.getTextOfLatestToast());

		step1.getChildAt(0).performClick();
		choice.findViewById(R.id.btnSetp1Next).performClick();
		until(() -> choice.findViewById(R.id.layoutSetp2).getVisibility() == View.VISIBLE);
		assertEquals(2, step2.getChildCount());
		// Skip in step 2 goes back to step 1 instead of closing.
		choice.findViewById(R.id.btnSetp2Skip).performClick();
		until(() -> choice.findViewById(R.id.layoutSetp1).getVisibility() == View.VISIBLE);
		// Tapping an option dims the others to half alpha and keeps the tapped one at full alpha.
		step1.getChildAt(1).performClick();
		assertEquals(0.5f, step1.getChildAt(0).getAlpha(), 0); // the image option
		assertEquals(1f, step1.getChildAt(1).getAlpha(), 0); // the text option, tapped
		choice.findViewById(R.id.btnSetp1Next).performClick();
		until(() -> choice.findViewById(R.id.layoutSetp2).getVisibility() == View.VISIBLE);
		// The button in step 2 reflects the option picked in step 1, and Next there finishes the
		// choice screen with a result.
		assertEquals("百科全書", ((Button) step2.getChildAt(0)).getText().toString());
		step2.getChildAt(0).performClick();
		choice.findViewById(R.id.btnSetp2Next).performClick();
		assertTrue(choice.isFinishing());

		// The result reopens the form with a message built from the chosen gift.
		shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
		View page = form.getWindow().getDecorView();
		assertEquals(View.VISIBLE, form.findViewById(R.id.layoutBG).getVisibility());
		assertEquals("百科全書，填寫資料後寄出", text(page, R.id.txt_Msg));
		// In choice mode a radio option is picked and only the name and phone are filled before
		// the post.
		form.findViewById(R.id.radio1).performClick();
		type(page, R.id.edit_Name, "王小明");
		type(page, R.id.edit_TelNumber, "0912345678");
		form.findViewById(R.id.btnGo).performClick();
		until(() -> form.findViewById(R.id.layoutWriteEnd).getVisibility() == View.VISIBLE);
	}

	@Test
	public void skippingTheChoiceClosesTheForm() throws Exception {
		SendProfileActivity form = openForm(1, newMail());
		ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
		EventsChoiceActivity choice = Robolectric.buildActivity(EventsChoiceActivity.class, request.intent).setup().get();
		until(() -> ((LinearLayout) choice.findViewById(R.id.layoutBtnChoicesSetp1)).getChildCount() == 2);
		// Skipping at step 1 still returns RESULT_OK, and the form reacts by finishing itself.
		choice.findViewById(R.id.btnSetp1Skip).performClick();
		shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
		assertTrue(form.isFinishing());
	}

	@Test
	public void examModeOpensTheOnlineExamWhichScoresTheAnswers() throws Exception {
		// In exam mode a post with the name and school starts OnlineExamActivity and finishes the
		// form.
		SendProfileActivity form = openForm(2, newMail());
		View page = form.getWindow().getDecorView();
		type(page, R.id.edit_Name, "王小明");
		type(page, R.id.edit_SchoolName, "台北市立國小");
		form.findViewById(R.id.btnGo).performClick();
		until(() -> shadowOf(form).peekNextStartedActivity() != null);
		Intent started = shadowOf(form).getNextStartedActivity();
		assertEquals(OnlineExamActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(form.isFinishing());

		// The first banner is swapped for one that cannot load, which checks that a failed image
		// still lets the loading dialog close.
		ArrayList<OnlineExamData> exams = started.getParcelableArrayListExtra("OnlineExamData");
		exams.get(0).Banner = "http://www.formhost.example/files/gone.png"; // a banner that doesn't load
		OnlineExamActivity exam = Robolectric.buildActivity(OnlineExamActivity.class, started.putParcelableArrayListExtra("OnlineExamData", exams)).setup().get();
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		View screen = exam.getWindow().getDecorView();
		assertEquals("2 + 2 = ?", text(screen, R.id.txt_exam));
		assertEquals("1 / 3", text(screen, R.id.txt_examNumberALL));
		// Go with no answer chosen only shows a toast and stays on the first question.
		exam.findViewById(R.id.btnGo).performClick();
		assertEquals("尚未作答", ShadowToast.getTextOfLatestToast());
		// Each pick is followed by Go. Two of the three picks are right, and the score is shown as
		// 66: 2 / 3 × 100 = 66.67, cut to a whole number.
		int[] picks = { R.id.btnChoice2, R.id.btnChoice1, R.id.btnChoice4 };
		for (int pick : picks) {
			exam.findViewById(pick).performClick();
			exam.findViewById(R.id.btnGo).performClick();
		}
		assertEquals(View.VISIBLE, exam.findViewById(R.id.layoutScore).getVisibility());
		assertEquals("答對題數： 2 / 3", text(screen, R.id.txt_Score_topic));
		assertEquals("得分： 66", text(screen, R.id.txt_Score));
	}

	@Test
	public void entryCallsFillTheWidgetAndOpenTheFormOrToastWhenClosed() throws Exception {
		firstStartWithoutMusic(newMail());
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Button name = new Button(host);
		ImageView icon = new ImageView(host);
		// The Button and ImageView form shows a loading label at once. After the load it shows the
		// event name and a 48-pixel-wide icon, and it starts the form exactly once with PageNo and
		// PostAppID.
		SubmitProfileUtils.goSendProFileActivity(host, new Intent(), 0, "iqschool", name, icon, "offline");
		assertEquals("活動載入中...", name.getText().toString());
		until(() -> icon.getDrawable() != null);
		assertEquals("暑期營隊報名", name.getText().toString());
		assertEquals(48, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		Intent form = shadowOf(host).getNextStartedActivity();
		assertEquals(SendProfileActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(0, form.getIntExtra("PageNo", -1));
		assertEquals("iqschool", form.getStringExtra("PostAppID"));
		assertNull(shadowOf(host).getNextStartedActivity());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// profileArray is not cleared here, so the form starts at once without waiting, and the
		// extras of the intent passed in reach the started form.
		SubmitProfileUtils.goSendProFileActivity(host, new Intent().putExtra("from", "menu"), 0, "iqschool", name, icon, "offline");
		assertEquals("menu", shadowOf(host).getNextStartedActivity().getStringExtra("from"));

		SubmitProfileUtils.profileArray.clear();
		// The overload without widgets starts the form only after its own load.
		SubmitProfileUtils.goSendProFileActivity(host, new Intent(), 0, "iqschool", "offline");
		until(() -> shadowOf(host).peekNextStartedActivity() != null);
		assertEquals(SendProfileActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		SubmitProfileUtils.profileArray.clear();
		TextView title = new TextView(host);
		ImageView titleIcon = new ImageView(host);
		// The TextView form fills its icon and, like the Button form, starts the form exactly
		// once.
		SubmitProfileUtils.goSendProFileActivity(host, new Intent(), 0, "iqschool", title, titleIcon, "offline");
		until(() -> titleIcon.getDrawable() != null);
		assertEquals(SendProfileActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(host).getNextStartedActivity());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		SubmitProfileUtils.profileArray.clear();
		List<String> titles = new ArrayList<String>(Arrays.asList("menu", "")), hints = new ArrayList<String>(Arrays.asList("", ""));
		// The list form writes the event name and a closed-event hint into slot 1 of the titles
		// and hints lists it is given.
		SubmitProfileUtils.goSendProFileActivity(host, new Intent(), 0, "iqschool", titles, hints, new ArrayAdapter<String>(host, 0, titles), "offline");
		until(() -> "暑期營隊報名".equals(titles.get(1)));
		assertEquals("暑期營隊報名已截止", hints.get(1));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		SubmitProfileUtils.profileArray.clear();
		LinearLayout footer = new LinearLayout(host);
		for (int id : new int[] { R.id.textView1, R.id.textView2, R.id.imageView1 }) {
			View view = id == R.id.imageView1 ? new ImageView(host) : new TextView(host);
			view.setId(id);
			footer.addView(view);
		}
		// The footer form, given a screen of 1080 × 1920 and 0.2, shows the closed toast for
		// "oldschool" and still loads the footer image.
		SubmitProfileUtils.goSendProFileActivity(host, new Intent(), 0, "oldschool", footer, 1080, 1920, 0.2, "offline");
		toast("春季營隊報名關閉中");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		until(() -> ((ImageView) footer.findViewById(R.id.imageView1)).getDrawable() != null);
		// Resets the toasts so the next expectation of the same text cannot match this toast.
		ShadowToast.reset();

		SubmitProfileUtils.profileArray.clear();
		TextView closed = new TextView(host);
		// For a closed event the first call loads, toasts and sets the name. The second call
		// answers at once from profileArray with a different toast, and neither call starts the
		// form.
		SubmitProfileUtils.goSendProFileActivity(host, new Intent(), 0, "oldschool", closed, null, "offline");
		toast("春季營隊報名關閉中");
		assertEquals("春季營隊報名", closed.getText().toString());
		SubmitProfileUtils.goSendProFileActivity(host, new Intent(), 0, "oldschool", closed, null, "offline");
		assertEquals("春季營隊報名已截止", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void entryCallsThatFailOrThatTheUserEndsCloseTheLoadingAndOpenNothing() throws Exception {
		firstStartWithoutMusic(newMail());
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Button button = new Button(host);
		// A failed load shows a closed label on a Button or TextView and closes the loading
		// dialog. Without a widget, the failure becomes a toast.
		SubmitProfileUtils.goSendProFileActivity(host, new Intent(), 0, "noschool", button, null, "offline");
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("關閉中", button.getText().toString());
		TextView text = new TextView(host);
		SubmitProfileUtils.goSendProFileActivity(host, new Intent(), 0, "noschool", text, null, "offline");
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("關閉中", text.getText().toString());
		SubmitProfileUtils.goSendProFileActivity(host, new Intent(), 0, "noschool", "offline");
		toast("活動載入失敗");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Inside the lock, back on the loading dialog brings up a confirm AlertDialog, and its
		// positive button ends the load before the lock is released.
		synchronized (Class.forName("standin.FormServer")) { // the forms host answers once the user has ended the load
			SubmitProfileUtils.goSendProFileActivity(host, new Intent(), 0, "iqschool", "offline");
			ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 結束
			TestSupport.advance(100);
		}
		// The late answer still fills profileArray. The extra advance lets anything it posts run
		// before the test confirms that nothing was started.
		until(() -> !SubmitProfileUtils.profileArray.isEmpty());
		TestSupport.advance(100);
		assertNull(shadowOf(host).getNextStartedActivity());
	}
}
