// Stand-in for jp.wasabeef.recyclerview.animators.SlideInUpAnimator (recyclerview-animators
// library, not served by any registry): added items slide up into place.
package jp.wasabeef.recyclerview.animators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * DefaultItemAnimator whose added items come in from one item height below while fading in,
 * over the add duration. Removes, moves and changes animate as in DefaultItemAnimator.
 */
public class SlideInUpAnimator extends DefaultItemAnimator {

    private final List<RecyclerView.ViewHolder> mAddAnimations = new ArrayList<>();

    /**
     * Only added items slide here, and removes use DefaultItemAnimator's plain fade; in the
     * recyclerview-animators library, SlideInUpAnimator also slides removed items down by their
     * height while fading them out.
     */
    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        final View view = holder.itemView;
        view.setTranslationY(view.getHeight());
        view.setAlpha(0f);
        mAddAnimations.add(holder);
        view.animate()
                .translationY(0f)
                .alpha(1f)
                .setDuration(getAddDuration())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        dispatchAddStarting(holder);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        view.setTranslationY(0f);
                        view.setAlpha(1f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.animate().setListener(null);
                        if (mAddAnimations.remove(holder)) {
                            dispatchAddFinished(holder);
                            if (!isRunning()) {
                                dispatchAnimationsFinished();
                            }
                        }
                    }
                })
                .start();
        return false;
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        if (mAddAnimations.contains(item)) {
            item.itemView.animate().cancel();
        }
        super.endAnimation(item);
    }

    @Override
    public void endAnimations() {
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mAddAnimations)) {
            holder.itemView.animate().cancel();
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return !mAddAnimations.isEmpty() || super.isRunning();
    }
}
