/*
 * Applies an icon download result on the UI thread. It shows the bitmap only when the download
 * succeeded, and in both cases fills the name and description views from the shared profile entry
 * for pageNo. When launched from an activity, an entry with Enable 1 starts SendProfileActivity
 * carrying the page number and app ID; any other value shows the hint as a toast. The progress
 * dialog is dismissed at the end of either branch.
 */
package com.torvadex.submitprofile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

class SubmitProfileIconRunnable implements Runnable {
	private final boolean isSuccess;
	private final ImageView imgView;
	private final Bitmap bitmap;
	private final TextView txtName;
	private final int pageNo;
	private final TextView txtDesc;
	private final boolean isActivity;
	private final Context ctx;
	private final String appID;
	private final ProgressDialog pd;

	SubmitProfileIconRunnable(SubmitProfileIconCallback submitProfileIconCallback,
			boolean isSuccess, ImageView imgView, Bitmap bitmap,
			TextView txtName, int pageNo, TextView txtDesc,
			boolean isActivity, Context ctx, String appID,
			ProgressDialog pd) {
		super();
		this.isSuccess = isSuccess;
		this.imgView = imgView;
		this.bitmap = bitmap;
		this.txtName = txtName;
		this.pageNo = pageNo;
		this.txtDesc = txtDesc;
		this.isActivity = isActivity;
		this.ctx = ctx;
		this.appID = appID;
		this.pd = pd;
	}

	@Override
	public void run() {
		// The two branches differ only in the setImageBitmap call, so a failed download leaves the
		// image view as it was.
		if (isSuccess) {
			imgView.setImageBitmap(bitmap);
			// The index comes from getPosition(pageNo) applied to the shared list, which the load
			// callback fills before starting the download.
			txtName.setText(SubmitProfileUtils.profileArray.get(SubmitProfileUtils.getPosition(pageNo)).Title);
			txtDesc.setText(SubmitProfileUtils.profileArray.get(SubmitProfileUtils.getPosition(pageNo)).Hint);
			if (isActivity) {
				if (SubmitProfileUtils.profileArray.get(SubmitProfileUtils.getPosition(pageNo)).Enable == 1) {
					Intent intent = new Intent();
					intent.setClass(ctx, SendProfileActivity.class);
					intent.putExtra("PageNo", pageNo);
					intent.putExtra("PostAppID", appID);
					ctx.startActivity(intent);
				} else {
					Toast.makeText(ctx, SubmitProfileUtils.profileArray.get(SubmitProfileUtils.getPosition(pageNo)).Hint,
							Toast.LENGTH_SHORT).show();
				}
			}
			// Dismissing after startActivity keeps the dialog up until the next screen has been
			// requested.
			if (pd.isShowing()) {
				pd.dismiss();
			}
		} else {
			txtName.setText(SubmitProfileUtils.profileArray.get(SubmitProfileUtils.getPosition(pageNo)).Title);
			txtDesc.setText(SubmitProfileUtils.profileArray.get(SubmitProfileUtils.getPosition(pageNo)).Hint);
			if (isActivity) {
				// A failed icon still leads to the same navigation, so a missing image never
				// blocks the sending screen.
				if (SubmitProfileUtils.profileArray.get(SubmitProfileUtils.getPosition(pageNo)).Enable == 1) {
					Intent intent = new Intent();
					intent.setClass(ctx, SendProfileActivity.class);
					intent.putExtra("PageNo", pageNo);
					intent.putExtra("PostAppID", appID);
					ctx.startActivity(intent);
				} else {
					Toast.makeText(ctx, SubmitProfileUtils.profileArray.get(SubmitProfileUtils.getPosition(pageNo)).Hint,
							Toast.LENGTH_SHORT).show();

				}
			}
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}
	}
}
