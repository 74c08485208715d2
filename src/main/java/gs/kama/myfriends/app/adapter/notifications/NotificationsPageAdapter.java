/*
 * Drives a two-tab pager of guest and other notification lists. getItem builds a new fragment per
 * tab, while instantiateItem and destroyItem track the fragments currently alive. Each tab gets a
 * custom view with a counter badge, and the badge TextViews are kept so counts can later be
 * refreshed, cleared or read back. Both tab views must exist before updateTabsCounter or
 * hideCounter run, and hideCounter also needs that tab's fragment to be alive.
 */
package gs.kama.myfriends.app.adapter.notifications;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gs.kama.myfriends.app.ui.view.pager.PagerSlidingTabStrip;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.CounterType;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.fragment.common.Counters;
import gs.kama.myfriends.app.ui.fragment.notifications.AbstractNotificationsListFragment;
import gs.kama.myfriends.app.ui.fragment.notifications.GuestListFragment;
import gs.kama.myfriends.app.ui.fragment.notifications.NotificationListFragment;

public class NotificationsPageAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {
    /**
     * Tab positions used by getItem, getPageTitle and the counter methods; getCount returns 2 to
     * match.
     */
    public static final int POSITION_TAB_GUESTS = 0;
    public static final int POSITION_TAB_OTHERS = 1;

    private TextView mGuestCounterText;
    private TextView mOtherCounterText;
    /**
     * Keyed by tab position; an entry exists only between instantiateItem and destroyItem, so
     * getFragment returns null for a tab the pager has released.
     */
    private SparseArray<Fragment> mFragments = new SparseArray<Fragment>();
    private final LayoutInflater mLayoutInflater;

    public NotificationsPageAdapter(Fragment fragment) {
        super(fragment.getChildFragmentManager());
        mLayoutInflater = LayoutInflater.from(fragment.getActivity());
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside the two tabs return null.
        AbstractNotificationsListFragment fragment = null;
        switch (position) {
            case POSITION_TAB_GUESTS:
                fragment = GuestListFragment.newInstance();
                break;
            case POSITION_TAB_OTHERS:
                fragment = NotificationListFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence string;

        switch (position) {
            case POSITION_TAB_GUESTS:
                string = Localization.getString("$notifications.tab.guests");
                break;
            case POSITION_TAB_OTHERS:
                string = Localization.getString("$notifications.tab.other");
                break;
            default:
                string = super.getPageTitle(position);
        }

        return string;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        super.instantiateItem(container, position);
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getFragment(int position) {
        return mFragments.get(position);
    }

    /**
     * Refreshes the badge of the tab that is not at the given position: passing the guests tab
     * updates the others count, and any other position updates the guests count.
     */
    public void updateTabsCounter(int position) {
        if (position == POSITION_TAB_GUESTS)
            updateCounter(mOtherCounterText, Counters.getOthersNotificationCount());
        else
            updateCounter(mGuestCounterText, Counters.get(CounterType.GUESTS));
    }

    /**
     * Tells the tab's fragment it has been watched, then sets its badge to 0, which hides it.
     */
    public void hideCounter(int position) {
        ((AbstractNotificationsListFragment) getFragment(position)).setWatched();

        if (position == POSITION_TAB_GUESTS)
            updateCounter(mGuestCounterText, 0);
        else
            updateCounter(mOtherCounterText, 0);
    }

    /**
     * Reads the count back from the badge text rather than from Counters, so it returns 0 before
     * that tab's view exists or while the text is empty.
     */
    public int getTabCounter(int position) {
        if (position == POSITION_TAB_GUESTS && mGuestCounterText != null) {
            String count = mGuestCounterText.getText().toString();
            if (!TextUtils.isEmpty(count))
                return Integer.valueOf(count);
        }
        if (position == POSITION_TAB_OTHERS && mOtherCounterText != null) {
            String count = mOtherCounterText.getText().toString();
            if (!TextUtils.isEmpty(count))
                return Integer.valueOf(count);
        }
        return 0;
    }

    @Override
    @SuppressLint({"InflateParams", "CutPasteId"})
    public View getCustomTabView(ViewGroup viewGroup, int position) {
        // Inflated without a parent, hence the suppressed lint check; both tabs use the same
        // counter id, looked up inside each tab's own root.
        View rootView = mLayoutInflater.inflate(R.layout.tab_item_notification, null);

        if (position == POSITION_TAB_GUESTS) {
            mGuestCounterText = (TextView) rootView.findViewById(R.id.counter);
            updateCounter(mGuestCounterText, Counters.get(CounterType.GUESTS));

        } else if (position == POSITION_TAB_OTHERS) {
            mOtherCounterText = (TextView) rootView.findViewById(R.id.counter);
            updateCounter(mOtherCounterText, Counters.getOthersNotificationCount());
        }

        return rootView;
    }

    /**
     * A count of 0 or below hides the badge but still writes the number, so getTabCounter reads
     * "0" rather than empty text; a count of 3 shows a visible "3".
     */
    private void updateCounter(TextView textView, int count) {
        textView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        textView.setText(Integer.toString(count));
    }
}
