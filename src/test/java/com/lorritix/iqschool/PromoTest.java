/*
 * Drives the promotion features: the recommended-apps list, the news dialog, the ad banner slid
 * into the main menu, and the screens a banner tap opens. The servers behind them are steered
 * through static fields, RecommendsServer.down and AdServer.fetches. Each ad test sets
 * AdServer.fetches to its own starting count (0, 1, 2 or 3) and then expects a different answer: a
 * full-screen ad, an ad list, a sign-up form, or no ads. When the menu runs its recommends, news
 * and ad checks is steered by writing backdated "…UpdateAlert" timestamps into preferences before
 * the menu starts. Activities the code starts are taken off the shadow application's queue and
 * rebuilt with Robolectric so each screen can be driven.
 */
package com.lorritix.iqschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.facebook.Session;
import com.lorritix.lib.AESHelper;
import com.lorritix.iqschool.recommends.RecommendsMainActivity;
import com.torvadex.airad.AirADActivity;
import com.torvadex.airad.AirADInfo;
import com.torvadex.airad.GoodiesActivity;
import com.torvadex.submitprofile.SendProfileActivity;

import standin.AdServer;
import standin.RecommendsServer;

@RunWith(AppTestRunner.class)
public class PromoTest {

	/**
	 * One day in milliseconds (24*60*60*1000 = 86,400,000), used to backdate the alert timestamps.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private Context app;

	@Before
	public void setUp() throws Exception {
		// Shared reset first; the Facebook session is then closed so every test starts logged out,
		// and the news test logs in explicitly for its last case.
		TestSupport.setUp();
		Session.getActiveSession().closeAndClearTokenInformation();
		app = RuntimeEnvironment.getApplication();
	}

	/** The next activity started that the test looks for, skipping others (such as the menu's Facebook reminder). */
	private Intent started(Predicate<Intent> wanted) {
		// Each loop pass consumes one queued intent, so intents that don't match are lost to later
		// lookups; the result is null once the queue runs dry.
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (intent != null && !wanted.test(intent));
		return intent;
	}

