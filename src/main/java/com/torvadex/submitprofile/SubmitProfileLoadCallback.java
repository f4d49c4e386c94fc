/*
 * Receives the parsed profile list, replaces the shared static list with it, and starts
 * downloading the icon of the entry for pageNo. Further UI work is left to the icon callback. A
 * failed load skips the download and posts a runnable that writes a failure text. The progress
 * dialog is passed along unchanged, so whichever runnable ends the chain can dismiss it.
 */
package com.torvadex.submitprofile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvadex.format.ProfileInfo;
import com.torvadex.json.JsonLib;
import com.torvadex.utils.Utils;

import java.util.ArrayList;

class SubmitProfileLoadCallback implements JsonLib.IParcelableCallback {
	private final Context ctx;
	private final int pageNo;
	private final ImageView imgView;
	private final TextView txtName;
	private final TextView txtDesc;
	private final boolean isActivity;
	private final String appID;
	private final ProgressDialog pd;

	SubmitProfileLoadCallback(Context ctx, int pageNo,
			ImageView imgView, TextView txtName, TextView txtDesc,
			boolean isActivity, String appID, ProgressDialog pd) {
		this.ctx = ctx;
		this.pageNo = pageNo;
		this.imgView = imgView;
		this.txtName = txtName;
		this.txtDesc = txtDesc;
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
			// The list must be refilled before getPosition(pageNo) picks the icon URL. An index
			// past the end of the new list makes get throw IndexOutOfBoundsException.
			SubmitProfileUtils.profileArray.clear();
			for (Parcelable p : infos)
				SubmitProfileUtils.profileArray.add((ProfileInfo) p);
			Utils.setUrlImage(ctx, SubmitProfileUtils.profileArray.get(SubmitProfileUtils.getPosition(pageNo)).Icon,
					new SubmitProfileIconCallback(this, ctx, imgView,
							txtName, pageNo, txtDesc, isActivity, appID, pd));
		} else {
			((Activity) ctx).runOnUiThread(new SubmitProfileLoadFailRunnable(this,
					txtDesc, pd));
		}
	}
}
