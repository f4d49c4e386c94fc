/*
 * Tests the login flows built on the Facebook SDK's Session: the menu button through the login
 * pager, a recreated pager, and the account page opened as a reminder. Each test starts with a
 * closed session. The accounts map in standin.PortalServer shows what the page registered.
 */
package com.lorritix.iqschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.facebook.Session;
import com.facebook.widget.LoginButton;
import com.lorritix.iqschool.facebook.FBLoginActivity;
import com.lorritix.iqschool.facebook.FBLogin_Activity;

import standin.PortalServer;

@RunWith(AppTestRunner.class)
public class FacebookTest {

	/**
	 * The mail the tests expect login to store and register.
	 */
	private static final String MAIL = "stand-in.user@example.com";

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		// The active session is static and outlives a test, so it is closed and cleared before
		// each one.
		Session.getActiveSession().closeAndClearTokenInformation();
	}

	/** A finger's tap: down and up, then the click the view posts. */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// The tap uses touch events instead of performClick, so the button's own touch handling
		// runs; the up event follows 50 ms later at the same point.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		TestSupport.advance(100);
	}

	@Test
	public void menuButtonLogsInThroughPagerAndBackShowsLoggedInMenu() {
		ActivityController<MainMenu> menuController = Robolectric.buildActivity(MainMenu.class).setup();
		MainMenu menu = menuController.get();
		menu.findViewById(R.id.ImgFbLogin).performClick();
		FBLoginActivity login = Robolectric.buildActivity(FBLoginActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		// The login pager must have exactly two pages.
		assertEquals(2, ((ViewPager) login.findViewById(R.id.pager)).getAdapter().getCount());

		// Next starts the login; the session is open once the posted work has run.
		login.findViewById(R.id.btnNext).performClick();
		TestSupport.advance(100);
		assertTrue(Session.getActiveSession().isOpened());
		// A logged-in pager hides the next button.
		assertEquals(View.GONE, login.findViewById(R.id.btnNext).getVisibility());

		// true means the back key was handled. The screen must then finish with RESULT_OK and
		// FBlogin true.
		assertTrue(login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("FBlogin", false));
		// Pause and resume make the menu refresh its login image and the stored mail.
		menuController.pause().resume();
		assertEquals(R.drawable.icon_fb_in, shadowOf(((ImageView) menu.findViewById(R.id.ImgFbLogin)).getDrawable()).getCreatedFromResId());
		assertEquals(MAIL, Utils.getStringSet(menu, "UserMail", ""));
	}

	@Test
	public void loginPagerStillLogsInOnceItsScreenIsRecreated() {
		// The extras a caller passes: not yet logged in, coming from MainMenu.
		ActivityController<FBLoginActivity> screen = Robolectric.buildActivity(FBLoginActivity.class,
				new Intent().putExtra("FBlogin", false).putExtra("FromActivity", "MainMenu")).setup();
		// The screen is recreated before the click, so the login must work from the rebuilt pager.
		screen.recreate();
		screen.get().findViewById(R.id.btnNext).performClick();
		TestSupport.advance(100);
		assertTrue(Session.getActiveSession().isOpened());
	}

	@Test
	public void accountPageOpensBannerLinksBeforeTheUserIsKnownAndAsksAgainForADeclinedMail() throws Exception {
		// Cleared so that the containsKey check reflects only this test's registration.
		PortalServer.accounts.clear();
		FBLogin_Activity page = Robolectric.buildActivity(FBLogin_Activity.class, new Intent().putExtra("FromActivity", "RemindActivity")).setup().get();
		Session.getActiveSession().open(Arrays.asList("email"));
		WebView banner = page.findViewById(R.id.webView1);
		// A banner link must open in another activity whose intent data is the same address.
		shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "http://portal.example/event.aspx?id=7");
		assertEquals("http://portal.example/event.aspx?id=7", shadowOf(page).getNextStartedActivity().getDataString());

		Session.getActiveSession().closeAndClearTokenInformation();
		LoginButton login = page.findViewById(R.id.login_button);
		login.setReadPermissions(Arrays.asList("user_birthday")); // the user grants the birthday, not the mail
		tap(login);
		// FB_Login_Yes in preferences marks the login as complete.
		TestSupport.waitFor(() -> Utils.getBooleanSet(page, "FB_Login_Yes", false));
		// Even though the first grant lacked the mail, the account must end up registered under
		// it.
		assertTrue(PortalServer.accounts.containsKey(MAIL));
		Session.getActiveSession().removeCallback(page.emailcallback); // the page leaves it on the session for good
	}

	@Test
	public void laterStartRemindsAndAccountPageLogsInAndRegisters() throws Exception {
		PortalServer.accounts.clear();
		// The first start shows no reminder.
		assertNull(shadowOf(TestSupport.firstStart()).getNextStartedActivity());
		// A later MainMenu start sends the user to the account page as RemindActivity.
		MainMenu later = Robolectric.buildActivity(MainMenu.class).setup().get();
		Intent remind = shadowOf(later).getNextStartedActivity();
		assertEquals(FBLogin_Activity.class.getName(), remind.getComponent().getClassName());
		assertEquals("RemindActivity", remind.getStringExtra("FromActivity"));

		FBLogin_Activity page = Robolectric.buildActivity(FBLogin_Activity.class, remind).setup().get();
		tap(page.findViewById(R.id.login_button));
		TestSupport.waitFor(() -> Utils.getBooleanSet(page, "FB_Login_Yes", false));
		assertEquals("Hi Stand-in User", ((TextView) page.findViewById(R.id.txt_fblogin_name)).getText().toString());
		// The Object cast selects String.valueOf(Object), which turns the map value into its JSON
		// text for parsing.
		JSONObject account = new JSONObject(String.valueOf((Object) PortalServer.accounts.get(MAIL)));
		assertEquals("100000000000001", account.getString("fbid"));
		assertEquals("01/02/2003", account.getString("birthday"));

		Session.getActiveSession().closeAndClearTokenInformation();
		MainMenu again = Robolectric.buildActivity(MainMenu.class).setup().get();
		// Once the login is stored, a new menu starts no reminder, even with the session closed
		// again.
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
