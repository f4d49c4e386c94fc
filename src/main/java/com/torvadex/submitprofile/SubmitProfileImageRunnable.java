/*
 * On the UI thread, labels the button with the title of the shared profile entry for pageNo and
 * shows the bitmap only if the download succeeded. When opened from an activity, it either starts
 * SendProfileActivity or toasts the title followed by a fixed suffix.
 */
package com.torvadex.submitprofile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

class SubmitProfileImageRunnable implements Runnable {

	private final Button btbName;
	private final Bitmap bitmap;
	private final Context ctx;
	private final String appID;
	private final int pageNo;
	private final boolean isActivity;
	private final ImageView imgView;
	private final boolean isSuccess;
	
	SubmitProfileImageRunnable(SubmitProfileImageCallback submitProfileImageCallback, Button btbName, int pageNo, boolean isSuccess,
			ImageView imgView, Bitmap bm, boolean isActivity, Context ctx,
			String appID) {
		this.btbName = btbName;
		this.pageNo = pageNo;
		this.isSuccess = isSuccess;
		this.imgView = imgView;
		this.bitmap = bm;
		this.isActivity  = isActivity;
		this.ctx = ctx;
		this.appID = appID;
	}

	@Override
	public void run() {
		// The title is set even when the download failed, so the button always gets its label.
		btbName.setText(SubmitProfileUtils.profileArray.get(SubmitProfileUtils.getPosition(pageNo)).Title);
		if(isSuccess)
			imgView.setImageBitmap(bitmap);
		if(isActivity){
			if(SubmitProfileUtils.profileArray.get(SubmitProfileUtils.getPosition(pageNo)).Enable == 1){
				// The page number and app ID travel as the PageNo and PostAppID extras, the same
				// keys the other runnables use.
				Intent intent = new Intent(ctx, SendProfileActivity.class);
				intent.putExtra("PageNo", pageNo);
				intent.putExtra("PostAppID", appID);
				ctx.startActivity(intent);
			}
			else{
				// Unlike the other runnables, this toast shows the title with a fixed suffix
				// instead of the hint.
				Toast.makeText(ctx, SubmitProfileUtils.profileArray.get(SubmitProfileUtils.getPosition(pageNo)).Title + "關閉中", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
