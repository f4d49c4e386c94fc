/*
 * Runs the main menu of a quiz app. onCreate sizes every button as a fraction of the screen,
 * unpacks the bundled user and base databases when needed, and starts looping background music
 * held in the static mp1. onStart and onResume then use the network. A background thread posts to
 * an update endpoint and fills keyUpdateBox/keyBannerUrl, which showNewsDialog later shows in a
 * WebView dialog. An AsyncTask asks the server whether the Facebook-logged-in user may join a gift
 * event, and the answer picks the repeating animation on the Facebook button and the once-a-day
 * tip shown in onRestart.
 */
package com.lorritix.iqschool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvadex.airad.PromptToast;
import com.torvadex.format.Keys;
import com.torvadex.json.JsonHelper;
import com.torvadex.json.JsonLib;
import com.torvadex.submitprofile.SendProfileDialogActivity;
import com.torvadex.submitprofile.SubmitProfileUtils;
import com.torvadex.utils.AnimUtils;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lorritix.iqschool.facebook.FBLoginActivity;
import com.lorritix.iqschool.facebook.FBLogin_Activity;
import com.lorritix.iqschool.facebook.FBLoginFragment;
import com.lorritix.iqschool.recommends.RecommendsMainActivity;
import com.lorritix.lib.AESHelper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Instance fields hold views and per-visit state. The static fields live for the whole process and
 * are shared with the static helpers LibCheck, chkUpdate, showNewsDialog and playLoopSound, which
 * may run off the UI thread.
 */
public class MainMenu extends Activity {
	/**
	 * Facebook lifecycle helper. onCreate, onResume, onPause and onDestroy each forward to it, so
	 * it must exist before any of them runs; onCreate builds it first.
	 */
	private UiLifecycleHelper uiHelper;

	/**
	 * Raw pixel size of the default display, set in onCreate; getX, getY, getFont and the tip
	 * dialog all scale from these, so they are 0 until onCreate has run.
	 */
	private int screenWidth;
	private int screenHeight;

	// 背景
	private ImageView ImgBlackboard;

	// 標題
	private RelativeLayout rTvTitle;
	private TextView TvTitle;

	// 開始測驗
	private RelativeLayout rImgStart;
	private ImageButton ImgStart;

	// 你和別人老王賣瓜
	private RelativeLayout rImgRank;
	private ImageButton ImgRank;

	// 卡片商店
	private RelativeLayout rImgCard;
	private ImageButton ImgCard;

	// 離開
	private RelativeLayout rImgBack;
	private RelativeLayout rImgADMod;
	private ImageButton ImgBack;

	// 廣告
	private AdView adView;
	private InterstitialAd interstitial; // 全版廣告
	// 百科小學堂2
	private RelativeLayout rImgexv2;
	private ImageButton Imgexv2;

	// 連線
	private RelativeLayout rImgNetwork;
	private ImageButton ImgNetwork;

	// QAsk
	private RelativeLayout rImgQAsk;
	private ImageButton ImgQAsk;

	// 推薦應用
	private RelativeLayout rImgrecommends;
	private ImageButton Imgrecommends;

	// 百科總複習
	private RelativeLayout rImghistroy;
	private ImageButton Imghistroy;

	// 官網首頁
	private RelativeLayout rImgKUT;
	private ImageButton ImgKUT;

	// Facebook 登入
	private RelativeLayout rImgFbLogin;
	private ImageButton ImgFbLogin;

	/**
	 * Screen broadcast receiver. onResume makes a new one each time and onPause unregisters it
	 * when it is not null.
	 */
	private ScreenBroadcast mReceiver = null;
	/**
	 * Starts true; initBaseDB sets it false when it has just installed the base database, and
	 * onCreate then skips FBRemind for that launch.
	 */
	private boolean bool_FBlogin = true;

	// 廣告提示
	private PromptToast promptToast = new PromptToast();
	/**
	 * Counts scheduled ad prompts. newsCheck increments it right after scheduling, and the delayed
	 * runnable reads the field one second later, so the first AirADCheck receives 1 rather than 0.
	 */
	private int AirAdViewCount = 0; // 標記廣告彈開次數

	/**
	 * Static so that showNewsDialog can see an earlier news dialog: a new one is built only when
	 * none exists yet or the previous one is no longer showing.
	 */
	public static AlertDialog bannerAlert;
	/**
	 * Default shared preferences, assigned in onCreate; onStart and newsCheck read it, which
	 * relies on onCreate running first.
	 */
	private static SharedPreferences pref;

	// staff
	public static int iCardClock = 0; // 加秒卡
	public static int iCardDelete = 0; // 答案攔截卡
	public static int iCardHint = 0; // 提示卡

	/**
	 * The single background-music player. playLoopSound assigns it and freeMediaPlayer stops it,
	 * releases it and sets it to null; every restart check in this class treats null as "no music
	 * running".
	 */
	public static MediaPlayer mp1 = null;

	public static final String pCode = "PCODE_PLACEHOLDER"; // 金鑰
	/**
	 * Key used with AESHelper.encrypt for the user's email, both in the gift-check URL and in the
	 * u parameter added to banner links.
	 */
	public static final String AESBannerPassword = "AES_KEY_PLACEHOLDER"; // AESKey

	/**
	 * Time in milliseconds when the recommendations screen was last scheduled; 0 means nothing has
	 * been stored yet.
	 */
	private static long recommendsUpdateAlert = 0; // 設定更新提醒
	/**
	 * Parsed as an int day threshold in onStart: with "3", the recommendations screen opens once
	 * three or more days have passed since recommendsUpdateAlert.
	 */
	private static String recommendsUpdateTime = "3"; // recommendsUpdateTime天提醒一次

	/**
	 * Written by chkUpdate on a background thread and read by showNewsDialog on the UI thread. An
	 * empty keyUpdateBox means there is no news to show, and every dialog button resets it to ""
	 * so the same message is not shown again.
	 */
	static String keyUpdateBox = "", keyBannerUrl = "";
	/**
	 * Time of the last successful server reply from chkUpdate; newsCheck turns it into a day count
	 * for the ad prompt.
	 */
	private static long keyUpdateAlert = 0; // 設定更新提醒
	private static String keyUpdateTime = "2";
	/**
	 * LibCheck fills these: data with the telephony device id, serno with its last seven
	 * characters, and encryptingID with the Android id.
	 */
	private static String data = "";
	private static String serno = "";
	static String encryptingID = "";

	/**
	 * Refreshed from Session.getActiveSession() in onResume, onRestart, FBRemind and the LibCheck
	 * thread; the Facebook button click reads whatever value was stored last.
	 */
	public static Session session;

	public static String FBUserBirthday = "";

