/*
 * RecyclerView item animator that adds a slide-up-and-fade-in animation to added items, on top of
 * the default add animation. The slide starts one item-height below the item and is delayed by a
 * stagger based on the item's adapter position. setSlideAnimationEnabled turns the extra animation
 * on or off.
 */
package gs.kama.myfriends.app.util;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class SlideInUpAnimator extends DefaultItemAnimator {

    private boolean mSlideAnimationEnabled = true;

    public SlideInUpAnimator(long addDuration) {
        setAddDuration(addDuration);
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Returning true tells RecyclerView an animation is pending, so it calls
        // runPendingAnimations even when the default animator had nothing to do.
        boolean animationExecuted = super.animateAdd(holder);

        if (mSlideAnimationEnabled) {
            startSlideAnimation(holder);
            animationExecuted = true;
        }

        return animationExecuted;
    }

    private void startSlideAnimation(final RecyclerView.ViewHolder viewHolder) {
        // Moves from a y offset equal to the item's own height up to its final place. An item not
        // yet laid out has height 0, so it only fades.
        final Animation slideAnimation = new TranslateAnimation(0, 0, viewHolder.itemView.getHeight(), 0);
        final Animation alphaAnimation = new AlphaAnimation(0f, 1f);
        // Passing true makes the child animations share the set's DecelerateInterpolator.
        final AnimationSet finalAnimation = new AnimationSet(true);

        finalAnimation.addAnimation(slideAnimation);
        finalAnimation.addAnimation(alphaAnimation);

        finalAnimation.setDuration(getAddDuration());
        finalAnimation.setInterpolator(new DecelerateInterpolator());
        finalAnimation.setStartOffset(getAddDelay(viewHolder));

        viewHolder.itemView.startAnimation(finalAnimation);
    }

    /**
     * Delay equals position times add duration divided by 4. With a 400 ms duration, position 3
     * waits 300 ms. NO_POSITION (-1) gives -100, and abs turns that into 100 ms.
     */
    private long getAddDelay(final RecyclerView.ViewHolder holder) {
        return (Math.abs(holder.getAdapterPosition() * getAddDuration() / 4));
    }

    public void setSlideAnimationEnabled(final boolean enabled) {
        mSlideAnimationEnabled = enabled;
    }
}
