/*
 * Receives the downloaded icon for a profile entry and forwards the bitmap and its success flag to
 * a runnable posted on the UI thread. The views and navigation data captured at construction go
 * along with it. The load callback creates it only after refilling the shared profile list, so the
 * runnable can read the entry for pageNo.
 */
package com.torvadex.submitprofile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvadex.utils.CallbackUtils;

class SubmitProfileIconCallback implements CallbackUtils.ImageCallback {
	/**
	 * Cast to Activity in onAction, so it must be an Activity.
	 */
	private final Context ctx;
	private final ImageView imgView;
	private final TextView txtName;
	private final int pageNo;
	private final TextView txtDesc;
	private final boolean isActivity;
	private final String appID;
	private final ProgressDialog pd;

	SubmitProfileIconCallback(SubmitProfileLoadCallback submitProfileLoadCallback,
			Context ctx, ImageView imgView, TextView txtName, int pageNo,
			TextView txtDesc, boolean isActivity, String appID,
			ProgressDialog pd) {
		super();
		this.ctx = ctx;
		this.imgView = imgView;
		this.txtName = txtName;
		this.pageNo = pageNo;
		this.txtDesc = txtDesc;
		this.isActivity = isActivity;
		this.appID = appID;
		this.pd = pd;
	}

	@Override
	public void onAction(Bitmap bitmap, boolean isSuccess, String returnMsg) {
		((Activity) ctx).runOnUiThread(new SubmitProfileIconRunnable(this,
				isSuccess, imgView, bitmap, txtName, pageNo, txtDesc,
				isActivity, ctx, appID, pd));
	}

}
