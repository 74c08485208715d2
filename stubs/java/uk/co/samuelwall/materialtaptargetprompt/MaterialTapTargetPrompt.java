// Stand-in for uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt 1.9.x
// (material-tap-target-prompt library; 1.9.x is not served, and the served 1.10.0 and 2.14.0 lack
// members the app uses): a tutorial prompt drawn over the activity that highlights one view with
// a focal circle inside a translucent background circle holding a primary and a secondary text.
package uk.co.samuelwall.materialtaptargetprompt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * A prompt shown over the whole activity. Tapping anywhere hides it: the listener first gets
 * onHidePrompt, telling whether the tap was inside the focal circle around the target, and then
 * onHidePromptComplete once the prompt has faded out and been removed. dismiss() hides it the same
 * way without a tap.
 */
public class MaterialTapTargetPrompt {

    private static final long ANIMATION_DURATION = 225L;

    /**
     * Callbacks for a prompt being hidden.
     */
    public interface OnHidePromptListener {
        /**
         * A tap started hiding the prompt; tappedTarget is true when it was inside the focal circle.
         */
        void onHidePrompt(MotionEvent event, boolean tappedTarget);

        /**
         * The prompt has been removed from the screen.
         */
        void onHidePromptComplete();
    }

    private final PromptView mView;
    private final OnHidePromptListener mListener;
    private boolean mDismissing;

    private MaterialTapTargetPrompt(Builder builder) {
        mView = new PromptView(builder.mActivity, builder);
        mListener = builder.mListener;
    }

