/*
 * Dismisses only the alert it belongs to and leaves the progress dialog and the shared list as
 * they are.
 */
package com.torvadex.submitprofile;

import android.content.DialogInterface;

class SubmitProfileCloseCancelListener implements DialogInterface.OnClickListener {
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
