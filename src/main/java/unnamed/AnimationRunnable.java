/*
 * Runnable that performs one of three SearchViewAnimator transitions, chosen by the step given at
 * construction: 0 shows the owner, 1 builds and starts the header expand animation, and any other
 * value slides the owner's content view in from below. Step 1 and the default case store the
 * running animation back on the owner, as expandAnimation or showAnimator, so the owner can reach
 * it later.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class AnimationRunnable implements Runnable {
    public final int step;
    public final SearchViewAnimator owner;

    public AnimationRunnable(SearchViewAnimator controller, int n) {
        this.step = n;
        this.owner = controller;
    }

    @Override
    public final void run() {
        switch (step) {
            case 0:
                owner.show();
                break;
            case 1:
                AnimatorSet set;
                AnimationGroup anim = new AnimationGroup();
                ViewAnimationHelper handler = owner.headerAnimator;
                // Starts from the header animator set built for the true case. When the owner has
                // no toolbar, a 300 ms set configured by the owner is added to play together with
                // it.
                AnimatorSet anim2 = handler.createAnimatorSet(true);
                if (owner.toolbar == null) {
                    set = new AnimatorSet();
                    owner.configureAnimator(set);
                    set.setDuration(300);
                    set.setInterpolator(InterpolatorUtils.select(true, AnimationUtils.DEFAULT_INTERPOLATOR));
                    anim2.playTogether(set);
                }

                ((ArrayList) anim.animators).add(anim2);
                List toAnimate = handler.getChildAnimations(true);

                for (Object elem : toAnimate) {
                    ((ArrayList) anim.children).add((ChildAnimation) elem);
                }

                ((ArrayList) anim.listeners).add(new AnimationEndAction(owner, anim, 0));
                anim.start();
                owner.expandAnimation = anim;
                break;
            default:
                View actionButton = owner.contentView;
                // Offsets the view by its full height before the animator starts; for example, a
                // 200 px tall view begins 200 px below its laid-out place.
                actionButton.setTranslationY(owner.contentView.getHeight());

                set = owner.createAnimator(true);
                set.addListener(new SearchTransitionListener(owner, set, 0));
                set.start();
                owner.showAnimator = set;
        }
    }
}
