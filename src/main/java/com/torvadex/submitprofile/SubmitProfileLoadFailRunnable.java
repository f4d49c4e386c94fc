/*
 * Runs on the UI thread when the profile load fails. It puts a fixed text in the description view
 * and closes the progress dialog only if it is still open.
 */
package com.torvadex.submitprofile;

import android.app.ProgressDialog;
import android.widget.TextView;

class SubmitProfileLoadFailRunnable implements Runnable {
	private final TextView txtDesc;
	private final ProgressDialog pd;

	SubmitProfileLoadFailRunnable(SubmitProfileLoadCallback submitProfileLoadCallback,
			TextView txtDesc, ProgressDialog pd) {
		super();
		this.txtDesc = txtDesc;
		this.pd = pd;
	}

	@Override
	public void run() {
		txtDesc.setText("活動載入失敗");
		if (pd.isShowing())
			pd.dismiss();
	}
}
