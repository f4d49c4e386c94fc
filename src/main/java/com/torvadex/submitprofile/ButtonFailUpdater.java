package com.torvadex.submitprofile;

import android.widget.Button;

/**
 * Failure path for the profile load: relabels the button on the UI thread.
 */
class ButtonFailUpdater implements Runnable {
   final ButtonProfileCallback outer;
   private final Button btbName;

   ButtonFailUpdater(ButtonProfileCallback outer, Button btbName) {
      this.outer = outer;
      this.btbName = btbName;
   }

   @Override
   public void run() {
      btbName.setText("關閉中");
   }
}
