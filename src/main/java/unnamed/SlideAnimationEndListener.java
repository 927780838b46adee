/*
 * Runs when a slide animation ends: it resets the view's horizontal translation to zero and tells
 * the owner the slide finished at the stored position and visibility.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class SlideAnimationEndListener extends AnimatorListenerAdapter {
    public final AnimatedView owner;
    public final boolean visible;
    public final int position;

    public SlideAnimationEndListener(AnimatedView view, boolean visible, int position) {
        this.owner = view;
        this.visible = visible;
        this.position = position;
    }

    public final void onAnimationEnd(Animator animator) {
        AnimatedView parentView = this.owner;
        // The reset happens before onSlideEnd, so the callback sees the view back at offset 0.
        parentView.view.setTranslationX(0.0f);
        parentView.onSlideEnd(this.position, 0.0f, this.visible);
    }
}
