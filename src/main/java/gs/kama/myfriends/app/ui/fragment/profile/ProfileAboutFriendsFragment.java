package gs.kama.myfriends.app.ui.fragment.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.profile.AbstractProfileDetailItemType;
import gs.kama.myfriends.app.adapter.profile.OnProfileAboutFriendsClickListener;
import gs.kama.myfriends.app.adapter.profile.ProfileAboutFriendsAdapter;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.fragment.friends.FriendsFragment;
import gs.kama.myfriends.app.ui.listener.RunnableProtectedClickListener;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleController;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleState;
import gs.kama.myfriends.app.ui.view.recycler.NpaLinearLayoutManager;
import gs.kama.myfriends.app.ui.view.recycler.StubLayoutManager;

/**
 * Friends, followers and followings counters of a profile, taken from the profile's subscription
 * info. The rows only react on the user's own profile (the holder checks it); a click opens the
 * friends page on the matching tab.
 */
public class ProfileAboutFriendsFragment extends BaseFragment implements OnProfileAboutFriendsClickListener {

    private static final String EXTRA_KEY_PROFILE = "EXTRA_KEY_PROFILE";

    // Tab positions of the friends page, in the order FriendsPageAdapter creates them.
    private static final int TAB_FOLLOWINGS = 0;
    private static final int TAB_FOLLOWERS = 1;
    private static final int TAB_FRIENDS = 2;

    public static ProfileAboutFriendsFragment newInstance(ProfileWrapper profile) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_KEY_PROFILE, profile);
        ProfileAboutFriendsFragment fragment = new ProfileAboutFriendsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private ProfileWrapper mProfile;
    private ProfileAboutFriendsAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private final RunnableProtectedClickListener mProtectedActionListener = new RunnableProtectedClickListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProfile = (ProfileWrapper) getArguments().getSerializable(EXTRA_KEY_PROFILE);
        mAdapter = new ProfileAboutFriendsAdapter(getActivity(), this);
        // Set before the list binds: the holders read the counters and the own-profile flag from it.
        mAdapter.setProfile(mProfile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The photos strip layout: a recycler view in a content frame, with loading and empty views
        // that stay hidden here because the counters need no request.
        return inflater.inflate(R.layout.fragment_profile_about_photos, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new ContentVisibleController(view).setVisibleState(ContentVisibleState.CONTENT);

        LinearLayoutManager layoutManager = new NpaLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(layoutManager);
        // The rows sit inside the scrolling about page, which does the scrolling.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
            mRecyclerView.setLayoutManager(new StubLayoutManager());
            mRecyclerView = null;
        }
    }

    @Override
    public void onFollowingItemClick(AbstractProfileDetailItemType aboutDetailItem) {
        openFriendsPage(TAB_FOLLOWINGS);
    }

    @Override
    public void onFollowersItemClick(AbstractProfileDetailItemType aboutDetailItem) {
        openFriendsPage(TAB_FOLLOWERS);
    }

    @Override
    public void onFriendsItemClick(AbstractProfileDetailItemType aboutDetailItem) {
        openFriendsPage(TAB_FRIENDS);
    }

    /**
     * Clicks only come from the user's own profile, so this opens the user's own friends page, a
     * root page like the one the navigation drawer opens, on the given tab.
     */
    private void openFriendsPage(final int tab) {
        mProtectedActionListener.performClick(new Runnable() {
            @Override
            public void run() {
                getNavigationManager().replace(FriendsFragment.newInstance(tab));
            }
        });
    }
}
