/*
 * Hosts the wish-adding screen as a page. newInstance packs the wish type and source into the
 * arguments, and getFragmentContent passes that same bundle to WishAddFragment. After the activity
 * is created, it tints the toolbar for the type and, on mobile only, sets the activity title. Back
 * presses go to the contained WishAddFragment, so a request in flight can block leaving.
 */
package gs.kama.myfriends.app.ui.fragment.wishes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import gs.kama.myfriends.app.api.model.wish.WishType;
import gs.kama.myfriends.app.util.AndroidUtils;

public class WishAddPageFragment extends AbstractWishPageFragment {
    public static WishAddPageFragment newInstance(final WishType wishType, final AbstractWishFragment.WishSource wishSource) {
        Bundle args = new Bundle();
        args.putSerializable(WishAddFragment.WISH_TYPE, wishType);
        args.putSerializable(WishAddFragment.WISH_SOURCE, wishSource);
        WishAddPageFragment fragment = new WishAddPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Fragment getFragmentContent() {
        return WishAddFragment.newInstance(getArguments());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reads the bundle built by newInstance; without WISH_TYPE the getId call below throws.
        WishType wishType = (WishType) getArguments().getSerializable(WishAddFragment.WISH_TYPE);

        setupToolbarWishColor(wishType.getId());

        if (AndroidUtils.isMobile()) {
            getActivity().setTitle(wishType.getWishTypeCreateOptionLocalized());
        }
    }

    @Override
    public boolean onBackPressed() {
        Fragment fragment = getChildFragmentManager().findFragmentById(getWishFrameId());

        // When the wish frame holds no WishAddFragment, for instance before it has been added, the
        // base class decides how back is handled.
        if (fragment instanceof WishAddFragment) {
            WishAddFragment wishAddFragment = (WishAddFragment) fragment;
            return wishAddFragment.onBackPressed();
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    protected String getTitleKey() {
        return "$wishes.newWishTitle";
    }

    @Override
    protected String getGoogleAnalyticsScreenView() {
        return "Create wish Screen";
    }
}
