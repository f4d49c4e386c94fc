/*
 * Used as the positive-button action when the user chooses to stop loading. It empties the shared
 * profile list and then closes the progress dialog that was passed in at construction.
 */
package com.torvadex.submitprofile;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class SubmitProfileBackConfirmListener implements DialogInterface.OnClickListener {
	private final ProgressDialog pd;

	SubmitProfileBackConfirmListener(ProgressDialog pd) {
		this.pd = pd;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SubmitProfileUtils.profileArray.clear();
		pd.dismiss();
	}
}
