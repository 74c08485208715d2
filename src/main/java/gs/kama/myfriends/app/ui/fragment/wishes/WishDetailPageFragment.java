/*
 * Page wrapper that hosts WishDetailFragment as its content and passes it the same argument
 * bundle. On creation and on each visibility change it colours the toolbar by the wish's type. It
 * also forwards visibility changes to the map fragment, when there is one.
 */
package gs.kama.myfriends.app.ui.fragment.wishes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import gs.kama.myfriends.app.api.model.wish.Wish;
import gs.kama.myfriends.app.api.model.wish.WishWrapper;

public class WishDetailPageFragment extends AbstractWishPageFragment {

    private Wish mWish;

    public static WishDetailPageFragment newInstance(int folderId, WishWrapper wishWrapper) {
        Bundle args = new Bundle();
        args.putInt(WishDetailFragment.WISH_FOLDER_ID, folderId);
        args.putSerializable(WishDetailFragment.WISH_DETAIL, wishWrapper);
        WishDetailPageFragment fragment = new WishDetailPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getGoogleAnalyticsScreenView() {
        return "View wish Screen";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the wish is kept here, for the toolbar colour; if the wrapper is missing, the
        // colouring steps are skipped.
        final WishWrapper wishWrapper = (WishWrapper) getArguments().getSerializable(
                WishDetailFragment.WISH_DETAIL);
        if (wishWrapper != null) {
            mWish = wishWrapper.get();
        }
    }

    @Override
    protected Fragment getFragmentContent() {
        // Reuses this page's arguments, so the keys written in newInstance are the ones
        // WishDetailFragment.onCreate reads.
        return WishDetailFragment.newInstance(getArguments());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mWish != null) setupToolbarWishColor(mWish.getWishType());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mWish != null) setupToolbarWishColor(mWish.getWishType());

        Fragment fragment = getWishAddMapFragment();
        if (fragment != null) {
            fragment.onHiddenChanged(hidden);
        }
    }

    @Override
    protected boolean needAnimateStatusBar() {
        return false;
    }
}
