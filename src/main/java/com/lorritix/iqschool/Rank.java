/*
 * Shows a ranking list screen: a full-screen layout whose boxes are sized from fractions of the
 * display, a WebView that loads a ranking page from a server, four category buttons and a back
 * button. A click on a category stores it in mWordKind, moves the highlight and icon animation
 * through onCleanBtnKind, then reloads the page through initWebView, whose wait dialog
 * MyWebViewClient closes when loading ends. Looping background music lives in the static mp1: it
 * is started in onCreate, onRestart, onResume or on the unlock broadcast, and is released in
 * onPause and onDestroy.
 */
package com.lorritix.iqschool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

public class Rank extends Activity 
{
	
	/**
	 * Static and reassigned in every onCreate, so it refers to the view of the most recently
	 * created screen; onDestroy sets it to null.
	 */
	private static WebView WebView01;
	/**
	 * Null means no music is playing; onRestart, onResume and the unlock callback test this before
	 * starting a new player, and freeMediaPlayer resets it.
	 */
	public static MediaPlayer mp1 = null;
    /**
     * Display size in raw pixels, read in onCreate before any getX, getY or getFont call, since
     * all three scale from these.
     */
    private int screenWidth;
    private int screenHeight;

    private ImageButton ImgBack;

    private TextView TvTitle;
    private ImageButton btnClass01=null,btnClass02=null,btnClass03=null,btnClass50=null;
    private RelativeLayout RbtnClass01,RbtnClass02,RbtnClass03,RbtnClass50,rImgBack,rTvTitle,rWebView01,rImgADMod;
    private ImageView ImgBlackboard,imgClass01,imgClass02,imgClass03,imgClass50;
    
    /**
     * Selected category, one of 1, 2, 3 or 50 to match the four buttons, sent as the second query
     * number.
     */
    public int mWordKind  =  1;
    /**
     * Never reassigned in this class; sent as the first query number except for category 50, which
     * sends 0.
     */
    public int mWordLevel =  1;

	private ProgressDialog progressBar;
	private AlertDialog alertDialog;
	/**
	 * Category whose icon onCleanBtnKind animates back on the next switch; starts at 1 because
	 * onCreate highlights category 1.
	 */
	private int lastWordKind=1;
	
    /**
     * Read in onCreate; when true, the third category button opens regDialog instead of loading
     * its list.
     */
    public static boolean isFreeRegVersion=false;		//是否為免註冊碼之版本
    private AdView adView;
    
    /**
     * Created anew in each onResume and unregistered in onPause, so it is registered only while
     * the screen is in the foreground.
     */
    private ScreenBroadcast mReceiver=null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        // requestWindowFeature has to run before setContentView; the framework throws if the
        // content was already added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rank);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    screenWidth   = display.getWidth();
	    screenHeight  = display.getHeight();
	    
	    isFreeRegVersion=Utils.isFreeRegCheck(this);
	    ImgBlackboard = (ImageView) this.findViewById(R.id.ImgBlackboard);
	    
	    
	    // Main.isPayVersion2 picks the background image here and also decides below whether an ad
	    // layout is loaded.
	    if(Main.isPayVersion2)
	    {
		    ImgBlackboard.setImageResource(R.drawable.bg_level_v2);
	    }
	    else
	    {
		    ImgBlackboard.setImageResource(R.drawable.bg_level_c);
	    }
	    
	    rTvTitle =(RelativeLayout) this.findViewById(R.id.rTvTitle);
	    // Arguments are width, height, left, top; on a 1280x800 screen the title box is 256x160
	    // pixels placed at (64, 136).
	    setRelativeLayout(rTvTitle,getX(2), getY(2), getX(0.5f), getY(1.7f));
	    TvTitle = (TextView) this.findViewById(R.id.TvTitle);			
	    TvTitle.setTextSize(getFont(3));
		    
