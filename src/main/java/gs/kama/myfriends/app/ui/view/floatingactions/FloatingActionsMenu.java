/*
 * Lays out a main floating button anchored at the bottom-right padding corner, with a stack of
 * action buttons and optional labels above it, and animates the stack open and closed. addButton
 * registers a button in mButtons, adds it and its label as children and applies the current state
 * without animation. toggle, expand and collapse flip mExpanded, rotate the main icon, run
 * applyState over every registered button and then notify the listener. onMeasure sizes the view
 * for the fully open stack. onLayout places the rows from the bottom up and re-applies the closed
 * offsets, because those offsets are taken from laid-out positions.
 */
package gs.kama.myfriends.app.ui.view.floatingactions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.util.ThemeUtils;

/**
 * A main floating action button that opens a vertical stack of action buttons above it, each with
 * its title in a label on its left. The main button's plus icon turns into a cross while the menu
 * is open; tapping it again closes the menu.
 * <p>
 * The view takes the room of the open stack, but touches on its empty parts and on the hidden
 * buttons pass through to the views below.
 */
public class FloatingActionsMenu extends ViewGroup {

    public interface OnFloatingActionsMenuUpdateListener {
        void onMenuExpanded();

        void onMenuCollapsed();
    }

    /**
     * One duration for the icon rotation and for every button and label slide, so they all finish
     * together.
     */
    private static final long ANIMATION_DURATION = 300L;
    /**
     * Degrees the main button is rotated while open; closing animates it back to 0.
     */
    private static final float EXPANDED_ICON_ROTATION = 135f;
    private static final int DEFAULT_SPACING_DP = 16;
    private static final int LABEL_MARGIN_DP = 8;
    private static final int LABEL_PADDING_H_DP = 8;
    private static final int LABEL_PADDING_V_DP = 4;
    private static final int LABEL_CORNER_DP = 3;

    /**
     * Created in the constructor and never put in mButtons, so updateState rotates it separately
     * and it never slides.
     */
    private final FloatingActionButton mMainButton;
    /**
     * Insertion order is stacking order: index 0 sits just above the main button and each later
     * button goes one row higher, because onLayout walks the list from the bottom up.
     */
    private final List<FloatingActionButton> mButtons = new ArrayList<>();
    /**
     * Pixel gap between a label's right edge and its button's left edge; onMeasure also adds it to
     * the width when any label exists.
     */
    private final int mLabelMargin;
    private boolean mExpanded;
    private OnFloatingActionsMenuUpdateListener mListener;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Converted to pixels once, at construction.
        mLabelMargin = dpToPx(LABEL_MARGIN_DP);

