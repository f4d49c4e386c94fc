/*
 * Static helpers that the game's screens call directly; they hold no state beyond one shared
 * Random. Settings go through the default SharedPreferences and are committed synchronously. The
 * sound, exam-sound and vibration helpers read their on/off and length settings there on every
 * call. Each database helper opens its own connection to base.eng or user.eng and closes it before
 * returning; only getDB and getUserDB hand an open database to the caller. Values written to
 * user.eng pass through toUserDB and are read back through fromUserDB, so plain and AES-encoded
 * rows can sit in one table.
 */
package com.lorritix.iqschool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.widget.FacebookDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lorritix.lib.AESHelper;

/**
 * Static helpers shared by the game's screens: preferences (the default SharedPreferences),
 * sounds, layout and animation helpers, the question bank (base.eng) and the user database
 * (user.eng), store and help links, the ad banner and the registration check.
 */
public class Utils {

	/** Key of the examtest question text and choices in base.eng. */
	static final String EXAM_KEY = "YOUR_AES_KEY_HERE";
	/** Key of the examcard values and examerror texts in user.eng, as UserDB.updateUserDB writes them. */
	static final String USER_KEY = "YOUR_AES_PASSWORD_KEY";
	private static final Random random = new Random();
	private static final String REG_CODE_SHA256 = "310e2de3b6d8ec533c7253f2716876c5d871cc7ef7e0217d7052b5845481678c";

	// ---------------------------------------------------------------- preferences

