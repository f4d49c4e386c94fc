/*
 * Callback for an image download that moves the result onto the UI thread. It pairs the result
 * with the button, image view, page number and navigation data given at construction; no progress
 * dialog is involved.
 */
package com.torvadex.submitprofile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.ImageView;

import com.torvadex.utils.CallbackUtils;

class SubmitProfileImageCallback implements CallbackUtils.ImageCallback {
	private final Button btbName;
	private final boolean isActivity;
	/**
	 * Must be an Activity, since onAction casts it to post the runnable.
	 */
	private final Context ctx;
	private final String appID;
	private final ImageView imgView;
	private final int pageNo;
	
	SubmitProfileImageCallback(Context ctx, Button btbName,
			int pageNo, ImageView view, boolean isActivity, String appID) {
		this.ctx = ctx;
		this.btbName = btbName;
		this.pageNo = pageNo;
		this.imgView = view;
		this.isActivity  = isActivity;
		this.appID = appID;
	}
	@Override
	public void onAction(Bitmap bm, boolean isSuccess, String msg) {
		((Activity) ctx).runOnUiThread(new SubmitProfileImageRunnable(this, btbName, pageNo, isSuccess, imgView, bm, isActivity, ctx, appID));
	}
}
