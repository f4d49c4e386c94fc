/*
 * Receives screen-off, screen-on and unlock broadcasts and passes each action string to the
 * callback given at construction. Exceptions from the callback are caught and printed so they
 * never leave onReceive; any other action is ignored.
 */
package com.lorritix.iqschool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public  class ScreenBroadcast extends BroadcastReceiver 
{
	/**
	 * Implemented by the owner; Rank, for example, acts only on the unlock action.
	 */
	public interface IScreenCallback{
		void onAction(String action); 
	}
	private IScreenCallback mCallback=null;

	public ScreenBroadcast(IScreenCallback callback){
		mCallback=callback;
	}
	@Override
	public void onReceive(Context context, Intent intent) {

		if(intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_OFF))
		{
			try {
				mCallback.onAction(Intent.ACTION_SCREEN_OFF);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_ON))
		{
			try {
				mCallback.onAction(Intent.ACTION_SCREEN_ON);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(intent.getAction().equalsIgnoreCase(Intent.ACTION_USER_PRESENT))
		{
			try {
				mCallback.onAction(Intent.ACTION_USER_PRESENT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
