/*
 * Drives the battle screens through Robolectric against the game server classes in standin. The
 * other device is played by direct HTTP calls as other-device, and the app identifies as
 * this-device. The tests follow the real flow: create or join, a polled wait for the opponent, the
 * quiz with its score exchange, and the upload. Timers run through TestSupport.advance and async
 * results are awaited with TestSupport.waitFor. Private IsCheck flags are set by reflection to
 * mimic a request still in flight when a timer fires.
 */
package com.lorritix.iqschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorritix.lib.AESHelper;

/** The two-player battle: this app is one device, the other device talks to the game server directly. */
@RunWith(AppTestRunner.class)
public class BattleTest {

	/**
	 * Every server call starts with this; the action follows Act= and each parameter is appended
	 * as &name=value.
	 */
	private static final String SERVER = "http://game.example/iqschool/setgame.aspx?Act=";

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		TestSupport.firstStart();
		// ANDROID_ID is written into Robolectric's secure settings, so the app's own requests
		// carry this-device and differ from the other-device calls.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "this-device");
	}

	/** The other device's request, as "other-device". */
	private static String other(String query) throws Exception {
		// Returns the raw response text; callers parse it as a JSON array and read its first
		// object.
		return JsonHelper.getStringFromUrl(SERVER + query + "&AndroidId=other-device", 0, 0);
	}

	private static Intent started(Activity activity, Class<?> expected) throws Exception {
		// The start happens after async work, so the test waits for it. peek leaves the intent
		// queued for the get on the next line.
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Sets a private flag of a screen: the tests play a request still in flight when its timer comes round. */
	private static void flag(Object screen, String name, boolean value) throws Exception {
		// getDeclaredField searches only the screen's own class, so the flag must be declared
		// there, not inherited.
		Field field = screen.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.setBoolean(screen, value);
	}

	private static void assertQuizIntent(Intent intent, String gameId, String examList) {
		// Both start paths must put the type, game number and exam list into this one bundle.
		Bundle level = intent.getBundleExtra("com.lorritix.iqschool.wordlevel");
		assertEquals("1", level.getString("wordExamType"));
		assertEquals(gameId, level.getString("GameId"));
		assertEquals(examList, level.getString("wordExamList"));
	}

	/**
	 * Native graphics make Bitmap and Canvas really draw pixels, which the QR decode below depends
	 * on.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void createShowsTheNumberAsTextAndQrCodeAndStartsTheQuizOnceSomeoneJoins() throws Exception {
		Network network = Robolectric.buildActivity(Network.class).setup().get();
		network.findViewById(R.id.ImgCreate).performClick();
		ShadowDialog.getLatestDialog().onBackPressed(); // the wait goes on until the game is made
		Intent create = started(network, GameCreate.class);
		// The game number travels in a bundle stored under the package name plus .network.
		String gameId = create.getBundleExtra(Utils.getPackageName(network) + ".network").getString("GameId");

		GameCreate host = Robolectric.buildActivity(GameCreate.class, create).setup().get();
		assertEquals(gameId, ((TextView) host.findViewById(R.id.TvGameNo)).getText().toString());
		// the stand-in SurfaceView has no surface: hand the screen a bitmap to draw on
		Bitmap qr = Bitmap.createBitmap(170, 170, Bitmap.Config.ARGB_8888);
		// The proxy's lockCanvas returns a canvas over qr. Every other holder method,
		// unlockCanvasAndPost included, returns null and does nothing.
		Field holder = GameCreate.class.getDeclaredField("mSurfaceHolder01");
		holder.setAccessible(true);
		holder.set(host, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SurfaceHolder.class },
				(proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(qr) : null));
		// Advancing the clock lets the screen draw the code onto the bitmap.
		TestSupport.advance(500);
		int[] pixels = new int[170 * 170];
		qr.getPixels(pixels, 0, 170, 0, 0, 170, 170);
		// ZXing must decode the drawn code back to the same game number the screen shows as text.
		assertEquals(gameId, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(170, 170, pixels)))).getText());

		flag(host, "IsCheck", true); // a check still in flight when the timer comes round
		// With IsCheck set, this tick is expected to skip its check; clearing the flag lets later
		// ticks poll again.
		TestSupport.advance(500);
		flag(host, "IsCheck", false);
		// The other device's join returns the exam list that the host's quiz must receive.
		String examList = new JSONArray(other("JoinGame&GameId=" + gameId)).getJSONObject(0).getString("ExamList");
		// Each pass advances one second until the host's poll notices the join and starts the
		// quiz.
		TestSupport.waitFor(() -> {
			TestSupport.advance(1000);
			return shadowOf(host).peekNextStartedActivity() != null;
		});
		assertQuizIntent(started(host, Exam.class), gameId, examList);

		// With no active network, a second click must be refused with the Wi-Fi toast instead of
		// contacting the server.
		shadowOf((ConnectivityManager) network.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		network.findViewById(R.id.ImgCreate).performClick();
		assertEquals(network.getString(R.string.dialog_plzopenwifi), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void joinByScannedNumberStartsTheQuizAndAWrongNumberShowsTheServersMessage() throws Exception {
		// The other device creates the game, so this app can join it.
		String gameId = new JSONArray(other("CreateGame")).getJSONObject(0).getString("GameId");
		GameJoin join = Robolectric.buildActivity(GameJoin.class).setup().get();
		((TextView) join.findViewById(R.id.TvGameNo)).setText("no-such-game");
		// An unknown number must bring the server's not-found text up as a toast.
		join.findViewById(R.id.BtnJoin).performClick();
		TestSupport.waitFor(() -> "找不到這個對戰編號".equals(ShadowToast.getTextOfLatestToast()));

		// The scan button launches the scanner by intent action. The test answers with RESULT_OK
		// and SCAN_RESULT, as a scanner would.
		join.findViewById(R.id.BtnScan).performClick();
		Intent scan = shadowOf(join).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		shadowOf(join).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", gameId));
		// The scanned number fills the field before the join is sent.
		assertEquals(gameId, ((TextView) join.findViewById(R.id.TvGameNo)).getText().toString());
		// The progress dialog closing marks the join request as finished.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		flag(join, "IsCheck", true); // a check still in flight when the timer comes round
		TestSupport.advance(1000);
		flag(join, "IsCheck", false);
		TestSupport.advance(5000);
		// The exam list is fetched only after the screen has had its ticks; started still waits
		// for the intent.
		String examList = new JSONArray(other("GameCheck&GameId=" + gameId)).getJSONObject(0).getString("ExamList");
		assertQuizIntent(started(join, Exam.class), gameId, examList);
	}

	@Test
	public void createScreenClosedOtherThanByBackStopsAskingForTheOpponent() throws Exception {
		// This device creates the game directly over HTTP and skips the Network screen. The intent
		// carries the number in the bundle layout that Network sends.
		String gameId = new JSONArray(JsonHelper.getStringFromUrl(SERVER + "CreateGame&AndroidId=this-device", 0, 0))
				.getJSONObject(0).getString("GameId");
		Bundle game = new Bundle();
		game.putString("GameId", gameId);
		Intent create = new Intent(RuntimeEnvironment.getApplication(), GameCreate.class).putExtra("com.lorritix.iqschool.network", game);
		ActivityController<GameCreate> host = Robolectric.buildActivity(GameCreate.class, create).setup();
		// The screen is closed through the lifecycle rather than back; that is the case under
		// test.
		host.pause().stop().destroy();
		other("JoinGame&GameId=" + gameId);
		// Twelve one-second ticks with short real sleeps give any background poll time to finish
		// and post back. None of them may start the quiz.
		for (int i = 0; i < 12; i++) {
			TestSupport.advance(1000);
			Thread.sleep(50);
		}
		assertNull(shadowOf(host.get()).peekNextStartedActivity());
	}

	/** Clicks the right (or a wrong) answer of the question the quiz shows: the n-th of the game's list. */
	private static void answer(Exam exam, String[] examList, boolean right) {
		// The counter text begins with the 1-based question number: "3 ..." selects examList[2].
		String shown = ((TextView) exam.findViewById(R.id.tvAnswerTotal)).getText().toString();
		SQLiteDatabase db = Utils.getDB(exam, 1);
		Cursor c = db.rawQuery("select * from examtest where _id=?", new String[] { examList[Integer.parseInt(shown.split(" ")[0]) - 1] });
		c.moveToFirst();
		// The ans column names which choiceN column holds the right answer. That choice is stored
		// encrypted and is decrypted before being compared with the button labels.
		String rightText = AESHelper.decrypt(c.getString(c.getColumnIndex("choice" + c.getString(c.getColumnIndex("ans")))), "YOUR_AES_KEY_HERE");
		c.close();
		db.close();
		for (int id : new int[] { R.id.btnAns01, R.id.btnAns02, R.id.btnAns03, R.id.btnAns04 }) {
			Button button = exam.findViewById(id);
			// Comparing the equality result with right picks the first matching button for a right
			// answer and the first non-matching one for a wrong answer. If no button qualifies,
			// nothing is clicked.
			if (button.getText().toString().equals(rightText) == right) {
				button.performClick();
				return;
			}
		}
	}

	/** Runs the clock until the quiz shows the opponent as given. */
	private static void opponentShown(TextView state, String text, int colour) throws Exception {
		// Text and colour must match together, so a new text with the old colour keeps the wait
		// going.
		TestSupport.waitFor(() -> {
			TestSupport.advance(100);
			return state.getText().toString().equals(text) && state.getCurrentTextColor() == colour;
		});
	}

	@Test
	@SuppressWarnings("unchecked")
	public void battleQuizTradesScoresShowsTheOpponentUploadsWithTheGameAndKeepsTheBattleScore() throws Exception {
		// Here the other device creates the game and this device joins, so the quiz starts from
		// the join response without the host screens.
		String gameId = new JSONArray(other("CreateGame")).getJSONObject(0).getString("GameId");
		String examList = new JSONArray(JsonHelper.getStringFromUrl(SERVER + "JoinGame&AndroidId=this-device&GameId=" + gameId, 0, 0))
				.getJSONObject(0).getString("ExamList");
		Bundle level = new Bundle();
		level.putString("wordExamType", "1");
		level.putString("GameId", gameId);
		level.putString("wordExamList", examList);
		// The same bundle layout that the create and join screens send.
		ActivityController<Exam> quiz = Robolectric.buildActivity(Exam.class, new Intent().putExtra("com.lorritix.iqschool.wordlevel", level)).setup();
		Exam exam = quiz.get();
		String[] questions = examList.split(",");
		TextView state = exam.findViewById(R.id.tvNetWorkState);

		// Before the other device reports anything, the opponent row is expected at 0 questions
		// and 0 points in red.
		answer(exam, questions, true);
		opponentShown(state, "對手  0 題  0 分 ", Color.RED);
		// After the other device reports one question, the row must turn yellow.
		other("GameUpdate&GameId=" + gameId + "&GameCount=1&GameScore=0");
		opponentShown(state, "對手  1 題  0 分 ", Color.YELLOW);
		// the quiz pauses while a poll waits for the server (held here): no poll follows until it resumes
		Field held = Class.forName("standin.GameServer").getDeclaredField("games");
		held.setAccessible(true);
		Map<?, ?> games = (Map<?, ?>) held.get(null);
		// Progress is written into the game record as int[]{count, score} while the lock is held,
		// so the delayed poll returns 2 questions and 5 points.
		synchronized (games) {
			TestSupport.advance(2100);
			quiz.pause();
			Field progress = games.get(gameId).getClass().getDeclaredField("progress");
			progress.setAccessible(true);
			((Map<String, int[]>) progress.get(games.get(gameId))).put("other-device", new int[] { 2, 5 });
		}
		opponentShown(state, "對手  2 題  5 分 ", Color.RED);
		// After this update, the paused screen must keep showing 2 and 5 through six seconds of
		// ticks.
		other("GameUpdate&GameId=" + gameId + "&GameCount=2&GameScore=-1");
		for (int i = 0; i < 6; i++) {
			Thread.sleep(50);
			TestSupport.advance(1000);
		}
		assertEquals("對手  2 題  5 分 ", state.getText().toString());
		// After resume, the next poll reads the update sent during the pause, and the row is
		// expected to gain a suffix in white.
		quiz.resume();
		opponentShown(state, "對手  2 題  5 分 對手已結束", Color.WHITE);

		// A wrong answer ends the quiz below the opponent's 5 points, so the report must show a
		// loss.
		answer(exam, questions, false);
		TestSupport.advance(3000);
		// The report dialog is read once the clock has run past the last answer.
		Dialog report = ShadowDialog.getLatestDialog();
		TextView rptState = report.findViewById(R.id.RptNetWorkState);
		TestSupport.waitFor(() -> {
			TestSupport.advance(100);
			return rptState.getText().toString().equals("對手  2 題  5 分 對手已結束");
		});
		assertEquals(exam.getString(R.string.dialog_LOSE), ((Button) report.findViewById(R.id.RptBtnBattleResult)).getText().toString());
		assertEquals(R.drawable.batt_lose, shadowOf(((ImageView) report.findViewById(R.id.RptImgBattleResult)).getDrawable()).getCreatedFromResId());

		// The game number makes the name unique, so the ranking-list match below finds this
		// upload.
		String name = "battler" + gameId;
		((TextView) report.findViewById(R.id.RptName)).setText(name);
		report.findViewById(R.id.RptBtnUpload).performClick();
		// A finished upload closes the quiz screen, which is what the wait checks for.
		TestSupport.waitFor(exam::isFinishing);
		String list = JsonHelper.getStringFromUrl("http://game.example/iqschool/list.aspx?no=1&no2=50", 0, 0);
		// The ranking page must list the name next to a score of 1.
		assertTrue(list.contains("<td>" + name + "</td><td>1</td>"));
		SQLiteDatabase db = Utils.getUserDB(exam);
		// remark2 holds the game number, and isupload 1 marks the row as sent.
		Cursor c = db.rawQuery("select remark2, isupload from examreport where name=?", new String[] { name });
		assertTrue(c.moveToFirst());
		assertEquals(gameId, c.getString(0));
		assertEquals(1, c.getInt(1));
		c.close();
		db.close();

		// The battle score is also kept in the score50 card, and the Network screen shows it in
		// its title.
		assertEquals(1, (int) Utils.getExamCard(exam, "score50"));
		Network network = Robolectric.buildActivity(Network.class).setup().get();
		assertEquals("Score:1", ((TextView) network.findViewById(R.id.TvTitle)).getText().toString());
	}
}
