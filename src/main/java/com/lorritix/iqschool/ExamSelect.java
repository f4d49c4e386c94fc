/*
 * Shows six exam-level buttons for one exam kind passed in by the starting intent, and launches
 * the Exam activity for the level tapped. A level counts as unlocked when the stored best success
 * count for that kind reaches its threshold; refreshLevel draws the unlocked images and the touch
 * listener swaps pressed or locked images. Every view is placed in tenths of the screen size, so
 * the screen size must be read before layout. Background music lives in the static mp1:
 * playLoopSound sets it, freeMediaPlayer releases and nulls it, and the lifecycle methods recreate
 * it only when it is null.
 */
package com.lorritix.iqschool;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

public class ExamSelect extends Activity {
	private String TAG = null;
	

	private int level1 = 0;
	private int level2 = 100;
	private int level3 = 500;
	private int level4 = 1000;
	private int level5 = 2000;
	private int level6 = 3000;
	/**
	 * Unlock thresholds: level N is open when the stored best success count is at least
	 * levelNSuccess. Both the click and touch listeners and refreshLevel compare against these
	 * same values.
	 */
	private int level1Success = 0;
	private int level2Success = 15;
	private int level3Success = 30;
	private int level4Success = 45;
	private int level5Success = 60;
	private int level6Success = 75;
	
	
	/**
	 * Passed to startActivityForResult in playGame and matched again in onActivityResult.
	 */
	private int REQUEST_CODE = 0;
	private int screenWidth, screenHeight;
	/**
	 * Comes from the intent bundle and stays null when no bundle arrived. It is appended to the
	 * preference keys "score" and "successcount" and parsed with Integer.valueOf when an exam
	 * starts.
	 */
	private String sExamKind = null;
	
	private RelativeLayout rTvTitle, rImg1, rImg2, rImg3, rImg4, rImg5, rImg6, rImgADMod, rImgBack;
	/**
	 * Static, so refreshLevel and both listeners reach them through the class rather than through
	 * a view lookup.
	 */
	private static ImageButton Img1, Img2, Img3, Img4, Img5, Img6;
	private ImageButton ImgBack;
	private ImageView ImgBlackboard;
	private static TextView TvTitle;
	public static boolean mSync = false;//防止連續點兩次重複開啟測驗
	private AdView adView;
	/**
	 * A null value means no player is held. onRestart, onResume and the unlock callback test for
	 * null before starting music, so only the first of them creates a player.
	 */
	public static MediaPlayer mp1 = null;
	
