/*
 * Closes only the alert this listener is attached to, so the progress dialog underneath keeps
 * loading.
 */
package com.torvadex.submitprofile;

import android.content.DialogInterface;

class SubmitProfileBackCancelListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