	    rWebView01 =(RelativeLayout) this.findViewById(R.id.rWebView01);
	    setRelativeLayout(rWebView01,getX(7.6f), getY(5.4f), getX(1f), getY(3.5f));
	    WebView01 = (WebView) this.findViewById(R.id.WebView01);
	    WebView01.setBackgroundColor(Color.rgb(26, 50, 26));
	    WebSettings settings = WebView01.getSettings();
        WebView01.getSettings();
        // The ranking is fetched from the network every time rather than served from the WebView
        // cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Set before the first load so that links stay in this view and the wait dialog gets
        // dismissed when the page finishes.
        WebView01.setWebViewClient(new MyWebViewClient());
        // One dialog, reused by onReceivedError for every load failure.
        alertDialog = new AlertDialog.Builder(Rank.this).create();
	    
	    // First load uses level 1 and category 1, the same as the initial mWordLevel and
	    // mWordKind.
	    initWebView(1,1);
	    
	    RbtnClass01 =(RelativeLayout) this.findViewById(R.id.RbtnClass01);
	    RbtnClass02 =(RelativeLayout) this.findViewById(R.id.RbtnClass02);
	    RbtnClass03 =(RelativeLayout) this.findViewById(R.id.RbtnClass03);
	    RbtnClass50 =(RelativeLayout) this.findViewById(R.id.RbtnClass50);
	    
	    // All four buttons are 1.9 by 1.1 tenths of the screen, at left offsets 1, 2.9, 4.8 and
	    // 6.7 tenths, so each starts where the previous one ends.
	    setRelativeLayout(RbtnClass01,getX(1.9f), getY(1.1f), getX(1), getY(2.4f));
	    setRelativeLayout(RbtnClass02,getX(1.9f), getY(1.1f), getX(2.9f), getY(2.4f));
	    setRelativeLayout(RbtnClass03,getX(1.9f), getY(1.1f), getX(4.8f), getY(2.4f));
	    setRelativeLayout(RbtnClass50,getX(1.9f), getY(1.1f), getX(6.7f), getY(2.4f));
	    
	    btnClass01 = (ImageButton) this.findViewById(R.id.btnClass01);            
	    btnClass02 = (ImageButton) this.findViewById(R.id.btnClass02);            
	    btnClass03 = (ImageButton) this.findViewById(R.id.btnClass03);            
	    btnClass50 = (ImageButton) this.findViewById(R.id.btnClass50);    
	    
	    imgClass01 = (ImageView) this.findViewById(R.id.imgClass01);            
	    imgClass02 = (ImageView) this.findViewById(R.id.imgClass02);            
	    imgClass03 = (ImageView) this.findViewById(R.id.imgClass03);            
	    imgClass50 = (ImageView) this.findViewById(R.id.imgClass50);   
	    
	    btnClass01.setOnClickListener(OnMainClick);
	    btnClass02.setOnClickListener(OnMainClick);
	    btnClass03.setOnClickListener(OnMainClick);
	    btnClass50.setOnClickListener(OnMainClick);
	    
		// Highlights category 1 and animates its icon, matching lastWordKind = 1, so the first
		// switch animates this icon back.
		btnClass01.setBackgroundResource(R.drawable.keypad_blue);
		Utils.runAnticipateOverShootInterpolatorAnimationOn(this, imgClass01, 4,true,null,true);
        
	    rImgBack =(RelativeLayout) this.findViewById(R.id.rImgBack);
	    setRelativeLayout(rImgBack,getX(1f), getY(1.5f), getX(8.6f), getY(1.7f));
	    ImgBack = (ImageButton) this.findViewById(R.id.ImgBack);
	    ImgBack.setOnClickListener(OnMainClick);
	    // The touch listener returns false, so the tap still reaches OnMainClick after the shake
	    // animation.
	    ImgBack.setOnTouchListener(OnMainTouch);
	    
	    rImgADMod =(RelativeLayout) this.findViewById(R.id.rImgADMod);
	    
	    // Ads only in the non-paid build; otherwise adView stays null, which onDestroy checks
	    // before destroying it.
	    if(!Main.isPayVersion2)
        {
        	adView=Utils.pullADlayout(this, rImgADMod,false);
        }
	    
