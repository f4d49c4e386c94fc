/*
 * Handles one button press as the first step of a chain: the profile list arrives here, then
 * either ButtonTextUpdater runs on the UI thread, or Utils.setUrlImage fetches the icon and
 * ButtonIconCallback posts ButtonIconUpdater. Each step receives the same views, page number, app
 * id and dialog. The later steps read the static SubmitProfileUtils.profileArray that this step
 * fills, so nothing may replace that list between the steps.
 */
package com.torvadex.submitprofile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Parcelable;
import android.widget.Button;
import android.widget.ImageView;

import com.torvadex.format.ProfileInfo;
import com.torvadex.json.JsonLib;
import com.torvadex.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Callback for the profile list request. On success it refills the shared profile list, then
 * updates the button directly or after loading the current page's icon. On failure it only
 * relabels the button.
 */
class ButtonProfileCallback implements JsonLib.IParcelableCallback {
   private final ImageView imgView;
   private final Context ctx;
   private final int pageNo;
   private final Button btbName;
   /**
    * Passed down unchanged; the UI step uses it to decide whether to navigate after labelling the
    * button.
    */
   private final boolean isActivity;
   private final String appId;
   /**
    * Passed to whichever UI step follows, so the dialog is closed on the UI thread.
    */
   private final ProgressDialog pd;

   ButtonProfileCallback(ImageView imgView, Context ctx, int pageNo, Button btbName, boolean isActivity, String appId, ProgressDialog pd) {
      this.imgView = imgView;
      this.ctx = ctx;
      this.pageNo = pageNo;
      this.btbName = btbName;
      this.isActivity = isActivity;
      this.appId = appId;
      this.pd = pd;
   }

   /**
    * Every branch reaches the views only through runOnUiThread, so the views are updated on the UI
    * thread whichever thread this runs on.
    */
   @Override
   public void onAction(ArrayList<Parcelable> results, ArrayList<Parcelable> examdatas, ArrayList<Parcelable> choiceSetp1s, ArrayList<Parcelable> choiceSetp2s, boolean success, String errMag) {
      // A failure leaves profileArray untouched, so it still holds the previous response, if there
      // was one.
      if(success) {
         // Cleared before refilling, so the shared list holds exactly this response; every result
         // must be a ProfileInfo or the cast throws.
         SubmitProfileUtils.profileArray.clear();
         // Results are copied in response order, so a list index matches the server's order for
         // the getPosition lookup.
         Iterator<Parcelable> iterator = results.iterator();

         while(iterator.hasNext()) {
            SubmitProfileUtils.profileArray.add((ProfileInfo)iterator.next());
         }

         // With no image view there is no icon to fetch. ctx must be an Activity here and below,
         // since runOnUiThread needs the cast.
         if(this.imgView == null) {
            ((Activity)this.ctx).runOnUiThread(new ButtonTextUpdater(this, this.btbName, this.pageNo, this.isActivity, this.ctx, this.appId, this.pd));
         } else {
            // getPosition(pageNo) must fall inside the freshly filled list, or get throws; an
            // empty result always fails here.
            Utils.setUrlImage(this.ctx, SubmitProfileUtils.profileArray.get(SubmitProfileUtils.getPosition(this.pageNo)).Icon, new ButtonIconCallback(this, this.ctx, this.btbName, this.pageNo, this.imgView, this.isActivity, this.appId, this.pd));
         }
      } else {
         ((Activity)this.ctx).runOnUiThread(new ButtonFailUpdater(this, this.btbName, this.pd));
      }

   }
}
