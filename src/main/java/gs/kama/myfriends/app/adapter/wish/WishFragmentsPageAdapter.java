package gs.kama.myfriends.app.adapter.wish;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.List;

import gs.kama.myfriends.app.api.model.wish.WishExpiration;
import gs.kama.myfriends.app.api.model.wish.WishType;
import gs.kama.myfriends.app.ui.fragment.wishes.WishesListFragment;

/**
 * One wishes list per expiration filter, in the order of the given list; position 0 is the "all"
 * filter. A page's folder id is its position, which wish events use to find the page again.
 */
public class WishFragmentsPageAdapter extends FragmentStatePagerAdapter {

    private final List<WishExpiration> mWishExpirations;
    /**
     * Tracks only currently instantiated fragments, keyed by tab position.
     */
    private final SparseArray<Fragment> mFragments = new SparseArray<>();

    public WishFragmentsPageAdapter(FragmentManager fm, List<WishExpiration> wishExpirations) {
        super(fm);
        mWishExpirations = wishExpirations;
    }

    @Override
    public Fragment getItem(int position) {
        return WishesListFragment.newInstance(position, getWishExpirationByPosition(position));
    }

    @Override
    public int getCount() {
        return mWishExpirations.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTitle(getWishExpirationByPosition(position), position);
    }

    /**
     * The "all" filter at position 0 is named by its own code; the others by their filter tab
     * text.
     */
    static String getTitle(WishExpiration wishExpiration, int position) {
        return position == 0 ?
                WishType.getLocalizedCode(wishExpiration.getCode()) :
                wishExpiration.getWishExpirationFilterTabLocalized();
    }

    public WishExpiration getWishExpirationByPosition(int position) {
        return mWishExpirations.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns null for a tab whose fragment is not currently instantiated.
     */
    public Fragment getFragment(int position) {
        return mFragments.get(position);
    }
}
