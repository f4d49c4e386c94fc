/*
 * Runs after the shared profile list is loaded. It puts the title of the profile for pageNo on a
 * button, and when isActivity is set it either opens SendProfileActivity with the page number and
 * app id or shows a toast. It then closes the progress dialog, and because it sets a view it must
 * run on the UI thread.
 */
package com.torvadex.submitprofile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.Toast;

class ButtonTextUpdater implements Runnable {
	final ButtonProfileCallback parent;
	private final Button button;
	private final  int pageNo ;
	private final  boolean isActivity;
	private final  Context context;
	private final String appId;
	private final ProgressDialog progressDialog;

	ButtonTextUpdater(ButtonProfileCallback parent, Button button, int pageNo, boolean isActivity, Context context, String appId, ProgressDialog progressDialog) {
		this.parent=parent;
		this.button = button;
		this.pageNo = pageNo;
		this.isActivity = isActivity;
		this.context = context;
		this.appId = appId;
		this.progressDialog = progressDialog;
	}

	@Override
	public void run(){
		button.setText( SubmitProfileUtils.profileArray.get( SubmitProfileUtils.getPosition( this.pageNo ) ).Title );
		if ( this.isActivity ) {
			// Only Enable == 1 opens the send screen. Any other value takes the toast branch, so a
			// title A with Enable 0 gives a toast of A followed by the closed text.
			if ( SubmitProfileUtils.profileArray.get( SubmitProfileUtils.getPosition(
					this.pageNo ) ).Enable == 1 ) {
				Intent intent = new Intent(context,
						SendProfileActivity.class);
				intent.putExtra("PageNo",
						pageNo);
                intent.putExtra( "PostAppID", this.appId );
                context.startActivity(intent);
			} else {
				Toast.makeText(context,
						SubmitProfileUtils.profileArray.get(SubmitProfileUtils.getPosition(
								pageNo)).Title + "關閉中",
						Toast.LENGTH_SHORT).show();
			}
		}
		// The isShowing check skips the dismiss when the dialog has already been closed elsewhere.
		if ( progressDialog.isShowing() ) {
			progressDialog.dismiss();
		}
	}
};