	private static SharedPreferences prefs(Context ctx) {
		// Every get/set pair below uses this one store, so a key must be read with the getter of
		// the type it was written with; another type throws ClassCastException.
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	public static String getStringSet(Context ctx, String key, String def) {
		return prefs(ctx).getString(key, def);
	}

	public static void setStringSet(Context ctx, String key, String value) {
		// commit() writes synchronously on the calling thread, so the value is saved by the time
		// the setter returns.
		prefs(ctx).edit().putString(key, value).commit();
	}

	public static boolean getBooleanSet(Context ctx, String key, boolean def) {
		return prefs(ctx).getBoolean(key, def);
	}

	public static void setBooleanSet(Context ctx, String key, boolean value) {
		prefs(ctx).edit().putBoolean(key, value).commit();
	}

	public static int getIntSet(Context ctx, String key, int def) {
		return prefs(ctx).getInt(key, def);
	}

	public static void setIntSet(Context ctx, String key, int value) {
		prefs(ctx).edit().putInt(key, value).commit();
	}

	public static long getLongSet(Context ctx, String key, long def) {
		return prefs(ctx).getLong(key, def);
	}

	public static void setLongSet(Context ctx, String key, long value) {
		prefs(ctx).edit().putLong(key, value).commit();
	}

	// ---------------------------------------------------------------- device and links

	public static String getPackageName(Context ctx) {
		return ctx.getPackageName();
	}

	public static String getAndroidId(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean haveInternet(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the result is null and counts as offline; a network that exists
		// but is still connecting also counts as offline.
		return info != null && info.isConnected();
	}

	/** The paid edition is told by its package name. */
	public static boolean isPayVersion(Context ctx) {
		// The running package is compared with the app_pay_package string, so the same code runs
		// unchanged in either edition.
		return ctx.getPackageName().equals(ctx.getString(R.string.app_pay_package));
	}

	/**
	 * True while category 3 stays locked: the free edition without a valid registration code.
	 */
	public static boolean isFreeRegCheck(Context ctx) {
		// The paid edition always gets false here, whatever key_reg holds.
		return !isPayVersion(ctx) && isRegSuccess(ctx);
	}

	/**
	 * Compares the SHA-256 of the typed code (key_reg) with a digest that no code in the project
	 * matches; the callers unlock when this is false, so it answers true while the code is missing
	 * or wrong.
	 */
	public static boolean isRegSuccess(Context ctx) {
		try {
			// Spaces around the typed code are dropped before hashing, so the digest depends only
			// on the trimmed text.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(
					getStringSet(ctx, "key_reg", "").trim().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			// Each byte becomes two lower-case hex digits, 64 characters in all, which is the form
			// REG_CODE_SHA256 is written in.
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return !REG_CODE_SHA256.equals(hex.toString());
		} catch (Exception e) {
			return true;
		}
	}

	public static String getMarketUrl(Context ctx) {
		return "market://details?id=" + ctx.getPackageName();
	}

	public static String getExV2MarketUrl(Context ctx) {
		return "market://details?id=" + ctx.getString(R.string.app_pay_package);
	}

	/** Sent with the news check: when it was last made. */
	public static String getChkUpdate(Context ctx) {
		// The time is stored as a long; when no check has been recorded the default 0 makes the
		// string "0".
		return String.valueOf(getLongSet(ctx, "keyUpdateAlert", 0));
	}

	public static void goToQAskUrl(Activity act) {
		openUrl(act, act.getString(R.string.qask_url));
	}

	public static void goToBugreport(Activity act) {
		// The subject carries the app name and version, URI-encoded so that spaces survive inside
		// the mailto link.
		openUrl(act, "mailto:" + act.getString(R.string.bugreport_mail) + "?subject="
				+ Uri.encode(act.getString(R.string.app_name) + " " + act.getString(R.string.app_version)));
	}

	private static void openUrl(Activity act, String url) {
		try {
			// Any failure to start the view, such as no app handling the scheme, ends in the
			// browser_error toast instead of an exception.
			act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			Toast.makeText(act, act.getString(R.string.browser_error), Toast.LENGTH_SHORT).show();
		}
	}

	public static FacebookDialog.ShareDialogBuilder createShareDialogBuilder(Activity act, String name, String description, String picture) {
		return new FacebookDialog.ShareDialogBuilder(act).setName(name).setDescription(description).setPicture(picture);
	}

	/** Puts a banner in the container (at its top, or its bottom) and loads it. */
	public static AdView pullADlayout(Activity act, RelativeLayout container, boolean isTop) {
		// A new banner is created and added on every call, so calling twice on one container
		// stacks two banners.
		AdView adView = new AdView(act);
		adView.setAdUnitId(act.getString(R.string.GoogleAdmobID));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// These alignment rules act only because the container is a RelativeLayout.
		params.addRule(isTop ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
		container.addView(adView, params);
		adView.loadAd(new AdRequest.Builder().build());
		return adView;
	}

	// Analytics has no service here: the calls are logged.
	public static void GoogleAnalyticsStart_View(Activity act, String screen) {
		Log.d("Analytics", "view " + screen);
	}

	public static void GoogleAnalyticsStop(Activity act) {
		Log.d("Analytics", "stop " + act.getClass().getSimpleName());
	}

	public static void GoogleAnalyticsStart_Event(Context ctx, String category, String action) {
		Log.d("Analytics", "event " + category + "/" + action);
	}

	/** Screen on, off and unlock reach the receiver while the given screen has it registered. */
	public static void registerReceiver(Context ctx, BroadcastReceiver receiver) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// As Android requires for receivers registered in code, the caller must unregister it on
		// the same Context before that Context ends.
		ctx.registerReceiver(receiver, filter);
	}

	// ---------------------------------------------------------------- sounds

	/** Click sounds, when the sound setting is on. */
	public static void playSound(Context ctx, int resid, MediaPlayer.OnCompletionListener listener) {
		// The setting counts as on when it has never been stored.
		if (getBooleanSet(ctx, "playstudysound_preference", true)) {
			play(ctx, resid, listener);
		}
	}

	/** Quiz sound effects, when the exam sound setting is on. */
	public static void playExamSound(Context ctx, int resid, MediaPlayer.OnCompletionListener listener) {
		if (getBooleanSet(ctx, "playexamsound_preference", true)) {
			play(ctx, resid, listener);
		}
	}

	private static void play(Context ctx, int resid, final MediaPlayer.OnCompletionListener listener) {
		// create() returns null when the resource can't be prepared; then nothing plays and the
		// listener is never called.
		MediaPlayer mp = MediaPlayer.create(ctx, resid);
		if (mp == null) {
			return;
		}
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// Each sound gets its own player and frees it when it finishes, before the
				// caller's listener runs.
				mp.release();
				if (listener != null) {
					listener.onCompletion(mp);
				}
			}
		});
		mp.start();
	}

	public static void runVibrate(Context ctx) {
		Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// The setting is stored as a string of milliseconds, default 30; a value that isn't a
			// whole number throws NumberFormatException.
			vibrator.vibrate(Long.parseLong(getStringSet(ctx, "vibrator_preference", "30")));
		}
	}

	// ---------------------------------------------------------------- layout

	/** Screen tenths to pixels. */
	public static int getX(int screenWidth, float x) {
		// Example: a width of 1080 and x of 2.5 give 1080 / 10 * 2.5 = 270 pixels; float division
		// keeps the fraction until the final cast truncates it.
		return (int) ((float) screenWidth / 10 * x);
	}

	public static int getY(int screenHeight, float y) {
		// Same scale as getX, applied to the height.
		return (int) ((float) screenHeight / 10 * y);
	}

	/** A text size in sp that is the given percent of a screen side in pixels. */
	public static float setTextSizeBasisMetrics(Context ctx, int screenSide, double percent) {
		float px = (float) (screenSide / 100d * percent);
		// Example: a 1080-pixel side at 5 percent is 54 pixels; with scaledDensity 3 this rounds
		// to 18 sp, the unit TextView.setTextSize uses by default.
		return Math.round(px / ctx.getResources().getDisplayMetrics().scaledDensity);
	}

	public static int getFont(Context ctx, int screenWidth, float percent) {
		// The sp size is already rounded to a whole number, so this cast loses nothing.
		return (int) setTextSizeBasisMetrics(ctx, screenWidth, percent);
	}

	/** Sets the width and height of the view's existing layout params, in pixels. */
	public static void setViewParam(View view, float width, float height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = (int) width;
		params.height = (int) height;
		view.setLayoutParams(params);
	}

	/** Places the view by its left and top margins in its parent, in pixels. */
	public static void setViewXY(View view, float x, float y) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.leftMargin = (int) x;
		params.topMargin = (int) y;
		view.setLayoutParams(params);
	}

	public static int getMainMenuImg(int cardId) {
		// Card ids 1 to 4 pick their own image; any other id, 0 included, shows the empty card.
		switch (cardId) {
		case 1:
			return R.drawable.card_clock;
		case 2:
			return R.drawable.card_delete;
		case 3:
			return R.drawable.card_hint;
		case 4:
			return R.drawable.card_percent;
		default:
			return R.drawable.card_empty;
		}
	}

	// ---------------------------------------------------------------- animations

	/** A short press pulse. */
	public static void runshakeScaleAnimationOn(Context ctx, View view) {
		pulse(view, 1.1f, 80);
	}

	/** A softer, slower pulse. */
	public static void runWaveScaleAnimationOn(Context ctx, View view) {
		pulse(view, 1.2f, 300);
	}

	private static void pulse(View view, float scale, long duration) {
		// The pivot is at half the view's own width and height, so it grows evenly from the
		// centre.
		ScaleAnimation anim = new ScaleAnimation(1f, scale, 1f, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(duration);
		// One repeat in reverse plays the growth and then the shrink, so the view ends at its own
		// size after twice the duration: 160 ms for the press pulse, 600 ms for the wave.
		anim.setRepeatCount(1);
		anim.setRepeatMode(Animation.REVERSE);
		view.startAnimation(anim);
	}

	/** Scales the view up to 1.2 (isBig) or back to 1, overshooting with the given tension. */
	public static void runAnticipateOverShootInterpolatorAnimationOn(Context ctx, View view, int tension, boolean fillAfter,
			Animation.AnimationListener listener, boolean isBig) {
		// With fillAfter true the view keeps the end scale once the 500 ms are over; with false it
		// snaps back to its own size.
		float from = isBig ? 1f : 1.2f;
		float to = isBig ? 1.2f : 1f;
		ScaleAnimation anim = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// A higher tension pulls back further before the move and overshoots further past the end.
		anim.setInterpolator(new AnticipateOvershootInterpolator(tension));
		anim.setDuration(500);
		anim.setFillAfter(fillAfter);
		anim.setAnimationListener(listener);
		view.startAnimation(anim);
	}

	public static void runAnticipateOverShootInterpolatorAnimationOn(Context ctx, View view, int tension,
			Animation.AnimationListener listener, boolean fillAfter, boolean isBig) {
		// Runs the same animation; only the order of the listener and fillAfter parameters
		// differs.
		runAnticipateOverShootInterpolatorAnimationOn(ctx, view, tension, fillAfter, listener, isBig);
	}

	/** Stretches a bar from its left edge to percent of its width (0 collapses it). */
	public static void runShiftPercentAnticipateOverShootInterpolator(Context ctx, View view, int tension,
			Animation.AnimationListener listener, boolean fillAfter, boolean fromZero, int percent) {
		// Pivot x 0 keeps the left edge fixed and the height stays at scale 1. Example: fromZero
		// with percent 75 grows from nothing to three quarters of the width; without fromZero it
		// shrinks from full width to 0.75.
		ScaleAnimation anim = new ScaleAnimation(fromZero ? 0f : 1f, percent / 100f, 1f, 1f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new AnticipateOvershootInterpolator(tension));
		anim.setDuration(800);
		anim.setFillAfter(fillAfter);
		anim.setAnimationListener(listener);
		view.startAnimation(anim);
	}

	// ---------------------------------------------------------------- dialogs and text

	public static void alertMsg(Context ctx, String msg) {
		new AlertDialog.Builder(ctx).setMessage(msg).setPositiveButton(R.string.dialog_ok, null).show();
	}

	/** Shows the tip over the whole screen the first time only; a tap closes it. */
	public static void firstUseMsgFullscreen(Activity act, String key, String msg, int screenWidth, float size) {
		// The flag is stored before the dialog shows, so a tip closed with back, or never seen
		// because of a crash, is not shown again for this key.
		if (getBooleanSet(act, key, false)) {
			return;
		}
		setBooleanSet(act, key, true);
		final Dialog dialog = new Dialog(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		TextView text = new TextView(act);
		text.setText(msg);
		text.setTextColor(Color.WHITE);
		text.setBackgroundColor(Color.argb(200, 0, 0, 0));
		text.setTextSize(setTextSizeBasisMetrics(act, screenWidth, size));
		// Padding is a tenth of the screen width on each side, e.g. 108 pixels on a 1080-pixel
		// screen.
		text.setPadding(screenWidth / 10, screenWidth / 10, screenWidth / 10, screenWidth / 10);
		text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(text);
		dialog.show();
	}

	/** Shows the text one character at a time. */
	public static void setTypewriterText(Context ctx, final TextView view, final String text) {
		// The Handler binds to the calling thread's Looper, so call this from the UI thread; every
		// later step then runs there too.
		final Handler handler = new Handler();
		view.setText("");
		handler.post(new Runnable() {
			int shown = 0;

			public void run() {
				// A newer text on the same view stops this one.
				if (!text.startsWith(view.getText().toString())) {
					return;
				}
				// Example: "Hi" shows "H" at once and "Hi" 50 ms later, then stops because shown
				// has reached the length.
				view.setText(text.substring(0, ++shown));
				if (shown < text.length()) {
					handler.postDelayed(this, 50);
				}
			}
		});
	}

	public static int getRandomOfRange(int min, int max) {
		// Both ends are included: (1, 4) gives nextInt(4) in 0..3, hence 1..4. max must be at
		// least min, or nextInt throws IllegalArgumentException.
		return min + random.nextInt(max - min + 1);
	}

	public static int computerDiffDate(long now, long then) {
		return DateUtil.computerDiffDate(now, then);
	}

	// ---------------------------------------------------------------- files

	public static void Unzip(String zipFile, String destDir) throws IOException {
		ZipInputStream zip = new ZipInputStream(new java.io.FileInputStream(zipFile));
		try {
			ZipEntry entry;
			byte[] buffer = new byte[8192];
			// getNextEntry moves the stream to the next entry, and read returns -1 at that entry's
			// end, so the inner loop copies exactly one entry.
			while ((entry = zip.getNextEntry()) != null) {
				File out = new File(destDir, entry.getName());
				// A directory entry only creates its folders; a file at an existing path is
				// overwritten.
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				FileOutputStream fos = new FileOutputStream(out);
				int count;
				while ((count = zip.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
			}
		} finally {
			// The finally closes the archive even when a write fails partway.
			zip.close();
		}
	}

	public static void DeleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	// ---------------------------------------------------------------- databases

	private static String databasePath(Context ctx, String name) {
		return ctx.getDatabasePath(name).getPath();
	}

	/** The question bank (examtest), or null when it can't be opened. The caller closes it. */
	public static SQLiteDatabase getDB(Context ctx, int level) {
		try {
			// The database opens read-only; any failure is logged and becomes null, which each
			// caller must check.
			return SQLiteDatabase.openDatabase(databasePath(ctx, "base.eng"), null, SQLiteDatabase.OPEN_READONLY);
		} catch (Exception e) {
			Log.i("DB", "getDB: " + e);
			return null;
		}
	}

	/** The user database (examcard, examerror, examreport). The caller closes it. */
	public static SQLiteDatabase getUserDB(Context ctx) {
		// Unlike getDB, a failure to open is thrown rather than turned into null.
		return SQLiteDatabase.openDatabase(databasePath(ctx, "user.eng"), null, SQLiteDatabase.OPEN_READWRITE);
	}

	public static String getDBStr(Cursor c, String column) {
		return c.getString(c.getColumnIndex(column));
	}

	public static int getExamCount(Context ctx, int level, int kind) {
		SQLiteDatabase db = getDB(ctx, level);
		if (db == null) {
			return 0;
		}
		try {
			// A count query always returns one row, so moveToFirst always lands on it; the result
			// is 0 when no question matches, and also when base.eng can't be opened.
			Cursor c = db.rawQuery("select count(*) from examtest where kind=? and level=?",
					new String[] { String.valueOf(kind), String.valueOf(level) });
			c.moveToFirst();
			int count = c.getInt(0);
			c.close();
			return count;
		} finally {
			// The finally closes the database even when the query throws.
			db.close();
		}
	}

	/**
	 * Values in user.eng are plain until UserDB.updateUserDB brings it to version 3, and AES text
	 * from then on (a column default stays a plain 0).
	 */
	private static String toUserDB(SQLiteDatabase db, String plain) {
		// The version is read from the open database on every call, so rows written before and
		// after the upgrade can sit side by side.
		return db.getVersion() >= 3 ? AESHelper.encrypt(plain, USER_KEY) : plain;
	}

	private static String fromUserDB(String stored) {
		try {
			// Values that decrypt rejects with IllegalArgumentException come back as stored, so
			// plain values can be read without knowing the database version.
			return AESHelper.decrypt(stored, USER_KEY);
		} catch (IllegalArgumentException e) {
			return stored;
		}
	}

	/** A value of the one examcard row: a card count, the coins (bonus1), a score or a progress. */
	public static Integer getExamCard(Context ctx, String column) {
		SQLiteDatabase db = getUserDB(ctx);
		try {
			return readExamCard(db, column);
		} finally {
			db.close();
		}
	}

	private static int readExamCard(SQLiteDatabase db, String column) {
		// The limit of 1 reads only the first row; a missing row or a NULL cell gives 0.
		Cursor c = db.query("examcard", new String[] { column }, null, null, null, null, null, "1");
		try {
			if (!c.moveToFirst() || c.isNull(0)) {
				return 0;
			}
			// The text is trimmed, then parsed: a stored "12" gives 12, and text that isn't a
			// number after decoding throws NumberFormatException.
			return Integer.valueOf(fromUserDB(c.getString(0)).trim());
		} finally {
			c.close();
		}
	}

	/** Sets a value of the examcard row. */
	public static void updateExamCard(Context ctx, String column, int value) {
		SQLiteDatabase db = getUserDB(ctx);
		try {
			writeExamCard(db, column, value);
		} finally {
			db.close();
		}
	}

	/** Adds delta to a value of the examcard row. */
	public static void setExamCard(Context ctx, String column, int delta) {
		SQLiteDatabase db = getUserDB(ctx);
		try {
			// The read and the write use one open connection. Example: bonus1 at 10 with delta -3
			// stores 7, encoded when the database version is 3 or more.
			writeExamCard(db, column, readExamCard(db, column) + delta);
		} finally {
			db.close();
		}
	}

	private static void writeExamCard(SQLiteDatabase db, String column, int value) {
		ContentValues cv = new ContentValues();
		cv.put(column, toUserDB(db, String.valueOf(value)));
		// There is no where clause, so every examcard row is set; if the table is empty nothing is
		// written and reads stay 0.
		db.update("examcard", cv, null, null);
	}

	/** Adds coins. */
	public static void setBonus(Context ctx, int delta) {
		setExamCard(ctx, "bonus1", delta);
	}

	public static int getMaxSuccess(Context ctx, String column) {
		return getExamCard(ctx, column);
	}

	public static int getMaxScore(Context ctx, String kind) {
		// The column name is built from kind, so kind "2" reads score2.
		return getExamCard(ctx, "score" + kind);
	}

	/** A right answer counts as a view of a question already in the wrong-answer book. */
	public static void updateWordSuccess(Context ctx, int level, int kind, int wordId) {
		SQLiteDatabase db = getUserDB(ctx);
		try {
			// Only an entry already in the book changes; a right answer to a question that isn't
			// in the book changes nothing.
			db.execSQL("update examerror set viewcount=viewcount+1, successcount=successcount+1 where test_id=? and kind=?",
					new Object[] { wordId, kind });
		} finally {
			db.close();
		}
	}

	/** A wrong answer puts the question in the wrong-answer book, or counts it again. */
	public static void updateWordError(Context ctx, int level, int kind, int wordId) {
		SQLiteDatabase db = getUserDB(ctx);
		try {
			// This lookup decides between counting a known entry again and copying the question
			// in.
			Cursor c = db.rawQuery("select _id from examerror where test_id=? and kind=?",
					new String[] { String.valueOf(wordId), String.valueOf(kind) });
			boolean known = c.moveToFirst();
			c.close();
			if (known) {
				db.execSQL("update examerror set viewcount=viewcount+1, errorcount=errorcount+1 where test_id=? and kind=?",
						new Object[] { wordId, kind });
				// This return still passes through the finally, so db is closed.
				return;
			}
			// A new entry is copied from the question bank; if base.eng can't be opened, nothing
			// is recorded.
			SQLiteDatabase base = getDB(ctx, level);
			if (base == null) {
				return;
			}
			Cursor q = base.rawQuery("select title, choice1, choice2, choice3, choice4, ans from examtest where _id=?",
					new String[] { String.valueOf(wordId) });
			if (q.moveToFirst()) {
				ContentValues cv = new ContentValues();
				cv.put("test_id", wordId);
				// Texts are decoded with EXAM_KEY from the bank and re-encoded for user.eng by
				// toUserDB, so reading the book back needs only USER_KEY.
				cv.put("title", toUserDB(db, AESHelper.decrypt(q.getString(0), EXAM_KEY)));
				for (int i = 1; i <= 4; i++) {
					cv.put("choice" + i, toUserDB(db, AESHelper.decrypt(q.getString(i), EXAM_KEY)));
				}
				// ans is stored as a plain integer, and so are level, kind and the counts; only
				// the texts are encoded.
				cv.put("ans", Integer.valueOf(q.getString(5)));
				cv.put("author", toUserDB(db, ""));
				cv.put("level", level);
				cv.put("kind", kind);
				// A new entry starts with one view and one error, the same amounts a known entry
				// gains on each wrong answer.
				cv.put("viewcount", 1);
				cv.put("successcount", 0);
				cv.put("errorcount", 1);
				// A question id missing from examtest inserts nothing.
				db.insert("examerror", null, cv);
			}
			q.close();
			base.close();
		} finally {
			db.close();
		}
	}

	/** The wrong-answer book of one kind, texts in the clear. */
	public static ArrayList<Wordresult> getWordresult(Context ctx, Integer kind, Integer level) {
		ArrayList<Wordresult> list = new ArrayList<Wordresult>();
		SQLiteDatabase db = getUserDB(ctx);
		try {
			// Rows are ordered by _id, so the list follows the order in which entries got their
			// ids.
			Cursor c = db.rawQuery("select _id, test_id, title, choice1, choice2, choice3, choice4, ans, level, kind,"
					+ " viewcount, successcount, errorcount from examerror where kind=? order by _id", new String[] { String.valueOf(kind) });
			while (c.moveToNext()) {
				Wordresult w = new Wordresult();
				w.id = c.getInt(0);
				w.test_id = c.getInt(1);
				// Only the texts go through fromUserDB; the numbers are read as stored.
				w.title = fromUserDB(c.getString(2));
				w.choice1 = fromUserDB(c.getString(3));
				w.choice2 = fromUserDB(c.getString(4));
				w.choice3 = fromUserDB(c.getString(5));
				w.choice4 = fromUserDB(c.getString(6));
				w.ans = c.getInt(7);
				w.level = c.getInt(8);
				w.kind = c.getInt(9);
				w.viewcount = c.getInt(10);
				w.successcount = c.getInt(11);
				w.errorcount = c.getInt(12);
				list.add(w);
			}
			c.close();
		} finally {
			db.close();
		}
		return list;
	}

	/** Empties the wrong-answer book of one kind (all kinds when kind is null). */
	public static void clearWordresult(Context ctx, Integer kind, Integer level) {
		SQLiteDatabase db = getUserDB(ctx);
		try {
			// kind is bound twice. When it is null, the first test is true for every row; a value
			// such as 2 makes that test false and leaves kind=2 to pick the rows.
			db.execSQL("delete from examerror where (? is null or kind=?)", new Object[] { kind, kind });
		} finally {
			db.close();
		}
	}
}
