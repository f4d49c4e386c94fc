/*
 * Handles the reply to a profile request without touching any view. On success it refills the
 * shared profileArray with the received items. Then, only when isActivity is set, it either opens
 * SendProfileActivity with PageNo and PostAppID on the UI thread or shows the closed toast,
 * depending on the Enable of the profile for pageNo. The progress dialog is closed in both
 * outcomes, and the context must be an Activity.
 */
package com.torvadex.submitprofile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.Toast;

import com.torvadex.format.ProfileInfo;
import com.torvadex.json.JsonLib;

import java.util.ArrayList;

class ProfileSubmitCallback implements JsonLib.IParcelableCallback {
	
	private final Context context;
	private final boolean isActivity;
	private final int pageNo;
	private final String appId;
	private final ProgressDialog progressDialog;
	
	ProfileSubmitCallback( Context context, boolean isActivity, int pageNo, String appId, ProgressDialog progressDialog ){
		this.context = context;
		this.isActivity = isActivity;
		this.pageNo = pageNo;
		this.appId = appId;
		this.progressDialog = progressDialog;
	}
	
	@Override
	public void onAction( ArrayList<Parcelable> datas,
						  ArrayList<Parcelable> examdatas,
						  ArrayList<Parcelable> choiceSetp1s,
						  ArrayList<Parcelable> choiceSetp2s,
						  boolean isSuccess,
						  String errMsg ){
		// A failed load leaves the shared list as it is, and closes the progress dialog with a
		// message.
		if ( isSuccess ) {
			// The list is refilled before posting, so the runnable reads this response's profiles;
			// an item that is not a ProfileInfo throws ClassCastException in the loop.
			SubmitProfileUtils.profileArray.clear();
			for ( Parcelable data : datas ) {
				SubmitProfileUtils.profileArray.add( (ProfileInfo) data );
			}
			((Activity) context).runOnUiThread( new Runnable() {
				public void run() {
					if ( isActivity ) {
						if ( SubmitProfileUtils.profileArray.get( SubmitProfileUtils.getPosition( pageNo ) ).Enable == 1 ) {
							Intent intent = new Intent( context,
									SendProfileActivity.class );
							intent.putExtra( "PageNo",
									pageNo );
							intent.putExtra( "PostAppID",
									appId );
							context.startActivity( intent );
						}
						else {
							Toast.makeText( context,
									SubmitProfileUtils.profileArray.get( SubmitProfileUtils.getPosition(
											pageNo ) ).Title + "關閉中",
									Toast.LENGTH_SHORT ).show();
						}
					}
					if ( progressDialog.isShowing() ) {
						progressDialog.dismiss();
					}
				}
			} );
		}
		else {
			((Activity) context).runOnUiThread( new Runnable() {
				public void run() {
					if ( progressDialog.isShowing() ) {
						progressDialog.dismiss();
						// The failure toast depends on the dialog still showing, so if the dialog
						// was already closed no message appears.
						Toast.makeText( context, "活動載入失敗", Toast.LENGTH_SHORT ).show();
					}
				}
			} );
		}
	}
}
