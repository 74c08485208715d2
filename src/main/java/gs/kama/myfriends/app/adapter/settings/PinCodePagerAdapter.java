package gs.kama.myfriends.app.adapter.settings;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import gs.kama.myfriends.app.locale.LocalizationKeys;
import gs.kama.myfriends.app.ui.fragment.settings.SettingsPinCodeFragment;

/**
 * Pin code pages: page 0 takes the code, page 1 repeats it. Resetting a code uses page 0 alone.
 */
public class PinCodePagerAdapter extends FragmentStatePagerAdapter {

    private final boolean mReset;
    /**
     * Tracks only currently instantiated fragments, keyed by page position.
     */
    private final SparseArray<Fragment> mFragments = new SparseArray<>();

    public PinCodePagerAdapter(FragmentManager fm, boolean reset) {
        super(fm);
        mReset = reset;
    }

    @Override
    public Fragment getItem(int position) {
        // The description is a localization key; the page's text view shows it localized.
        return SettingsPinCodeFragment.newInstance(position == 0 ?
                LocalizationKeys.Settings.ENTER_PIN_CODE : LocalizationKeys.Settings.CONFIRM_PIN_CODE);
    }

    @Override
    public int getCount() {
        return mReset ? 1 : 2;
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
     * Returns null for a page whose fragment is not currently instantiated.
     */
    public Fragment getFragment(int position) {
        return mFragments.get(position);
    }
}
