/*
 * Lets a player join an online match by a typed or QR-scanned game number, then waits until the
 * server reports the match ready and opens the Exam screen. A join click or a scan result calls
 * GameJoin, which fetches a JSON array on a worker thread; the progress dialog's dismiss listener
 * reads State, Msg and ExamList from its first object, and State "1" starts updateTimer.
 * updateTimer calls GameCheck every 5000 ms while IsRun holds, and GameCheck's "1" stops polling
 * and hands GameId and ExamList to Exam in a Bundle. Layout sizes are tenths of the screen, and a
 * static looping MediaPlayer plays background music that is freed on pause and restarted once the
 * screen is unlocked.
 */
package com.lorritix.iqschool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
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

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameJoin extends Activity {	
	
	private RelativeLayout rBtnJoin,rTvTitle,rTvGameNo,rBtnScan,rImgBack,rImgCreate,rImgJoin,rImgADMod;
	private Button BtnJoin,BtnScan;
	private ImageView ImgBlackboard;
	private ImageButton ImgBack,ImgCreate,ImgJoin;
	private TextView TvTitle,TvGameNo;
	private ProgressDialog pd;
	private Handler handler = new Handler();	
	/**
	 * Response of the latest JoinGame or GameCheck request; the worker thread writes it and the
	 * dismiss listener reads it, and it is null when the request threw.
	 */
	private JSONArray jData;
	/**
	 * Filled from the first JSON object of each response; getString throws JSONException on a
	 * missing key, and all three are then set to empty strings.
	 */
	private String GameId,ExamList,Msg,State;
	private String Url;
    private int screenWidth, screenHeight;
	/**
	 * IsRun keeps updateTimer reposting itself; IsCheck marks a request as in flight so a poll
	 * round skips GameCheck.
	 */
	private boolean IsRun = false,IsCheck=false;
	private ScreenBroadcast mReceiver = null;
	private AdView adView;	
	/**
	 * Public and static, so one player is shared by the class rather than held per instance; null
	 * means no music is playing, and every path that starts music checks for null first.
	 */
	public static MediaPlayer mp1 = null;
	 
	@Override
  	public void onCreate(Bundle savedInstanceState) 
  	{
  		super.onCreate(savedInstanceState);         
  		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gamejoin);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		ImgBlackboard = (ImageView)findViewById(R.id.ImgBlackboard);
	    // Pixel size of the display, read before any setRelativeLayout call because getX, getY and
	    // getFont all scale from it.
	    screenWidth = display.getWidth();
	    screenHeight = display.getHeight();
	    
	    if(Main.isPayVersion2){
	    	ImgBlackboard.setImageResource(R.drawable.bg_level_v2);
 	    }
	    else{
	    	ImgBlackboard.setImageResource(R.drawable.bg_level_c);
	    }
	    
	    rTvTitle = (RelativeLayout) findViewById(R.id.rTvTitle);
	    // For example, on a 1080x1920 screen getX(2) gives a width of 216 px and getY(1.7) gives a
	    // top margin of 192 * 1.7 = 326 px.
	    setRelativeLayout(rTvTitle,getX(2), getY(2), getX((float)0.5), getY((float)1.7));    
	    TvTitle = (TextView)findViewById(R.id.TvTitle);  
	    TvTitle.setTextSize(getFont(3));
	   	
	    rTvGameNo = (RelativeLayout) findViewById(R.id.rTvGameNo);
	    setRelativeLayout(rTvGameNo,getX(6), getY(2), getX(2), getY((float)2.8));    
	    TvGameNo = (TextView)findViewById(R.id.TvGameNo);  
	    TvGameNo.setTextSize(getFont(4));
	    
	    rBtnScan = (RelativeLayout) findViewById(R.id.rBtnScan);
	    setRelativeLayout(rBtnScan,getX((float)6), getY((float)1.8), getX(2), getY((float)4.8));
	   
	    BtnScan = (Button)findViewById(R.id.BtnScan);
	    BtnScan.setTextSize(getFont(4));
	    BtnScan.setOnClickListener(OnMainClick);
	    
	    rBtnJoin = (RelativeLayout) findViewById(R.id.rBtnJoin);
	    setRelativeLayout(rBtnJoin,getX((float)6), getY((float)1.8), getX(2), getY((float)6.8));
	   
	    BtnJoin = (Button)findViewById(R.id.BtnJoin);
	    BtnJoin.setTextSize(getFont(4));	    
	    BtnJoin.setOnClickListener(OnMainClick);
	    
	   
	    rImgBack = (RelativeLayout) findViewById(R.id.rImgBack);
	    setRelativeLayout(rImgBack,getX(1), getY((float)1.5), getX((float)8.6), getY((float)1.7));
	    
	    ImgBack = (ImageButton)findViewById(R.id.ImgBack);  
	    ImgBack.setOnClickListener(OnMainClick);
	    ImgBack.setOnTouchListener(OnMainTouch);
		
		
		rImgADMod = (RelativeLayout) findViewById(R.id.rImgADMod);
		// Ads appear only in the non-paid build; adView otherwise stays null, which onDestroy
		// checks before destroying it.
		if(!Main.isPayVersion2){
		    adView = Utils.pullADlayout(GameJoin.this,rImgADMod,false);
	 	}
       
	    // Starts music only when no player exists, so a second player never overlaps the first.
	    if(mp1==null){
	    	playLoopSound(GameJoin.this,R.raw.background1);
	    }
  	}
  	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		int i=0;
		// Result of the QR code scanner
		if (requestCode == 1) {	
			if (resultCode == RESULT_OK) {				
				// SCAN_RESULT is the extra carrying the decoded text; when it is null the field
				// and GameId stay as they were.
				String contents = intent.getStringExtra("SCAN_RESULT");
				if(contents!=null){					
					TvGameNo.setText(contents);
					// GameJoin returns as soon as its worker thread starts, so the button is
					// enabled again before the reply arrives.
					BtnJoin.setEnabled(false);
		  	        GameId = contents;
		  	        GameJoin();		  	        
		  	        BtnJoin.setEnabled(true);
				}
			}
			i++;
		}
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  if (keyCode == KeyEvent.KEYCODE_BACK){	
			  Utils.playSound(GameJoin.this,R.raw.click,null);
			  // Clearing IsRun makes any queued updateTimer run exit without polling or reposting
			  // after finish.
			  IsRun = false;
			  finish();
			  overridePendingTransition(R.anim.fade, R.anim.anim_out);
			  return true;
		  }
		  return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStop()
	{
	   super.onStop();
	   Utils.GoogleAnalyticsStop(GameJoin.this);
	}
	
	@Override
	protected void onStart()
	{
	   super.onStart();
	   Utils.GoogleAnalyticsStart_View(GameJoin.this,"加入連線對戰");
	}
		
	@Override
	public void onRestart() {
		super.onRestart();
	     // onPause has already released the player, so mp1 is null here; onResume runs next and
	     // sees the new player, so it does not start a second one.
	     if(mp1==null){
	    	playLoopSound(GameJoin.this,R.raw.background1);
	     }
	}   
	
	@Override
	protected void onDestroy() {	
		  freeMediaPlayer();		  
		  if (adView != null) {
	    	 adView.destroy();
		  }
		  super.onDestroy();
	}
	
	@Override
	protected void onPause() {	
		super.onPause();		
		// Music stops whenever the screen leaves the foreground, and the receiver registered in
		// onResume is unregistered so each resume registers only its own.
		freeMediaPlayer();		
		if (mReceiver!= null) {
			unregisterReceiver(mReceiver);
		}
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // A new receiver is built on every resume; on ACTION_USER_PRESENT (screen unlocked) it
	    // starts the music if none is playing.
	    mReceiver = new ScreenBroadcast(new ScreenBroadcast.IScreenCallback() {
			
		    public void onAction(String action) {
		    
			  if(action.equalsIgnoreCase(Intent.ACTION_USER_PRESENT)){
				  if(mp1==null){
				  	 playLoopSound(GameJoin.this,R.raw.background1);
				  }
			  }
		
		   }
		});
		
		Utils.registerReceiver(GameJoin.this,mReceiver);
		
		try{
			MyApplication app = (MyApplication)getApplication();
			// getScreenState gives 1 when unlocked, 0 when the screen is on but locked and -1 when
			// it is off; resuming behind the lock screen therefore stays silent until the receiver
			// sees USER_PRESENT.
			int iState = app.getScreenState();
        
               // 1: screen unlocked
               if(mp1==null && iState==1){
            	   playLoopSound(GameJoin.this,R.raw.background1);
               }
        }catch( Exception ex ){
           ex.printStackTrace();
        }
    }	

	/**
	 * Plays only when the "playexamsound_preference" setting is true (default true).
	 * MediaPlayer.create returns null if the resource cannot be prepared, leaving mp1 null so a
	 * later path tries again. Any previous player in mp1 is overwritten, so callers check for null
	 * first.
	 */
	public static void playLoopSound(Context cnt,int resid){
   	    if(Utils.getBooleanSet(cnt, "playexamsound_preference", true)){
   		    mp1 = MediaPlayer.create(cnt, resid);  
 
   		    if(mp1!=null){
   		    	mp1.setLooping(true);
   		    	mp1.start();   
  
   		    	 //等mp跑完就呼叫放掉mediaplayer  
   		    	 mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){   
   		    		 public void onCompletion(MediaPlayer mp) {   
   		    			 mp.release();   
   		    		 }  
   		    	 });  
   		    }
        }
 	}
	
	 /**
	  * Clears mp1 after release so the next start path creates a fresh player; a second call does
	  * nothing because mp1 is already null.
	  */
	 public void freeMediaPlayer(){
		 if(mp1 != null){
	 		 if(mp1.isPlaying()){
	 			mp1.stop();
	 		 }
	 		    mp1.release();   
	 		    mp1=null; 
	     }
   }
		
	public void displayToast(String str){
		Toast.makeText(GameJoin.this, str, Toast.LENGTH_SHORT).show();
	}
    
    /**
     * Converts tenths of the screen width to pixels, truncating; e.g. width 720 and x = 8.6 gives
     * 72 * 8.6 = 619.2, so 619.
     */
    private int getX(float x){
        return (int) (screenWidth / 10.0F * x);
    }

    private int getY(float y){
        return (int) (screenHeight / 10.0F * y);
    }
    
    /**
     * Takes fsize percent of the screen width in pixels and divides by scaledDensity to get the sp
     * value setTextSize expects; e.g. width 1080, fsize 4 gives 43.2 px, and scaledDensity 3 gives
     * 14.4, rounded to 14.
     */
    private int getFont(float fsize) {
    	float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        return Math.round((screenWidth / 100.0F * fsize) / scaledDensity);   //四捨五入
    }
    
    /**
     * Edits the view's existing params, so the view must already sit in a RelativeLayout or the
     * cast fails; the argument order is width, height, left, top.
     */
    private void setRelativeLayout(RelativeLayout layout, int Width, int Height, int left, int top) {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) layout.getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        params.width = Width;
        params.height = Height;
        layout.setLayoutParams(params);
    }
    
    /**
     * One listener serves three views, told apart by identity; each click first plays the click
     * sound and vibrates.
     */
    private View.OnClickListener OnMainClick = new View.OnClickListener() {
    	
		public void onClick(View v) {			
			Utils.playSound(GameJoin.this,R.raw.click,null);
			Utils.runVibrate(GameJoin.this);
			if(v == BtnJoin){
				if (Utils.haveInternet(GameJoin.this) == true) {
					BtnJoin.setEnabled(false);
					// The game number is taken as typed; GameJoin URL-encodes it before sending.
					GameId=TvGameNo.getText().toString();	
					GameJoin();
					BtnJoin.setEnabled(true);
				}else{
					Toast.makeText(GameJoin.this, getString(R.string.dialog_plzopenwifi), Toast.LENGTH_SHORT).show();
				}
			}
			if(v == ImgBack){
				 IsRun = false;
				 GameJoin.this.finish();
			     overridePendingTransition(R.anim.fade, R.anim.anim_out);
			}			
			if(v == BtnScan){
				if (Utils.haveInternet(GameJoin.this) == true) {
					try {
                        // The ZXing scanner action; request code 1 is what onActivityResult
                        // matches. When no installed app handles the action,
                        // startActivityForResult throws ActivityNotFoundException, which the catch
                        // turns into a toast.
                        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                        startActivityForResult(intent,1);	
                        overridePendingTransition(R.anim.fade, R.anim.anim_out);
                    } catch (Exception e) {
                    	Toast.makeText(GameJoin.this, "如需使用此功能，需安裝掃描QRCode套件",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }					
				}
				else{
					Toast.makeText(GameJoin.this, getString(R.string.dialog_plzopenwifi), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
		
	private View.OnTouchListener OnMainTouch = new View.OnTouchListener() {
		
		// On press of ImgBack it plays a shake-scale animation; returning false lets the click
		// listener still receive the tap.
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
		      case MotionEvent.ACTION_DOWN:
		    	 if(v == ImgBack){
		    		 Utils.runshakeScaleAnimationOn(GameJoin.this,ImgBack);
		    	 }
		     	 break;
		     case MotionEvent.ACTION_UP:		        	 
		         break;
		   }
		   return false;
		}
	};
	
	/**
	 * Poll loop. It calls GameCheck and reposts itself every 5000 ms while IsRun is true. It skips
	 * a round while a request is in flight (IsCheck).
	 */
	private Runnable updateTimer = new Runnable() {
        public void run() {
            if(IsRun){                	
            	if(!IsCheck) GameCheck();
            	// When IsRun is false at the next run, the loop ends without reposting;
            	// GameCheck's success and the back key end polling this way.
            	handler.postDelayed(this, 5000);
            }
        }
    };
            
    /**
     * The dismiss listener runs on the UI thread after the worker calls pd.dismiss, so the
     * response is read and toasts are shown there rather than on the worker.
     */
    public void GameJoin(){
 	   if (Utils.haveInternet(GameJoin.this) == true) {
 	        pd = new ProgressDialog(GameJoin.this);
 	        pd.setTitle(getString(R.string.dialog_plzwait));
 	        pd.setMessage(getString(R.string.dialog_creategame));
 	        pd.setCancelable(false);
 	        pd.setOnDismissListener(new DialogInterface.OnDismissListener(){
 	             public void onDismiss(DialogInterface arg0) {
 	            	 // A null or empty jData means the request failed or returned nothing, which
 	            	 // shows the generic error toast.
 	            	 if(jData != null && jData.length() > 0){ 
 	 	                 try{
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
 	            	  
 	            	 if(State != null && State.equals("1")){ 
 	            		 IsRun = true;         		                		 
 	            	     // Removing first keeps only one updateTimer queued even if the player
 	            	     // joins twice; the first poll comes after 1000 ms, later ones every 5000
 	            	     // ms.
 	            	     handler.removeCallbacks(updateTimer);
    	            	 handler.postDelayed(updateTimer, 1000);
 	            	 }
 	            	 else{
 	            		 Toast.makeText(GameJoin.this, Msg ,Toast.LENGTH_SHORT).show();
 	            	 }
 	              } else {
 	                     Toast.makeText(GameJoin.this, getString(R.string.dialog_error),Toast.LENGTH_SHORT).show();
 	              }
 	              // IsCheck is cleared only after the reply is handled, so the poller sends no new
 	              // request until then.
 	              IsCheck = false;            	             	 
 	           }
 	        });
               pd.show();
               new Thread() {
                      public void run() {
                    	  // Set on the worker thread, so the flag turns true only once the thread
                    	  // is running.
                    	  IsCheck = true;
                  	      try {
                  	    	  // GameId is URL-encoded as UTF-8 (e.g. "A B" becomes "A+B"), and the
                  	    	  // Android ID identifies this device to the server.
                  	    	  Url = "http://android.game-server.example/iqschool/setgame.aspx?"
                  	                    + "Act=JoinGame&AndroidId="+ Utils.getAndroidId(GameJoin.this)
                  	                    +"&GameId="+ URLEncoder.encode(GameId, "UTF-8");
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
                         // Dialog.dismiss may be called from any thread; it hands the dismiss to
                         // the UI thread, where the listener above runs.
                         pd.dismiss();
                     }
                 }.start();	            				
         } else {
            Toast.makeText(GameJoin.this, getString(R.string.dialog_plzopenwifi), Toast.LENGTH_SHORT).show();
         }
    }
    
    /**
     * Same request and dialog flow as GameJoin but with Act=GameCheck; each poll shows a new
     * non-cancelable dialog while it waits.
     */
    public void GameCheck(){
  	   if (Utils.haveInternet(GameJoin.this) == true) {
  	        pd = new ProgressDialog(GameJoin.this);
  	        pd.setTitle(getString(R.string.dialog_plzwait));
  	        pd.setMessage(getString(R.string.dialog_creategame));
  	        pd.setCancelable(false);
  	        pd.setOnDismissListener(new DialogInterface.OnDismissListener(){
  	             public void onDismiss(DialogInterface arg0) {
  	            	 if(jData != null && jData.length() > 0){ 
  	 	                 try{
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
  	            	  
  	            	     if(State != null && State.equals("1")){ 
		            		 // Cleared before leaving so the updateTimer run already queued exits
		            		 // instead of polling again.
		            		 IsRun = false;
  	       	 	             Bundle bundle = new Bundle();       	 
  	       	 	             bundle.putString("wordExamType", "1");     	//種類 (1 連線對戰)        
  	       	        		 bundle.putString("GameId", GameId);     		//遊戲編號 		
  	       	        		 bundle.putString("wordExamList", ExamList);     //遊戲測驗編號  
  	         
  	                  		 Intent intent = new Intent();  	         
  	                  		 intent.setClass(GameJoin.this, Exam.class);          
  	                  		 // The key is the package name plus ".wordlevel", so the receiving
  	                  		 // screen must build the same key to read the bundle.
  	                  		 intent.putExtra(Utils.getPackageName(GameJoin.this)+".wordlevel", bundle);
  	                  		 startActivity(intent);                 
  	                  		 overridePendingTransition(R.anim.fade, R.anim.anim_out);                 
  	                  		 finish();
  	            		  }
  	            	   else{
  	            		 // A State other than "1" only shows Msg; IsRun stays true, so polling
  	            		 // continues.
  	            		 Toast.makeText(GameJoin.this, Msg ,Toast.LENGTH_SHORT).show();
  	            	   }
  	              } else {
  	                     Toast.makeText(GameJoin.this, getString(R.string.dialog_error),Toast.LENGTH_SHORT).show();
  	              }
  	              IsCheck = false;            	             	 
  	           }
  	        });
                pd.show();
                new Thread() {
                       public void run() {
                     	  IsCheck = true;
                   	      try {
                   	    	  Url = "http://android.game-server.example/iqschool/setgame.aspx?"
                   	                    + "Act=GameCheck&AndroidId="+ Utils.getAndroidId(GameJoin.this)
                   	                    +"&GameId="+ URLEncoder.encode(GameId, "UTF-8");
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
                          pd.dismiss();
                      }
                  }.start();	            				
          } else {
             Toast.makeText(GameJoin.this, getString(R.string.dialog_plzopenwifi), Toast.LENGTH_SHORT).show();
          }
     }
       
}
