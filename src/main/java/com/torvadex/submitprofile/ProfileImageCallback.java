/*
 * Shows a loaded bitmap in imgView on the UI thread, which requires the context to be an Activity.
 */
package com.torvadex.submitprofile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.torvadex.utils.CallbackUtils;

class ProfileImageCallback implements CallbackUtils.ImageCallback {
	private final Context context;
	private final ImageView imgView;
	
	ProfileImageCallback( Context context, ImageView imgView ){
		this.context = context;
		this.imgView = imgView;
	}
	
	@Override
	public void onAction( final Bitmap bitmap, boolean isSuccess, String errMsg ){
		// A failed load leaves the view unchanged, and errMsg is not shown.
		if ( isSuccess ) {
			( (Activity) context ).runOnUiThread( new Runnable() {
				public void run() {
					imgView.setImageBitmap( bitmap );
				}
			} );
		}
	}
}
