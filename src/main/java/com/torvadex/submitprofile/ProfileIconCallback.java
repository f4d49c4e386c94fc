/*
 * Receives the result of an image load, moves to the UI thread and labels txtName with the title
 * of the profile for pageNo, showing the bitmap only when the load succeeded. When isActivity is
 * set, it then opens SendProfileActivity with PageNo and PostAppID extras if the profile's Enable
 * is 1, or otherwise shows a toast of the title with the closed text. The context must be an
 * Activity, or the cast throws ClassCastException.
 */
package com.torvadex.submitprofile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvadex.utils.CallbackUtils;

class ProfileIconCallback implements CallbackUtils.ImageCallback {
	
	private final Context context;
	private final TextView txtName;
	private final int pageNo;
	private final ImageView imgView;
    private final boolean isActivity;
    private final String appId;

	ProfileIconCallback( Context context,
						 TextView txtName,
						 int pageNo,
						 ImageView imgView,
                         boolean isActivity,
                         String appId ){
		this.context = context;
		this.txtName = txtName;
		this.pageNo = pageNo;
		this.imgView = imgView;
        this.isActivity = isActivity;
        this.appId = appId;
    }
	
	@Override
	public void onAction( final Bitmap bitmap, final boolean isSuccess, String errMsg ){
		( (Activity) context ).runOnUiThread( new Runnable() {
			public void run() {
				// The title is set before isSuccess is checked, so the name still appears when the
				// image fails.
				txtName.setText( SubmitProfileUtils.profileArray.get( SubmitProfileUtils.getPosition( pageNo ) ).Title );
				if ( isSuccess ) {
					imgView.setImageBitmap( bitmap );
				}
				if ( isActivity ) {
                    // Any Enable other than 1 takes the toast branch.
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
			}
		} );
	}
}
