/*
 * Shows a network game's number as text and as a QR code drawn on a SurfaceView, then polls a
 * server until it reports that the game can start. onCreate reads the GameId from the starting
 * intent, schedules the QR drawing after 500 ms and starts updateTimer, which calls GameCheck
 * every five seconds unless a check is still running. GameCheck fetches a JSON array on a worker
 * thread. When the first object's State is "1", it stops polling and opens Exam with the GameId
 * and ExamList. The static MediaPlayer mp1 is shared across lifecycle callbacks: it is freed on
 * pause and recreated on restart, on resume or on screen unlock whenever it is null.
 */
package com.lorritix.iqschool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.swetake.util.Qrcode;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameCreate extends Activity implements SurfaceHolder.Callback {
	private boolean DEBUG = true;
	private int screenWidth, screenHeight;
	private AdView adView;
	private ProgressDialog pd;
	private Handler handler = new Handler();
	private Button BtnCreate;
	private RelativeLayout rImgADMod, rImgBack, rTvTitle, rTvGameNo,
			rImgQrCode, rBtnCreate;
	private ImageView ImgBlackboard;
	private TextView TvTitle, TvGameNo;
	private ImageButton ImgBack;
	private SurfaceView ImgQrCode;
	private ImageButton ImgCreate, ImgJoin;

	/**
	 * IsRun gates the polling loop and is cleared on every exit path. IsCheck is true while a
	 * GameCheck request is in flight, so the timer never starts a second one. Both are written
	 * from the UI thread and from the worker thread.
	 */
	private boolean IsRun = false, IsCheck = false;
	/**
	 * These hold the latest server reply. The worker thread writes them and the progress dialog's
	 * dismiss listener reads them.
	 */
	private JSONArray jData;
	private String Url, Msg, State, ExamList;
	private String GameId;

	/**
	 * Being static, one background player is shared by every instance and by playLoopSound. Null
	 * means no music is playing, and every restart path checks that.
	 */
	public static MediaPlayer mp1 = null;
	private SurfaceHolder mSurfaceHolder01 = null;

	private ScreenBroadcast mReceiver = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gamecreate);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Display display = ((WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// These sizes are the base for getX, getY and getFont, so they must be read before any of
		// the layout calls below.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		ImgBlackboard = (ImageView) findViewById(R.id.ImgBlackboard);
		if (Main.isPayVersion2) {
			ImgBlackboard.setImageResource(R.drawable.bg_level_v2);
		} else {
			ImgBlackboard.setImageResource(R.drawable.bg_level_c);
		}

		rTvTitle = (RelativeLayout) this.findViewById(R.id.rTvTitle);
		// The arguments are width, height, left margin and top margin, each a fraction of the
		// screen in tenths.
		setRelativeLayout(rTvTitle, getX(2), getY(2), getX(0.5f), getY(1.7f));

		TvTitle = (TextView) findViewById(R.id.TvTitle);
		TvTitle.setTextSize(getFont(3));

		rTvGameNo = (RelativeLayout) this.findViewById(R.id.rTvGameNo);
		setRelativeLayout(rTvGameNo, getX(6), getY(2), getX(2), getY(6));

		TvGameNo = (TextView) findViewById(R.id.TvGameNo);
		TvGameNo.setTextSize(getFont(4));// 字體設定

		// 比例
		rImgQrCode = (RelativeLayout) this.findViewById(R.id.rImgQrCode);
		int tmpLeftMargin;
		// Centers the square code box horizontally. With a 1080-pixel width and the 170-pixel box,
		// the margin is (1080 - 170) / 2 = 455.
		tmpLeftMargin = (screenWidth - 300) / 2;
		if (DEBUG) {
			tmpLeftMargin = (screenWidth - 170) / 2;
		} else {
			tmpLeftMargin = (screenWidth - 300) / 2;
		}
		if (DEBUG) {
			// The box must hold the drawn code. Version 8 has 17 + 4*8 = 49 modules, and at 3
			// pixels each plus the 12-pixel offset that is 159 pixels, inside 170. Version 19 has
			// 93 modules, giving 291 pixels inside 300.
			setRelativeLayout(rImgQrCode, 170, 170, tmpLeftMargin, getY(2));
		} else {
			setRelativeLayout(rImgQrCode, 300, 300, tmpLeftMargin, getY(2));
		}
		rImgQrCode.setBackgroundColor(Color.rgb(26, 50, 26));

		ImgQrCode = (SurfaceView) this.findViewById(R.id.ImgQrCode);
		mSurfaceHolder01 = ImgQrCode.getHolder();
		mSurfaceHolder01.addCallback(this);

		rBtnCreate = (RelativeLayout) this.findViewById(R.id.rBtnCreate);
		setRelativeLayout(rBtnCreate, getX(4), getY(1), getX(3), getY(8));

		BtnCreate = (Button) findViewById(R.id.BtnCreate);
		BtnCreate.setTextSize(getFont(2));
		// BtnCreate shares OnMainClick, which has a branch only for ImgBack, so a press here only
		// plays the click sound and vibrates.
		BtnCreate.setOnClickListener(OnMainClick);

		// 比例
		rImgBack = (RelativeLayout) this.findViewById(R.id.rImgBack);
		setRelativeLayout(rImgBack, getX(1), getY(1.5f), getX(8.6f), getY(1.7f));
		ImgBack = (ImageButton) findViewById(R.id.ImgBack);
		ImgBack.setOnClickListener(OnMainClick);
		ImgBack.setOnTouchListener(OnMainTouch);

		rImgADMod = (RelativeLayout) this.findViewById(R.id.rImgADMod);
		if (!Main.isPayVersion2) {
			// An ad view is created only when Main.isPayVersion2 is false, which is why onDestroy
			// checks adView for null.
			adView = Utils.pullADlayout(this, rImgADMod, false);
		}

		Intent startingIntent = getIntent();
		if (startingIntent != null) {
			// The game number arrives in a bundle stored under the package name plus ".network".
			// Without it, the screen shows an error toast and never starts polling.
			Bundle myExtras = startingIntent.getBundleExtra(Utils
					.getPackageName(this) + ".network");
			if (myExtras != null) {
				GameId = myExtras.getString("GameId");
				TvGameNo.setText(GameId);

				// Message 100 triggers the encoding. The QR version follows the same DEBUG choice
				// as the box size above.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message message) {
						if (message.what == 100) {
							if (DEBUG) {
								AndroidQREncode(GameId, 8);
							} else {
								AndroidQREncode(GameId, 19);
							}
						}
					}
				};

				// Drawing is deferred by 500 ms. If the surface still does not exist by then,
				// lockCanvas returns null, and the resulting exception is caught in
				// AndroidQREncode, leaving the box blank.
				handler.postDelayed(new Runnable() {
					public void run() {
						handler.sendEmptyMessage(100);
					}
				}, 500);

				// The first poll runs after one second, and updateTimer then reschedules itself
				// every five seconds.
				IsRun = true;
				handler.removeCallbacks(updateTimer);
				handler.postDelayed(updateTimer, 1000);
			} else {
				Toast.makeText(this, "錯誤!無傳入值!#002", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "錯誤!無傳入值!#001", Toast.LENGTH_SHORT).show();
		}

		// Music starts only when no shared player exists, so returning to this screen while music
		// plays does not stack a second player.
		if (mp1 == null)
			playLoopSound(this, R.raw.background1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back consumes the key, stops polling and closes the screen with the fade transition. All
		// other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Utils.playSound(GameCreate.this, R.raw.click, null);
			IsRun = false;
			this.finish();
			this.overridePendingTransition(R.anim.fade, R.anim.anim_out);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onStop() {// 離開程式
		super.onStop();
		Utils.GoogleAnalyticsStop(this);
	}

	@Override
	protected void onStart() {// 進入程式
		super.onStart();
		Utils.GoogleAnalyticsStart_View(this, "建立連線對戰");
	}

	@Override
	public void onRestart() {
		super.onRestart();

		if (mp1 == null)
			playLoopSound(this, R.raw.background1);
	}

	@Override
	protected void onDestroy() {
		// Polling is switched off first, so a timer tick that is already queued does nothing.
		IsRun = false;
		handler.removeCallbacks(updateTimer);
		freeMediaPlayer(); // 釋放掉背景音樂的resource
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The player is released on every pause. onRestart, onResume and the unlock receiver
		// create it again while mp1 is null.
		freeMediaPlayer(); // 釋放掉背景音樂的resource

		// This pairs with the registration in onResume, so the receiver is registered only while
		// the screen is in the foreground.
		if (mReceiver != null)
			this.unregisterReceiver(mReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 接收解鎖 把音樂打開

		mReceiver = new ScreenBroadcast(new ScreenBroadcast.IScreenCallback() {
			@Override
			public void onAction(String action) {
				if (action.equalsIgnoreCase(Intent.ACTION_USER_PRESENT)) {
					if (mp1 == null)
						playLoopSound(GameCreate.this, R.raw.background1);
				}
			}
		});

		Utils.registerReceiver(this, mReceiver);

		/* 在按下 HOME 鍵或重新回到 Activity，取得 Application的螢幕狀態，以決定音效的播放 */
		try {
			// A cast failure or any error from the application is caught and only logged. Music
			// restarts here only when the reported screen state is 1.
			MyApplication application = (MyApplication) getApplication();
			int state = application.getScreenState();
			if ((mp1 == null) && (state == 1)) {
				playLoopSound(this, R.raw.background1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the QR matrix from the UTF-8 bytes of strEncoding with error correction 'M' and mode
	 * 'B', then paints it. Any failure, including a missing surface, is caught and only logged.
	 */
	public void AndroidQREncode(String strEncoding, int qrcodeVersion) {
		try {
			Qrcode testQrcode = new Qrcode();
			testQrcode.setQrcodeErrorCorrect('M');// 設定錯誤修正等級
			testQrcode.setQrcodeEncodeMode('B');
			testQrcode.setQrcodeVersion(qrcodeVersion);// 設定qrcode 版本
			byte[] bytesEncoding = strEncoding.getBytes("utf-8");

			// Only payloads of 1 to 119 bytes are encoded. Empty or longer text leaves the surface
			// untouched.
			if ((bytesEncoding.length > 0) && (bytesEncoding.length < 120)) {
				boolean[][] bEncoding = testQrcode.calQrcode(bytesEncoding);
				// 繪製QR_Code
				drawQRCode(bEncoding, getResources().getColor(R.drawable.black_c));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void drawBackground() {
		Canvas mCanvas01 = mSurfaceHolder01.lockCanvas();
		mCanvas01.drawColor(Color.rgb(26, 50, 26));
		mSurfaceHolder01.unlockCanvasAndPost(mCanvas01);
	}

	/**
	 * Clears the surface to white and paints each true module as a 3-by-3 pixel square in
	 * colorFill, offset by the padding plus 2.
	 */
	private void drawQRCode(boolean[][] bRect, int colorFill) {
		int intPadding = 10;

		Canvas mCanvas01 = mSurfaceHolder01.lockCanvas();
		mCanvas01.drawColor(getResources().getColor(R.drawable.white));

		Paint mPaint01 = new Paint();
		mPaint01.setStyle(Paint.Style.FILL);
		mPaint01.setColor(colorFill);
		mPaint01.setStrokeWidth(1);
		// Both loops use bRect.length, which relies on the matrix being square. j picks the column
		// and i the row.
		for (int i = 0; i < bRect.length; i++) {
			for (int j = 0; j < bRect.length; j++) {
				if (bRect[j][i]) {
					// For the module at column 1, row 0, the square spans x 15 to 18 and y 12 to
					// 15.
					mCanvas01.drawRect(new Rect(j * 3 + intPadding + 2, i * 3
							+ intPadding + 2, j * 3 + intPadding + 2 + 3, i * 3
							+ intPadding + 2 + 3), mPaint01);
				}
			}
		}

		mSurfaceHolder01.unlockCanvasAndPost(mCanvas01);
	}

	// 當SurfaceView狀態改變
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	// 當SurfaceView 產生
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	// 當SurfaceView被摧毀
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	// 播放背景音樂
	public static void playLoopSound(Context cnt, int resid) {
		// Music plays only when the "playexamsound_preference" setting is on, which it is by
		// default. MediaPlayer.create can return null, so mp1 may stay null.
		if (Utils.getBooleanSet(cnt, "playexamsound_preference", true)) {
			mp1 = MediaPlayer.create(cnt, resid);
			if (mp1 != null) {
				mp1.setLooping(true);
				mp1.start();

				mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
			}
		}
	}

	/**
	 * Stops the player if it is playing, releases it and resets mp1 to null, so the null checks
	 * elsewhere know to create a new one.
	 */
	public void freeMediaPlayer() {
		if (mp1 == null) {
			return;
		} else {
			if (mp1.isPlaying()) {
				mp1.stop();
			}
		}
		// 釋放背景音樂
		mp1.release();
		mp1 = null;
	}

	public void displayToast(String str) // 顯示提示字
	{
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Does nothing but show a toast when there is no connection. Otherwise it starts a worker
	 * thread that queries the server once for this GameId.
	 */
	public void GameCheck() {

		if (Utils.haveInternet(this)) {// 是否有上網功能
			pd = new ProgressDialog(this);
			pd.setTitle(getString(R.string.dialog_plzwait));
			pd.setMessage(getString(R.string.dialog_creategame));
			// This repeats the worker thread's handling of the reply, so a dismissal after a reply
			// with State "1" also leads to Exam, while an empty or missing reply shows the error
			// toast.
			pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					if ((jData != null) && (jData.length() > 0)) {
						try {
							JSONObject stock_data = jData.getJSONObject(0);
							State = stock_data.getString("State");
							Msg = stock_data.getString("Msg");
							ExamList = stock_data.getString("ExamList");
						} catch (JSONException e) {
							e.printStackTrace();
							State = "";
							Msg = "";
							ExamList = "";
						}

						if (State != null && State.equals("1")) {
							IsRun = false;
							Bundle myData = new Bundle();
							myData.putString("wordExamType", "1");
							myData.putString("GameId", GameId);// 取得GameId的值
							myData.putString("wordExamList", ExamList);// 取得考試題目的Id
							Intent nextActivity = new Intent();
							nextActivity.setClass(GameCreate.this, Exam.class);
							// 頁面轉換
							nextActivity.putExtra(Utils
									.getPackageName(GameCreate.this)
									+ ".wordlevel", myData);
							startActivity(nextActivity);
							GameCreate.this.finish(); // 結束此activity
							GameCreate.this.overridePendingTransition(R.anim.fade,
									R.anim.anim_out);
						}
					} else {
						Toast.makeText(GameCreate.this,
								getString(R.string.dialog_error),
								Toast.LENGTH_SHORT).show();
					}
					IsCheck = false;
				}
			});
			new Thread() {
				public void run() {
					// IsCheck is set inside the thread, so it becomes true only once the thread
					// has started.
					IsCheck = true;
					try {
						Url = "http://game.example/iqschool/setgame.aspx?Act=GameCheck&AndroidId="
								+ Utils.getAndroidId(GameCreate.this)
								+ "&GameId="
								+ GameId;

						jData = JsonHelper.getJsonArrayFromUrl(Url);

					} catch (MalformedURLException e) {
						jData = null;
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
						jData = null;
					} catch (IOException e) {
						e.printStackTrace();
						jData = null;
					}
					// Only the first object of the reply is read. A missing key resets all three
					// fields to empty strings, which counts as not ready.
					if ((jData != null) && (jData.length() > 0)) {
						try {
							JSONObject stock_data = jData.getJSONObject(0);
							State = stock_data.getString("State");
							Msg = stock_data.getString("Msg");
							ExamList = stock_data.getString("ExamList");
						} catch (JSONException e) {
							e.printStackTrace();
							State = "";
							Msg = "";
							ExamList = "";
						}

						// State "1" is the only value that ends polling. It passes exam type "1",
						// the GameId and the ExamList to Exam under the package name plus
						// ".wordlevel".
						if (State != null && State.equals("1")) {
							IsRun = false;
							Bundle myData = new Bundle();
							myData.putString("wordExamType", "1");
							myData.putString("GameId", GameId);// 取得GameId的值
							myData.putString("wordExamList", ExamList);// 取得考試題目的Id
							Intent nextActivity = new Intent();
							nextActivity.setClass(GameCreate.this, Exam.class);
							// 頁面轉換
							nextActivity.putExtra(Utils
									.getPackageName(GameCreate.this)
									+ ".wordlevel", myData);
							startActivity(nextActivity);
							GameCreate.this.overridePendingTransition(R.anim.fade,
									R.anim.anim_out);
							GameCreate.this.finish(); // 結束此activity

						}
					} else {
						// Toast 只能在 UI 執行緒顯示
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(GameCreate.this,
										getString(R.string.dialog_error),
										Toast.LENGTH_SHORT).show();
							}
						});
					}
					// IsCheck is cleared whatever the outcome, so the next timer tick retries
					// after a failed or not-ready reply.
					IsCheck = false;
				}
			}.start();

		} else {
			Toast.makeText(this, getString(R.string.dialog_plzopenwifi),
					Toast.LENGTH_SHORT).show();
		}
	}

	private int getX(float x) {
		// This converts tenths of the screen width to pixels. With a width of 1080, getX(2) gives
		// 216.
		return (int) (screenWidth / 10.0f * x);
	}

	private int getY(float y) {
		return (int) (screenHeight / 10.0f * y);
	}

	private int getFont(float fsize) {
		// The font size is a percentage of the screen width, converted from pixels to scaled
		// units. With a 1080 width, size 3 and a scaledDensity of 3, that is 32.4 / 3 = 10.8,
		// rounded to 11.
		float pixels = (screenWidth / 100.0f * fsize);
		final float scaledDensity = this.getResources().getDisplayMetrics().scaledDensity;
		return Math.round(pixels / scaledDensity);
	}

	private void setRelativeLayout(RelativeLayout layout, int Width,
			int Height, int X, int Y) {

		// The cast needs the layout's parent to be a RelativeLayout. The existing params are
		// changed in place and then set again so the new size applies.
		android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) layout
				.getLayoutParams();
		params.leftMargin = X; // 距離左右寬度
		params.topMargin = Y; // 距離上下寬度
		params.width = Width; // 寬度
		params.height = Height; // 高度
		layout.setLayoutParams(params);

	}

	/**
	 * Reschedules itself only while IsRun is true, so clearing IsRun ends the loop at the next
	 * tick.
	 */
	private Runnable updateTimer = new Runnable() {
		public void run() {
			if (IsRun) { // 執行緒執行開關
				if (!IsCheck) GameCheck();
				handler.postDelayed(this, 5000);// 五秒執行一次
			}
		}
	};
	private View.OnClickListener OnMainClick = new View.OnClickListener() {
		public void onClick(View v) {
			Utils.playSound(GameCreate.this, R.raw.click, null); // 設定音效，打勾勾為有音效
			Utils.runVibrate(GameCreate.this);// 震動
			if (v == ImgBack) {
				BtnCreate.setEnabled(false);// 關閉按鈕

				IsRun = false;
				GameCreate.this.finish();
				GameCreate.this.overridePendingTransition(R.anim.fade,
						R.anim.anim_out);

				BtnCreate.setEnabled(true);// 開啟按鈕

			}
		}
	};
	private View.OnTouchListener OnMainTouch = new View.OnTouchListener() {
		// Returns false so the press still reaches OnMainClick after the shake animation starts on
		// touch down.
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (v == ImgBack)
					Utils.runshakeScaleAnimationOn(GameCreate.this, ImgBack);
				break;
			default:
				break;
			}
			return false;
		}
	};

}
