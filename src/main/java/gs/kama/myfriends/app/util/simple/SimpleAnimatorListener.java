package gs.kama.myfriends.app.util.simple;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * An {@link Animator.AnimatorListener} with empty methods, so callers override only the ones they
 * need.
 */
public class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
