/*
 * Receives the icon download result from Utils.setUrlImage. It passes every value it was built
 * with, plus the bitmap and the success flag, to a new ButtonIconUpdater, which it posts on the
 * Activity's UI thread. The error message goes no further.
 */
package com.torvadex.submitprofile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.ImageView;

import com.torvadex.utils.CallbackUtils;

/**
 * Icon load callback that carries the request's state on to the runnable that updates the views.
 */
class ButtonIconCallback implements CallbackUtils.ImageCallback {
   final ButtonProfileCallback outer;
   private final Context ctx;
   private final Button btbName;
   /**
    * A page number, not an index: the updater maps it through SubmitProfileUtils.getPosition
    * before reading the profile list.
    */
   private final int pageNo;
   private final ImageView imgView;
   /**
    * When true, ButtonIconUpdater also opens the send screen or shows a toast after setting the
    * views.
    */
   private final boolean isActivity;
   private final String appId;
   private final ProgressDialog pd;

   ButtonIconCallback(ButtonProfileCallback outer, Context ctx, Button btbName, int pageNo, ImageView imgView, boolean isActivity, String appId, ProgressDialog pd) {
      this.outer = outer;
      this.ctx = ctx;
      this.btbName = btbName;
      this.pageNo = pageNo;
      this.imgView = imgView;
      this.isActivity = isActivity;
      this.appId = appId;
      this.pd = pd;
   }

   /**
    * Both success and failure are posted to the UI thread; the runnable decides whether to show
    * the bitmap. ctx must be an Activity.
    */
   @Override
   public void onAction(Bitmap bitmap, boolean success, String errMsg) {
      ((Activity)ctx).runOnUiThread(new ButtonIconUpdater(this, btbName, pageNo, success, imgView, bitmap, isActivity, ctx, appId, pd));
   }
}