	/**
	 * Progress dialog shown while gift-event data loads. On failure it is dismissed here; on
	 * success it is handed to EventsChoiceShow.
	 */
	private ProgressDialog pdGift;
	/**
	 * Server flag read by CheckGiftChoice. 0 turns on the gift tip and the icon-flip animation; 1
	 * (the default, restored on logout) gives the beat animation.
	 */
	private int isGiftPartake = 1;
	private int isSMSPartake = 0;
	/**
	 * Set when the user taps the gift tip; onPostExecute consumes it once to open the event form.
	 */
	private boolean isGiftShow = false;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Android requires requestWindowFeature before setContentView; calling it later throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.mainmenu);

		// The session callback comes from the callback field of a freshly created FBLoginFragment.
		uiHelper = new UiLifecycleHelper(this, new FBLoginFragment().callback);
		uiHelper.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Display display = ((WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Display.getWidth/getHeight are deprecated, which is why onCreate suppresses deprecation
		// warnings; both give pixels.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		pref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// 背景
		ImgBlackboard = (ImageView) findViewById(R.id.ImgBlackboard);

		// Main.isPayVersion2 also hides the second-app button and turns on the interstitial ad
		// further down.
		if (Main.isPayVersion2) {
			ImgBlackboard.setImageResource(R.drawable.bg_level_v2);
		} else {
			ImgBlackboard.setImageResource(R.drawable.bg_level);
		}

		rTvTitle = (RelativeLayout) findViewById(R.id.rTvTitle);
		// The arguments are width, height, left margin, top margin. On a 1080x1920 screen the
		// title gets width getX(5)=540 px, height getY(2)=384 px, left 648 px and top 0.
		setRelativeLayout(rTvTitle, getX(5), getY(2), getX(6), getY(0));
		TvTitle = (TextView) findViewById(R.id.TvTitle);
		TvTitle.setTextSize(getFont(3f));

		// 進入選擇頁
		rImgStart = (RelativeLayout) findViewById(R.id.rImgStart);
		// Example for 1080 px width: 1080/10*2.98 = 321.84, truncated to 321 px wide, and the left
		// margin is getX(1.4f) = 151 px.
		setRelativeLayout(rImgStart, getX(2.98f), getY(4.19f), getX(1.4f),
				getY(2f));
		ImgStart = (ImageButton) findViewById(R.id.ImgStart);
		ImgStart.setOnClickListener(OnMainClick);
		ImgStart.setOnTouchListener(OnMainTouch);

		// 進入Rank
		rImgRank = (RelativeLayout) findViewById(R.id.rImgRank);
		setRelativeLayout(rImgRank, getX(3.29f), getY(4.19f), getX(2.9f),
				getY(5f));
		ImgRank = (ImageButton) findViewById(R.id.ImgRank);
		ImgRank.setOnClickListener(OnMainClick);
		ImgRank.setOnTouchListener(OnMainTouch);

		// 進入Card
		rImgCard = (RelativeLayout) findViewById(R.id.rImgCard);
		setRelativeLayout(rImgCard, getX(2.98f), getY(4.19f), getX(4.9f),
				getY(2f));
		ImgCard = (ImageButton) findViewById(R.id.ImgCard);
		ImgCard.setOnClickListener(OnMainClick);
		ImgCard.setOnTouchListener(OnMainTouch);

		// 進入Network
		rImgNetwork = (RelativeLayout) findViewById(R.id.rImgNetwork);
		setRelativeLayout(rImgNetwork, getX(2.68f), getY(4.19f), getX(6.4f),
				getY(5f));
		ImgNetwork = (ImageButton) findViewById(R.id.ImgNetwork);
		ImgNetwork.setOnClickListener(OnMainClick);
		ImgNetwork.setOnTouchListener(OnMainTouch);

		// 離開
		rImgBack = (RelativeLayout) findViewById(R.id.rImgBack);
		setRelativeLayout(rImgBack, getX(1), getY(1.5f), getX(8.6f), getY(1.7f));
		ImgBack = (ImageButton) findViewById(R.id.ImgBack);
		ImgBack.setOnClickListener(OnMainClick);
		ImgBack.setOnTouchListener(OnMainTouch);

		// QAsk
		rImgQAsk = (RelativeLayout) findViewById(R.id.rImgQAsk);
		setRelativeLayout(rImgQAsk, getX(1), getY(1.8f), getX(0.5f),
				getY(7.4f));
		ImgQAsk = (ImageButton) findViewById(R.id.ImgQAsk);
		ImgQAsk.setOnClickListener(OnMainClick);
		ImgQAsk.setOnTouchListener(OnMainTouch);

		// recommends
		rImgrecommends = (RelativeLayout) findViewById(R.id.rImgrecommends);
		setRelativeLayout(rImgrecommends, getX(1), getY(1.8f), getX(0.5f),
				getY(5.6f));
		Imgrecommends = (ImageButton) findViewById(R.id.Imgrecommends);
		Imgrecommends.setOnClickListener(OnMainClick);
		Imgrecommends.setOnTouchListener(OnMainTouch);

		// When both market flags are "1", the recommendations button is hidden and the history
		// button below takes its y slot of 5.6.
		if (getString(R.string.app_other_marketSET).equals("1")
				&& getString(R.string.app_other_marketForSamsung).equals("1")) {
			Imgrecommends.setVisibility(View.INVISIBLE);
		}

		// 百科總複習
		rImghistroy = (RelativeLayout) findViewById(R.id.rImghistroy);

		// The history button sits at y 5.6 only when both flags are "1"; every other combination
		// puts it at 3.8.
		if (getString(R.string.app_other_marketSET).equals("1")) {
			if (getString(R.string.app_other_marketForSamsung).equals("1")) {
				setRelativeLayout(rImghistroy, getX(1), getY(1.8f), getX(0.5f),
						getY(5.6f));
			} else {
				setRelativeLayout(rImghistroy, getX(1), getY(1.8f), getX(0.5f),
						getY(3.8f));
			}
		} else {
			setRelativeLayout(rImghistroy, getX(1), getY(1.8f), getX(0.5f),
					getY(3.8f));
		}

		Imghistroy = (ImageButton) findViewById(R.id.Imghistroy);
		Imghistroy.setOnClickListener(OnMainClick);
		Imghistroy.setOnTouchListener(OnMainTouch);

		// 百科小學堂2
		rImgexv2 = (RelativeLayout) findViewById(R.id.rImgexv2);

		// In the pay version Imgexv2 is never looked up and stays null, so the v == Imgexv2 checks
		// in the listeners cannot match a real view.
		if (Main.isPayVersion2) {
			rImgexv2.setVisibility(View.GONE);
		} else {
			setRelativeLayout(rImgexv2, getX(1), getY(1.8f), getX(0.5f),
					getY(2f));
			Imgexv2 = (ImageButton) findViewById(R.id.Imgexv2);
			Imgexv2.setOnClickListener(OnMainClick);
			Imgexv2.setOnTouchListener(OnMainTouch);
		}

		// 官網首頁
		rImgKUT = (RelativeLayout) findViewById(R.id.rImgKUT);
		setRelativeLayout(rImgKUT, getX(2.05f), getY(1.05f), getX(7.95f),
				getY(0.1f));
		ImgKUT = (ImageButton) findViewById(R.id.ImgKUT);
		ImgKUT.setOnClickListener(OnMainClick);
		ImgKUT.setOnTouchListener(OnMainTouch);

		// FBLgoin
		rImgFbLogin = (RelativeLayout) findViewById(R.id.rImgFbLogin);
		setRelativeLayout(rImgFbLogin, getX(1), getY(1.8f), getX(1.5f),
				getY(7.4f));
		ImgFbLogin = (ImageButton) findViewById(R.id.ImgFbLogin);
		ImgFbLogin.setOnClickListener(OnMainClick);
		ImgFbLogin.setOnTouchListener(OnMainTouch);

		rImgADMod = (RelativeLayout) findViewById(R.id.rImgADMod);

		// 音樂建立 (背景音樂)
		playLoopSound(this, R.raw.background1);

		// Ensures user.eng exists and is migrated; on a fresh install it also resets the sound
		// preference to true, which the second playLoopSound call below may act on.
		initUserDB();

		initBaseDB();

		if (mp1 == null) {
			// Reached only when the first call left mp1 null, for example because the sound
			// preference was off or MediaPlayer.create returned null.
			playLoopSound(this, R.raw.background1);
		}

		if (Main.isPayVersion2) {
			// admob
			admobMethod();
		}

		// Skipped on the launch where initBaseDB has just installed the base database.
		if (bool_FBlogin) {
			FBRemind();
		}
	}

	/**
	 * Back opens a confirm dialog and returns true, so the default Back handling that would finish
	 * the activity does not run; Cancel just lets the dialog close. Every other key goes to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			new AlertDialog.Builder(MainMenu.this)
					.setTitle(getString(R.string.dialog_title))
					.setMessage(getString(R.string.dialog_isexit))
					.setPositiveButton(getString(R.string.dialog_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
									overridePendingTransition(R.anim.fade,
											R.anim.anim_out);

								}
							})
					.setNegativeButton(getString(R.string.dialog_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();

			break;

		default:
			bRet = super.onKeyDown(keyCode, event);
			break;
		}
		return bRet;
	}

	@Override
	public void onDestroy() {
		// Releases the static player, so a later screen that checks mp1 == null starts its own
		// music.
		freeMediaPlayer();
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}

		uiHelper.onDestroy();

		// handler
		if (handler_anim1 != null) {
			// The runnable reposts itself every 10 s, so removing its callbacks is the only thing
			// that ends that loop.
			handler_anim1.removeCallbacks(runnable_anim1);
		}

		if (interstitial != null) {
			interstitial = null;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Music stops whenever the menu leaves the foreground; onRestart, onResume and the unlock
		// receiver restart it while mp1 is null.
		freeMediaPlayer();
		if (mReceiver != null) {
			this.unregisterReceiver(mReceiver);
		}
		uiHelper.onPause();

		if (handler_anim1 != null) {
			handler_anim1.removeCallbacks(runnable_anim1);
		}

	}

	/**
	 * Resolves the theme's actionBarSize into pixels; returns 0 when the theme cannot resolve that
	 * attribute.
	 */
	private int getActionBarHeight() {
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
					getResources().getDisplayMetrics());
		}
		return actionBarHeight;
	}

	/**
	 * Shows a full-screen tip in two modes. In gift mode (true) it shows the gift text and hides
	 * the arrow line; in login mode (false) it invites a Facebook login. A tap anywhere on
	 * layoutUse either starts the gift check, which needs internet, or opens FBLoginActivity; the
	 * dialog is dismissed in both cases.
	 */
	private void ShowLoginTip(final boolean isLogin) {
		// Initiate dialog
		final Dialog dialog = new Dialog(this, R.style.Dialog_FullHeightscreen);
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View v1 = LayoutInflater.from(this).inflate(R.layout.use_fblogin, null);

		TextView txtUse = (TextView) v1.findViewById(R.id.txtUse);
		ImageView imgAirABC = (ImageView) v1.findViewById(R.id.imgAirABC);
		ImageView imgLine = (ImageView) v1.findViewById(R.id.imgLine);
		RelativeLayout layoutUse = (RelativeLayout) v1
				.findViewById(R.id.layoutUse);

		Utils.setViewXY(imgAirABC, 5, getActionBarHeight());
		Utils.setViewParam(txtUse, (float) (this.screenWidth * 0.7),
				(float) (this.screenHeight * 0.4));
		txtUse.setTextSize(Utils.setTextSizeBasisMetrics(this, this.screenWidth, 5d));

		if (isLogin) {
			txtUse.setText(getString(R.string.sys_use_Gift));
			// Worked for 1080x1920: the text box is placed at (140, 192) and sized 864x384, and
			// the icon sits at (469, 672), 216x384.
			Utils.setViewXY(txtUse, (float) (this.screenWidth * 0.13),
					(float) (this.screenHeight * 0.1));
			Utils.setViewXY(imgAirABC, (float) (this.screenWidth * 0.435),
					(float) (this.screenHeight * 0.35));
			Utils.setViewParam(txtUse, (float) (this.screenWidth * 0.8),
					(float) (this.screenHeight * 0.2));
			Utils.setViewParam(imgAirABC, (float) (this.screenWidth * 0.2),
					(float) (this.screenHeight * 0.2));

			imgLine.setVisibility(View.GONE);
		} else {
			Utils.setViewXY(txtUse, (float) (this.screenWidth * 0.17),
					(float) (this.screenHeight * 0.1));
			Utils.setViewXY(imgAirABC, (float) (this.screenWidth * 0.13),
					(float) (this.screenHeight * 0.75));
			Utils.setViewXY(imgLine, (float) (this.screenWidth * 0.2),
					(float) (this.screenHeight * 0.4));
			Utils.setViewParam(txtUse, (float) (this.screenWidth * 0.7),
					(float) (this.screenHeight * 0.4));
			Utils.setViewParam(imgAirABC, (float) (this.screenWidth * 0.14),
					(float) (this.screenHeight * 0.14));
			Utils.setViewParam(imgLine, (float) (this.screenWidth * 0.3),
					(float) (this.screenHeight * 0.3));

			txtUse.setText(getString(R.string.sys_use_FBLogin));

			imgLine.setVisibility(View.VISIBLE);
		}

		layoutUse.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (isLogin) {
					isGiftShow = true;
					if (Utils.haveInternet(MainMenu.this)) {
						new InitializeLoadDateBaseTask().execute();
					}
				} else {
					Utils.GoogleAnalyticsStart_Event(MainMenu.this,
							"MainMenu", "Login FB Go");
					Intent intent = new Intent(MainMenu.this,
							FBLoginActivity.class);

					Bundle bundle = new Bundle();
					// Passes the login state of the static session, which onRestart refreshes just
					// before showing this tip.
					bundle.putBoolean("FBlogin", session.isOpened());
					bundle.putString("FromActivity", "UseActivity");
					intent.putExtras(bundle);
					startActivity(intent);
				}

				dialog.dismiss();
			}

		});

		dialog.setContentView(v1);
		// Display the dialog
		dialog.show();

	}

	@Override
	public void onRestart() {
		super.onRestart();

		if (mp1 == null) {
			playLoopSound(this, R.raw.background1);
		}

		Date date = new Date();
		Long NewTime = date.getTime();
		Long OldTime = Utils.getLongSet(this, "GiftTimePref", 0);

		String strTime = DateFormat.format("yyyy/MM/dd", date.getTime())
				.toString();

		session = Session.getActiveSession();

		// The tip logic runs only when at least one day, as counted by Utils.computerDiffDate, has
		// passed since GiftTimePref; that pref starts at 0.
		if (Utils.computerDiffDate(NewTime, OldTime) >= 1) {
			if (!session.isOpened()) {
				if (Utils.getStringSet(this, strTime + "Login", "0").equals(
						"0")) {

					Utils.setStringSet(this, strTime + "Login", "1");
					Utils.setLongSet(this, "GiftTimePref", NewTime);
					// The flag and timestamp are written before the dialog shows, so dismissing it
					// without acting still counts as today's reminder.
					ShowLoginTip(false);
				}
			} else {

				Utils.setStringSet(this, strTime + "Login", "1");

				if (isGiftPartake == 0) {
					if (Utils.getStringSet(this, strTime + "Gift", "0").equals(
							"0")) {
						Utils.setStringSet(this, strTime + "Gift", "1");
					}

					Utils.setLongSet(this, "GiftTimePref", NewTime);
					// Gift tip for a logged-in user who is eligible (isGiftPartake 0); tapping it
					// sets isGiftShow and runs InitializeLoadDateBaseTask.
					ShowLoginTip(true);
				}
			}
		}
	}

	private void CheckGiftChoice() {
		// Builds the check URL from the AES-encrypted stored email, using "NoEmail" when none is
		// stored. This method is called from doInBackground, so it blocks a worker thread and not
		// the UI.
		String s = "http://auth.example/checkAuth/"
				+ AESHelper.encrypt(
						Utils.getStringSet(this, "UserMail", "NoEmail")
								.toString(), AESBannerPassword) + "/";

		JSONObject jObjDatas;

		// Any failure (network, JSON parse or a missing key) is logged, and both flags keep their
		// earlier values.
		try {

			jObjDatas = JsonHelper.getJsonObjectFromUrl(s, 8000, 8000);

			if (!jObjDatas.equals("null")) {
				isGiftPartake = jObjDatas.getInt("isGiftPartake");
				isSMSPartake = jObjDatas.getInt("isPartake");
			}

		} catch (Exception e) {
			Log.i("Error", "" + e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
		// Creates a fresh receiver each resume; on ACTION_USER_PRESENT (screen unlocked) it
		// restarts the music if the player was freed.
		super.onResume();
		mReceiver = new ScreenBroadcast(new ScreenBroadcast.IScreenCallback() {
			@Override
			public void onAction(String action) {
				if (action.equalsIgnoreCase(Intent.ACTION_USER_PRESENT)) {
					if (mp1 == null) {
						playLoopSound(MainMenu.this, R.raw.background1);
					}
				}
			}
		});
		Utils.registerReceiver(this, mReceiver);

		try {
			MyApplication application = (MyApplication) getApplication();
			int state = application.getScreenState();
			// A screen state of 1 from MyApplication also restarts the music here; if the
			// application object is not MyApplication, the cast throws and is only printed.
			if (mp1 == null && state == 1) {
				playLoopSound(this, R.raw.background1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		session = Session.getActiveSession();

		if (session.isOpened()) {
			ImgFbLogin.setImageResource(R.drawable.icon_fb_in);

			// The 1 ms duration makes the 1.3x enlargement practically instant; its end callback
			// is what starts the gift check for a logged-in user.
			ViewPropertyAnimator.animate(rImgFbLogin).setDuration((long) 1);
			ViewPropertyAnimator.animate(rImgFbLogin).scaleX(1.3f);
			ViewPropertyAnimator.animate(rImgFbLogin).scaleY(1.3f);
			ViewPropertyAnimator.animate(rImgFbLogin).setListener(
					new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							if (Utils.haveInternet(MainMenu.this)) {
								new InitializeLoadDateBaseTask().execute();
							}
							ViewPropertyAnimator.animate(ImgFbLogin).cancel();
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}
					});

		} else {
			// On logout the gift flag goes back to 1 and the stored email is cleared, so the
			// animation loop beats instead of flipping and a later gift check does not send the
			// previous account's address.
			isGiftPartake = 1;
			Utils.setStringSet(this, "UserMail", "");
			ImgFbLogin.setImageResource(R.drawable.icon_fb_out);

			// A new handler is created each resume, and onPause removed the earlier callbacks, so
			// only one animation loop runs at a time.
			handler_anim1 = new Handler();
			handler_anim1.postDelayed(runnable_anim1, 1000);
		}

	}

	/**
	 * Static so any screen can start the shared music. It plays only while
	 * playexamsound_preference is true, which is also the default. It assigns mp1 directly, so
	 * callers in this class first check mp1 == null to avoid replacing a player that is still
	 * playing.
	 */
	public static void playLoopSound(Context cnt, int resid) {
		if (Utils.getBooleanSet(cnt, "playexamsound_preference", true)) {
			mp1 = MediaPlayer.create(cnt, resid);
			if (mp1 != null) {
				mp1.setLooping(true);
				mp1.start();
				mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
			}
		}
	}

	/**
	 * stop() is called only on a playing player; release() and the null reset always follow, and
	 * later code uses that null as the signal to restart.
	 */
	public void freeMediaPlayer() {
		if (mp1 != null) {
			if (mp1.isPlaying()) {
				mp1.stop();
			}
			mp1.release();
			mp1 = null;
		}
	}

	private void initUserDB() {
		// getDatabasePath of a one-space name points inside the app's database folder, and
		// getParent gives that folder.
		String DATABASE_PATH = getDatabasePath(" ").getParent();
		String DATABASE_FILENAME = "user.eng";
		try {
			String ZIP_FILENAME = "user.zip";
			File myDataPath = new File(DATABASE_PATH);
			String databaseFilename = myDataPath + "/" + DATABASE_FILENAME;

			if (!myDataPath.exists()) {
				myDataPath.mkdirs();
			}

			// Only a missing user.eng triggers the copy, so existing user progress is never
			// overwritten. The raw resource is a zip that is written out, unpacked into the same
			// folder, and deleted.
			if (!new File(databaseFilename).exists()) {
				InputStream is = getResources().openRawResource(R.raw.user);
				FileOutputStream fos = new FileOutputStream(myDataPath + "/"
						+ ZIP_FILENAME);

				byte[] buffer = new byte[8192];
				int count;

				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}

				fos.close();
				is.close();

				Utils.Unzip(myDataPath + "/" + ZIP_FILENAME, DATABASE_PATH + "/");
				Utils.DeleteFile(myDataPath + "/" + ZIP_FILENAME);

				// 修改使用者資料 ing
				Utils.setStringSet(this, "examgroup_preference", "");
				Utils.setStringSet(this, "country_preference", "1000");
				Utils.setStringSet(this, "username_preference", "user");
				Utils.setStringSet(this, "declaration_preference",
						getString(R.string.dialog_defdeclaration));
				Utils.setStringSet(this, "vibrator_preference", "30");
				Utils.setBooleanSet(this, "playexamsound_preference", true);
				Utils.setBooleanSet(this, "playstudysound_preference", true);
				Utils.setStringSet(this, "wordsearch_preference",
						"http://www.google.com.tw/m/dictionary?q=[word]");
			}

			// 修改資料庫
			SQLiteDatabase dbModify = Utils.getUserDB(this);

			try {
				// Steps are keyed on SQLite's user_version. A database at 0 runs all three: 50
				// ALTERs adding successcount1 to successcount50, then clearWordresult, then
				// updateUserDB. A database at 2 runs only the last step, and one at 3 is just
				// closed.
				if (dbModify.getVersion() < 1) {
					for (int i = 1; i <= 50; i++) {
						dbModify.execSQL("ALTER TABLE examcard add COLUMN successcount"
								+ i
								+ " INTEGER(10) NOT NULL DEFAULT 0");
					}
					// The version is bumped only after a step finishes, so a finished step is not
					// repeated on the next launch.
					dbModify.setVersion(1);
				}
				if (dbModify.getVersion() < 2) {
					Utils.clearWordresult(this, null, null);
					dbModify.setVersion(2);
				}
				if (dbModify.getVersion() < 3) {
					// In this branch the open handle is handed to UserDB.updateUserDB instead of
					// being closed here.
					UserDB.updateUserDB(this, dbModify);
				} else {
					dbModify.close();
				}
			} catch (Exception e) {
				Log.i("DB", "ALTER_TABLE_Exception: " + e.toString());
				dbModify.close();
			}

		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.dialog_copydberror1),
					Toast.LENGTH_SHORT).show();
			Log.i("DB", "DB_DIR_Exception: " + e.toString());
		}
	}

	/**
	 * Replaces base.eng from the bundled zip when the file is missing or this app version has not
	 * installed it yet, then marks the version done and clears bool_FBlogin.
	 */
	private void initBaseDB() {
		String DATABASE_PATH = this.getDatabasePath(" ").getParent();
		try {
			String DATABASE_FILENAME = "base.eng";
			String ZIP_FILENAME = "base.zip";
			File myDataPath = new File(DATABASE_PATH);
			String databaseFilename = myDataPath + "/" + DATABASE_FILENAME;
			if (!myDataPath.exists()) {
				myDataPath.mkdirs();
			}

			// The preference key is the app_version string itself, so each new version string
			// starts unset, reads as "0", and replaces the base database exactly once.
			if (!(new File(databaseFilename).exists())
					|| Utils.getStringSet(this, getString(R.string.app_version), "0")
							.equals("0")) {
				String htcbumpFilename1 = myDataPath + "/" + DATABASE_FILENAME
						+ "-shm";
				String htcbumpFilename2 = myDataPath + "/" + DATABASE_FILENAME
						+ "-wal";

				// Deletes the SQLite write-ahead-log side files first, so leftover WAL data from
				// the old database is not applied to the freshly unpacked one.
				Utils.DeleteFile(htcbumpFilename1);
				Utils.DeleteFile(htcbumpFilename2);

				InputStream is = getResources().openRawResource(R.raw.base);
				FileOutputStream fos = new FileOutputStream(myDataPath + "/"
						+ ZIP_FILENAME);

				byte[] buffer = new byte[8192];
				int count;

				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}

				fos.close();
				is.close();

				Utils.Unzip(myDataPath + "/" + ZIP_FILENAME, DATABASE_PATH + "/");
				Utils.DeleteFile(myDataPath + "/" + ZIP_FILENAME);
				Utils.setStringSet(this, getString(R.string.app_version), "1");

				bool_FBlogin = false;
			}

		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.dialog_copydberror2),
					Toast.LENGTH_SHORT).show();
			Log.i("DB", "DB_DIR_Exception: " + e.toString());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Utils.GoogleAnalyticsStop(this);
		// Hides any ad prompt view that newsCheck's delayed AirADCheck left on screen.
		promptToast.GoneTextView(screenWidth, screenHeight);
	}

	@Override
	protected void onStart() {
		Utils.GoogleAnalyticsStart_View(MainMenu.this, "主畫面");
		if (Utils.haveInternet(MainMenu.this)) {
			try {
				// A stored value that is not a long throws and is treated as 0, which is the
				// first-run case.
				recommendsUpdateAlert = pref.getLong("recommendsUpdateAlert", 0);
			} catch (Exception e) {
				recommendsUpdateAlert = 0;
			}
			if (recommendsUpdateAlert != 0) {
				long diffDate2 = DateUtil.computerDiffDate(
						System.currentTimeMillis(), recommendsUpdateAlert);

				// Math.abs also counts a stored time in the future. Example: a timestamp four days
				// old gives 4 >= 3, so the recommendations screen opens and the timestamp resets
				// to now.
				if (Math.abs(diffDate2) >= Integer
						.parseInt(recommendsUpdateTime)) {
					Intent intent = new Intent();
					intent.setClass(MainMenu.this, RecommendsMainActivity.class);
					startActivity(intent);

					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(MainMenu.this);
					SharedPreferences.Editor PE = sp.edit();
					recommendsUpdateAlert = System.currentTimeMillis();
					PE.putLong("recommendsUpdateAlert", recommendsUpdateAlert);
					PE.commit();
				}
			} else {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(MainMenu.this);
				SharedPreferences.Editor PE = sp.edit();
				recommendsUpdateAlert = System.currentTimeMillis();
				PE.putLong("recommendsUpdateAlert", recommendsUpdateAlert);
				PE.commit();
			}
			newsCheck(this, false);
			LibCheck(this, false);
		}
		super.onStart();
	}

	/**
	 * The first call just stores the current time. Later calls compute the days since the last
	 * successful server reply and, one second later, let promptToast decide on an ad prompt inside
	 * the root view bg.
	 */
	public void newsCheck(final Context cnt, final Boolean isForce) {

		try {
			keyUpdateAlert = PreferenceManager.getDefaultSharedPreferences(cnt)
					.getLong("keyUpdateAlert", 0);
		} catch (Exception e) {
			keyUpdateAlert = 0;
		}

		if (keyUpdateAlert != 0) {

			// Final so the delayed runnable uses the day count from the moment it was scheduled.
			final int diffDate = DateUtil.computerDiffDate(
					System.currentTimeMillis(), keyUpdateAlert);

			// The handler binds to the calling thread, which is the UI thread when called from
			// onStart, so findViewById and view changes in the runnable are allowed.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					promptToast.AirADCheck(
							cnt,
							getString(R.string.post_appid),
							getString(R.string.app_version),
							diffDate,
							isForce,
							(RelativeLayout) findViewById(R.id.bg),
							screenWidth,
							screenHeight,
							false,
							"Yellow",
							AirAdViewCount);
				}
			}, 1000); // 計時類別與時間
			AirAdViewCount = AirAdViewCount + 1;
		} else {
			SharedPreferences.Editor PE = pref.edit();
			keyUpdateAlert = System.currentTimeMillis();
			PE.putLong("keyUpdateAlert", keyUpdateAlert);
			PE.commit();
		}
	}

	/**
	 * Runs in the pay version only. It loads an interstitial for the unit id in resources, and
	 * closing that ad finishes this activity.
	 */
	private void admobMethod() {
		Utils.GoogleAnalyticsStart_Event(MainMenu.this, "MainMenu", "全版廣告_請求");

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.GoogleAdmobID));

		AdRequest adRequest = new AdRequest.Builder().build();

		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {
			public void onAdClosed() {
				finish();
			}
		});
	}

	private void FBRemind() {
		// Opens FBLogin_Activity while FB_Login_Yes is false and no Facebook session is open.
		if (!Utils.getBooleanSet(MainMenu.this, "FB_Login_Yes", false)) {
			session = Session.getActiveSession();

			if (!session.isOpened()) {

				Intent intent = new Intent(MainMenu.this, FBLogin_Activity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("FBlogin", session.isOpened());
				bundle.putString("FromActivity", "RemindActivity"); // 傳告訴
																	// Activity
																	// 表示從哪開啟登入
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	/**
	 * Elapsed time is in seconds: 259200 / 86400 = 3 days. With no stored FBRemind_time the
	 * default 0 makes the gap the whole epoch, so the first check passes at once. Both
	 * FBRemind_First branches open FBLoginActivity with the same extras.
	 */
	private void FBRemind_Login() {
		Long FBRemind_time = Utils.getLongSet(MainMenu.this, "FBRemind_time",
				0);

		Long NowTime = new Date(System.currentTimeMillis()).getTime();
		Long difference_time = (NowTime - FBRemind_time) / 1000;

		session = Session.getActiveSession();

		if (session != null) {
			if (!session.isOpened()) {// 未登入

				if (!Utils
						.getBooleanSet(MainMenu.this, "FBRemind_Second", false)) { // 非第二次的聯絡

					if (difference_time > 259200) { // 在多久時間後聯絡一次

						if (Utils.getBooleanSet(MainMenu.this,
								"FBRemind_First", false)) {
							Intent intent = new Intent(MainMenu.this,
									FBLoginActivity.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("FBlogin", session.isOpened());
							bundle.putString("FromActivity",
									"FBRemindActivity"); // 傳告訴 Activity
															// 表示從哪開啟登入
							intent.putExtras(bundle);
							startActivity(intent);
						} else {

							Intent intent = new Intent(MainMenu.this,
									FBLoginActivity.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("FBlogin", session.isOpened());
							bundle.putString("FromActivity",
									"FBRemindActivity"); // 傳告訴 Activity
															// 表示從哪開啟登入
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				}
			}
		}
	}

	/**
	 * Static update check. It reads device ids on the calling thread, then a new thread makes the
	 * blocking HTTP call and afterwards posts showNewsDialog to the UI thread. The final log line
	 * runs at once, before that thread finishes.
	 */
	public static void LibCheck(final Context cnt, final Boolean isForce) {

		try {
			TelephonyManager telMgr = (TelephonyManager) cnt
					.getSystemService(Context.TELEPHONY_SERVICE);

			// IMEI
			data = telMgr.getDeviceId();
			// Example: a 15-character id gives serno = characters 8 to 14. A null id or a missing
			// permission throws, and both values fall back to "".
			if (data.length() >= 7) {
				serno = data.substring((data.length() - 7), data.length()); // 取得後7碼
			}
		} catch (Exception e) {
			data = "";
			serno = "";
		}
		encryptingID = Utils.getAndroidId(cnt);

		new Thread() {
			public void run() {

				session = Session.getActiveSession();
				int isLogin = 0;
				if (session.isOpened()) {
					isLogin = 1;
				} else {
					isLogin = 0;
				}

				// conn
				int isPay = 0;
				if (Main.isPayVersion2) {
					isPay = 1;
				} else {
					isPay = 0;
				}
				// Of these arguments, chkUpdate posts only the app id, version, pay and login
				// flags, the device id, and the view flag when forced.
				chkUpdate(cnt, "https://ads.example/app_msg.aspx", cnt
						.getResources().getString(R.string.post_appid),
						encryptingID, cnt.getResources().getString(
								R.string.app_version), "", isPay, isLogin,
						Utils.getChkUpdate(cnt), "", Utils.getAndroidId(cnt),
						isForce);

				// The Activity cast is required for runOnUiThread; a non-Activity context throws
				// here, the error is only printed, and no dialog appears.
				try {
					((Activity) cnt).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showNewsDialog(cnt, isForce);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();

		Log.e("eng5", "LibCheck");
	}

	/**
	 * Posts a UTF-8 form and, on HTTP 200 only, records the reply time and parses the body. Other
	 * statuses and every exception leave keyUpdateBox and keyBannerUrl unchanged.
	 */
	public static void chkUpdate(Context cnt, String Url, String ID,
			String Str, String Ver, String Ser, int isPay, int isLogin,
			String EX, String serno, String deviceid, Boolean isFouce) {

		Log.e("eng5", "chkUpdate");

		HttpPost httpRequest = new HttpPost(Url);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appid", ID));
		params.add(new BasicNameValuePair("appver", Ver));
		params.add(new BasicNameValuePair("pay", "" + isPay));
		params.add(new BasicNameValuePair("login", "" + isLogin));
		params.add(new BasicNameValuePair("deviceid", "" + deviceid));
		if (isFouce) {
			params.add(new BasicNameValuePair("view", "1"));
		}

		try {

			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				Log.e("eng5", strResult);

				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(cnt);

				// Values are comma-separated, so commas inside them must arrive percent-encoded.
				// Example: "SHOW,x%2Fy" stores keyUpdateBox "x/y" and persists it; "BANNER,a,b"
				// sets box "a" and link "b" without persisting; a lone "SHOW" has length 1 and
				// changes nothing.
				String[] strArray = strResult.split(",");

				// The time is saved before the reply type is checked, so every successful reply,
				// "#OK#" included, resets newsCheck's day count.
				keyUpdateAlert = System.currentTimeMillis();

				SharedPreferences.Editor PE = sp.edit();
				PE.putLong("keyUpdateAlert", keyUpdateAlert);
				PE.commit();

				if (strArray[0].equalsIgnoreCase("SHOW")) {
					if (strArray.length >= 2) {
						keyUpdateBox = URLDecoder.decode(strArray[1],
								"UTF8");

						Utils.setStringSet(cnt, "keyUpdateBox", keyUpdateBox);
					}
				}

				if (strArray[0].equalsIgnoreCase("BANNER")) {

					if (strArray.length >= 3) {
						keyUpdateBox = URLDecoder.decode(strArray[1],
								"UTF8");
						keyBannerUrl = URLDecoder.decode(strArray[2], "UTF8");
					}
				}

				if (strArray[0].equalsIgnoreCase("#OK#")) {

					// nothing
				}

			}
		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		} catch (Exception e) {

		}
	}

	/**
	 * Builds the news dialog only for a non-empty keyUpdateBox, which is loaded as a URL into a
	 * WebView, and only when no earlier banner dialog is showing. Each button clears keyUpdateBox;
	 * with no news, a forced check shows a toast instead.
	 */
	public static void showNewsDialog(final Context cnt, Boolean isFouce) {

		if (keyUpdateBox != null) {

			if (!keyUpdateBox.equalsIgnoreCase("")) {
				if (bannerAlert == null || !bannerAlert.isShowing()) {
					AlertDialog.Builder alert = new AlertDialog.Builder(cnt);

					alert.setTitle(cnt.getString(R.string.sys_msg_news_title));
					NoZoomedWebViewClient wv = new NoZoomedWebViewClient(cnt);
					wv.loadUrl(keyUpdateBox);
					wv.getSettings().setJavaScriptEnabled(true);
					wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(
							true);
					// 設置WebView屬性，能夠執行Javascript腳本
					wv.getSettings().setLightTouchEnabled(false);
					wv.getSettings().setUseWideViewPort(true);
					wv.getSettings().setLoadsImagesAutomatically(true);
					wv.getSettings().setBuiltInZoomControls(false);
					wv.getSettings().setSupportZoom(false);
					wv.getSettings().setDisplayZoomControls(false);
					wv.setBackgroundColor(android.R.color.transparent);// 設置背景顏色
					wv.setInitialScale(1);
					wv.setPadding(0, 0, 0, 0);// 設置周圍空格
					wv.setWebViewClient(new WebViewClient() {

						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							view.loadUrl(url);// 當打開新連接時，使用當前的 WebView，不會使用系統其他瀏覽器
							return true;
						}

					});
					alert.setView(wv);

					alert.setPositiveButton(
							cnt.getString(R.string.buy),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									keyUpdateBox = "";

									// This local variable hides the static session field, which
									// keeps its old value.
									Session session = Session.getActiveSession();
									if (session.isOpened()) {
										// make request to the /me API
										Request.executeMeRequestAsync(session,
												new Request.GraphUserCallback() {

													// callback after Graph API
													// response with user
													// object
													@Override
													public void onCompleted(
															GraphUser user,
															Response response) {
														if (user != null) {
															if (user.getBirthday() != null) {
																FBUserBirthday = user
																		.getBirthday();
															}

															// Concatenating with "" turns a missing email entry
															// into the text "null" before it is encrypted.
															String enMailStr = AESHelper
																	.encrypt(
																			""
																					+ user.asMap()
																							.get("email"),
																			AESBannerPassword);

															String bannerUrl = "";

															// Example: a link "x?p=1" becomes
															// "x?p=1&u=<encrypted>", while "x" becomes
															// "x?u=<encrypted>". Nothing opens if the Graph
															// request returns no user.
															if (keyBannerUrl
																	.indexOf(
																			"?",
																			0) >= 0) {
																bannerUrl = keyBannerUrl
																		+ "&u="
																		+ enMailStr;
															} else {
																bannerUrl = keyBannerUrl
																		+ "?u="
																		+ enMailStr;
															}

															Intent browse = new Intent(
																	Intent.ACTION_VIEW,
																	Uri.parse(bannerUrl));
															try {
																cnt.startActivity(browse);
															} catch (Exception e) {
																Toast.makeText(
																		cnt,
																		R.string.market_error,
																		Toast.LENGTH_SHORT)
																		.show();
															}
														}
													}

												});
									} else {
										Intent browse = new Intent(
												Intent.ACTION_VIEW, Uri
														.parse(keyBannerUrl));
										try {
											cnt.startActivity(browse);
										} catch (Exception e) {
											Toast.makeText(cnt,
													R.string.market_error,
													Toast.LENGTH_SHORT).show();
										}
									}

									// Runs right away, before the asynchronous /me callback has
									// finished.
									dialog.dismiss();
								}
							});

					alert.setNeutralButton(
							cnt.getString(R.string.blog),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									keyUpdateBox = "";

									Intent browse = new Intent(
											Intent.ACTION_VIEW, Uri
													.parse(cnt.getString(R.string.buy_url)));
									try {
										cnt.startActivity(browse);
									} catch (Exception e) {

									}

									dialog.dismiss();
								}
							});

					alert.setNegativeButton(
							cnt.getString(R.string.skip),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									keyUpdateBox = "";
									dialog.dismiss();
								}
							});

					// Not cancelable, so Back cannot close it without going through a button that
					// clears keyUpdateBox.
					alert.setCancelable(false);

					bannerAlert = alert.create();
					bannerAlert.show();
				}

			} else {

				if (isFouce) {
					Toast.makeText(cnt, R.string.sys_msg_news_non,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Treats the width as 10 columns; the result is truncated toward zero, so 2.5 on 1080 px gives
	 * 270.
	 */
	private int getX(float x) {
		float width = screenWidth / 10f;
		float pixels = width * x;
		return (int) pixels;
	}

	private int getY(float y) {
		float height = screenHeight / 10f;
		float pixels = height * y;
		return (int) pixels;
	}

	/**
	 * Takes fsize percent of the width in pixels and divides by scaledDensity, giving sp for
	 * setTextSize. Example: 1080 px with fsize 3 is 32.4 px, and with scaledDensity 3 that rounds
	 * to 11 sp.
	 */
	private int getFont(float fsize) {
		float width = screenWidth / 100f;
		float pixels = width * fsize;
		Resources r = getResources();
		float scaledensity = r.getDisplayMetrics().scaledDensity;
		return Math.round(pixels / scaledensity);
	}

	private void setRelativeLayout(RelativeLayout layout, int Width, int Height,
			int X, int Y) {

		// The layout's parent must be a RelativeLayout, otherwise this cast throws. The params are
		// changed in place and set again so the new values take effect.
		RelativeLayout.LayoutParams xParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		xParams.leftMargin = X;
		xParams.topMargin = Y;
		xParams.width = Width;
		xParams.height = Height;

		layout.setLayoutParams(xParams);
	}

	private View.OnClickListener OnMainClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Every button plays the click sound and vibrates before the checks below. The checks
			// are independent ifs on view identity, and at most one matches.
			Utils.playSound(MainMenu.this, R.raw.click, null);
			Utils.runVibrate(MainMenu.this);

			if (v == ImgStart) {
				Utils.GoogleAnalyticsStart_Event(MainMenu.this, "MainMenu",
						"進入類別選擇");
				// Frees the music before opening the category screen, instead of waiting for
				// onPause.
				freeMediaPlayer();
				Intent intent = new Intent();
				intent.setClass(MainMenu.this, ExamKind.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.anim_out);
			}

			if (v == ImgCard) {
				Utils.GoogleAnalyticsStart_Event(MainMenu.this, "MainMenu",
						"進入卡片商店");
				Intent intent = new Intent();
				intent.setClass(MainMenu.this, Card.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.anim_out);
			}

			if (v == ImgNetwork) {
				Utils.GoogleAnalyticsStart_Event(MainMenu.this, "MainMenu",
						"進入連線對戰");
				Intent intent = new Intent();
				intent.setClass(MainMenu.this, Network.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.anim_out);
			}

			if (v == ImgRank) {
				Utils.GoogleAnalyticsStart_Event(MainMenu.this, "MainMenu",
						"進入全球排行榜");
				Intent intent = new Intent();
				intent.setClass(MainMenu.this, Rank.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.anim_out);
			}

			if (v == ImgBack) {
				Utils.GoogleAnalyticsStart_Event(MainMenu.this, "MainMenu",
						"關閉應用");
				Utils.runshakeScaleAnimationOn(MainMenu.this, rImgBack);
				new AlertDialog.Builder(MainMenu.this)
						.setTitle(getString(R.string.dialog_title))
						.setMessage(getString(R.string.dialog_isexit))
						.setPositiveButton(getString(R.string.dialog_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										finish();
										overridePendingTransition(R.anim.fade,
												R.anim.anim_out);
									}
								})
						.setNegativeButton(getString(R.string.dialog_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			}

			if (v == ImgQAsk) {
				Utils.GoogleAnalyticsStart_Event(MainMenu.this, "MainMenu",
						"進入QASK");
				Utils.goToQAskUrl(MainMenu.this);
			}

			if (v == Imgrecommends) {
				Utils.GoogleAnalyticsStart_Event(MainMenu.this, "MainMenu",
						"進入推薦應用");
				Intent intent = new Intent();
				intent.setClass(MainMenu.this, RecommendsMainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.anim_out);

			}

			if (v == ImgKUT) {
				Utils.GoogleAnalyticsStart_Event(MainMenu.this, "MainMenu",
						"開啟Acme首頁");
				String strURL = getString(R.string.homepage_kut);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));

				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {

				} catch (Exception e) {

				}
			}

			if (v == Imghistroy) {
				Utils.GoogleAnalyticsStart_Event(MainMenu.this, "MainMenu",
						"進入百科總複習");
				Intent intent = new Intent();
				intent.setClass(MainMenu.this, History.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.anim_out);
			}

			if (v == Imgexv2) {
				Utils.GoogleAnalyticsStart_Event(MainMenu.this, "MainMenu",
						"開啟百科小學堂2");

				// getLaunchIntentForPackage returns null when the app is not installed, so
				// startActivity throws and control falls back to the market link. A successful
				// launch finishes this menu.
				PackageManager manager = getPackageManager();
				Intent intent = manager
						.getLaunchIntentForPackage(getString(R.string.app_pay_package));
				try {
					startActivity(intent);
					overridePendingTransition(R.anim.fade, R.anim.anim_out);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					Intent browse = new Intent(Intent.ACTION_VIEW, Uri
							.parse(Utils.getExV2MarketUrl(MainMenu.this)));
					try {
						startActivity(browse);
					} catch (Exception e1) {
						Toast.makeText(MainMenu.this, R.string.market_error,
								Toast.LENGTH_SHORT).show();
					}

				}
			}

			if (v == ImgFbLogin) {
				Utils.GoogleAnalyticsStart_Event(MainMenu.this, "MainMenu",
						"進入登入FB畫面");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(MainMenu.this, FBLoginActivity.class);
				// Reads the static session that onResume refreshed; it is not re-fetched here.
				bundle.putBoolean("FBlogin", session.isOpened());
				bundle.putString("FromActivity", "MainMenuActivity"); // 傳告訴
																		// Activity
																		// 表示從哪開啟登入
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	};

	/**
	 * On ACTION_DOWN the pressed button, or its wrapper layout, plays a shake-scale animation.
	 * Returning false leaves the touch unconsumed, so the click listener still receives the click.
	 */
	private View.OnTouchListener OnMainTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:

				if (v == ImgStart) {
					Utils.runshakeScaleAnimationOn(MainMenu.this, ImgStart);
				}

				if (v == ImgCard) {
					Utils.runshakeScaleAnimationOn(MainMenu.this, ImgCard);
				}
				if (v == ImgNetwork) {
					Utils.runshakeScaleAnimationOn(MainMenu.this, ImgNetwork);

				}
				if (v == ImgRank) {

					Utils.runshakeScaleAnimationOn(MainMenu.this, ImgRank);
				}
				if (v == ImgBack) {

					Utils.runshakeScaleAnimationOn(MainMenu.this, ImgBack);
				}
				if (v == ImgQAsk) {

					Utils.runshakeScaleAnimationOn(MainMenu.this, rImgQAsk);
				}

				if (v == Imgrecommends) {

					Utils.runshakeScaleAnimationOn(MainMenu.this, rImgrecommends);
				}

				if (v == ImgKUT) {

					Utils.runshakeScaleAnimationOn(MainMenu.this, rImgKUT);
				}

				if (v == Imghistroy) {

					Utils.runshakeScaleAnimationOn(MainMenu.this, rImghistroy);
				}

				if (v == Imgexv2) {

					Utils.runshakeScaleAnimationOn(MainMenu.this, rImgexv2);
				}

				// FBLogin
				if (v == ImgFbLogin) {

					Utils.runshakeScaleAnimationOn(MainMenu.this, rImgFbLogin);
				}

				break;
			case MotionEvent.ACTION_UP:
				break;

			case MotionEvent.ACTION_CANCEL:
				break;
			default:
				break;
			}
			return false;
		}

	};

	private Handler handler_anim1;
	/**
	 * Runs every 10 s once started. When isGiftPartake is 1 it beats the Facebook wrapper; when it
	 * is 0 it flips the icon between the logged-in and gift images. The first run waits 1 s after
	 * a logged-out resume and 2 s after a gift check.
	 */
	private Runnable runnable_anim1 = new Runnable() {

		public void run() {
			if (isGiftPartake == 1) {
				new AnimUtils().BeatAnim(rImgFbLogin);
			} else { // 0
				AnimUtils.ReversalAtoB(ImgFbLogin, R.drawable.icon_fb_in,
						R.drawable.icon_fb_gift);
			}
			handler_anim1.postDelayed(runnable_anim1, 10000);
		}
	};

	/**
	 * doInBackground does the blocking server check off the UI thread; onPostExecute runs on the
	 * UI thread and acts on the flags it set.
	 */
	private class InitializeLoadDateBaseTask extends
			AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			CheckGiftChoice();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isGiftPartake == 0) {
				if (handler_anim1 == null) {
					handler_anim1 = new Handler();
				} else {
					// Pending runs are removed before rescheduling, so repeated checks do not
					// start parallel animation loops.
					handler_anim1.removeCallbacks(runnable_anim1);
				}
				handler_anim1.postDelayed(runnable_anim1, 2000);

				if (isGiftShow) {
					// Cleared before use, so later runs of this task, such as those started from
					// onResume, do not reopen the form.
					isGiftShow = false;
					pdGift = new ProgressDialog(MainMenu.this);
					pdGift.setTitle("資訊載入中...");
					pdGift.setCanceledOnTouchOutside(false);
					pdGift.show();

					try {
						SubmitProfileUtils.airFormsCheckGetJson(MainMenu.this,
								getString(R.string.post_appid),
								Keys.PageNo.EventsChoice.getValue(),
								new JsonLib.IParcelableCallback() {

									public void onAction(
											final ArrayList<Parcelable> data,
											ArrayList<Parcelable> examcardDownData,
											final ArrayList<Parcelable> choiceSetp1sData,
											final ArrayList<Parcelable> choiceSetp2sData,
											final boolean isSuccess,
											final String msg) {
										// The callback may arrive on another thread, so the
										// dialogs are touched only inside runOnUiThread.
										runOnUiThread(new Runnable() {
											public void run() {
												if (isSuccess) {
													SendProfileDialogActivity
															.EventsChoiceShow(
																	MainMenu.this,
																	screenWidth,
																	screenHeight,
																	data,
																	choiceSetp1sData,
																	choiceSetp2sData,
																	pdGift,
																	getString(R.string.post_appid),
																	Keys.PageNo.EventsChoice
																			.getValue(),
																	isSMSPartake);
												} else {
													pdGift.dismiss();
												}
											}
										});
									}
								});

					} catch (Exception e) {

					}
				}

			}

			super.onPostExecute(result);
		}
	}
}
