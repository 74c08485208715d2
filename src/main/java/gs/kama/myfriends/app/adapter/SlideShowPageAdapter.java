/*
 * Supplies text description pages for a slideshow ViewPager and, as its page-change listener,
 * slides the descriptions sideways while the user scrolls. instantiateItem records each
 * description view by page index in mDescriptions. onPageScrolled then moves the current and next
 * descriptions by amounts taken from the pager width, the description width and the
 * slide_pager_margin dimension. The motion runs only while this adapter is registered as the
 * pager's page-change listener.
 */
package gs.kama.myfriends.app.adapter;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.ui.view.locale.TextView;

import java.util.ArrayList;
import java.util.List;

public class SlideShowPageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private final List<View> mDescriptions = new ArrayList<>();
    private final LayoutInflater mLayoutInflater;
    private final SparseArrayCompat<String> mItems;
    private int mViewPagerMargin;

    public SlideShowPageAdapter(Context context, SparseArrayCompat<String> items) {
        mLayoutInflater = LayoutInflater.from(context);
        mItems = items;
        mViewPagerMargin = context.getResources().getDimensionPixelSize(R.dimen.slide_pager_margin);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mLayoutInflater.inflate(R.layout.pager_item_slide_show, container, false);
        TextView description = (TextView) view.findViewById(R.id.description);
        // Values of mItems hold the description text; keys are not read here.
        description.setText(mItems.valueAt(position));

        container.addView(view);
        // Stores the description at its position index, padding with nulls for pages not yet
        // instantiated and replacing the entry when a page is instantiated again. Entries are
        // never removed in destroyItem.
        while (mDescriptions.size() <= position) {
            mDescriptions.add(null);
        }
        mDescriptions.set(position, description);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The page being left and the one coming in both move by the same pixel offset; on the
        // last page translateView ignores the out-of-range next index.
        translateView(position, positionOffsetPixels, true);
        translateView(position + 1, positionOffsetPixels, false);
    }

    private void translateView(int position, int positionOffsetPixels, boolean isCurrent) {
        // Skips indexes outside the page count and null entries.
        if (position >= 0 && position < getCount()) {
            View view = mDescriptions.get(position);
            if (view != null) {
                float centerViewX = view.getWidth();
                float pagerWidth = ((View) view.getParent()).getWidth();
                // Offset that centres the description in the pager; e.g. a 1000-pixel pager and a
                // 600-pixel description give 200.
                float defaultTransitionX = (pagerWidth - centerViewX) / 2;
                // Scroll progress as a percentage of the pager width; e.g. 250 pixels of 1000
                // gives 25.
                float offset = positionOffsetPixels / pagerWidth * 100;
                float transitionX;
                if (isCurrent) {
                    // The current description moves on from its centred offset by a share of the
                    // centre offset minus twice the margin; with centre 200, margin 20 and offset
                    // 25 this is 200 + 160 * 0.25 = 240.
                    transitionX = defaultTransitionX + ((defaultTransitionX - mViewPagerMargin * 2) * offset / 100);
                } else {
                    // The incoming description moves from 0 toward the centre offset; at offset 25
                    // with centre 200 it is 50.
                    transitionX = defaultTransitionX * offset / 100;
                }

                view.setTranslationX(transitionX);
            }
        }
    }

    /**
     * Page selection and scroll-state changes need no handling; only onPageScrolled drives the
     * motion.
     */
    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
