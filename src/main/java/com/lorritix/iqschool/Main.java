/*
 * Splash screen that reads the paid status into the static isPayVersion2, which GameJoin also
 * reads, picks the background from it, then opens MainMenu after 3000 ms and finishes. updateTimer
 * is queued on each resume and removed on pause, so leaving before the delay cancels the jump and
 * returning queues it again.
 */
package com.lorritix.iqschool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class Main extends Activity{
	
	private Handler handler = new Handler();
	private boolean IsRun = false;	
	public static boolean isPayVersion2 = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set before any layout choice here and before later screens read it.
        isPayVersion2 = Utils.isPayVersion(Main.this);  
        setContentView(R.layout.main);
        RelativeLayout Body= (RelativeLayout)findViewById(R.id.body);        
        if(isPayVersion2){
            Body.setBackgroundResource(R.drawable.background_v2);
        }
        else{
        	Body.setBackgroundResource(R.drawable.background);
        }
        // IsRun is true only until the first jump; the back key clears it so a queued run does
        // nothing.
        IsRun = true;    
	}
		
    @Override
    protected void onResume() {
    	 // Removing before posting keeps repeated resumes from queuing two timers.
    	 handler.removeCallbacks(updateTimer);
         handler.postDelayed(updateTimer, 3000);
    	super.onResume();
    }

    @Override
  	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	IsRun = false;
        	finish();
        	overridePendingTransition(R.anim.fade, R.anim.anim_out);
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }    
    
    @Override
  	protected void onPause() {
        handler.removeCallbacks(updateTimer);
        super.onPause();
    }

    @Override
  	protected void onDestroy() {
        super.onDestroy();
    }    
    
	private Runnable updateTimer = new Runnable() {
        public void run() {
            if(IsRun){
            	// Cleared first so a second queued run cannot start MainMenu again.
            	IsRun = false;
            	Intent intent = new Intent();  	         
         		intent.setClass(Main.this, MainMenu.class);           
         		startActivity(intent);        		
         		overridePendingTransition(R.anim.fade, R.anim.anim_out);        		
        		finish();
            }
        }
    };
}
