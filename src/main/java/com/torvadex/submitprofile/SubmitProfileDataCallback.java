/*
 * Receives the parsed profile list from the JSON loader and hands the result to a runnable posted
 * on the activity's UI thread. On success, the shared static profile list is replaced with the new
 * entries before the success runnable is posted, so that runnable reads the fresh data. On
 * failure, the fail runnable only updates the last hint row and closes the progress dialog.
 */
package com.torvadex.submitprofile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Parcelable;
import android.widget.BaseAdapter;

import com.torvadex.format.ProfileInfo;
import com.torvadex.json.JsonLib;

import java.util.ArrayList;
import java.util.List;

class SubmitProfileDataCallback implements JsonLib.IParcelableCallback {
	/**
	 * Must be an Activity, because both branches cast it to post work to the UI thread.
	 */
	private final Context ctx;
	private final List titleArray;
	private final int pageNo;
	private final List hintArray;
	private final BaseAdapter adapter;
	private final boolean isActivity;
	private final String appID;
	private final ProgressDialog pd;

	SubmitProfileDataCallback(Context ctx, List titleArray, int pageNo,
			List hintArray, BaseAdapter adapter, boolean isActivity,
			String appID, ProgressDialog pd) {
		this.ctx = ctx;
		this.titleArray = titleArray;
		this.pageNo = pageNo;
		this.hintArray = hintArray;
		this.adapter = adapter;
		this.isActivity = isActivity;
		this.appID = appID;
		this.pd = pd;
	}

	@Override
	public void onAction(ArrayList<Parcelable> infos,
			ArrayList<Parcelable> examinfos,
			ArrayList<Parcelable> choiceinfos1,
			ArrayList<Parcelable> choiceinfos2, boolean isSuccess,
			String returnMsg) {
		if (isSuccess) {
			// Clearing first means the list holds exactly this response. Every element of infos
			// must be a ProfileInfo, or the cast below throws ClassCastException.
			SubmitProfileUtils.profileArray.clear();
			for (Parcelable p : infos)
				SubmitProfileUtils.profileArray.add((ProfileInfo) p);
			((Activity) ctx)
					.runOnUiThread(new SubmitProfileDataSuccessRunnable(this,
							titleArray, pageNo, hintArray, adapter,
							isActivity, ctx, appID, pd));
		} else {
			((Activity) ctx).runOnUiThread(new SubmitProfileDataFailRunnable(
					this, hintArray, adapter, pd));
		}
	}
}
