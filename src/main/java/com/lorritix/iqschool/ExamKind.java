/*
 * Lets the user pick one of three exam levels and then opens ExamSelect with the chosen level, or
 * leaves through the back button or back key. Every widget is placed in pixels computed as tenths
 * of the screen size, and text size is computed as a percentage of the screen width. The static
 * player mp1 holds the looping background music: onPause frees it and removes the receiver, and
 * onResume registers a new receiver and restarts the music when the screen state or an unlock
 * allows. While mGameStart is false, a Handler loop toggles the start button's image every half
 * second. Level 3 stays behind a registration dialog while isFreeRegVersion is true.
 */
package com.lorritix.iqschool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

public class ExamKind extends Activity {
	public final static boolean DEBUG = false;
	/**
	 * Static so the static playLoopSound and every lifecycle method share one player; null means
	 * no music is playing, and onRestart, onResume and the unlock callback test that before
	 * starting it again.
	 */
	public static MediaPlayer mp1 = null;
	/**
	 * Read from Utils.isFreeRegCheck in onCreate; while true, level 3 shows the man3_l image and a
	 * tap opens regDialog instead of selecting it.
	 */
	public static boolean isFreeRegVersion = false;
    private ImageView ImgBlackboard;
    private ImageButton ImgLevel1,ImgLevel2,ImgLevel3,ImgStart,ImgBack,Imgbadge;
    private RelativeLayout rImgLevel1,rImgLevel2,rImgLevel3,rImgStart,rImgBack,rImgbadge;
    private int screenWidth,screenHeight;
    /**
     * Sent to ExamSelect as "1", "2" or "3"; stays "1" unless another level is tapped.
     */
    private String sExamKind = "1";
    /**
     * True while the start button is held down or after starting; the blink loop in onTwinkerBtn
     * stops rescheduling itself while it is true.
     */
    private boolean mGameStart = false;
    private Handler mHandler = null;
    private TextView TvTitle;
    private RelativeLayout rTvTitle;
    private RelativeLayout rImgADMod;
    ScreenBroadcast mReceiver = null;
	private AdView adView;

    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
    	// Android requires window features to be requested before setContentView, so this call
    	// cannot move below the layout inflation.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.examkind);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        
        WindowManager    mWindowManager = ((WindowManager)getSystemService(Context.WINDOW_SERVICE));
        Display          mDisplay = mWindowManager.getDefaultDisplay();
        // These pixel sizes are the basis for getX, getY and getFont, so they must be set before
        // any layout call below.
        screenWidth = mDisplay.getWidth();
        screenHeight = mDisplay.getHeight();
        
        ImgBlackboard = (ImageView) findViewById(R.id.ImgBlackboard);
        if(Main.isPayVersion2){
        	ImgBlackboard.setImageResource(R.drawable.bg_level_v2);
        }else{
        	ImgBlackboard.setImageResource(R.drawable.bg_level_c);
        }        

        rTvTitle = (RelativeLayout) findViewById(R.id.rTvTitle); 
        // Arguments are width, height, left and top. On a 1080x1920 screen this gives a box 216 px
        // wide and 384 px tall, 54 px from the left and 326 px from the top.
        setRelativeLayout(rTvTitle,getX(2), getY(2), getX((float)0.5), getY((float)1.7));
        TvTitle = (TextView) findViewById(R.id.TvTitle);
        TvTitle.setTextSize(getFont((float)3.0));
        
        rImgLevel1 = (RelativeLayout) findViewById(R.id.rImgLevel1); 
        setRelativeLayout(rImgLevel1,getX((float)1.89), getY((float)4.88), getX((float)1.5), getY((float)3.0));
        ImgLevel1 = (ImageButton) findViewById(R.id.ImgLevel1);
        ImgLevel1.setOnClickListener(OnMainClick);
        ImgLevel1.setOnTouchListener(OnMainTouch);

        rImgLevel2 = (RelativeLayout) findViewById(R.id.rImgLevel2); 
        setRelativeLayout(rImgLevel2,getX((float)3.00), getY((float)5.79), getX((float)3.5), getY((float)2.5));
        ImgLevel2 = (ImageButton) findViewById(R.id.ImgLevel2);
        ImgLevel2.setOnClickListener(OnMainClick);
        ImgLevel2.setOnTouchListener(OnMainTouch);

