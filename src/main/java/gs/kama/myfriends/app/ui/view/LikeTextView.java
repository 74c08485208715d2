/*
 * Shows a heart icon and like count for one Likeable and keeps them in sync with like events from
 * the default EventBus while attached. setLikeable and matching events both go through updateUI,
 * which either redraws at once or plays a shrink-then-grow heart animation that swaps the icon
 * while the heart is at zero scale. Two atomic flags coordinate this: one marks a running
 * animation, and updates arriving during it are deferred by one animation length or re-applied
 * when it ends.
 */
package gs.kama.myfriends.app.ui.view;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.greenrobot.event.EventBus;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.feed.Likeable;
import gs.kama.myfriends.app.event.feed.ActionEvent;
import gs.kama.myfriends.app.event.feed.ActionEventListener;
import gs.kama.myfriends.app.ui.view.locale.LocaleHelper;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.util.simple.SimpleAnimationListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class LikeTextView extends LinearLayout implements ActionEventListener.LikedUnliked {
    private static final int ANIMATION_DURATION = 150;
    /**
     * True from the start of hideHeart until the grow animation ends or showHeart finds no
     * likeable.
     */
    private final AtomicBoolean mAnimationInProgress = new AtomicBoolean();
    /**
     * Set by setLikeable when a new value arrives mid-animation, so the grow animation's end
     * redraws with that value.
     */
    private final AtomicBoolean mValueSetWhileAnimation = new AtomicBoolean();

    private ImageView mHeart;
    private TextView mLikes;
    private int mLikeColor;
    private int mLikedColor;
    private Drawable mLikeIcon;
    private Drawable mLikedIcon;
    private Likeable mLikeable;
    private boolean mShowLabel;

    public LikeTextView(Context context) {
        super(context);
        init(null);
    }

    public LikeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LikeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.view_like, this);

        Resources.Theme theme = getContext().getTheme();
        // Attribute indices 0 to 4 are read as text size, default color, liked color, default icon
        // and liked icon; a missing value falls back to black, 12 pixels or the bundled drawables.
        TypedArray array = theme.obtainStyledAttributes(attrs, R.styleable.LikeTextView, 0, 0);
        mLikeColor = array.getColor(1, Color.BLACK);
        mLikedColor = array.getColor(2, Color.BLACK);

        float textSize = array.getDimension(0, 12F);
        mLikeIcon = array.getDrawable(3);
        if (mLikeIcon == null) {
            mLikeIcon = getResources().getDrawable(R.drawable.ic_like);
        }

        mLikedIcon = array.getDrawable(4);
        if (mLikedIcon == null) {
            mLikedIcon = getResources().getDrawable(R.drawable.ic_liked);
        }

        array.recycle();

        mHeart = (ImageView)findViewById(R.id.heart_image);
        mLikes = (TextView)findViewById(R.id.likes_text);

        if (mLikes != null) {
            mLikes.setTextColor(mLikeColor);
            // The size read from attributes is already in pixels, so it is applied with
            // COMPLEX_UNIT_PX to avoid scaling it twice.
            mLikes.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    public void setShowLabel(boolean showLabel) {
        mShowLabel = showLabel;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) {
            return;
        }
        // Checked first because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public void setText(CharSequence value) {
        if (isInEditMode()) {
            // In the layout editor a fixed count is shown and the label is skipped.
            mLikes.setText("0");
            return;
        }
        if (TextUtils.isEmpty(value)) {
            value = "0";
        }
        if (mShowLabel) {
            CharSequence text = LocaleHelper.getText("$posts.like");
            // For example, a count of 5 with the label on becomes the localized like label, a
            // space and 5.
            value = TextUtils.concat(text, " ", value);
        }
        mLikes.setText(value);
    }

    @Override
    public void onEventMainThread(ActionEvent.LikeEvent event) {
        Likeable likeable = event.getLikeable();
        boolean isSameLikeable =
                mLikeable != null && likeable != null && mLikeable.getId() == likeable.getId();
        if (isSameLikeable) {
            // Copies the event's count and liked state into the view's own Likeable instead of
            // replacing it, then redraws with animation.
            mLikeable.setLikeCount(likeable.getLikeCount());
            mLikeable.setLiked(likeable.isLiked(), false);
            updateUI(true);
        }
    }

    private Drawable getIconDrawable() {
        if (mLikeable != null && mLikeable.isLiked()) {
            return mLikedIcon;
        } else {
            return mLikeIcon;
        }
    }

    private void updateUI(boolean animate) {
        if (mAnimationInProgress.get()) {
            // Retry once the running animation has had time to finish
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateUI(animate);
                }
            }, ANIMATION_DURATION);
        } else if (animate) {
            hideHeart();
        } else {
            // Immediate path: icon, count and text color come straight from the current likeable,
            // or zero and the default color when there is none.
            mHeart.setImageDrawable(getIconDrawable());
            if (mLikeable == null) {
                setText("0");
                mLikes.setTextColor(mLikeColor);
            } else {
                setText(String.valueOf(mLikeable.getLikeCount()));
                mLikes.setTextColor(mLikeable.isLiked() ? mLikedColor : mLikeColor);
            }
        }
    }

    private void hideHeart() {
        mAnimationInProgress.set(true);
        mHeart.animate().scaleX(0F).scaleY(0F)
                .setDuration(ANIMATION_DURATION)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        showHeart();
                    }
                }).start();
    }

    private void showHeart() {
        // A likeable cleared mid-animation restores the heart at full size without animation and
        // clears the in-progress flag.
        if (mLikeable == null) {
            mHeart.setScaleX(1F);
            mHeart.setScaleY(1F);
            mAnimationInProgress.set(false);
            mValueSetWhileAnimation.set(false);
            updateUI(false);
            return;
        }
        // The icon is swapped while the heart is at zero scale, then grown back with an overshoot
        // bounce when liked and a plain deceleration otherwise.
        mHeart.setImageDrawable(getIconDrawable());
        mHeart.animate().scaleX(1F).scaleY(1F)
                .setDuration(ANIMATION_DURATION)
                .setInterpolator(mLikeable.isLiked() ? new OvershootInterpolator() : new DecelerateInterpolator())
                .setListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mAnimationInProgress.set(false);
                        // Re-applies a likeable passed to setLikeable during the animation,
                        // without animating again.
                        if (mValueSetWhileAnimation.get()) {
                            mValueSetWhileAnimation.set(false);
                            updateUI(false);
                        }
                    }
                }).start();
        // Count and color change as soon as the grow animation starts, not when it ends.
        setText(String.valueOf(mLikeable.getLikeCount()));
        mLikes.setTextColor(mLikeable.isLiked() ? mLikedColor : mLikeColor);
    }

    public Likeable getLikeable() {
        return mLikeable;
    }

    public void setLikeable(Likeable likeable) {
        mLikeable = likeable;
        // Marks whether this value arrived during an animation; in that case updateUI(false) below
        // keeps reposting until the flag clears.
        mValueSetWhileAnimation.set(mAnimationInProgress.get());
        updateUI(false);
    }
}
