package gs.kama.myfriends.app.ui.view.pager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import gs.kama.myfriends.app.R;

/**
 * The library's tab strip with three additions:
 * <ul>
 * <li>an adapter implementing {@link CustomTabProvider} gives its own view for each tab; the page
 * title is put into the TextView with id {@code R.id.title} inside it, when there is one;</li>
 * <li>the tab of the current page is marked selected ({@link View#setSelected(boolean)}), so tab
 * layouts can style it with state lists;</li>
 * <li>the tabs are rebuilt whenever the pager's adapter reports a data change.</li>
 * </ul>
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    public interface CustomTabProvider {
        View getCustomTabView(ViewGroup parent, int position);
    }

    private ViewPager mPager;
    private PagerAdapter mAdapter;
    private ViewPager.OnPageChangeListener mExternalPageListener;

    private final DataSetObserver mAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    /**
     * Passes the pager's page changes on to the caller's listener, after marking the selected tab.
     */
    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mExternalPageListener != null) {
                mExternalPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            PagerSlidingTabStrip.this.onPageSelected(position);
            if (mExternalPageListener != null) {
                mExternalPageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mExternalPageListener != null) {
                mExternalPageListener.onPageScrollStateChanged(state);
            }
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setViewPager(ViewPager pager) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mAdapterObserver);
            mAdapter = null;
        }
        mPager = pager;
        // Builds the tabs through notifyDataSetChanged below.
        super.setViewPager(pager);
        super.setOnPageChangeListener(mPageListener);
        pager.setOnPageChangeListener(tabsFirst(libraryPageListener()));
        mAdapter = pager.getAdapter();
        mAdapter.registerDataSetObserver(mAdapterObserver);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mExternalPageListener = listener;
        super.setOnPageChangeListener(mPageListener);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mPager == null || mPager.getAdapter() == null) {
            return;
        }
        final PagerAdapter adapter = mPager.getAdapter();
        if (adapter instanceof CustomTabProvider) {
            final LinearLayout tabsContainer = getTabsContainer();
            final int count = Math.min(adapter.getCount(), tabsContainer.getChildCount());
            for (int i = 0; i < count; i++) {
                replaceTab(tabsContainer, i, ((CustomTabProvider) adapter).getCustomTabView(tabsContainer, i),
                        adapter.getPageTitle(i));
            }
        }
        onPageSelected(mPager.getCurrentItem());
    }

    /**
     * The library's own listener of the pager, which moves the indicator to the tab of the page.
     */
    private ViewPager.OnPageChangeListener libraryPageListener() {
        try {
            Field field = com.astuetz.PagerSlidingTabStrip.class.getDeclaredField("pageListener");
            field.setAccessible(true);
            return (ViewPager.OnPageChangeListener) field.get(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unknown tab strip library version", e);
        }
    }

    /**
     * When an adapter grows (pages loaded from the server), the pager scrolls to its page before
     * the adapter's observers rebuild the tabs, and the library's listener needs the page's tab:
     * the tabs are rebuilt first.
     */
    private ViewPager.OnPageChangeListener tabsFirst(final ViewPager.OnPageChangeListener library) {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position >= getTabsContainer().getChildCount()) {
                    notifyDataSetChanged();
                }
                library.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                library.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                library.onPageScrollStateChanged(state);
            }
        };
    }

    /**
     * Puts a custom view in place of the library's text tab, with the same size, background,
     * padding and click behaviour.
     */
    private void replaceTab(LinearLayout tabsContainer, final int position, View tab, CharSequence title) {
        final View oldTab = tabsContainer.getChildAt(position);
        final ViewGroup.LayoutParams layoutParams = oldTab.getLayoutParams();

        final View titleView = tab.findViewById(R.id.title);
        if (titleView instanceof TextView && title != null) {
            ((TextView) titleView).setText(title);
        }
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(position);
            }
        });
        tab.setBackgroundResource(getTabBackground());
        tab.setPadding(getTabPaddingLeftRight(), tab.getPaddingTop(), getTabPaddingLeftRight(), tab.getPaddingBottom());

        tabsContainer.removeViewAt(position);
        tabsContainer.addView(tab, position, layoutParams);
    }

    /**
     * Marks the tab at the position as selected and all the others as not selected.
     */
    public void onPageSelected(int position) {
        final LinearLayout tabsContainer = getTabsContainer();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * The library keeps its tabs in a LinearLayout, the only child of this scroll view.
     */
    private LinearLayout getTabsContainer() {
        return (LinearLayout) getChildAt(0);
    }
}
