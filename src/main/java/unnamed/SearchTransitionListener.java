/*
 * Animation listener for a SearchView's show transition (mode 0) or hide transition (any other
 * mode). At the start it sets SHOWING or HIDING, and on show it also makes the container visible.
 * At the end it sets SHOWN or HIDDEN and releases the owner's currentAnimator.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;

import com.google.android.material.search.SearchView;

public final class SearchTransitionListener extends AnimatorListenerAdapter {
    public final int mode;
    public final SearchViewAnimator owner;
    public final AnimatorSet animatorSet;

    public SearchTransitionListener(SearchViewAnimator owner, AnimatorSet animatorSet, int mode) {

        super();
        this.mode = mode;
        this.owner = owner;
        this.animatorSet = animatorSet;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        int mode = this.mode;
        AnimatorSet animatorSet = this.animatorSet;
        SearchViewAnimator helper = this.owner;
        switch (mode) {
            case 0:
                SearchView searchView = helper.searchView;
                if (!searchView.g()) {
                    searchView.i();
                }
                searchView.setTransitionState(SearchViewState.SHOWN);
                // Cleared only if the owner still points at this set, so a newer animation started
                // in the meantime is kept.
                if (helper.currentAnimator == animatorSet) {
                    helper.currentAnimator = null;
                    return;
                }
                return;
            default:
                // 8 is View.GONE, so the container leaves the layout only after the hide animation
                // finishes. editText loses focus unless searchView.g() returns true.
                helper.container.setVisibility(8);
                SearchView hidingView = helper.searchView;
                if (!hidingView.g()) {
                    helper.editText.clearFocus();
                }
                hidingView.setTransitionState(SearchViewState.HIDDEN);
                if (helper.currentAnimator == animatorSet) {
                    helper.currentAnimator = null;
                    return;
                }
                return;
        }
    }

    @Override
    public final void onAnimationStart(Animator animator) {

        int mode = this.mode;
        SearchViewAnimator helper = this.owner;
        switch (mode) {
            case 0:
                // 0 is View.VISIBLE, so the container is shown before the animation runs.
                helper.container.setVisibility(0);
                helper.searchView.setTransitionState(SearchViewState.SHOWING);
                return;
            default:
                helper.searchView.setTransitionState(SearchViewState.HIDING);
                return;
        }
    }
}