        rImgLevel3 = (RelativeLayout) findViewById(R.id.rImgLevel3); 
        setRelativeLayout(rImgLevel3,getX((float)1.98), getY((float)4.57), getX((float)6.5), getY((float)2.7));
        ImgLevel3 = (ImageButton) findViewById(R.id.ImgLevel3);
        // Cached in the static field so the click handler and regDialog can change it later
        // without checking again.
        isFreeRegVersion = Utils.isFreeRegCheck(this);
        if(!isFreeRegVersion){
        	ImgLevel3.setImageResource(R.drawable.man3);
        }else{
        	ImgLevel3.setImageResource(R.drawable.man3_l);
        }
        ImgLevel3.setOnClickListener(OnMainClick);
        ImgLevel3.setOnTouchListener(OnMainTouch);
        
        rImgbadge = (RelativeLayout) findViewById(R.id.rImgbadge); 
        setRelativeLayout(rImgbadge,getX((float)0.85), getY((float)1.5), getX((float)8.1), getY((float)6.4));
        Imgbadge = (ImageButton) findViewById(R.id.Imgbadge);
        if(Main.isPayVersion2){
        	rImgbadge.setVisibility(View.VISIBLE);
        }
		
        rImgStart = (RelativeLayout) findViewById(R.id.rImgStart); 
        setRelativeLayout(rImgStart,getX((float)2.22), getY((float)0.8), getX((float)6.7), getY((float)8.2));
        ImgStart = (ImageButton) findViewById(R.id.ImgStart);
        ImgStart.setOnClickListener(OnMainClick);
        // The start button gets its own touch listener because it also swaps the pressed image and
        // holds the blink loop while pressed; returning false lets the click listener still fire.
        ImgStart.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent e) {
	            switch (e.getAction()) {  
	                case MotionEvent.ACTION_DOWN:  
	                	Utils.runshakeScaleAnimationOn(ExamKind.this, rImgStart);
	                	ImgStart.setImageResource(R.drawable.start_o);
	                	mGameStart = true;
	                	break;
	                case MotionEvent.ACTION_UP:
	                	ImgStart.setImageResource(R.drawable.start);
	                	mGameStart = false;
	                	break;
	            } 
				return false;
			}
		});
        // The tag stores the blink phase as a Boolean; it must exist before the first
        // onTwinkerBtn, which casts and unboxes it.
        ImgStart.setTag(false);
        
        rImgBack = (RelativeLayout) findViewById(R.id.rImgBack); 
        setRelativeLayout(rImgBack,getX((float)1.00), getY((float)1.5), getX((float)8.6), getY((float)1.7));
        ImgBack = (ImageButton) findViewById(R.id.ImgBack);
        ImgBack.setOnClickListener(OnMainClick);
        ImgBack.setOnTouchListener(OnMainTouch);

        rImgADMod = (RelativeLayout) findViewById(R.id.rImgADMod); 
        if(!Main.isPayVersion2){
        	// Only builds a banner when the build is not the paid one; adView stays null
        	// otherwise, which onDestroy checks.
        	adView = Utils.pullADlayout(this, rImgADMod, false);
        }

        mHandler = new Handler();  
		playLoopSound(ExamKind.this, R.raw.background1);
    }
	
    /**
     * Schedules one blink step; onTwinkerBtn calls this again, so the steps form a loop that ends
     * when mGameStart is true or when onPause clears the Handler.
     */
    private void postFocusStart(){
		mHandler.postDelayed(new Runnable() {
			public void run() {
				onTwinkerBtn();
			} 
		}, 500);  //delay 0.5sec	
    }

	private void onTwinkerBtn(){
		Boolean tag = (Boolean)ImgStart.getTag();
		// Each step flips the image and the tag together: a true tag shows start_o and becomes
		// false, and a false tag shows start and becomes true.
		if(!mGameStart){
			if(tag){
				ImgStart.setImageResource(R.drawable.start_o);
				ImgStart.setTag(false);
			}else{
				ImgStart.setImageResource(R.drawable.start);
				ImgStart.setTag(true);
			}
			postFocusStart();
		}
	}
		
    private OnClickListener OnMainClick = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			Utils.playSound(ExamKind.this, R.raw.click, null);
			Utils.runVibrate(ExamKind.this);

			// Views are compared by identity. The chosen level shows its "_o" image and the other
			// two go back to normal, with level 3 keeping its locked image while isFreeRegVersion
			// is true.
			if(v == ImgLevel1){
				sExamKind = "1";
				ImgLevel1.setImageResource(R.drawable.man1_o);
				ImgLevel2.setImageResource(R.drawable.man2);
				if(!isFreeRegVersion){
					ImgLevel3.setImageResource(R.drawable.man3);
				}else{
					ImgLevel3.setImageResource(R.drawable.man3_l);
				}
			}
			if(v == ImgLevel2){
				sExamKind = "2";
				ImgLevel1.setImageResource(R.drawable.man1);
				ImgLevel2.setImageResource(R.drawable.man2_o);
				if(!isFreeRegVersion){
					ImgLevel3.setImageResource(R.drawable.man3);
				}else{
					ImgLevel3.setImageResource(R.drawable.man3_l);
				}
			}
			if(v == ImgLevel3){
				if(!isFreeRegVersion){
					sExamKind = "3";
					ImgLevel1.setImageResource(R.drawable.man1);
					ImgLevel2.setImageResource(R.drawable.man2);
					ImgLevel3.setImageResource(R.drawable.man3_o);
				}else{
					regDialog();
				}
			}
			// The music is freed before leaving so it does not keep playing under ExamSelect. The
			// level travels in a Bundle under the package name plus ".examkind".
			if(v == ImgStart){
				mGameStart = true;
				freeMediaPlayer();
	            Bundle bundle = new Bundle();
	            bundle.putString("sExamKind", sExamKind);
	            Intent intent = new Intent();
        		intent.setClass(ExamKind.this, ExamSelect.class);
        		intent.putExtra(Utils.getPackageName(ExamKind.this) + ".examkind", bundle);
        		startActivity(intent); 
        		overridePendingTransition(R.anim.fade, R.anim.anim_out);		
			}			
			if(v == ImgBack){
				finish();
        		overridePendingTransition(R.anim.fade, R.anim.anim_out);		
			}
		}
	};
	
	/**
	 * Only plays a press animation; returning false lets the click listener run as well. When
	 * level 3 is pressed in the paid build, the badge is animated with it.
	 */
	private OnTouchListener OnMainTouch = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent e) {
			switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(v == ImgLevel1) Utils.runshakeScaleAnimationOn(ExamKind.this, rImgLevel1);
					if(v == ImgLevel2) Utils.runshakeScaleAnimationOn(ExamKind.this, rImgLevel2);
					if(v == ImgLevel3){
						Utils.runshakeScaleAnimationOn(ExamKind.this, rImgLevel3);
						if(Main.isPayVersion2){
							Utils.runshakeScaleAnimationOn(ExamKind.this, rImgbadge);	
						}
					}
					if(v == ImgBack) Utils.runshakeScaleAnimationOn(ExamKind.this, ImgBack);
					break;
				case MotionEvent.ACTION_UP:
					break;			
			}
			return false;
		}
	};
	
	/**
	 * Shows a full-screen dialog with three buttons: submit a code, exit, or open the store page.
	 */
	private void regDialog(){	
		LayoutInflater inflater = LayoutInflater.from(this);   
		final View v1 = inflater.inflate(R.layout.examreg, null);
		final EditText Regedt = (EditText)v1.findViewById(R.id.Regedt);
		final TextView tReginfo = (TextView)v1.findViewById(R.id.tReginfo);	
		tReginfo.setTextSize(getFont((float)3.8));

		final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);  
		dialog.setContentView(v1);  
		dialog.setTitle(getString(R.string.dialog_inputwordname));  
		// Not cancelable, so only the exit button or the success path in the submit handler closes
		// it.
		dialog.setCancelable(false);
		dialog.setOnShowListener(new OnShowListener() {			
			@Override
			public void onShow(DialogInterface dialog) {
				InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard that the EditText would otherwise bring up when the
				// dialog opens.
				im.hideSoftInputFromWindow(Regedt.getWindowToken(), 0);				
				Utils.playExamSound(ExamKind.this, R.raw.bell, null); 
			}
		});
		
		Button RegBtnUpload = (Button) dialog.findViewById(R.id.RegBtnUpload);
		RegBtnUpload.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Utils.playExamSound(ExamKind.this, R.raw.bellright, null); 

				// The entered text is saved under "key_reg" before the check, so
				// Utils.isRegSuccess can read it. A false result enables level 3 and closes the
				// dialog; a true result keeps the dialog open and shows a prompt.
				Utils.setStringSet(ExamKind.this, "key_reg", Regedt.getText().toString());

				if(!Utils.isRegSuccess(ExamKind.this)){		
					isFreeRegVersion = false;
					ImgLevel3.setImageResource(R.drawable.man3);
					Utils.runshakeScaleAnimationOn(ExamKind.this, rImgLevel3);
					dialog.cancel();
				}else{
					tReginfo.setText(R.string.sys_msg_reg_plzinput);
				}					
			}
		});
		Button RegBtnExit = (Button) dialog.findViewById(R.id.RegBtnExit);
		RegBtnExit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Utils.playExamSound(ExamKind.this, R.raw.bellcancel, null);  
				dialog.cancel(); 
			}
		});
		Button RegBtnBattleResult = (Button) dialog.findViewById(R.id.RegBtnBattleResult);
		RegBtnBattleResult.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Utils.playExamSound(ExamKind.this, R.raw.bellright, null);  
				Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( Utils.getExV2MarketUrl(ExamKind.this)));
				// If no app can handle the store link, startActivity throws and the user gets a
				// toast instead of a crash.
				try{ startActivity( browse );}catch( Exception e ){Toast.makeText(ExamKind.this, R.string.market_error, Toast.LENGTH_SHORT).show();}
			}
		});		
		dialog.show();		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Utils.GoogleAnalyticsStop(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Utils.GoogleAnalyticsStart_View(this, "類別選擇");
	}
	
	@Override
	public void onRestart() {
		super.onRestart();		
		// onRestart runs only after onStop, so the music is recreated here only when it was freed
		// while the activity was hidden.
		if(mp1 == null) playLoopSound(ExamKind.this, R.raw.background1);	
	}	
	
	@Override
	protected void onDestroy() { 
		freeMediaPlayer();
		if(adView != null) adView.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
        super.onPause();
		freeMediaPlayer();	
		// Removes pending blink steps so the loop does not keep running while the activity is
		// paused.
		mHandler.removeCallbacksAndMessages(null);
		// Pairs with the registration in onResume, which creates a new receiver on every resume.
		if(mReceiver!=null) unregisterReceiver(mReceiver); 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mReceiver = new ScreenBroadcast(new com.lorritix.iqschool.ScreenBroadcast.IScreenCallback() {
			public void onAction(String intentAction) {
				// USER_PRESENT is broadcast when the device is unlocked, so the music resumes then
				// if it is not already playing.
				if(intentAction.equalsIgnoreCase("android.intent.action.USER_PRESENT") && mp1 == null) {
					playLoopSound(ExamKind.this, R.raw.background1);	
				}
			}
		});
		Utils.registerReceiver(this, mReceiver);
		try{
	        MyApplication appState = ((MyApplication)getApplication());
	        // The music is restarted only when the app reports state 1. Any exception, such as the
	        // application not being MyApplication, is printed and skipped.
	        int state = appState.getScreenState();    
	        if(mp1 == null && state==1) {
	    	    playLoopSound(ExamKind.this, R.raw.background1);
	        }
		}catch(Exception e){e.printStackTrace();}
		// The first blink step runs 0.5 s later, after mGameStart has been set to false on the
		// next line, so the loop does continue.
		postFocusStart();
		mGameStart = false;		
	}	
	
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event){  
        // The back key does the same as ImgBack, with the same exit animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
			finish();
    		overridePendingTransition(R.anim.fade, R.anim.anim_out);	        	
	        return true;  
        }  		
		return super.onKeyDown(keyCode, event);  
	}  	

	public static void playLoopSound(Context cnt, int resid) {
		// Plays only when the sound preference is on, which it is by default. MediaPlayer.create
		// returns null on failure, so mp1 can stay null.
		if(Utils.getBooleanSet(cnt, "playexamsound_preference", true)) {
		    mp1 = MediaPlayer.create( cnt , resid);
		    if(mp1 != null){
		    	mp1.setLooping(true);    // 設定背景音樂的重覆播放
		    	mp1.start();
		    	mp1.setOnCompletionListener(new OnCompletionListener() {
		            public void onCompletion(MediaPlayer player) {
		            	player.release();
		            }
		        });	
		    }
		}
	}
	
	/**
	 * Setting mp1 to null after release is what the null checks elsewhere use to decide whether to
	 * start the music again.
	 */
	public void freeMediaPlayer() {
        if (mp1 != null) {
        	if(mp1.isPlaying()) mp1.stop();
        	mp1.release();
        	mp1 = null;
        }
	}
	
	private int getX(float x){// x is float value
		// Takes tenths of the width: with a width of 1080 and x = 1.5, the result is 108 × 1.5 =
		// 162 px.
		return (int)((screenWidth/10.0f) * x);
	}

	private int getY(float y){ // y is float value
		return (int)((screenHeight/10.0f) * y);
	}
	
	private int getFont(float fsize){
		// Takes a percentage of the width in pixels, then divides by scaledDensity to get the sp
		// value that setTextSize expects. With a width of 1080, fsize 3.0 and a density of 3, this
		// gives 32.4 / 3 = 10.8, which rounds to 11.
		float oSize = (screenWidth/100.0f) * fsize;
		float scaledDensity = this.getResources().getDisplayMetrics().scaledDensity;
		return Math.round(oSize/scaledDensity);
	}	

	/**
	 * The layout's parent must be a RelativeLayout for the params cast. The arguments are in order width,
	 * height, left margin, top margin.
	 */
	private void setRelativeLayout(RelativeLayout layout, int Width, int Height, int X, int Y){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		params.leftMargin = X;
		params.topMargin = Y;
		params.width = Width;
		params.height = Height;
		layout.setLayoutParams(params);
	}
}