	/**
	 * A new receiver is built in every onResume and unregistered in onPause, so each registration
	 * has a matching unregister.
	 */
	private ScreenBroadcast mReceiver = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before setContentView, or the framework rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.examselect);
        
    	//{ 抓前頁給的值
        Intent startingIntent = getIntent();
        if(startingIntent != null) { //當有傳入值時 且有效準確的給值
    		// The bundle key is the package name followed by ".examkind"; the sender must build
    		// the same key.
    		Bundle bundle = startingIntent.getBundleExtra(Utils.getPackageName(this)+".examkind");
    		if(bundle == null) Utils.alertMsg(this, "錯誤!無傳入值!#002");
    		else {
    			sExamKind = bundle.getString("sExamKind");
    		}
        } else {
        	Utils.alertMsg(this, "錯誤!無傳入值!#001");
        }
        //}
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);         
        Display display = wm.getDefaultDisplay();          
        // getX, getY and getFont all divide these values, so they must be set before any layout
        // call below.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        ImgBlackboard = (ImageView)findViewById(R.id.ImgBlackboard);
        // The paid flag chooses the background image here and skips the ad view further down.
        if(Main.isPayVersion2) {
        	ImgBlackboard.setImageResource(R.drawable.bg_level_v2);
        } else {
        	ImgBlackboard.setImageResource(R.drawable.bg_level_c);
        }
        
		rTvTitle = (RelativeLayout)findViewById(R.id.rTvTitle);
		// Arguments are width, height, left and top in tenths of the screen. On a 1080x1920 screen
		// this gives 216x384 px at left 54 and top 326.
		setRelativeLayout(rTvTitle, getX(2),  getY(2), getX(0.5f),  getY(1.7f));
		TvTitle = (TextView) findViewById(R.id.TvTitle);
		TvTitle.setTextSize(getFont(3));
		
		rImg1 = (RelativeLayout)findViewById(R.id.rImg1);
		// The six buttons form a 3x2 grid of 2.11x3.52-tenth cells. Columns start at x 1.25, 3.95
		// and 6.65, and rows start at y 2.1 and 5.5.
		setRelativeLayout(rImg1, getX(2.11f),  getY(3.52f), getX(1.25f),  getY(2.1f));
		Img1 = (ImageButton) findViewById(R.id.Img1);
		Img1.setOnClickListener(OnMainClick);
		Img1.setOnTouchListener(OnMainTouch);
		
		rImg2 = (RelativeLayout)findViewById(R.id.rImg2);
		setRelativeLayout(rImg2, getX(2.11f),  getY(3.52f), getX(3.95f),  getY(2.1f));
		Img2 = (ImageButton) findViewById(R.id.Img2);
		Img2.setOnClickListener(OnMainClick);
		Img2.setOnTouchListener(OnMainTouch);
		
		rImg3 = (RelativeLayout)findViewById(R.id.rImg3);
		setRelativeLayout(rImg3, getX(2.11f),  getY(3.52f), getX(6.65f),  getY(2.1f));
		Img3 = (ImageButton) findViewById(R.id.Img3);
		Img3.setOnClickListener(OnMainClick);
		Img3.setOnTouchListener(OnMainTouch);
		
		rImg4 = (RelativeLayout)findViewById(R.id.rImg4);
		setRelativeLayout(rImg4, getX(2.11f),  getY(3.52f), getX(1.25f),  getY(5.5f));
		Img4 = (ImageButton) findViewById(R.id.Img4);
		Img4.setOnClickListener(OnMainClick);
		Img4.setOnTouchListener(OnMainTouch);
		
		rImg5 = (RelativeLayout)findViewById(R.id.rImg5);
		setRelativeLayout(rImg5, getX(2.11f),  getY(3.52f), getX(3.95f),  getY(5.5f));
		Img5 = (ImageButton) findViewById(R.id.Img5);
		Img5.setOnClickListener(OnMainClick);
		Img5.setOnTouchListener(OnMainTouch);
		
		rImg6 = (RelativeLayout)findViewById(R.id.rImg6);
		setRelativeLayout(rImg6, getX(2.11f),  getY(3.52f), getX(6.65f),  getY(5.5f));
		Img6 = (ImageButton) findViewById(R.id.Img6);
		Img6.setOnClickListener(OnMainClick);
		Img6.setOnTouchListener(OnMainTouch);
		
		rImgBack = (RelativeLayout)findViewById(R.id.rImgBack);
		setRelativeLayout(rImgBack, getX(1),  getY(1.5f), getX(8.6f),  getY(1.7f));
		ImgBack = (ImageButton) findViewById(R.id.ImgBack);
		ImgBack.setOnClickListener(OnMainClick);
		ImgBack.setOnTouchListener(OnMainTouch);
		
		
		rImgADMod = (RelativeLayout)findViewById(R.id.rImgADMod);
		if(Main.isPayVersion2) { 
			;
		} else {
			// Only the free version creates adView, which is why onDestroy checks it for null.
			adView = Utils.pullADlayout(this, rImgADMod, false);
		}
		
		// Runs after every button is found, because it sets images on the static fields.
		refreshLevel();
		playLoopSound(this, R.raw.background2);
		
		Utils.firstUseMsgFullscreen(this, "ExamSelectTip", getString(R.string.examSelect_firstuse), screenWidth, 3);
	}
	@Override
	protected void onStop() {
		super.onStop();
		Utils.GoogleAnalyticsStop(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		Utils.GoogleAnalyticsStart_View(this, "等級選擇");
	}
	/**
	 * onPause freed the player, so music is restarted here when nothing replaced it.
	 */
	public void onRestart() {
		super.onRestart();
		if(mp1 == null) playLoopSound(this, R.raw.background2);
	}
	@Override
    protected void onDestroy() {
		freeMediaPlayer();
		if(adView != null) adView.destroy(); //網路廣告destroy
		super.onDestroy();
    }
	@Override
	protected void onPause() {
		super.onPause();
		// Music stops whenever the screen leaves the foreground, so it never plays over the exam
		// or other apps.
		freeMediaPlayer();
		
		if(mReceiver != null) unregisterReceiver(mReceiver);//解鎖螢幕廣播
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		/**當螢幕為鎖定時不開啟背景音樂 當解鎖時再開啟 **/
		KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// This check keeps music off while the lock screen is showing. The receiver below starts
		// it once the user unlocks.
		if (!myKM.inKeyguardRestrictedInputMode() && mp1 == null) playLoopSound(this, R.raw.background2);
		mSync = false;
		//動態註冊屏幕解鎖廣播
		mReceiver = new ScreenBroadcast(new ScreenBroadcast.IScreenCallback() {
            @Override public void onAction(String action){
                // ACTION_USER_PRESENT arrives after unlock. The null check stops a second player
                // if music already started.
                if(action.equalsIgnoreCase(Intent.ACTION_USER_PRESENT)) //开屏广播
                	if(ExamSelect.mp1 == null) playLoopSound(ExamSelect.this, R.raw.background2);
            }
        });
           //注册广播      
         Utils.registerReceiver(this, mReceiver);
         
         /**當螢幕為鎖定時不開啟背景音樂 當解鎖時再開啟  方法二 **/
         try {
        	 MyApplication application = (MyApplication) getApplication();
        	 int state = application.getScreenState();
        	 // A second source of screen state comes from the application object. Any failure in
        	 // reading it is printed and ignored, so onResume still completes.
        	 if(mp1 == null&& state==1) playLoopSound(this, R.raw.background2);
         } catch(Exception e) {e.printStackTrace();}
	}
	//按下 Back 鍵
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
	    // Back closes the screen with the same fade used by the back
	    // button.
	    if(keyCode == KeyEvent.KEYCODE_BACK) { //如果按下 Back鈕
	    	// finish comes first and the fade transition replaces the default exit animation.
	    	// Returning true consumes the key.
	    	finish();
        	overridePendingTransition(R.anim.fade, R.anim.anim_out); 
        	result = true;
	     } else result = super.onKeyDown(keyCode, event);
		return result;
	}
	
	
	/**
	 * Static so other screens can start the same shared music. Nothing plays when the
	 * "playexamsound_preference" setting is false (its default is true). MediaPlayer.create
	 * returns null on failure, so mp1 can stay null.
	 */
	public static void playLoopSound(final Context cnt, int resid) {
		if(Utils.getBooleanSet(cnt, "playexamsound_preference", true)) {
			mp1 = MediaPlayer.create(cnt, resid);
			if(mp1 != null) {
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
	 * Asks Utils for the number of questions at this level and kind. With none, it shows a toast
	 * and clears mSync so another tap can work. Otherwise it frees the music and starts Exam with
	 * difficulty 1, total 100 and the parsed kind. The result comes back through onActivityResult.
	 */
	public void playGame(int level) {
		
		int count = Utils.getExamCount(this, level, Integer.valueOf(sExamKind));
		if(count <= 0) {
			Toast.makeText(this, "目前題目數不足，無法測驗", Toast.LENGTH_SHORT).show();
			mSync = false;
		} else {
			freeMediaPlayer();
			Bundle bundle = new Bundle();//測驗的資料包
			bundle.putInt("wordLevel", level);
			bundle.putInt("wordDifficulty", 1);
			bundle.putInt("wordTotal",  100);
			bundle.putInt("wordKind", Integer.valueOf(sExamKind));//測驗種類
			Intent intent = new Intent();
			intent.setClass(this, Exam.class);
			intent.putExtra("com.lorritix.iqschool.wordlevel", bundle);//暫存要傳入頁面的值
			startActivityForResult(intent,  REQUEST_CODE);
			overridePendingTransition(R.anim.fade, R.anim.anim_out); 
		}
	}
	public void refreshLevel() {
		// The score and best success count are stored per exam kind, because the kind string is
		// part of each key.
		int Score = Utils.getExamCard(this, "score"+sExamKind);
		int success = Utils.getMaxSuccess(this, "successcount"+sExamKind);
		TvTitle.setText("Score:"+Score);
		// Images are only ever upgraded to the unlocked version here, never reset. For example,
		// success 35 opens levels 1 to 3 (thresholds 0, 15, 30), while levels 4 to 6 keep their
		// current image.
		if(success >= level1Success) Img1.setImageResource(R.drawable.level1);
		if(success >= level2Success) Img2.setImageResource(R.drawable.level2);
		if(success >= level3Success) Img3.setImageResource(R.drawable.level3);
		if(success >= level4Success) Img4.setImageResource(R.drawable.level4);
		if(success >= level5Success) Img5.setImageResource(R.drawable.level5);
		if(success >= level6Success) Img6.setImageResource(R.drawable.level6);
	}
	
	/**
	 * Stops the player if it is playing, releases it and nulls mp1 so the null checks elsewhere
	 * can start music again. Any exception is printed and swallowed.
	 */
	public void freeMediaPlayer() {
		try {
			if(mp1 != null) {
				if(mp1.isPlaying()) mp1.stop();
				mp1.release();
				mp1 = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CODE) {
			// Levels and score are refreshed only after an exam ends with RESULT_OK.
			if(resultCode == RESULT_OK) {
				refreshLevel();
				//DEBUG 自動接著跑下一個等級
				if(data != null) {
					Bundle extra = data.getExtras();
					if(extra != null) {
						if(extra.getBoolean("DEBUGforAutoRun", false)) {
							// Auto-run chain: with the flag set, the next level starts right away
							// up to level 6. A missing "wordLevel" defaults to 6, which ends the
							// chain.
							int debugLV = extra.getInt("wordLevel", 6);
							if(debugLV < 6) playGame(debugLV + 1);
						}
					}
				}
			}
		}
	}
	
	
	 /** 等級選單的點擊事件 */
	private View.OnClickListener OnMainClick = new View.OnClickListener(){
		public void onClick(View v) {
			Utils.playSound(ExamSelect.this, R.raw.click, null);
			Utils.runVibrate(ExamSelect.this);
			int success = Utils.getMaxSuccess(ExamSelect.this, "successcount"+sExamKind);
			// mSync blocks a second exam launch from a fast double tap. It is set before playGame
			// and cleared in onResume, or by playGame when the level has no questions. Locked
			// levels fail the success check and launch nothing, though the click sound and
			// vibration still play.
			if(v == Img1 && success >= level1Success && !mSync) { mSync = true; playGame(1); }
			if(v == Img2 && success >= level2Success && !mSync) { mSync = true; playGame(2); }
			if(v == Img3 && success >= level3Success && !mSync) { mSync = true; playGame(3); }
			if(v == Img4 && success >= level4Success && !mSync) { mSync = true; playGame(4); }
			if(v == Img5 && success >= level5Success && !mSync) { mSync = true; playGame(5); }
			if(v == Img6 && success >= level6Success && !mSync) { mSync = true; playGame(6); }
			// Back is never locked or guarded by mSync. It closes the screen with the same fade as
			// the hardware Back key.
			if(v == ImgBack) { finish(); overridePendingTransition(R.anim.fade, R.anim.anim_out); }
		}
	};
	private View.OnTouchListener OnMainTouch = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Reads the stored success count on every touch event, so lock states always follow
			// the latest saved value.
			int success = Utils.getMaxSuccess(ExamSelect.this, "successcount"+sExamKind);
			switch(event.getAction()) { //按钮按下事件 
				// On press, a button shakes and shows its pressed image when unlocked, or its
				// locked image when not.
				case MotionEvent.ACTION_DOWN:
					if(v == Img1) {
						Utils.runshakeScaleAnimationOn(ExamSelect.this, Img1);
						if(success >= level1Success) Img1.setImageResource(R.drawable.level1_c);
						else Img1.setImageResource(R.drawable.level1_o);
					}
					if(v == Img2) {
						Utils.runshakeScaleAnimationOn(ExamSelect.this, Img2);
						if(success >= level2Success) Img2.setImageResource(R.drawable.level2_c);
						else Img2.setImageResource(R.drawable.level2_o);
					}
					if(v == Img3) {
						Utils.runshakeScaleAnimationOn(ExamSelect.this, Img3);
						if(success >= level3Success) Img3.setImageResource(R.drawable.level3_c);
						else Img3.setImageResource(R.drawable.level3_o);
					}
					if(v == Img4) {
						Utils.runshakeScaleAnimationOn(ExamSelect.this, Img4);
						if(success >= level4Success) Img4.setImageResource(R.drawable.level4_c);
						else Img4.setImageResource(R.drawable.level4_o);
					}
					if(v == Img5) {
						Utils.runshakeScaleAnimationOn(ExamSelect.this, Img5);
						if(success >= level5Success) Img5.setImageResource(R.drawable.level5_c);
						else Img5.setImageResource(R.drawable.level5_o);
					}
					if(v == Img6) {
						Utils.runshakeScaleAnimationOn(ExamSelect.this, Img6);
						if(success >= level6Success) Img6.setImageResource(R.drawable.level6_c);
						else Img6.setImageResource(R.drawable.level6_o);
					}
					if(v == ImgBack) Utils.runshakeScaleAnimationOn(ExamSelect.this, ImgBack);
					break;
				// On release, an unlocked button goes back to its normal image. A locked one keeps
				// the locked image and shows a toast.
				case MotionEvent.ACTION_UP:
					if(v == Img1) {
						if(success >= level1Success) {
							Img1.setImageResource(R.drawable.level1);
						} else {
							Img1.setImageResource(R.drawable.level1_o);
							Toast.makeText(ExamSelect.this, getString(R.string.toast_level_lock), Toast.LENGTH_SHORT).show();
						}
					}
					if(v == Img2) {
						if(success >= level2Success) {
							Img2.setImageResource(R.drawable.level2);
						} else {
							Img2.setImageResource(R.drawable.level2_o);
							Toast.makeText(ExamSelect.this, getString(R.string.toast_level_lock), Toast.LENGTH_SHORT).show();
						}
					}
					if(v == Img3) {
						if(success >= level3Success) {
							Img3.setImageResource(R.drawable.level3);
						} else {
							Img3.setImageResource(R.drawable.level3_o);
							Toast.makeText(ExamSelect.this, getString(R.string.toast_level_lock), Toast.LENGTH_SHORT).show();
						}
					}
					if(v == Img4) {
						if(success >= level4Success) {
							Img4.setImageResource(R.drawable.level4);
						} else {
							Img4.setImageResource(R.drawable.level4_o);
							Toast.makeText(ExamSelect.this, getString(R.string.toast_level_lock), Toast.LENGTH_SHORT).show();
						}
					}
					if(v == Img5) {
						if(success >= level5Success) {
							Img5.setImageResource(R.drawable.level5);
						} else {
							Img5.setImageResource(R.drawable.level5_o);
							Toast.makeText(ExamSelect.this, getString(R.string.toast_level_lock), Toast.LENGTH_SHORT).show();
						}
					}
					if(v == Img6) {
						if(success >= level6Success) {
							Img6.setImageResource(R.drawable.level6);
						} else {
							Img6.setImageResource(R.drawable.level6_o);
							Toast.makeText(ExamSelect.this, getString(R.string.toast_level_lock), Toast.LENGTH_SHORT).show();
						}
					}
					break;
			}
			// Returning false leaves the event unconsumed, so the click listener still fires after
			// the touch handling.
			return false;
		}
	};
	/** 取得手機螢幕 X軸寬度除10的值乘以需要多少座標 */
	private int getX(float x) {
		// Truncates to an int. With width 1080, getX(2.11) gives 108 * 2.11 = 227.88, which
		// becomes 227 px.
		return (int) (((float)screenWidth/(float)10)*x); //需要佔用總體的幾分之幾
	}
	/** 取得手機螢幕 Y軸高度除10的值乘以需要多少座標 */
	private int getY(float y) {
		return (int) (((float)screenHeight/(float)10)*y); //需要佔用總體的幾分之幾
	}
	/** 取得手機螢幕 字的大小 */
	private int getFont(float fsize) {
		// The size is fsize hundredths of the screen width in pixels, divided by scaledDensity to
		// give the sp units that setTextSize expects. With width 1080 and fsize 3 that is 32.4 px;
		// at scaledDensity 3 it becomes 10.8, rounded to 11.
		float pixels = ((float)screenWidth/(float)100)*fsize;
		float scaleddensity = this.getResources().getDisplayMetrics().scaledDensity;
		return Math.round(pixels/scaleddensity);
	}
	/** 自訂義物件座標位置函數 */
	private void setRelativeLayout(final RelativeLayout layout, int width, int height, int x, int y) {
		// The cast requires the view's parent to be a RelativeLayout. Margins place the view
		// relative to the parent's top-left corner.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		params.leftMargin = x;
		params.topMargin = y;
		params.width = width;
		params.height = height;
		layout.setLayoutParams(params);
	}
}