    /**
     * Adds the prompt on top of the activity's decor view and fades it in.
     */
    public void show() {
        ViewGroup decorView = (ViewGroup) mView.mActivity.getWindow().getDecorView();
        decorView.addView(mView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mView.setAlpha(0f);
        mView.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
    }

    /**
     * Fades the prompt out and removes it, then calls onHidePromptComplete. Does nothing when the
     * prompt is already being hidden.
     */
    public void dismiss() {
        if (mDismissing) {
            return;
        }
        mDismissing = true;
        mView.animate().cancel();
        mView.animate().alpha(0f).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) mView.getParent();
                if (parent != null) {
                    parent.removeView(mView);
                }
                if (mListener != null) {
                    mListener.onHidePromptComplete();
                }
            }
        }).start();
    }

    private void onTapped(MotionEvent event, boolean tappedTarget) {
        if (mDismissing) {
            return;
        }
        if (mListener != null) {
            mListener.onHidePrompt(event, tappedTarget);
        }
        dismiss();
    }

    /**
     * Collects the prompt's target, texts, colours and sizes. Dimension and colour setters take
     * resource ids and resolve them at once.
     */
    public static class Builder {
        private final Activity mActivity;
        private View mTarget;
        private String mPrimaryText;
        private String mSecondaryText;
        private Drawable mIcon;
        private int mBackgroundColour = Color.rgb(63, 81, 181);
        private int mBackgroundColourAlpha = 244;
        private int mFocalColour = Color.WHITE;
        private int mPrimaryTextColour = Color.WHITE;
        private int mSecondaryTextColour = Color.argb(179, 255, 255, 255);
        private float mFocalRadius;
        private float mFocalToTextPadding;
        private float mTextPadding;
        private float mTextSeparation;
        private float mMaxTextWidth;
        private float mPrimaryTextSize;
        private float mSecondaryTextSize;
        private int mTextGravity = Gravity.START;
        private OnHidePromptListener mListener;

        public Builder(Activity activity) {
            mActivity = activity;
            mFocalRadius = dp(activity, 44);
            mFocalToTextPadding = dp(activity, 20);
            mTextPadding = dp(activity, 40);
            mTextSeparation = dp(activity, 16);
            mMaxTextWidth = dp(activity, 280);
            mPrimaryTextSize = dp(activity, 22);
            mSecondaryTextSize = dp(activity, 18);
        }

        public Builder setTarget(View target) {
            mTarget = target;
            return this;
        }

        public Builder setPrimaryText(String text) {
            mPrimaryText = text;
            return this;
        }

        public Builder setSecondaryText(String text) {
            mSecondaryText = text;
            return this;
        }

        /**
         * Drawn in the middle of the focal circle instead of the target view itself.
         */
        public Builder setIcon(@DrawableRes int resId) {
            mIcon = ContextCompat.getDrawable(mActivity, resId);
            return this;
        }

        /**
         * Alpha, 0 to 255, the background circle is drawn with.
         */
        public Builder setBackgroundColourAlpha(int alpha) {
            mBackgroundColourAlpha = alpha;
            return this;
        }

        public Builder setBackgroundColourFromRes(@ColorRes int resId) {
            mBackgroundColour = ContextCompat.getColor(mActivity, resId);
            return this;
        }

        public Builder setFocalRadius(@DimenRes int resId) {
            mFocalRadius = mActivity.getResources().getDimension(resId);
            return this;
        }

        /**
         * Space between the focal circle and the texts.
         */
        public Builder setFocalToTextPadding(@DimenRes int resId) {
            mFocalToTextPadding = mActivity.getResources().getDimension(resId);
            return this;
        }

        /**
         * Space between the texts and the screen edges, and between the texts and the edge of the
         * background circle.
         */
        public Builder setTextPadding(@DimenRes int resId) {
            mTextPadding = mActivity.getResources().getDimension(resId);
            return this;
        }

        /**
         * Horizontal alignment of the texts within their block (Gravity.LEFT, START,
         * CENTER_HORIZONTAL, RIGHT or END).
         */
        public Builder setTextGravity(int gravity) {
            mTextGravity = gravity;
            return this;
        }

        public Builder setOnHidePromptListener(OnHidePromptListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Returns null when no target was set.
         */
        public MaterialTapTargetPrompt create() {
            if (mTarget == null) {
                return null;
            }
            return new MaterialTapTargetPrompt(this);
        }

        /**
         * Creates the prompt and shows it; returns null, showing nothing, when no target was set.
         */
        public MaterialTapTargetPrompt show() {
            MaterialTapTargetPrompt prompt = create();
            if (prompt != null) {
                prompt.show();
            }
            return prompt;
        }

        private static float dp(Context context, float value) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }
    }

    /**
     * Full-screen view that draws the prompt and takes every touch while it is shown.
     */
    private class PromptView extends View {
        private final Activity mActivity;
        private final View mTarget;
        private final Drawable mIcon;
        private final String mPrimaryText;
        private final String mSecondaryText;
        private final float mFocalRadius;
        private final float mFocalToTextPadding;
        private final float mTextPadding;
        private final float mTextSeparation;
        private final float mMaxTextWidth;
        private final int mTextGravity;

        private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mFocalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final TextPaint mPrimaryTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private final TextPaint mSecondaryTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        private StaticLayout mPrimaryLayout;
        private StaticLayout mSecondaryLayout;
        private int mLayoutWidth = -1;

        private float mFocalX;
        private float mFocalY;
        private float mBackgroundX;
        private float mBackgroundY;
        private float mBackgroundRadius;
        private float mTextLeft;
        private float mTextTop;

        private final int[] mTargetLocation = new int[2];
        private final int[] mOwnLocation = new int[2];

        private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // the target may have moved
                        invalidate();
                    }
                };

        PromptView(Activity activity, Builder builder) {
            super(activity);
            mActivity = activity;
            mTarget = builder.mTarget;
            mIcon = builder.mIcon;
            mPrimaryText = builder.mPrimaryText;
            mSecondaryText = builder.mSecondaryText;
            mFocalRadius = builder.mFocalRadius;
            mFocalToTextPadding = builder.mFocalToTextPadding;
            mTextPadding = builder.mTextPadding;
            mTextSeparation = builder.mTextSeparation;
            mMaxTextWidth = builder.mMaxTextWidth;
            mTextGravity = builder.mTextGravity;

            mBackgroundPaint.setColor(builder.mBackgroundColour);
            mBackgroundPaint.setAlpha(builder.mBackgroundColourAlpha);
            mFocalPaint.setColor(builder.mFocalColour);
            mPrimaryTextPaint.setColor(builder.mPrimaryTextColour);
            mPrimaryTextPaint.setTextSize(builder.mPrimaryTextSize);
            mSecondaryTextPaint.setColor(builder.mSecondaryTextColour);
            mSecondaryTextPaint.setTextSize(builder.mSecondaryTextSize);
            if (mIcon != null) {
                mIcon.setBounds(0, 0, mIcon.getIntrinsicWidth(), mIcon.getIntrinsicHeight());
            }
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        }

        @Override
        protected void onDetachedFromWindow() {
            getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
            super.onDetachedFromWindow();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                float dx = event.getX() - mFocalX;
                float dy = event.getY() - mFocalY;
                boolean tappedTarget = dx * dx + dy * dy <= mFocalRadius * mFocalRadius;
                onTapped(event, tappedTarget);
            }
            // nothing under the prompt gets touches while it is shown
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (getWidth() == 0 || getHeight() == 0) {
                return;
            }
            updateGeometry();

            canvas.drawCircle(mBackgroundX, mBackgroundY, mBackgroundRadius, mBackgroundPaint);
            canvas.drawCircle(mFocalX, mFocalY, mFocalRadius, mFocalPaint);

            canvas.save();
            if (mIcon != null) {
                canvas.translate(mFocalX - mIcon.getBounds().width() / 2f,
                        mFocalY - mIcon.getBounds().height() / 2f);
                mIcon.draw(canvas);
            } else {
                // the target itself is drawn over the focal circle so it stays visible
                canvas.translate(mFocalX - mTarget.getWidth() / 2f, mFocalY - mTarget.getHeight() / 2f);
                mTarget.draw(canvas);
            }
            canvas.restore();

            canvas.save();
            canvas.translate(mTextLeft, mTextTop);
            if (mPrimaryLayout != null) {
                mPrimaryLayout.draw(canvas);
                canvas.translate(0, mPrimaryLayout.getHeight() + mTextSeparation);
            }
            if (mSecondaryLayout != null) {
                mSecondaryLayout.draw(canvas);
            }
            canvas.restore();
        }

        /**
         * Places the focal circle on the target's centre, the texts below the target when it is
         * in the upper half of the screen (above it otherwise), and the background circle so that
         * it holds both.
         */
        private void updateGeometry() {
            mTarget.getLocationInWindow(mTargetLocation);
            getLocationInWindow(mOwnLocation);
            mFocalX = mTargetLocation[0] - mOwnLocation[0] + mTarget.getWidth() / 2f;
            mFocalY = mTargetLocation[1] - mOwnLocation[1] + mTarget.getHeight() / 2f;

            int textWidth = (int) Math.min(mMaxTextWidth, getWidth() - 2 * mTextPadding);
            if (textWidth <= 0) {
                textWidth = getWidth();
            }
            if (textWidth != mLayoutWidth) {
                mLayoutWidth = textWidth;
                mPrimaryLayout = createLayout(mPrimaryText, mPrimaryTextPaint, textWidth);
                mSecondaryLayout = createLayout(mSecondaryText, mSecondaryTextPaint, textWidth);
            }

            float textHeight = 0;
            if (mPrimaryLayout != null) {
                textHeight += mPrimaryLayout.getHeight();
            }
            if (mSecondaryLayout != null) {
                textHeight += mSecondaryLayout.getHeight();
                if (mPrimaryLayout != null) {
                    textHeight += mTextSeparation;
                }
            }

            float minLeft = Math.min(mTextPadding, getWidth() - textWidth);
            float maxLeft = getWidth() - textWidth - minLeft;
            mTextLeft = Math.max(minLeft, Math.min(maxLeft, mFocalX - textWidth / 2f));
            if (mFocalY < getHeight() / 2f) {
                mTextTop = mFocalY + mFocalRadius + mFocalToTextPadding;
            } else {
                mTextTop = mFocalY - mFocalRadius - mFocalToTextPadding - textHeight;
            }

            float textCentreX = mTextLeft + textWidth / 2f;
            float textCentreY = mTextTop + textHeight / 2f;
            mBackgroundX = (mFocalX + textCentreX) / 2f;
            mBackgroundY = (mFocalY + textCentreY) / 2f;
            float radius = distance(mBackgroundX, mBackgroundY, mFocalX, mFocalY) + mFocalRadius;
            float[] cornersX = {mTextLeft, mTextLeft + textWidth};
            float[] cornersY = {mTextTop, mTextTop + textHeight};
            for (float x : cornersX) {
                for (float y : cornersY) {
                    radius = Math.max(radius, distance(mBackgroundX, mBackgroundY, x, y));
                }
            }
            mBackgroundRadius = radius + mTextPadding;
        }

        private StaticLayout createLayout(String text, TextPaint paint, int width) {
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            return new StaticLayout(text, paint, width, getAlignment(), 1f, 0f, false);
        }

        /**
         * Left (or start) gives the layouts' normal alignment, right (or end) the opposite one.
         */
        private Layout.Alignment getAlignment() {
            int gravity = Gravity.getAbsoluteGravity(mTextGravity, getLayoutDirection())
                    & Gravity.HORIZONTAL_GRAVITY_MASK;
            switch (gravity) {
                case Gravity.CENTER_HORIZONTAL:
                    return Layout.Alignment.ALIGN_CENTER;
                case Gravity.RIGHT:
                    return Layout.Alignment.ALIGN_OPPOSITE;
                default:
                    return Layout.Alignment.ALIGN_NORMAL;
            }
        }

        private float distance(float x1, float y1, float x2, float y2) {
            return (float) Math.hypot(x1 - x2, y1 - y2);
        }
    }
}
