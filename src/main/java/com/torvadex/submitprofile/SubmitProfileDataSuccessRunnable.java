/*
 * Runs on the UI thread after profile data arrives. It fills the last title and hint entries from
 * the shared profile entry at getPosition(pageNo) and refreshes the adapter. When opened from an
 * activity, it then starts SendProfileActivity or shows the entry's hint as a toast. The progress
 * dialog is closed last, after navigation has been requested.
 */
package com.torvadex.submitprofile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.util.List;

class SubmitProfileDataSuccessRunnable implements Runnable {

	private final List titleArray;
	private final int pageNo;
	private final List hintArray;
	private final BaseAdapter adapter;
	private final boolean isActivity;
	private final Context ctx;
	private final String appID;
	private final ProgressDialog pd;

	SubmitProfileDataSuccessRunnable(
			SubmitProfileDataCallback submitProfileDataCallback,
			List titleArray, int pageNo, List hintArray,
			BaseAdapter adapter, boolean isActivity, Context ctx,
			String appID, ProgressDialog pd) {
		this.titleArray = titleArray;
		this.pageNo = pageNo;
		this.hintArray = hintArray;
		this.adapter = adapter;
		this.isActivity = isActivity;
		this.ctx = ctx;
		this.appID = appID;
		this.pd = pd;
	}

	@Override
	public void run() {
		// The user ended the load (the confirm cleared the list and closed the dialog): nothing
		// more happens.
		if (isActivity && !pd.isShowing()) {
			return;
		}
		// Both lists are written at their last index, so each is expected to end with the row for
		// this page. The adapter refresh that follows makes the change visible.
		titleArray.set(titleArray.size() - 1,
				SubmitProfileUtils.profileArray.get(SubmitProfileUtils.getPosition(pageNo)).Title);
		hintArray.set(hintArray.size() - 1, SubmitProfileUtils.profileArray.get(SubmitProfileUtils.getPosition(pageNo)).Hint);
		adapter.notifyDataSetChanged();
		if (isActivity) {
			// An Enable value of 1 opens the sending screen with the page number and app ID as
			// extras; any other value only shows the hint.
			if (SubmitProfileUtils.profileArray.get(SubmitProfileUtils.getPosition(pageNo)).Enable == 1) {
				Intent intent = new Intent();
				intent.setClass(ctx, SendProfileActivity.class);
				intent.putExtra("PageNo", pageNo);
				intent.putExtra("PostAppID", appID);
				ctx.startActivity(intent);
			} else {
				Toast.makeText(ctx, SubmitProfileUtils.profileArray.get(SubmitProfileUtils.getPosition(pageNo)).Hint, Toast.LENGTH_SHORT).show();
			}
		}
		// When isActivity is false the early return is skipped, so the lists are filled even if
		// the dialog was already closed; this guard avoids a second dismiss.
		if (pd.isShowing()) {
			pd.dismiss();
		}
	}

}
