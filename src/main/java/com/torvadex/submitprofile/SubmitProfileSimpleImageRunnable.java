/*
 * Fills the image view with the given bitmap, and the name and description views with the title
 * and hint of the shared profile entry for pageNo. It runs on the UI thread, posted by the simple
 * image callback.
 */
package com.torvadex.submitprofile;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

class SubmitProfileSimpleImageRunnable implements Runnable {

	private final ImageView imgView;
	private final Bitmap bitmap;
	private final TextView txtName;
	private final int pageNo;
	private final TextView txtDesc;

	SubmitProfileSimpleImageRunnable(
			SubmitProfileSimpleImageCallback submitProfileSimpleImageCallback,
			ImageView imgView, Bitmap bm, TextView view, int pageNo,
			TextView txtDesc) {
		super();
		this.imgView = imgView;
		this.bitmap = bm;
		this.txtName = view;
		this.pageNo = pageNo;
		this.txtDesc = txtDesc;
	}

	@Override
	public void run() {
		// The bitmap is set without a success check, and a null bitmap clears the view.
		imgView.setImageBitmap(bitmap);

		// Reads the shared list at getPosition(pageNo), so the list must still hold the loaded
		// entries and not have been cleared by a cancel listener.
		txtName.setText(SubmitProfileUtils.profileArray.get(
				SubmitProfileUtils.getPosition(pageNo)).Title);

		txtDesc.setText(SubmitProfileUtils.profileArray.get(
				SubmitProfileUtils.getPosition(pageNo)).Hint);
	}
}