        mMainButton = new FloatingActionButton(context);
        mMainButton.setImageResource(R.drawable.bt_floating_plus);
        // Layout previews skip the theme lookup; a 0 result leaves the button's default colour in
        // place.
        if (!isInEditMode()) {
            final int accentColor = ThemeUtils.getThemeAttrColor(context, R.attr.colorAccent);
            if (accentColor != 0) {
                mMainButton.setColorNormal(accentColor);
            }
        }
        mMainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        // Added before any action button, so it starts as child 0.
        addView(mMainButton, generateDefaultLayoutParams());
    }

    /**
     * Resource id of the dimension between the buttons of the stack; 0 gives a default spacing.
     */
    protected int getFabActionsSpacingRes() {
        return 0;
    }

    private int getButtonSpacing() {
        final int spacingRes = getFabActionsSpacingRes();
        // Example: with no resource and a display density of 2.0, the 16 dp default gives 32 px.
        return spacingRes != 0 ? getResources().getDimensionPixelSize(spacingRes) : dpToPx(DEFAULT_SPACING_DP);
    }

    /**
     * The main button that opens and closes the menu.
     */
    public FloatingActionButton getAddButton() {
        return mMainButton;
    }

    public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
        mListener = listener;
    }

    /**
     * Adds a button at the top of the stack, with a label for its title when it has one.
     */
    public void addButton(FloatingActionButton button) {
        mButtons.add(button);
        addView(button, generateDefaultLayoutParams());

        final String title = button.getTitle();
        // A button without a title gets no label, and its row is only as tall as the button.
        if (title != null) {
            final TextView label = createLabel(title);
            button.setLabelView(label);
            addView(label, generateDefaultLayoutParams());
        }
        // Applied without animation so a button added while closed is hidden at once; before its
        // first layout its top and bottom are still 0, and onLayout recomputes the offset.
        applyState(button, mExpanded, false);
        // The main button stays on top of the stack while the others slide in and out under it.
        mMainButton.bringToFront();
    }

    public void removeButton(FloatingActionButton button) {
        // The label is removed and unlinked before the button, so no label child is left behind.
        if (button.getLabelView() != null) {
            removeView(button.getLabelView());
            button.setLabelView(null);
        }
        removeView(button);
        mButtons.remove(button);
    }

    private TextView createLabel(String title) {
        final TextView label = new TextView(getContext());
        label.setText(title);
        label.setTextColor(Color.BLACK);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setPadding(dpToPx(LABEL_PADDING_H_DP), dpToPx(LABEL_PADDING_V_DP),
                dpToPx(LABEL_PADDING_H_DP), dpToPx(LABEL_PADDING_V_DP));
        final GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dpToPx(LABEL_CORNER_DP));
        label.setBackgroundDrawable(background);
        return label;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void toggle() {
        if (mExpanded) {
            collapse();
        } else {
            expand();
        }
    }

    public void expand() {
        // Does nothing when already open, so the listener hears only real changes; collapse is
        // guarded the same way.
        if (!mExpanded) {
            mExpanded = true;
            updateState(true);
            if (mListener != null) {
                mListener.onMenuExpanded();
            }
        }
    }

    public void collapse() {
        if (mExpanded) {
            mExpanded = false;
            updateState(true);
            if (mListener != null) {
                mListener.onMenuCollapsed();
            }
        }
    }

    private void updateState(boolean animate) {
        final float rotation = mExpanded ? EXPANDED_ICON_ROTATION : 0f;
        if (animate) {
            mMainButton.animate().rotation(rotation).setDuration(ANIMATION_DURATION).start();
        } else {
            mMainButton.setRotation(rotation);
        }
        for (FloatingActionButton button : mButtons) {
            applyState(button, mExpanded, animate);
        }
    }

    /**
     * Open buttons sit in their own places; closed ones are moved down onto the main button,
     * transparent and invisible, so they take no touches.
     */
    private void applyState(FloatingActionButton button, boolean expanded, boolean animate) {
        // The cast picks the four-argument overload instead of calling this method again.
        applyState((View) button, expanded, animate, getCollapsedOffset(button));
        if (button.getLabelView() != null) {
            // The label takes its button's offset rather than its own, so both slide onto the main
            // button's centre line together.
            applyState(button.getLabelView(), expanded, animate, getCollapsedOffset(button));
        }
    }

    private void applyState(final View view, final boolean expanded, boolean animate, float collapsedOffset) {
        final float translationY = expanded ? 0f : collapsedOffset;
        final float alpha = expanded ? 1f : 0f;
        // Stops any running slide, so a quick toggle starts from the view's current translation
        // and alpha.
        view.animate().cancel();
        if (animate) {
            // Shown before fading in so it is seen during the animation; when closing it stays
            // visible until the end and is then hidden, so it takes no touches.
            if (expanded) {
                view.setVisibility(VISIBLE);
            }
            view.animate()
                    .translationY(translationY)
                    .alpha(alpha)
                    .setDuration(ANIMATION_DURATION)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (!expanded) {
                                view.setVisibility(INVISIBLE);
                            }
                        }
                    })
                    .start();
        } else {
            // The non-animated path jumps straight to the end state, visibility included.
            view.setTranslationY(translationY);
            view.setAlpha(alpha);
            view.setVisibility(expanded ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Distance from a button's open place down to the main button's place.
     */
    private float getCollapsedOffset(FloatingActionButton button) {
        // Example: main button from 300 to 412 gives a centre of 356, a button from 172 to 284
        // gives 228, so the closed offset is 128 px downward.
        final int mainCenterY = (mMainButton.getTop() + mMainButton.getBottom()) / 2;
        final int buttonCenterY = (button.getTop() + button.getBottom()) / 2;
        return mainCenterY - buttonCenterY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured at their natural size; the parent's limits apply only to the final
        // size.
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        final int spacing = getButtonSpacing();
        int maxButtonWidth = mMainButton.getMeasuredWidth();
        int maxLabelWidth = 0;
        int height = mMainButton.getMeasuredHeight();
        for (FloatingActionButton button : mButtons) {
            maxButtonWidth = Math.max(maxButtonWidth, button.getMeasuredWidth());
            // Example: a 56 px main button and two 40 px rows with 16 px spacing give 56 + 56 + 56
            // = 168 px before padding.
            height += spacing + getRowHeight(button);
            if (button.getLabelView() != null) {
                maxLabelWidth = Math.max(maxLabelWidth, button.getLabelView().getMeasuredWidth());
            }
        }
        // Example: 56 px buttons, a widest label of 100 px and a 16 px margin give 172 px; with no
        // labels it is just 56.
        int width = maxButtonWidth + (maxLabelWidth > 0 ? maxLabelWidth + mLabelMargin : 0);
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the wanted size unless the parent's spec limits or fixes it.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int spacing = getButtonSpacing();
        // All buttons share the main button's vertical centre line at the right edge.
        final int centerX = r - l - getPaddingRight() - mMainButton.getMeasuredWidth() / 2;

        // Coordinates are relative to this view, so b - t is its own height.
        int bottom = b - t - getPaddingBottom();
        // The main button sits flush on the bottom padding, and each row then goes one spacing
        // higher.
        final int mainTop = bottom - mMainButton.getMeasuredHeight();
        layoutAroundCenter(mMainButton, centerX, mainTop);
        bottom = mainTop - spacing;

        for (FloatingActionButton button : mButtons) {
            // Button and label are centred on one line inside a row tall enough for both.
            final int rowTop = bottom - getRowHeight(button);
            final int rowCenterY = (rowTop + bottom) / 2;
            // The returned left edge is where the label's right margin is measured from.
            final int buttonLeft = layoutAroundCenter(button, centerX, rowCenterY - button.getMeasuredHeight() / 2);

            final TextView label = button.getLabelView();
            if (label != null) {
                final int labelRight = buttonLeft - mLabelMargin;
                final int labelTop = rowCenterY - label.getMeasuredHeight() / 2;
                label.layout(labelRight - label.getMeasuredWidth(), labelTop, labelRight,
                        labelTop + label.getMeasuredHeight());
            }
            // The next row ends one spacing above this row's top.
            bottom = rowTop - spacing;
        }

        // Closed buttons follow the new main button position.
        for (FloatingActionButton button : mButtons) {
            // Open buttons already have translation 0, so only closed ones need their offsets
            // redone for the new positions.
            if (!mExpanded) {
                applyState(button, false, false);
            }
        }
    }

    private int getRowHeight(FloatingActionButton button) {
        final TextView label = button.getLabelView();
        // A row is as tall as the taller of the button and its label.
        return Math.max(button.getMeasuredHeight(), label != null ? label.getMeasuredHeight() : 0);
    }

    private int layoutAroundCenter(View view, int centerX, int top) {
        // Integer halving: centreX 100 and width 57 give left 72, so an odd width sits one pixel
        // further right than left.
        final int left = centerX - view.getMeasuredWidth() / 2;
        view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
        return left;
    }

    private int dpToPx(int dp) {
        // The float result is truncated: 8 dp at density 1.5 gives 12 px, and at 1.33 it gives
        // 10.64, cut to 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
