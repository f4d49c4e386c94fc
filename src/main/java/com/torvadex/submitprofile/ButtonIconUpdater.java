/*
 * Posted by ButtonIconCallback once the icon download ends. It reads the shared
 * SubmitProfileUtils.profileArray that ButtonProfileCallback filled, so that list must still hold
 * this page's entry when the runnable runs, or get throws.
 */
package com.torvadex.submitprofile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * UI-thread step after the icon load. It shows the title, then the icon if loaded, then opens the
 * send screen or shows a toast, and finally closes the progress dialog.
 */
class ButtonIconUpdater implements Runnable {
   /**
    * The callback that created this runnable; the state the runnable needs is copied into its own
    * fields.
    */
   final ButtonIconCallback outer;
   private final Button btbName;
   private final int pageNo;
   /**
    * When false, the bitmap is ignored and the image view keeps what it showed before.
    */
   private final boolean success;
   private final ImageView imgView;
   private final Bitmap bitmap;
   private final boolean isActivity;
   private final Context ctx;
   private final String appId;
   private final ProgressDialog pd;

   ButtonIconUpdater(ButtonIconCallback outer, Button btbName, int pageNo, boolean success, ImageView imgView, Bitmap bitmap, boolean isActivity, Context ctx, String appId, ProgressDialog pd) {
      this.outer = outer;
      this.btbName = btbName;
      this.pageNo = pageNo;
      this.success = success;
      this.imgView = imgView;
      this.bitmap = bitmap;
      this.isActivity = isActivity;
      this.ctx = ctx;
      this.appId = appId;
      this.pd = pd;
   }

   @Override
   public void run() {
      // The title is set even when the icon failed, so the button is always labelled.
      btbName.setText(SubmitProfileUtils.profileArray.get(SubmitProfileUtils.getPosition(pageNo)).Title);
      if(success) {
         imgView.setImageBitmap(bitmap);
      }

      // Navigation happens only in the activity flow. Enable equal to 1 opens SendProfileActivity
      // with the page number and app id. Any other value shows a toast with the title.
      if(isActivity) {
         // The list and getPosition are read again at each use, so every read sees the list as it
         // is at that moment.
         if(SubmitProfileUtils.profileArray.get(SubmitProfileUtils.getPosition(pageNo)).Enable.intValue() == 1) {
            Intent intent = new Intent(ctx, SendProfileActivity.class);
            intent.putExtra("PageNo", pageNo);
            intent.putExtra("PostAppID", appId);
            // ctx was already cast to Activity in ButtonIconCallback, so this start runs from an
            // Activity context and needs no new-task flag.
            ctx.startActivity(intent);
         } else {
            // The toast adds a fixed suffix to the profile title.
            Toast.makeText(ctx, SubmitProfileUtils.profileArray.get(SubmitProfileUtils.getPosition(pageNo)).Title + "關閉中", Toast.LENGTH_SHORT).show();
         }
      }

      // Dismissed last, after navigation, and only if it is still showing.
      if(pd.isShowing()) {
         pd.dismiss();
      }

   }
}