	private Intent started(Class<?> screen) {
		// Matches on the explicit component's class name, so implicit intents such as ACTION_VIEW
		// are skipped and consumed here.
		Intent intent = started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()));
		assertNotNull(screen.getSimpleName() + " not started", intent);
		return intent;
	}

	private Intent startedView() {
		// Store and web pages open through ACTION_VIEW, so this returns the next such intent, or
		// null if none was queued.
		return started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
	}

	private TextView rowText(ListView list, int row, int id) {
		// getChildAt counts only laid-out rows, so callers run populateItems on the list first.
		return (TextView) list.getChildAt(row).findViewById(id);
	}

	@Test
	public void recommendedAppsOpenFromTheMenuListTheAppsAndOpenTheirStorePage() throws Exception {
		RecommendsServer.down = false;
		TestSupport.firstStart();
		// With recommendsUpdateAlert three days old, the menu opens the recommends screen by
		// itself when it starts.
		Utils.setLongSet(app, "recommendsUpdateAlert", System.currentTimeMillis() - 3 * DAY);
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		// Consumes that automatic start, so the lookup below finds the intent from the menu
		// button's click.
		started(RecommendsMainActivity.class);
		menu.findViewById(R.id.Imgrecommends).performClick();
		RecommendsMainActivity recommends = Robolectric.buildActivity(RecommendsMainActivity.class,
				started(RecommendsMainActivity.class)).setup().get();
		ListView list = recommends.findViewById(R.id.recommendslist);
		// The adapter is set only once the fetch returns, so the test waits for it before laying
		// out rows.
		TestSupport.waitFor(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		assertEquals(3, list.getCount());
		assertEquals("數學小學堂", rowText(list, 1, R.id.recommendstext1).getText().toString());
		assertEquals("國小數學題庫", rowText(list, 1, R.id.recommendstext2).getText().toString());
		ImageView icon = list.getChildAt(1).findViewById(R.id.recommendsimage);
		TestSupport.waitFor(() -> icon.getDrawable() != null);
		// Row 1 is the entry whose texts were checked above; clicking it must open that app's
		// store page.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("market://details?id=com.lorritix.mathschool", startedView().getDataString());
		// The first button closes the screen.
		recommends.findViewById(R.id.recommendsbutton1).performClick();
		assertTrue(recommends.isFinishing());
	}

	@Test
	public void failedRecommendsFetchShowsTheEmptyView() throws Exception {
		RecommendsServer.down = true;
		try {
			RecommendsMainActivity recommends = Robolectric.buildActivity(RecommendsMainActivity.class).setup().get();
			View empty = recommends.findViewById(R.id.recommendsEmpty1);
			TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, recommends.findViewById(R.id.recommendslist).getVisibility());
		} finally {
			// The flag is static, so it is restored even on failure; otherwise later tests would
			// see the server down.
			RecommendsServer.down = false;
		}
	}

	@Test
	public void newsPageShowsInTheNewsDialogWhoseButtonsDoWhatTheySay() throws Exception {
		// Each row pairs a dialog button with the data string of the page it should open, and null
		// means no activity is started. The last row repeats the positive button while logged in,
		// so its expected URL carries the member's mail encrypted with MainMenu.AESBannerPassword.
		Object[][] buttons = { { DialogInterface.BUTTON_POSITIVE, "http://ads.example/buy.aspx" },
				{ DialogInterface.BUTTON_NEUTRAL, app.getString(R.string.buy_url) }, { DialogInterface.BUTTON_NEGATIVE, null },
				// logged in: the buy page is told the member's mail
				{ DialogInterface.BUTTON_POSITIVE, "http://ads.example/buy.aspx?u=" + AESHelper.encrypt("stand-in.user@example.com", MainMenu.AESBannerPassword) } };
		for (Object[] button : buttons) {
			// The identity comparison is true only on the last row, so the session is opened just
			// for that pass.
			if (button == buttons[3]) {
				Session.getActiveSession().open(Arrays.asList("email"));
			}
			// the news service tells each device its news once
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
			// The dialog field is static and survives between passes, so it is cleared before
			// waiting; otherwise the wait could match the previous pass's dialog.
			MainMenu.bannerAlert = null;
			MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
			TestSupport.waitFor(() -> MainMenu.bannerAlert != null && MainMenu.bannerAlert.isShowing());
			AlertDialog news = MainMenu.bannerAlert;
			// The news dialog's content view is the WebView that shows the page.
			WebView page = (WebView) shadowOf(news).getView();
			assertEquals("http://ads.example/files/news.html", shadowOf(page).getLastLoadedUrl());
			// Drains whatever the menu started on its own, so the intent read after the click can
			// only come from the button.
			while (shadowOf(menu).getNextStartedActivity() != null) {
			}
			news.getButton((Integer) button[0]).performClick();
			// Gives the click's dismissal and activity start 100 ms of scheduler time to run.
			TestSupport.advance(100);
			assertFalse(news.isShowing());
			assertEquals("", MainMenu.keyUpdateBox);
			Intent opened = shadowOf(menu).getNextStartedActivity();
			// An absent intent is compared as null, which covers the negative button that opens
			// nothing.
			assertEquals(button[1], opened == null ? null : opened.getDataString());
		}
	}

	/** Starts the menu two days after the last news or ad alert, so that its ad check is due. */
	private ActivityController<MainMenu> menuWithAdCheckDue() {
		Utils.setLongSet(app, "keyUpdateAlert", System.currentTimeMillis() - 2 * DAY);
		// The controller is returned rather than the activity so callers can pause, stop and
		// restart the same menu.
		return Robolectric.buildActivity(MainMenu.class).setup();
	}

	/** Back to the menu two days later: the news check has stamped its answer's time, then the clock moves on. */
	private void restartWithAdCheckDue(ActivityController<MainMenu> menu) throws Exception {
		// Waits until the news answer has stamped a fresh time; backdating before that stamp lands
		// would be overwritten and the restarted check would not be due.
		TestSupport.waitFor(() -> Utils.getLongSet(app, "keyUpdateAlert", 0) > System.currentTimeMillis() - DAY);
		menu.pause().stop();
		Utils.setLongSet(app, "keyUpdateAlert", System.currentTimeMillis() - 2 * DAY);
		// Resuming after the backdate runs the ad check again on the same activity.
		menu.restart().resume();
	}

	/** PromptToast's banner, the view it adds to the menu, once the menu's ad check has slid it in. */
	private ViewGroup shownBanner(MainMenu menu) throws Exception {
		RelativeLayout bg = menu.findViewById(R.id.bg);
		// Gives the ad check and the slide-in animation a second of scheduler time.
		TestSupport.advance(1000);
		// The banner is recognised as the last child of bg that has no id, unlike the layout's own
		// views, and the wait also requires it to be visible.
		TestSupport.waitFor(() -> bg.getChildAt(bg.getChildCount() - 1).getId() == View.NO_ID
				&& bg.getChildAt(bg.getChildCount() - 1).getVisibility() == View.VISIBLE);
		return (ViewGroup) bg.getChildAt(bg.getChildCount() - 1);
	}

	@Test
	public void adBannerSlidesInAndItsTapOpensTheFullScreenAd() throws Exception {
		AdServer.fetches.set(0);
		ViewGroup banner = shownBanner(menuWithAdCheckDue().get());
		// Child 1 of the banner is its title text.
		assertEquals("新書上架：百科圖鑑", ((TextView) banner.getChildAt(1)).getText().toString());
		// A non-negative top margin is taken as the banner having slid down into view.
		assertTrue(((RelativeLayout.LayoutParams) banner.getLayoutParams()).topMargin >= 0);
		banner.performClick();
		// The tap starts GoodiesActivity, which carries the ad list in its extras.
		Intent goodies = started(GoodiesActivity.class);
		GoodiesActivity ad = Robolectric.buildActivity(GoodiesActivity.class, goodies).setup().get();
		ImageView image = ad.findViewById(R.id.imageView1);
		TestSupport.waitFor(() -> ad.findViewById(R.id.imgClose).getVisibility() == View.VISIBLE);
		assertEquals(480, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth()); // the menu asks for landscape
		// Tapping the image both finishes the ad and opens the vendor page.
		image.performClick();
		assertTrue(ad.isFinishing());
		assertEquals("http://www.vendor.example/books/31", startedView().getDataString());

		// The same intent is reused to show the ad once more and close it through the close button
		// instead.
		GoodiesActivity again = Robolectric.buildActivity(GoodiesActivity.class, goodies).setup().get();
		TestSupport.waitFor(() -> again.findViewById(R.id.imgClose).getVisibility() == View.VISIBLE);
		again.findViewById(R.id.imgClose).performClick();
		assertTrue(again.isFinishing());

		// an ad whose image the server doesn't have can still be closed
		ArrayList<AirADInfo> ads = goodies.getParcelableArrayListExtra("airAdInfoList");
		// Points the landscape image at a file the server lacks, then puts the edited list back
		// into the same intent.
		ads.get(0).ImageLand = "http://ads.example/files/gone.png";
		GoodiesActivity broken = Robolectric.buildActivity(GoodiesActivity.class, goodies.putParcelableArrayListExtra("airAdInfoList", ads)).setup().get();
		TestSupport.waitFor(() -> broken.findViewById(R.id.imgClose).getVisibility() == View.VISIBLE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void campaignWithoutAdsShowsNoBanner() throws Exception {
		// The count is raised to 4 by the one fetch the menu makes, which is what the wait below
		// looks for.
		AdServer.fetches.set(3);
		RelativeLayout bg = menuWithAdCheckDue().get().findViewById(R.id.bg);
		int views = bg.getChildCount();
		TestSupport.advance(1000);
		TestSupport.waitFor(() -> AdServer.fetches.get() == 4);
		// The answer is handled off the main thread, so a short real sleep and another scheduler
		// advance let any banner be added before children are counted.
		Thread.sleep(200);
		TestSupport.advance(1000);
		assertEquals(views, bg.getChildCount());
	}

	@Test
	public void adBannerHidesAgainAndItsCloseButtonStopsFurtherBanners() throws Exception {
		AdServer.fetches.set(0);
		ActivityController<MainMenu> menu = menuWithAdCheckDue();
		ViewGroup banner = shownBanner(menu.get());
		// After six seconds the banner has hidden itself without a tap.
		TestSupport.advance(6000);
		assertEquals(View.GONE, banner.getVisibility());

		restartWithAdCheckDue(menu);
		// The next due check shows the same banner view again rather than adding a new one.
		assertEquals(banner, shownBanner(menu.get()));
		// Child 3 is the banner's close button; after it, the following due check must show
		// nothing within two seconds.
		banner.getChildAt(3).performClick();
		TestSupport.advance(1000);
		assertEquals(View.GONE, banner.getVisibility());

		restartWithAdCheckDue(menu);
		TestSupport.advance(2000);
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void listAdOpensTheAdListWhereOpenedAdsAreMarked() throws Exception {
		AdServer.fetches.set(1);
		shownBanner(menuWithAdCheckDue().get()).performClick();
		AirADActivity screen = Robolectric.buildActivity(AirADActivity.class, started(AirADActivity.class)).setup().get();
		assertEquals("精選好康", screen.getTitle().toString());
		ListView list = screen.findViewById(R.id.airadlist);
		shadowOf(list).populateItems();
		// Opens row 1's campaign page; the rows are populated again afterwards so the colours are
		// read after the click.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("http://www.vendor.example/camp/42", startedView().getDataString());
		shadowOf(list).populateItems();
		assertEquals("單字王", rowText(list, 0, R.id.airadtext1).getText().toString());
		// After row 1 was opened, row 0's title must be blue and row 1's second text black.
		assertEquals(Color.BLUE, rowText(list, 0, R.id.airadtext1).getCurrentTextColor());
		assertEquals(Color.BLACK, rowText(list, 1, R.id.airadtext2).getCurrentTextColor());
		ImageView icon = list.getChildAt(0).findViewById(R.id.airadimage);
		TestSupport.waitFor(() -> icon.getDrawable() != null);
	}

	@Test
	public void adWithAPageNumberOpensTheSignUpForm() throws Exception {
		AdServer.fetches.set(2);
		shownBanner(menuWithAdCheckDue().get()).performClick();
		Intent form = started(SendProfileActivity.class);
		// The form is told page 1 and the app id from the post_appid string resource.
		assertEquals(1, form.getIntExtra("PageNo", 0));
		assertEquals(app.getString(R.string.post_appid), form.getStringExtra("PostAppID"));
	}
}
