package com.lorritix.iqschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.webkit.WebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.lorritix.lib.AESHelper;

@RunWith(AppTestRunner.class)
public class RankTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	private String lastUrl(Rank rank) {
		return shadowOf((WebView) rank.findViewById(R.id.WebView01)).getLastLoadedUrl();
	}

	/** Posts one result as Exam's upload does. */
	private void upload(String name, int score) throws Exception {
		String form = "Act=SetiQSchoolData&Name=" + URLEncoder.encode(name, "UTF-8") + "&Score="
				+ URLEncoder.encode(AESHelper.encrypt(String.valueOf(score), "YOUR_AES_KEY_HERE"), "UTF-8") + "&Level=1&Kind=2";
		HttpURLConnection post = (HttpURLConnection) new URL("http://game-server.example/iqschool/setdata.aspx").openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = post.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, post.getResponseCode());
	}

	@Test
	public void categoryButtonsLoadTheirListWithUploadedResultsBestFirst() throws Exception {
		Context ctx = TestSupport.firstStart();
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
		Utils.setStringSet(ctx, "examgroup_preference", "g7");
		String low = "rank-low-" + System.nanoTime(), high = "rank-high-" + System.nanoTime();
		upload(low, 12);
		upload(high, 30);

		Rank rank = Robolectric.buildActivity(Rank.class).setup().get();
		String list = "http://rank.example/iqschool/list.aspx?kind=list&no=";
		String device = "&AndroidId=dev42&examgroup=g7";
		assertEquals(list + "1&no2=1" + device, lastUrl(rank));
		rank.findViewById(R.id.btnClass50).performClick();
		assertEquals(list + "0&no2=50" + device, lastUrl(rank));
		rank.findViewById(R.id.btnClass03).performClick();
		assertEquals(list + "0&no2=50" + device, lastUrl(rank));
		ShadowDialog.getLatestDialog().findViewById(R.id.RegBtnExit).performClick();
		rank.findViewById(R.id.btnClass02).performClick();
		assertEquals(list + "1&no2=2" + device, lastUrl(rank));

		String page;
		try (InputStream in = new URL(lastUrl(rank)).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(page.indexOf(high) >= 0 && page.indexOf(high) < page.indexOf(low));
	}

	@Test
	public void withoutNetworkTellsToTurnItOn() {
		TestSupport.firstStart();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Rank rank = Robolectric.buildActivity(Rank.class).setup().get();
		assertEquals(rank.getString(R.string.dialog_plzopenwifi), ShadowToast.getTextOfLatestToast());
		assertNull(lastUrl(rank));
	}
}
