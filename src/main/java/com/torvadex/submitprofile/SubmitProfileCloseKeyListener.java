/*
 * On a back press while the progress dialog is up, asks through an alert whether to stop loading.
 * The positive button empties the shared profile list and closes the progress dialog. The negative
 * button closes only the alert.
 */
package com.torvadex.submitprofile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

class SubmitProfileCloseKeyListener implements DialogInterface.OnKeyListener {
	private final ProgressDialog pd;
	private final Context ctx;
	
	SubmitProfileCloseKeyListener(ProgressDialog pd, Context ctx) {
		this.pd = pd;
		this.ctx = ctx;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Key-up events and other keys fall through without an alert, and the isShowing check
		// keeps an already-closed progress dialog from opening one.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			if(pd.isShowing()){
				new AlertDialog.Builder(ctx)
		        .setTitle("是否取消載入")
		        .setPositiveButton("結束", new
		        		SubmitProfileCloseConfirmListener(pd))
		        .setNegativeButton("等待", new
		        		SubmitProfileCloseCancelListener())
		        .show();
			}
		}
		// every key is consumed while the progress dialog is up
		return true;
	}
}
