/*
 * Shows a menu for creating or joining a networked game, with a score title, a back button and,
 * unless Main.isPayVersion2 is set, an ad. Every view is sized and placed in tenths of the
 * screen's pixel size. Create sends a request on a worker thread while a progress dialog is shown,
 * and the dialog's dismiss listener acts on the JSON reply. The static mp1 holds one looping
 * background track: pause and destroy release it, and restart, resume or screen unlock start it
 * again if it is null.
 */
package com.lorritix.iqschool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Network extends Activity {

	private AdView adView;
	/**
	 * Request address built on the worker thread each time Create is pressed.
	 */
	private String Url; 
	private String State;
	private String GameId;
	private String Msg;
	/**
	 * Written by the Create worker thread just before it dismisses the dialog; the dismiss
	 * listener reads it, and null means the request failed.
	 */
	private JSONArray jData;	

	private RelativeLayout rImgADMod;
	private RelativeLayout rTvTitle;
	private RelativeLayout rImgCreate;
	private RelativeLayout rImgJoin;
	private RelativeLayout rImgBack;
	
	private ImageButton ImgCreate;
	private ImageButton ImgJoin;
	private ImageButton ImgBack;
	private ImageView ImgBlackboard;	
	
	private TextView TvTitle;		
	private int screenWidth;
	private int screenHeight;		
	/**
	 * Static, so a single player is shared by every instance of this screen; null means no track
	 * is playing.
	 */
	static public MediaPlayer mp1 = null;	
	private ProgressDialog pd;	
	
    /**
     * Created in onResume and unregistered in onPause, so it is only registered while the screen
     * is in the foreground.
     */
    private ScreenBroadcast mReceiver = null;	
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				   WindowManager.LayoutParams.FLAG_FULLSCREEN);        
		// Android requires requestWindowFeature before setContentView, so this call must stay
		// ahead of the layout being set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 	
		setContentView(R.layout.network);		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				   WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
        //取得螢幕寬度
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Pixel size of the display; getX, getY and getFont all depend on it, so it must be read
        // before any layout call below.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();        
        
        ImgBlackboard = (ImageView) findViewById(R.id.ImgBlackboard);        
        if (Main.isPayVersion2) {
        	ImgBlackboard.setImageResource(R.drawable.bg_level_v2);	
        } else { 
        	ImgBlackboard.setImageResource(R.drawable.bg_level_c);
        }        
        
        rTvTitle = (RelativeLayout) findViewById(R.id.rTvTitle);
        // Width 2/10 and height 2/10 of the screen, left 0.5/10, top 1.7/10; on a 1280x720 display
        // that is 256x144 at (64, 122).
        setRelativeLayout(rTvTitle, getX(2), getY(2), getX(0.5f), getY(1.7f)); 

        TvTitle = (TextView) findViewById(R.id.TvTitle);
        // Text size is 3% of the width in sp; 1280 px with scaledDensity 2 gives 38.4/2 = 19.2,
        // rounded to 19.
        TvTitle.setTextSize(getFont(3));                
                
        rImgCreate = (RelativeLayout) findViewById(R.id.rImgCreate);
        // Create and Join share a size of 2.69x4 tenths at the same top; Create starts at x = 2
        // tenths and Join at x = 5 tenths.
        setRelativeLayout(rImgCreate, getX(2.69f), getY(4), getX(2), getY(4));
        ImgCreate = (ImageButton) findViewById(R.id.ImgCreate);
        ImgCreate.setOnClickListener(OnMainClick);
        ImgCreate.setOnTouchListener(OnMainTouch);            
        
        rImgJoin = (RelativeLayout) findViewById(R.id.rImgJoin);
        setRelativeLayout(rImgJoin, getX(2.69f), getY(4), getX(5), getY(4));
        ImgJoin = (ImageButton) findViewById(R.id.ImgJoin);
        ImgJoin.setOnClickListener(OnMainClick);
        ImgJoin.setOnTouchListener(OnMainTouch);   
        
        rImgBack = (RelativeLayout) findViewById(R.id.rImgBack);
        setRelativeLayout(rImgBack, getX(1), getY(1.5f), getX(8.6f), getY(1.7f));
        ImgBack = (ImageButton) findViewById(R.id.ImgBack);
        ImgBack.setOnClickListener(OnMainClick);
        ImgBack.setOnTouchListener(OnMainTouch);   
                        
        rImgADMod = (RelativeLayout) findViewById(R.id.rImgADMod);
        // adView stays null in the paid version, which is why onDestroy checks it before
        // destroying it.
        if(!Main.isPayVersion2)
        { adView = Utils.pullADlayout(this, rImgADMod, false); }        
        
        Utils.firstUseMsgFullscreen(this, "NetworkTip", getString(R.string.networkTip_firstuse), screenWidth, 3f);
		// Starts the track only if none exists yet, so a shared player is not started twice.
		if(Network.mp1 == null)            
		{	Network.playLoopSound(this, R.raw.background1);	}        
    }
    
    /**
     * One listener serves all three buttons and picks the action by comparing view identity; every
     * click plays a sound and vibrates first.
     */
    private View.OnClickListener OnMainClick = new View.OnClickListener() 
    {
        public void onClick(View v) 
        {
        	Utils.playSound(Network.this, R.raw.click, null);
        	Utils.runVibrate(Network.this);        	
        	
        	if(v==ImgCreate)
            {   
        		if (Utils.haveInternet(Network.this)){
        			pd = new ProgressDialog(Network.this);            	
                	pd.setTitle(getString(R.string.dialog_plzwait));
                	pd.setMessage(getString(R.string.dialog_creategame));
                	// Not cancelable, so the dialog closes only through the worker thread's
                	// dismiss, which is what triggers the listener below.
                	pd.setCancelable(false);
                	pd.setOnDismissListener(new DialogInterface.OnDismissListener(){
    	                @Override
    	                public void onDismiss(DialogInterface dialog){
    	                    // Back can't cancel the dialog: only the worker thread dismisses it,
    	                    // after it has set jData, so this reads the finished result. Only the
    	                    // first array element is used.
    	                    if(jData != null && jData.length() > 0){
    	                    	try {
        	                    	JSONObject stock_data = jData.getJSONObject(0);    	                    	
        	                		State = stock_data.getString("State");
        	                		GameId = stock_data.getString("GameId");
        	                		Msg = stock_data.getString("Msg");        	                		
        	        			} catch (JSONException e) {
        	        				e.printStackTrace();    
        	        				// On a missing key all three fields become empty, so State is
        	        				// not "1" and an empty toast is shown.
        	        				State = "";
        	        				GameId = "";
        	        				Msg = "";  	        				
        	        			} 
    	                    	// State "1" means the game was created; any other value shows the
    	                    	// server's Msg text instead.
    	                    	if(State!=null && State.equals("1")){    	                    		    	                    		
    	                    		Bundle bundle = new Bundle();                    
    	                            bundle.putString("GameId", GameId);        
    	                    		Intent intent = new Intent();                    	    
    	                			intent.setClass(Network.this, GameCreate.class);
    	                            // The GameId bundle goes under an extra key made of the
    	                            // package name plus ".network".
    	                            intent.putExtra(Utils.getPackageName(Network.this) + ".network", bundle );     
    	                			startActivity(intent);
    	                			overridePendingTransition(R.anim.fade, R.anim.anim_out);    		                		
    	                    	} else{
    	                    		Toast.makeText(Network.this, Msg, Toast.LENGTH_SHORT).show();
    	                    	}
    	                    } else{
    	                    	Toast.makeText(Network.this, getString(R.string.dialog_error), Toast.LENGTH_SHORT).show();
    	                    }    	                    	
    	                }
                    });
                	pd.show();        			
	                // The request runs off the main thread, and the result goes back only through
	                // jData and the dialog dismiss.
	                new Thread() {
	            		public void run() {
	            			try {
	            				// The device's Android ID is sent as the AndroidId query
	            				// parameter.
	            				Url = "https://games.example/iqschool/setgame.aspx?Act=CreateGame&AndroidId=" + Utils.getAndroidId(Network.this);	            				
								jData = JsonHelper.getJsonArrayFromUrl(Url); 
							} catch (MalformedURLException e) {
								// Every failure path leaves jData null, so the listener shows the
								// generic error toast.
								jData = null;
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
								jData = null;
							} catch (IOException e) {
								e.printStackTrace();
								jData = null;
							}
	            			pd.dismiss();
	            		}
	                }.start();
        		} else{
            		Toast.makeText(Network.this, getString(R.string.dialog_plzopenwifi), Toast.LENGTH_SHORT).show();
        		}	                	        	
            }

        	// Join only checks that a connection exists; no request is made here.
        	if(v==ImgJoin)
        	{   
        		if (Utils.haveInternet(Network.this)){
        			Intent intent = new Intent();                    	    
        			intent.setClass(Network.this, GameJoin.class);
        			startActivity(intent);
        			overridePendingTransition(R.anim.fade, R.anim.anim_out);
        		} else{
            		Toast.makeText(Network.this, getString(R.string.dialog_plzopenwifi), Toast.LENGTH_SHORT).show();
        		}            	            	        	
            }
        	        	        	
        	if(v==ImgBack)
        	{
        		finish();
        		// Called after finish so the fade transition applies to leaving this screen.
        		overridePendingTransition(R.anim.fade, R.anim.anim_out);
        	}            	        	
        }
    };
    
    /**
     * Starts the shake animation on touch-down only, and returns false so the touch is not
     * consumed and the click still fires.
     */
    private View.OnTouchListener OnMainTouch = new View.OnTouchListener() {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) 
	    {
	        switch (event.getAction()) 
	        {
	            case MotionEvent.ACTION_DOWN:
	            {
	            	if(v==ImgCreate)
	                { Utils.runshakeScaleAnimationOn(Network.this, ImgCreate); }
	            	
	    			if(v==ImgJoin)
	    			{ Utils.runshakeScaleAnimationOn(Network.this, ImgJoin); }	  
	    			
	    			if(v==ImgBack)
	    			{ Utils.runshakeScaleAnimationOn(Network.this, ImgBack); }
	                break;
	            }
	        }
	        return false;
	    }
	};        
        
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	boolean result=false;
    	// The Back key behaves like the Back button, with the click sound but no vibration, and
    	// returns true to consume the key.
    	if(keyCode==KeyEvent.KEYCODE_BACK)
    	{ 
    		Utils.playSound(this, R.raw.click, null);    		
    		finish();
    		overridePendingTransition(R.anim.fade, R.anim.anim_out);
    		result=true; 
    	}
    	else
    	{
    		result=super.onKeyDown(keyCode,event);
    	}

    	return result;
    }        
        
	@Override
	protected void onStop() 
	{	super.onStop(); Utils.GoogleAnalyticsStop(this); }
	
    @Override
	protected void onStart()     
    {
	    // Read in onStart so the title shows the current score each time the screen becomes
	    // visible again.
	    int Score = Utils.getExamCard(this, "score50");
	    TvTitle.setText("Score:"+Score);
	    super.onStart(); Utils.GoogleAnalyticsStart_View(this, "連線對戰選擇"); 
    }      
    
	@Override
	public void onRestart()
	{
		super.onRestart();	
		// onPause released the player, so returning from another screen starts the track again.
		if(Network.mp1 == null) 
		{ Network.playLoopSound(this, R.raw.background1); }
	}      	
	
	@Override
	protected void onDestroy()
	{
		// Releases the shared player and the ad view when the screen is destroyed.
		freeMediaPlayer();
		if(adView!=null)
        { adView.destroy(); }               
		super.onDestroy();
	}         
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Releasing here means the music stops whenever the screen leaves the foreground.
		freeMediaPlayer();
		// Pairs with the registration in onResume; mReceiver is null until the first resume.
		if (mReceiver != null){ this.unregisterReceiver(mReceiver); }
	} 		
	
	@Override
	protected void onResume() 
	{
		super.onResume();	
		// A new receiver is built on each resume; on USER_PRESENT, sent when the device is
		// unlocked, it restarts the track if it was released.
		mReceiver = new ScreenBroadcast(new ScreenBroadcast.IScreenCallback() {
			public void onAction(String action) {
				if (action.equalsIgnoreCase("android.intent.action.USER_PRESENT")) {
					if(Network.mp1 == null) 
					{ Network.playLoopSound(Network.this, R.raw.background1); }
				}
			}
		});
	     Utils.registerReceiver(Network.this, mReceiver);	  
	     
	     try {  	   		  
			// Plays only when the application reports screen state 1; any exception, such as a
			// ClassCastException if the application is not MyApplication, is logged and the music
			// is skipped.
			final int state = ((MyApplication) getApplication()).getScreenState();
	   		if(Network.mp1 == null && state == 1) 
	   		{ Network.playLoopSound(this, R.raw.background1); }
	   	  } catch (Exception e1) {
	   		e1.printStackTrace();
	   	  }
	}                     
    
    //播放音效
    static public void playLoopSound(Context cnt, int resid){
    	// Does nothing when the sound preference is off (default on), which leaves mp1 null; every
    	// caller here checks that mp1 is null first.
    	if(Utils.getBooleanSet(cnt, "playexamsound_preference" , true)){
            // MediaPlayer.create returns null on failure, leaving mp1 null so a later lifecycle
            // call can try again.
            Network.mp1 = MediaPlayer.create(cnt, resid);
            if(Network.mp1!=null)
            {
	            Network.mp1.setLooping(true);
	            Network.mp1.start();
	            Network.mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	                   @Override
	                   public void onCompletion(MediaPlayer mp) {
	                        mp.release();
	             }
	           });
            }    		
    	}
    }
    
    public void freeMediaPlayer(){
    	// Stops the player if it is playing, releases it, and clears the static reference so the
    	// null checks elsewhere will start a new one.
    	if(Network.mp1!=null)
    	{
	    	if(Network.mp1.isPlaying())
	    	{ Network.mp1.stop(); }  		
	    	Network.mp1.release();
	    	Network.mp1 = null;
    	}
    }      
    
    public void displayToast(String str){
    	Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }        

    public void CreateGame(){

    }        			
    
	//取得螢幕X位置
	private int getX (float v){
		 // Converts tenths of the screen width to pixels, truncated; 2.69 on 1280 px gives 344.32,
		 // so 344.
		 return (int) (screenWidth/(float)10*v);  
	}
	
	//取得螢幕Y位置
	private int getY (float v){
		return (int) (screenHeight/(float)10*v);
	}			
    
	//取得螢幕適合字型大小
	private int getFont (float v){
		// Takes v percent of the width in pixels, then divides by scaledDensity to get sp, the
		// unit setTextSize expects.
		float pixels=screenWidth/(float)100*v;
		float scaleFactor = this.getResources().getDisplayMetrics().scaledDensity;
		return Math.round(pixels/scaleFactor); 
	}		
    
    private void setRelativeLayout(RelativeLayout layout, int Width, int Height, int X, int Y){
        // Assumes the view already has RelativeLayout params; width and height come before the
        // left and top margins in the argument order.
        android.widget.RelativeLayout.LayoutParams params =
                (android.widget.RelativeLayout.LayoutParams)layout.getLayoutParams();	
		params.leftMargin = X;
		params.topMargin = Y;
		params.width = Width;
		params.height = Height;
		layout.setLayoutParams(params); 	    	
    }    
}
