/*
 * Shows a list of interest strings as inflated item views laid out in a FlowLayout. setInterests
 * keeps its own copy of the strings, and the items are built only after the view first gets a
 * nonzero width; from then on each setInterests call rebuilds them. Building is always posted to
 * the view's message queue rather than done inline.
 */
package gs.kama.myfriends.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import gs.kama.myfriends.app.R;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class InterestView extends FlowLayout {
    private LayoutInflater mLayoutInflater;
    private final List<String> mInterests = new ArrayList<>();
    /**
     * Set once, by the first size change with a positive width, and never cleared.
     */
    private boolean mHasSize;

    public InterestView(Context context) {
        super(context);
        initParams(context);
    }

    public InterestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams(context);
    }

    public InterestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initParams(context);
    }

    private void initParams(Context context) {
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);

        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setInterests(List<String> interests) {
        mInterests.clear();
        // The elements are copied into this view's own list, so later changes to the caller's list
        // do not reach it.
        mInterests.addAll(interests);
        if (mHasSize) {
            runPostConfigureView();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!mHasSize && getWidth() > 0) {
            mHasSize = true;
            runPostConfigureView();
        }
    }

    private void runPostConfigureView() {
        post(new Runnable() {
            @Override
            public void run() {
                configureView();
            }
        });
    }

    private void configureView() {
        // With no interests nothing is removed or added.
        if (mInterests.size() == 0) {
            return;
        }
        // Clears the previous items so a repeated call does not show them twice.
        removeAllViews();
        for (int i=0; i<mInterests.size(); i++) {
            addInterestView(getInterestView(mLayoutInflater, mInterests.get(i)));
        }
    }

    private void addInterestView(View view) {
        addView(view);
        requestLayout();
    }

    private LinearLayout getInterestView(LayoutInflater inflater, String value) {
        LinearLayout itemLayout = (LinearLayout)inflater.inflate(R.layout.view_user_interest, null);
        TextView itemText = (TextView)itemLayout.findViewById(R.id.user_interest);
        itemText.setText(value);
        // Measures the item at its natural size; UNSPECIFIED passed as a whole spec means size 0
        // with no limit.
        itemLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return itemLayout;
    }
}
