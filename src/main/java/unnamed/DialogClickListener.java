/*
 * One click handler shared by the what's-new dialog's buttons, with kind choosing the action. Kind
 * 0 postpones the dialog, 1 asks the activity to remove ads, 2 opens the store page, and any other
 * value sends a report. Kinds 0 to 2 then dismiss the dialog, while the default case leaves it
 * open.
 */
package unnamed;

import android.app.Application;
import android.view.View;

import com.Galrarel.etide.TideApplication;

public final class DialogClickListener implements View.OnClickListener {
   public final int kind;
   public final WhatsNewDialog dialog;

   public DialogClickListener(WhatsNewDialog dialog, int kind) {
      this.kind = kind;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      int kind = this.kind;
      Application application = null;
      WhatsNewDialog dialog = this.dialog;
      switch (kind) {
         case 0: {
            TraceLog.logTrace("BsvDialogWhatNews", "click Later");
            // Stores a timestamp one day ahead (current millis plus TideDay.DAY_MILLIS) under the
            // "LaterTime" preference.
            PreferenceStore.getInstance(dialog.getContext()).putLong("LaterTime", System.currentTimeMillis() + TideDay.DAY_MILLIS);
            dialog.dismissDialog(false, false);
            return;
         }
         case 1: {
            TraceLog.logTrace("BsvDialogWhatNews", "click removeAds");
            if (dialog.getBsvActivity() != null) {
               dialog.getBsvActivity().removeAds();
            }
            dialog.dismissDialog(false, false);
            return;
         }
         case 2: {
            TraceLog.logTrace("BsvDialogWhatNews", "click SendReview");
            if (dialog.getBsvActivity() != null) {
               Application app = dialog.getBsvActivity().getApplication();
               if (app != null) {
                  // application stays null unless the activity's Application is a TideApplication,
                  // so the store page opens only in that case.
                  if (app instanceof TideApplication) {
                     application = (TideApplication) app;
                  }
               }
               if (application != null) {
                  BsvBase.openStorePage(application);
               }
            }
            dialog.dismissDialog(false, false);
            return;
         }
         default: {
            TraceLog.sendReport(dialog.getBsvActivity(), "From what news", null);
            return;
         }
      }
   }
}
