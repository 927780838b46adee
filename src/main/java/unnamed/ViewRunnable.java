package unnamed;

import android.view.View;

/**
 * Posted on a view. Kind 1: clears the background tint BsvActivity.highlightView put on it.
 */
public final class ViewRunnable implements Runnable {
    public final int kind;
    public final View view;

    public ViewRunnable(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                view.setBackgroundTintList(null);
                return;
            default:
                return;
        }
    }
}
