/*
 * Checks the ranking screen's WebView: which list URL each category button loads, built from the
 * device's ANDROID_ID and the stored group, and that without a network a toast is shown and
 * nothing loads.
 */
package com.lorritix.iqschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class RankTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	private String lastUrl(Rank rank) {
		return shadowOf((WebView) rank.findViewById(R.id.WebView01)).getLastLoadedUrl();
	}

	@Test
	public void categoryButtonsLoadTheirListForTheDeviceAndGroup() {
		Context ctx = TestSupport.firstStart();
		// A fixed device id and group make the expected URLs exact.
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
		Utils.setStringSet(ctx, "examgroup_preference", "g7");
		Rank rank = Robolectric.buildActivity(Rank.class).setup().get();
		String list = "http://rank.example/iqschool/list.aspx?kind=list&no=";
		String device = "&AndroidId=dev42&examgroup=g7";
		// On opening, the screen loads category 1 with no=1.
		assertEquals(list + "1&no2=1" + device, lastUrl(rank));
		rank.findViewById(R.id.btnClass50).performClick();
		assertEquals(list + "0&no2=50" + device, lastUrl(rank));
		// Category 3 leaves the loaded list unchanged and opens a registration dialog, which is
		// closed before continuing.
		rank.findViewById(R.id.btnClass03).performClick();
		assertEquals(list + "0&no2=50" + device, lastUrl(rank));
		ShadowDialog.getLatestDialog().findViewById(R.id.RegBtnExit).performClick();
		rank.findViewById(R.id.btnClass02).performClick();
		assertEquals(list + "1&no2=2" + device, lastUrl(rank));
	}

	@Test
	public void withoutNetworkTellsToTurnItOn() {
		TestSupport.firstStart();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screen shows the turn-on toast and never loads a URL.
		shadowOf(cm).setActiveNetworkInfo(null);
		Rank rank = Robolectric.buildActivity(Rank.class).setup().get();
		assertEquals(rank.getString(R.string.dialog_plzopenwifi), ShadowToast.getTextOfLatestToast());
		assertNull(lastUrl(rank));
	}
}
