/*
 * Handles the back key while the progress dialog is showing by asking, in a two-button alert,
 * whether to stop loading. The positive button gets the same progress dialog through the confirm
 * listener. The negative button only closes the alert.
 */
package com.torvadex.submitprofile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

class SubmitProfileBackKeyListener implements DialogInterface.OnKeyListener {
	private final ProgressDialog pd;
	private final Context ctx;

	SubmitProfileBackKeyListener(ProgressDialog pd, Context ctx) {
		this.pd = pd;
		this.ctx = ctx;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only the key-down half of a back press opens the alert, so one press shows it once
		// rather than twice.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (pd.isShowing()) {
				new AlertDialog.Builder(ctx)
						.setTitle("是否取消載入")
						.setPositiveButton("結束",
								new SubmitProfileBackConfirmListener(pd))
						.setNegativeButton("等待",
								new SubmitProfileBackCancelListener()).show();
			}
		}
		// Returning true consumes every key, so the back key never dismisses the progress dialog
		// on its own.
		return true;
	}
}
