package com.torvadex.submitprofile;

import android.widget.Button;

/**
 * Failure path for the profile load: relabels the button on the UI thread.
 */
class SubmitProfileUtils$9$3 implements Runnable {
   final SubmitProfileUtils$9 outer;
   private final Button btbName;

   SubmitProfileUtils$9$3(SubmitProfileUtils$9 outer, Button btbName) {
      this.outer = outer;
      this.btbName = btbName;
   }

   @Override
   public void run() {
      btbName.setText("關閉中");
   }
}
