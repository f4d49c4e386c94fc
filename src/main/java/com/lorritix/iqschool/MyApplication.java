/*
 * Keeps the latest screen broadcast (on, off or unlocked) for the whole process in mScreenState
 * through a receiver registered in onCreate, and getScreenState maps it to an int. The constructor
 * stores the instance in a static field that Instance() returns.
 */
package com.lorritix.iqschool;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class MyApplication extends Application {
	
	private static MyApplication ourApplication;
	
	private mScreenReceiver mReceiver;
	/**
	 * Starts as USER_PRESENT, so before any broadcast arrives getScreenState reports 1 (unlocked).
	 */
	private String mScreenState = Intent.ACTION_USER_PRESENT;

	public MyApplication() {
		ourApplication = this;
	}
	
	public static MyApplication Instance() {
        return ourApplication;
    }

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter mFilter01 = new IntentFilter();
		mFilter01.addAction(Intent.ACTION_SCREEN_ON);
		mFilter01.addAction(Intent.ACTION_SCREEN_OFF);
		mFilter01.addAction(Intent.ACTION_USER_PRESENT);
		mReceiver = new mScreenReceiver();
		// Registered on the application context, so it keeps updating mScreenState whichever
		// activity is in front.
		this.registerReceiver(mReceiver, mFilter01);
	}
	
	// 0: screen on, -1: screen off, 1: unlocked
	public int getScreenState(){		

        if(mScreenState==null || mScreenState.equalsIgnoreCase(Intent.ACTION_SCREEN_ON)){
            return 0;
        }
        if(mScreenState.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)){
            return -1;
        }
        if(mScreenState.equalsIgnoreCase(Intent.ACTION_USER_PRESENT)){
            return 1;
        }
        // Any other non-null value also counts as unlocked; only null or SCREEN_ON gives 0.
        return 1;
    }
	
	public class mScreenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the three actions in the filter change the state, compared case-insensitively;
			// any other action leaves it unchanged.
			if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
				try {
					mScreenState = Intent.ACTION_SCREEN_OFF;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
				try {
					mScreenState = Intent.ACTION_SCREEN_ON;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
            else if(intent.getAction().equalsIgnoreCase(Intent.ACTION_USER_PRESENT)){
                try{
                    mScreenState = Intent.ACTION_USER_PRESENT;
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
		}
	}
}
