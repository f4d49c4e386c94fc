/*
 * Launches the splash screen, advances time until it queues the main menu, builds the menu, and
 * saves a PNG of each screen. Native graphics mode makes drawing real, and the size qualifier
 * fixes the screenshots at 360x640 dp at xhdpi, which is 720x1280 px.
 */
package com.lorritix.iqschool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (README): starts the stand-in server, launches the app at its splash, lets it
 * hand over to the main menu and writes a picture of each screen to target/screens/.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.setUp();
		Activity splash = Robolectric.buildActivity(Main.class).setup().get();
		snap(splash, "1-splash");
		// Three seconds is the splash's handoff time, after which the menu intent is queued.
		TestSupport.advance(3000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
		Activity menu = Robolectric.buildActivity(MainMenu.class, next).setup().get();
		// One second lets the menu's startup work run before it is drawn.
		TestSupport.advance(1000);
		snap(menu, "2-mainmenu");
	}

	static void snap(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// The decor view is measured and laid out at exactly the display's pixel size so it draws
		// at full screen.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// mkdirs does nothing when the directory already exists; PNG is lossless, so the quality
		// argument has no effect.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + new File(dir, name + ".png").getAbsolutePath());
	}
}
