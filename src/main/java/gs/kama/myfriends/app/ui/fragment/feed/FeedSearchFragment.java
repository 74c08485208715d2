/*
 * Hosts the feed search screen: a search field inflated into the toolbar above a tabbed ViewPager
 * of child result fragments. Each edit toggles the clear button and sends the text to the current
 * page if it implements OnSearchQueryChangeListener. Switching pages swaps the hint and copies
 * that page's own stored query back into the field, so each page keeps a separate query. On
 * Lollipop and later the toolbar opens with a circular reveal, and the keyboard is shown once
 * layout and the reveal finish. The navigation drawer is off while this screen is visible and back
 * on when it is hidden or its view is destroyed.
 */
package gs.kama.myfriends.app.ui.fragment.feed;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.feed.FeedSearchPageAdapter;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.view.locale.EditText;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.KeyboardUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.simple.SimpleAnimationListener;
import gs.kama.myfriends.app.util.simple.SimpleTextWatcher;

/**
 * Acts as the page change listener given to the tabs and as the click listener for the up and
 * clear buttons inflated into the toolbar.
 */
public class FeedSearchFragment extends PageFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public static FeedSearchFragment newInstance() {
        final FeedSearchFragment fragment = new FeedSearchFragment();

        return fragment;
    }

    private EditText mSearchEditText;
    private ViewPager mPager;
    private FeedSearchPageAdapter mAdapter;
    private ImageView searchClear;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feed_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Zero content insets let the inflated search layout span the toolbar's full width instead
        // of starting after the default inset.
        getToolbar().setContentInsetsAbsolute(0, 0);
        // With a non-null root, the two-argument inflate attaches the layout and returns the root,
        // so searchView is the toolbar itself; the lookups below and the reveal in
        // expandSearchView work on the whole toolbar.
        final View searchView = LayoutInflater.from(getActivity()).inflate(R.layout.include_feed_search_toolbar, getToolbar());

        searchView.findViewById(R.id.up_button).setOnClickListener(this);
        
        searchClear = (ImageView) searchView.findViewById(R.id.clear_button);
        searchClear.setOnClickListener(this);
        
        mSearchEditText = (EditText) searchView.findViewById(R.id.search_edit_text);
        mSearchEditText.requestFocus();
        mSearchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the button's space, so the field does not
                // resize as text appears or disappears.
                if (s.length() > 0) {
                    searchClear.setVisibility(View.VISIBLE);
                } else {
                    searchClear.setVisibility(View.INVISIBLE);
                }
                // Uses mAdapter and mPager, which are set later in this method, so this watcher
                // depends on no text change arriving before that point.
                Fragment fragment = mAdapter.getFragment(mPager.getCurrentItem());
                if (fragment instanceof OnSearchQueryChangeListener) {
                    ((OnSearchQueryChangeListener) fragment).onQueryChanged(s.toString());
                }
            }
        });
        // Posting defers the keyboard call until after the current layout pass, when the field is
        // attached to a window and can take input.
        mSearchEditText.post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.show(mSearchEditText);
            }
        });


        // disable drawer and only use "UP navigation" for search fragment
        getNavigationManager().setDrawerEnabled(false);

        mAdapter = new FeedSearchPageAdapter(getChildFragmentManager());
        mPager = (ViewPager) view.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        // Keeps up to two pages on each side alive, so pages keep their results and queries while
        // the user swipes between them.
        mPager.setOffscreenPageLimit(2);
        getTabs().setViewPager(mPager);

        // Page changes reach onPageSelected through the tabs widget once it is bound to the pager.
        getTabs().setOnPageChangeListener(this);

        // Paired with the unregister in onDestroyView, so the bus holds this fragment only while
        // its view exists.
        getEventBus().register(this);

        expandSearchView(searchView);
    }

    private void expandSearchView(final View searchView) {
        // Below Lollipop there is no reveal and the toolbar simply shows the search layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            searchView.post(new Runnable() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void run() {
                    // The posted run may come after the view is gone, and a circular reveal cannot
                    // start on a detached view.
                    if (searchView.isAttachedToWindow()) {
                        // The reveal starts at 90% of the right edge, halfway down; for right 1000
                        // and top 0, bottom 112 this gives cx 900 and cy 56, and a radius equal to
                        // the width (1000) reaches the far left corner about 902 px away.
                        final int cx = (int) (searchView.getRight() * .9);
                        final int cy = (searchView.getTop() + searchView.getBottom()) / 2;
                        final float finalRadius = searchView.getWidth();
                        final Animator animator = ViewAnimationUtils.createCircularReveal(searchView, cx, cy, 0, finalRadius);
                        animator.setInterpolator(new Interpolator() {
                            @Override
                            public float getInterpolation(float input) {
                                // atan(10x)/1.47 rises fast and then flattens: input 0.5 gives
                                // about 0.93 and input 1 about 1.0007, so most of the reveal
                                // happens in the first part of the 800 ms.
                                return (float) (Math.atan(10 * input) / 1.47f);
                            }
                        });
                        animator.setDuration(800);
                        animator.addListener(new SimpleAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Shown again once the reveal ends, because the field is only
                                // fully visible at that point.
                                KeyboardUtils.show(mSearchEditText);

                            }
                        });
                        animator.start();
                    }
                }
            });
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The keyboard is hidden only when hiding; on showing again the user taps the field.
        if (hidden) {
            KeyboardUtils.hide(mSearchEditText);
        }
        // The drawer is enabled exactly while this screen is hidden, for example under a profile
        // it opened, and disabled again when it returns.
        getNavigationManager().setDrawerEnabled(hidden);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the drawer that onViewCreated turned off, so screens shown after this one get
        // it back.
        getNavigationManager().setDrawerEnabled(true);

        getEventBus().unregister(this);
    }

    @Override
    protected String getGoogleAnalyticsScreenView() {
        return  "Feed search Screen";
    }

    @Override
    protected int getStatusBarColorId() {
        return R.color.theme_feed_primary_dark;
    }

    @Override
    public int getToolbarBarColorId() {
        return R.color.theme_feed_primary;
    }

    @Override
    public boolean isTabsUsable() {
        return true;
    }

    @Override
    protected boolean isTabScrollable() {
        return true;
    }

    @Override
    protected boolean isTabsShouldExpand() {
        return AndroidUtils.isMobile();
    }

    @Override
    protected boolean isTabsHasPaddingLeft() {
        return AndroidUtils.isTablet();
    }

    /**
     * No toolbar home button, since the inflated search layout has its own up button handled in
     * onClick.
     */
    @Override
    public ToolbarHomeButtonType getToolbarHomeButtonType() {
        return ToolbarHomeButtonType.NONE;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing
    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 gets the tags hint; any other position gets the users hint.
        final String hint = position == 0 ? getLocalizedText("$feed.searchTagsPlaceholder")
                : getLocalizedText("$feed.searchUsersPlaceholder");
        mSearchEditText.setHint(hint);

        final Fragment fragment = mAdapter.getFragment(mPager.getCurrentItem());
        if (fragment instanceof OnSearchQueryChangeListener) {
            final String query = ((OnSearchQueryChangeListener) fragment).getQuery();
            // setText fires afterTextChanged, which sends the same query back to the page; the
            // pages ignore a query equal, ignoring case, to the one they hold, so switching tabs
            // starts no new request.
            mSearchEditText.setText(query);
            if (!TextUtils.isEmpty(query)) {
                // Puts the cursor after the restored text so typing continues at its end.
                mSearchEditText.setSelection(query.length());
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing
    }

    /**
     * Contract for the pager's child pages: they take each edit through onQueryChanged and return
     * their current query so the field can be refilled on a page switch.
     */
    interface OnSearchQueryChangeListener {

        void onQueryChanged(String query);

        String getQuery();
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.up_button:
                // The keyboard is hidden before popping so it does not stay open over the screen
                // below.
                KeyboardUtils.hide(mSearchEditText);
                getNavigationManager().popBackStack();
                break;
            case R.id.clear_button:
                // Clearing fires the text watcher with empty text, which hides this button and
                // sends an empty query to the current page.
                mSearchEditText.getText().clear();
                break;
            default:
                // Any other id is only logged.
                L.w("Unhandled onClick event for view: " + getResources().getResourceName(v.getId()));
        }
    }
}
