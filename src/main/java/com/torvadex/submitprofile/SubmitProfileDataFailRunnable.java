/*
 * Posted on the UI thread when profile data fails to load. It overwrites the last hint entry with
 * a fixed text, refreshes the adapter, and closes the progress dialog if it is still open.
 */
package com.torvadex.submitprofile;

import android.app.ProgressDialog;
import android.widget.BaseAdapter;

import java.util.List;

class SubmitProfileDataFailRunnable implements Runnable {

	private final List hintArray;
	private final BaseAdapter adapter;
	private final ProgressDialog pd;

	SubmitProfileDataFailRunnable(SubmitProfileDataCallback submitProfileDataCallback, List hintArray,
			BaseAdapter adapter, ProgressDialog pd
			) {
		this.hintArray = hintArray;
		this.adapter = adapter;
		this.pd = pd;
	}

	@Override
	public void run() {
		// hintArray must be non-empty; with size 0 the index is -1 and set throws.
		hintArray.set(hintArray.size() - 1, "活動載入失敗");

		adapter.notifyDataSetChanged();
		if(pd.isShowing()){
			pd.dismiss();
		}
	}

}
