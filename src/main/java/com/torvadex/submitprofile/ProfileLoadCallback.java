/*
 * Handles the profile list response. On success it replaces the shared profileArray with the
 * received items and labels txtName with the title of the profile for pageNo. Without an image
 * view it does this straight away on the UI thread; with one, it first starts the icon download
 * and does it inside the image callback, where it also shows the bitmap. Either way, when
 * isActivity is set it opens SendProfileActivity or shows the closed toast depending on Enable,
 * and the progress dialog closes last.
 */
package com.torvadex.submitprofile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvadex.format.ProfileInfo;
import com.torvadex.json.JsonLib;
import com.torvadex.utils.CallbackUtils;
import com.torvadex.utils.Utils;

import java.util.ArrayList;

class ProfileLoadCallback implements JsonLib.IParcelableCallback {
	
	private final ImageView imgView;
	private final Context context;
	private final int pageNo;
	private final TextView txtName;
	private final boolean isActivity;
    private final String appId;
	private final ProgressDialog progressDialog;
	
	ProfileLoadCallback( ImageView imgView,
						 Context context,
						 int pageNo,
						 TextView txtName,
						 boolean isActivity,
						 String appId,
						 ProgressDialog progressDialog ){
		this.imgView = imgView;
		this.context = context;
		this.pageNo = pageNo;
		this.txtName = txtName;
		this.isActivity = isActivity;
        this.appId = appId;
		this.progressDialog = progressDialog;
	}
	
	@Override
	public void onAction( ArrayList<Parcelable> datas,
						  ArrayList<Parcelable> examdatas,
						  ArrayList<Parcelable> choiceSetp1s,
						  ArrayList<Parcelable> choiceSetp2s,
						  final boolean isSuccess,
						  final String errMsg ){
		// On failure txtName changes to the closed text and the progress dialog closes.
		if ( isSuccess ) {
			// Clearing first makes the list hold exactly this response, so repeated loads don't
			// stack duplicates. The clear and refill run on the calling thread before any UI work
			// is posted, so the runnables below read the filled list.
			SubmitProfileUtils.profileArray.clear();
			for ( Parcelable data : datas ) {
				// Each item must be a ProfileInfo, or the cast throws ClassCastException and
				// leaves the list partly filled.
				SubmitProfileUtils.profileArray.add( (ProfileInfo) data );
			}
			// A null imgView means there is no icon to show, so no download is started.
			if ( imgView == null ) {
				( (Activity) context ).runOnUiThread( new Runnable() {
					public void run() {
						txtName.setText( SubmitProfileUtils.profileArray.get( SubmitProfileUtils.getPosition( pageNo ) ).Title );
						if ( isActivity ) {
                            if ( SubmitProfileUtils.profileArray.get( SubmitProfileUtils.getPosition( pageNo ) ).Enable == 1 ) {
                                Intent intent = new Intent( context, SendProfileActivity.class );
                                intent.putExtra( "PageNo", pageNo );
                                intent.putExtra( "PostAppID", appId );
                                context.startActivity( intent );
                            }
                            else {
                                Toast.makeText( context, SubmitProfileUtils.profileArray.get( SubmitProfileUtils.getPosition( pageNo ) ).Title + "關閉中", Toast.LENGTH_SHORT ).show();
                            }
                        }
						if ( progressDialog.isShowing() ) {
							progressDialog.dismiss();
						}
					}
				} );
			}
			else {
				// The icon URL comes from the freshly loaded profile. The progress dialog stays up
				// until this download reports back, whether it succeeded or not.
				Utils.setUrlImage( context,
						SubmitProfileUtils.profileArray.get( SubmitProfileUtils.getPosition(
								pageNo ) ).Icon,
						new CallbackUtils.ImageCallback() {
							public void onAction(
									final Bitmap bitmap,
									final boolean isSuccess,
									String errMsg ){
								( (Activity) context ).runOnUiThread( new Runnable() {
									public void run() {
										// This is set before the isSuccess check, so the title
										// appears even when the icon fails.
										txtName.setText( SubmitProfileUtils.profileArray.get( SubmitProfileUtils.getPosition( pageNo ) ).Title );
										if ( isSuccess ) {
											imgView.setImageBitmap( bitmap );
										}
										if ( isActivity ) {
                                            // For example, a profile with Enable 0 and title A
                                            // gives a toast of A followed by the closed text, and
                                            // no screen opens.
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
										// The dismissal comes after the navigation, so the dialog
										// is still open while the new screen starts.
										if ( progressDialog.isShowing() ) {
											progressDialog.dismiss();
										}
									}
								} );
							}
						} );
			}
		}
		else {
			( (Activity) context ).runOnUiThread( new Runnable() {
				public void run() {
					txtName.setText( "關閉中" );
					if ( progressDialog.isShowing() ) {
						progressDialog.dismiss();
					}
				}
			} );
		}
	}
}
