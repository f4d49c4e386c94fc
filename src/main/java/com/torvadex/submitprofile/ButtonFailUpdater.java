/*
 * Runs on the UI thread when ButtonProfileCallback reports a failed request. It sets the button to
 * a fixed label and closes the dialog if it is open.
 */
package com.torvadex.submitprofile;

import android.app.ProgressDialog;
import android.widget.Button;

/**
 * Failure path for the profile load: relabels the button and closes the progress dialog on the
 * UI thread.
 */
class ButtonFailUpdater implements Runnable {
   /**
    * The callback that posted this runnable.
    */
   final ButtonProfileCallback outer;
   private final Button btbName;
   private final ProgressDialog pd;

   ButtonFailUpdater(ButtonProfileCallback outer, Button btbName, ProgressDialog pd) {
      this.outer = outer;
      this.btbName = btbName;
      this.pd = pd;
   }

   @Override
   public void run() {
      btbName.setText("關閉中");
      // The check skips a dialog that has already been dismissed elsewhere.
      if(pd.isShowing()) {
         pd.dismiss();
      }
   }
}