	    playLoopSound(this,R.raw.background1);
    }
    
    /**
     * Full-screen dialog with a field for a registration key and three buttons: upload the key,
     * exit, or open the market page.
     */
    private void regDialog()
    {
    	LayoutInflater inflater = LayoutInflater.from(this);
    	final View textEntryView = inflater.inflate(R.layout.examreg, null);
    	final EditText Regedt                = (EditText) textEntryView.findViewById(R.id.Regedt);
    	final TextView tReginfo             = (TextView) textEntryView.findViewById(R.id.tReginfo);
    	 tReginfo.setTextSize(getFont(3.8f));
    	
    	final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
    	dialog.setContentView(textEntryView);
    	dialog.setTitle( this.getString(R.string.dialog_inputwordname));  
    	// The back key does not close it; only the buttons' cancel calls do.
    	dialog.setCancelable(false);
    	
    	dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            public void onShow(DialogInterface dialog) {
                // Hides the soft keyboard once the dialog is shown, so the text field does not
                // bring it up at once.
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        	     im.hideSoftInputFromWindow(Regedt.getWindowToken(), 0);
        	     
        	     Utils.playExamSound(Rank.this,R.raw.bell,null);
            }
        });
    	
    	Button RegBtnUpload = (Button)dialog.findViewById(R.id.RegBtnUpload);
    	RegBtnUpload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	Utils.playExamSound(Rank.this,R.raw.bellright,null);
            	// The typed text is stored under key_reg before Utils.isRegSuccess is called.
            	Utils.setStringSet(Rank.this, "key_reg", Regedt.getText().toString());
            	
            	// When isRegSuccess returns false, the free flag is cleared, the third button's
            	// layout shakes and the dialog closes; otherwise the dialog stays open and shows
            	// the prompt text.
            	if(!Utils.isRegSuccess(Rank.this))
            	{
            		Rank.isFreeRegVersion=false;
            		Utils.runshakeScaleAnimationOn(Rank.this, RbtnClass03);
            		dialog.cancel();
            	}
            	else
            	{
            		tReginfo.setText( R.string.sys_msg_reg_plzinput);
            	}
            }
    	});
    	Button RegBtnExit = (Button)dialog.findViewById(R.id.RegBtnExit);
    	RegBtnExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	Utils.playExamSound(Rank.this,R.raw.bellcancel,null);
            	dialog.cancel();
            }
    	});
    	Button RegBtnBattleResult = (Button)dialog.findViewById(R.id.RegBtnBattleResult);
    	RegBtnBattleResult.setOnClickListener(new View.OnClickListener() {

			@Override
            
			public void onClick(View v) {
            	Utils.playExamSound(Rank.this,R.raw.bellright,null);
				// startActivity throws when no app can handle the market URI; the catch turns that
				// into a short toast.
				Intent browse = new Intent( Intent.ACTION_VIEW, Uri.parse( Utils.getMarketUrl(Rank.this))); 
		        try { 
		        	startActivity(browse); 
		        }catch(Exception e){ 
		        	Toast.makeText(Rank.this, R.string.market_error,Toast.LENGTH_SHORT).show();
		        }
            }
    	});
    	
    	dialog.show();
    }
    
    /**
     * Back plays a click, finishes with the fade transition and reports the key as handled; every
     * other key gets the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
      boolean Ret=true;
      
      switch (keyCode) 
      {
          case KeyEvent.KEYCODE_BACK:
        	  Utils.playSound(Rank.this,R.raw.click,null); 
                finish();
                overridePendingTransition(R.anim.fade, R.anim.anim_out);
             break;
          default:
             Ret = super.onKeyDown(keyCode, event);
      }
      return Ret;
   }
    
    
	protected void onStop() {
		super.onStop();

		// Pairs with the start call in onStart, so tracking covers only the time the screen is
		// visible.
		Utils.GoogleAnalyticsStop(this);
	}
	
	protected void onStart() {
		super.onStart();

		Utils.GoogleAnalyticsStart_View(this,"全球排行榜");
	}
	
	@Override
	public void onRestart() 
	{
		super.onRestart();
    	// onPause released the player, so mp1 is normally null here and the loop starts again.
    	if(mp1==null)
    	{
  	       playLoopSound(this,R.raw.background1);
    	}
	}
	@Override
	protected void onDestroy() 
	{  
		// Stops any page still loading before the static reference is dropped.
		if(WebView01!=null)WebView01.stopLoading();
		WebView01=null;
	   freeMediaPlayer();  
	   
	   if (adView != null) 
	   {
	       adView.destroy();
	   }
	   super.onDestroy();  
	}  
	
	
	@Override    
    protected void onPause() 
	{
   		super.onPause();
   		// Music stops whenever the screen leaves the foreground; onRestart, onResume or the unlock
   		// callback start it again.
   		freeMediaPlayer();
   		
		// Removes the receiver registered in onResume, keeping each registration paired with one
		// visible period.
		if(mReceiver!=null)
		{
			unregisterReceiver(mReceiver);
		}
	}
   @Override    
   protected void onResume() 
   {  
   		super.onResume();
   		
	    // Only ACTION_USER_PRESENT, sent when the user unlocks, restarts the music; screen on and
	    // off actions reach this callback but are ignored.
	    mReceiver = new ScreenBroadcast(new ScreenBroadcast.IScreenCallback() {
			public void onAction(String action)
			{
				if(action.equalsIgnoreCase(Intent.ACTION_USER_PRESENT))
				{
				    if(mp1==null)
				    {
					   playLoopSound(Rank.this,R.raw.background1);
				    }
				}
	          }
	    });
	    Utils.registerReceiver(this, mReceiver);
	    
   		try 
   		{
	   		// Music starts only when the application's screen state equals 1 and no player exists;
	   		// a failure here is caught and printed so onResume still completes.
	   		MyApplication appState   = ((MyApplication)Rank.this.getApplication());
	   		int ScreenState=appState.getScreenState();
    		if(mp1==null)
    		{
    		   if(ScreenState==1){ playLoopSound(Rank.this,R.raw.background1);}
    		}
   		} 
   		catch (Exception e) 
   		{
   			e.printStackTrace();
   		}
   }
    
//------------------------------------------------------------------
  //播放背景循環音樂
  public static void playLoopSound(Context cnt,int resid) 
  {
	// Does nothing when the playexamsound_preference setting is off; the setting defaults to on.
	if(!Utils.getBooleanSet(cnt,  "playexamsound_preference", true) )return;
	
      // MediaPlayer.create returns null when the resource can't be prepared; the null check then
      // skips playback.
      mp1 = MediaPlayer.create(cnt, resid);
      if(mp1!=null){
	      mp1.setLooping(true); // 设置循环
	      mp1.start();
       
          mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
              public void onCompletion(MediaPlayer mp) {
                      mp.release();
              }
      });
      }
  }
	//------------------------------------------------------------------
	// 释放媒体
	public void freeMediaPlayer() 
	{
	  // Stops only a playing player, then releases it and sets mp1 to null so later null checks
	  // create a fresh one; a second call does nothing.
	  if (mp1 != null)
	  {
		  if (mp1.isPlaying())
		  {  mp1.stop();  }  // 停止
		  mp1.release();
		  mp1 = null;
	  }
	}
    
    /**
     * With a connection, shows a cancelable wait dialog and loads the ranking query built from
     * level, kind, the Android ID and the stored examgroup preference; e.g. category 2 at level 1
     * sends no=1 and no2=2. Without a connection it only shows a toast, and the WebView keeps its
     * previous page.
     */
    protected void initWebView(int WordLevel,int WordKind) 
	{
	    if(Utils.haveInternet(Rank.this))
	    {
			progressBar = ProgressDialog.show(this, null, this.getString(R.string.dialog_plzwait) );
			progressBar.setCancelable(true);
			String url="http://rank.example/iqschool/list.aspx?kind=list&no=" + WordLevel + "&no2=" + WordKind
					+ "&AndroidId=" + Utils.getAndroidId(Rank.this) + "&examgroup="
					+ Utils.getStringSet(this,"examgroup_preference","");
        
			WebView01.loadUrl(url);
	    }
	    else
	    {
	    	Toast.makeText(this,  this.getString(R.string.dialog_plzopenwifi), Toast.LENGTH_SHORT).show();
	    }
	}
    
    /**
     * Every click first plays a sound and vibrates, then each branch compares v by identity with a
     * stored view.
     */
    private View.OnClickListener OnMainClick=new View.OnClickListener() 
   	 {
             public void onClick(View v) 
             { 
     			Utils.playSound(Rank.this,R.raw.click,null); 
	    	   	Utils.runVibrate(Rank.this);	

            	if(v==btnClass01){
            		// Clicking the category that is already selected does nothing, so the page is
            		// not reloaded.
            		if(mWordKind!=1)
            		{
            			btnClass01.setBackgroundResource(R.drawable.keypad_blue);
            			Utils.runAnticipateOverShootInterpolatorAnimationOn(Rank.this, imgClass01, 3,true,null,true);
    		  	        mWordKind  =  1;  
    		  	        // Must follow the assignment: onCleanBtnKind animates back lastWordKind's
    		  	        // icon and repaints all four buttons from the new kind.
    		  	        onCleanBtnKind(mWordKind);
    		  	        initWebView(mWordLevel,mWordKind);
            		}
            	}
 	        
            	if(v==btnClass02){
            		if(mWordKind!=2)
            		{
            			btnClass02.setBackgroundResource(R.drawable.keypad_blue);
            			Utils.runAnticipateOverShootInterpolatorAnimationOn(Rank.this, imgClass02, 3,true,null,true);
    		  	        mWordKind  =  2;  
    		  	        onCleanBtnKind(mWordKind);
    		  	        initWebView(mWordLevel,mWordKind);
            		}
            	}
  	        
            	if(v==btnClass03)
            	{
            		// While isFreeRegVersion is true, the third category is never loaded; the
            		// registration dialog opens instead.
            		if(!isFreeRegVersion)
            		{
	            		if(mWordKind!=3)
	            		{
	            			btnClass03.setBackgroundResource(R.drawable.keypad_blue);
	            			Utils.runAnticipateOverShootInterpolatorAnimationOn(Rank.this, imgClass03, 3,true,null,true);
	    		  	        mWordKind  =  3;  
	    		  	        onCleanBtnKind(mWordKind);
	    		  	        initWebView(mWordLevel,mWordKind);
	            		}
            		}
            		else
            		{
            			regDialog();
            		}
            	}		  	        

            	if(v==btnClass50)
            	{
            		if(mWordKind!=50)
            		{
            			btnClass50.setBackgroundResource(R.drawable.keypad_blue);
            			Utils.runAnticipateOverShootInterpolatorAnimationOn(Rank.this, imgClass50, 3,true,null,true);
    		  	        mWordKind=50;
    		  	        onCleanBtnKind(mWordKind);
    		  	        // Category 50 sends level 0 instead of mWordLevel, so the query carries
    		  	        // no=0 and no2=50.
    		  	        initWebView(0,mWordKind);
            		}
            	}
            	
            	
            	// Same exit as the hardware back key; the click sound was already played at the
            	// top of this listener.
            	if(v==ImgBack)
     			{
     				finish();
     				overridePendingTransition(R.anim.fade, R.anim.anim_out);
     			}
	        } 
   	 };
   	 
	private View.OnTouchListener OnMainTouch=new View.OnTouchListener()
	 {

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			 switch (event.getAction()) {  
	         case MotionEvent.ACTION_DOWN:
	         	if(v==ImgBack){Utils.runshakeScaleAnimationOn(Rank.this, ImgBack);}
	        	break;   
			 }
			 return false;
		}
	 		
	 };
   	 
	/**
	 * The parameter shadows the field mWordKind; every caller passes the field right after
	 * updating it.
	 */
	private void onCleanBtnKind(int mWordKind)
	{
		// Animates back the icon of the previously selected category; a lastWordKind outside 1, 2,
		// 3 and 50 animates nothing.
		if(lastWordKind==1){
			Utils.runAnticipateOverShootInterpolatorAnimationOn(Rank.this, imgClass01, 4,true,null,false);
		}
		else if(lastWordKind==2){
			Utils.runAnticipateOverShootInterpolatorAnimationOn(Rank.this, imgClass02, 4,true,null,false);
		}
		else if(lastWordKind==3){
			Utils.runAnticipateOverShootInterpolatorAnimationOn(Rank.this, imgClass03, 4,true,null,false);
		}
		else if(lastWordKind==50){
			Utils.runAnticipateOverShootInterpolatorAnimationOn(Rank.this, imgClass50, 4,true,null,false);
		}
		
		lastWordKind=mWordKind;
		
		// Every background is set, so for kind 1, 2, 3 or 50 exactly one button is blue and the
		// rest are yellow.
		btnClass01.setBackgroundResource(mWordKind == 1 ? R.drawable.keypad_blue : R.drawable.keypad_yellow);
		btnClass02.setBackgroundResource(mWordKind == 2 ? R.drawable.keypad_blue : R.drawable.keypad_yellow);
		btnClass03.setBackgroundResource(mWordKind == 3 ? R.drawable.keypad_blue : R.drawable.keypad_yellow);
		btnClass50.setBackgroundResource(mWordKind == 50 ? R.drawable.keypad_blue : R.drawable.keypad_yellow);
	}
   	 
	   /**
	    * Tenths of the screen width to pixels, truncated; e.g. width 1080 and x = 1.9 give 205.
	    */
	   private int getX(float x)
	   {  
	   	  float ret;
	   	  ret = ((float)screenWidth/10.0f)*x;
	   	  return (int)ret;
	   }

	   /**
	    * Tenths of the screen height to pixels, truncated; e.g. height 1920 and y = 2.4 give 460.
	    */
	   private int getY(float y)
	   {  
	   	  float ret;
	   	  ret = ((float)screenHeight/10.0f)*y;
	   	  return (int)ret;
	   }
	   
	   /**
	    * Hundredths of the screen width, divided by scaledDensity because TextView.setTextSize
	    * takes sp; e.g. width 1280, size 3 and scaledDensity 2 give round(38.4 / 2) = 19.
	    */
	   private int getFont(float fsize)
	   {    
		   	  float ret;
		   	  ret = ((float)screenWidth/100.0f)*fsize;

		      final float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		      return Math.round(ret / scaledDensity);
	   }
	  
	   /**
	    * Changes the view's existing LayoutParams, so the view must already sit in a
	    * RelativeLayout parent or the cast fails.
	    */
	   private void setRelativeLayout(RelativeLayout Rv,int Width,int Height,int X,int Y)
	   {
		  RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) Rv.getLayoutParams();
		  params.leftMargin = X;
		  params.topMargin  = Y;
		  params.width      = Width;
		  params.height     = Height;
		  Rv.setLayoutParams(params);
	   }
	  
       /**
        * Keeps navigation inside WebView01, closes the wait dialog when a page finishes and
        * reports load errors.
        */
       class MyWebViewClient extends WebViewClient 
       {


       @Override
       public boolean shouldOverrideUrlLoading(WebView view, String url) {
               // Loading the URL in the same view and returning true keeps links out of an
               // external browser.
               view.loadUrl(url);
               return true;
       }
       
       @Override
       public void onPageFinished(WebView view,String url)
       {
               // Runs for every finished page, including ones opened from links, so the isShowing
               // check stops a second dismiss.
               if(progressBar.isShowing())
               {
                       progressBar.dismiss();
               }
       }
       
       @Override
       public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
       {
               // Shows a toast and the shared alert dialog with the WebView's error description;
               // OK only closes the dialog.
               Toast.makeText(Rank.this, Rank.this.getString(R.string.dialog_error), Toast.LENGTH_LONG).show();
               alertDialog.setTitle("ERROR");
               alertDialog.setMessage(description);
               alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                               return;
                       }
               });
               alertDialog.show();
       }
     } 
}
