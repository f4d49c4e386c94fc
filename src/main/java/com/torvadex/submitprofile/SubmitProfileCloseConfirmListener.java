/*
 * Positive-button action for the close alert. It empties the shared profile list first and then
 * dismisses the stored progress dialog.
 */
package com.torvadex.submitprofile;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class SubmitProfileCloseConfirmListener implements DialogInterface.OnClickListener {
	private final ProgressDialog pd;
	
	SubmitProfileCloseConfirmListener(ProgressDialog pd) {
		this.pd = pd;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SubmitProfileUtils.profileArray.clear();
		pd.dismiss();
	}
}
