/*
 * Image callback with no navigation and no progress dialog. It moves the download result to the UI
 * thread, where the runnable fills the image, name and description views.
 */
package com.torvadex.submitprofile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvadex.utils.CallbackUtils;

class SubmitProfileSimpleImageCallback implements CallbackUtils.ImageCallback{
	private final Context ctx;
	private final ImageView imgView;
	private final TextView txtName;
	private final int pageNo;
	private final TextView txtDesc;
	
		SubmitProfileSimpleImageCallback(Context ctx,
			ImageView imgView,
			TextView txtName, int pageNo, TextView txtDesc) {
		this.ctx = ctx;
		this.imgView = imgView;
		this.txtName = txtName;
		this.pageNo = pageNo;
		this.txtDesc = txtDesc;
	}

	@Override
		public void onAction(Bitmap bitmap, boolean isSuccess, String returnMsg) {
			((Activity)ctx).runOnUiThread(new SubmitProfileSimpleImageRunnable(this, imgView, bitmap, txtName, pageNo, txtDesc));
		}
	}
