/*
 * Same back-key flow as LoadCancelKeyListener. While the progress dialog shows, a back press
 * raises a cancel question whose positive button empties the shared profile list and dismisses the
 * progress dialog, and whose negative button only closes the question.
 */
package com.torvadex.submitprofile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

class LoadKeyListener implements android.content.DialogInterface.OnKeyListener{
	
	private final ProgressDialog progressDialog;
	private final Context context;
	
	LoadKeyListener( ProgressDialog progressDialog, Context context ){
		this.progressDialog = progressDialog;
		this.context = context;
	}
	
	@Override
	public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ){
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			// Checking ACTION_DOWN keeps the release of the same press from raising a second
			// question.
			if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
				if ( progressDialog.isShowing() ) {
					new AlertDialog.Builder(context)
							.setTitle("是否取消載入")
							.setPositiveButton("結束",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											SubmitProfileUtils.profileArray.clear();
											progressDialog.dismiss();
										}
									})
							.setNegativeButton("等待",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									})
							.show();
				}
			}
		}
		// Every key is reported as handled, so the dialog's default back handling never runs.
		return true;
	}
}
