package unnamed;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.search.SearchView;

public final class SearchViewAction implements Runnable {
   public final int kind;
   public final SearchView searchView;

   public SearchViewAction(SearchView searchView, int kind) {
      this.kind = kind;
      this.searchView = searchView;
   }

   @Override
   public final void run() {
      int kind = this.kind;
      SearchView searchView = this.searchView;
      switch (kind) {
         case 0:
            View focusTarget = searchView.u;
            // 8 is the focused accessibility event, sent only if focus was actually gained.
            if (focusTarget.requestFocus()) {
               focusTarget.sendAccessibilityEvent(8);
            }
            break;
         case 1:
            View input = searchView.u;
            if (input.requestFocus()) {
               input.sendAccessibilityEvent(8);
            }

            // When K is set and a behavior is found, show() runs and the input method call below
            // is skipped.
            if (searchView.K) {
               ViewBehaviorHolder behaviorHolder = ViewStyler.findBehavior(input);
               if (behaviorHolder != null) {
                  behaviorHolder.behavior.show();
                  return;
               }
            }

            // fall back to the input method manager when no insets controller is available
            input.getContext().getSystemService(InputMethodManager.class).showSoftInput(input, 1);
            return;
         case 2:
            searchView.k();
            break;
         default:
            searchView.i();
      }

   }
}
