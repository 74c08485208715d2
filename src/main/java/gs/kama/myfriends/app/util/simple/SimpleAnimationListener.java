package gs.kama.myfriends.app.util.simple;

import android.animation.Animator;

/**
 * An {@link Animator.AnimatorListener} with empty methods, so callers override only the ones they
 * need.
 */
public class SimpleAnimationListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
