/*
 * Shows three fixed counter rows (friends, followers and following) in the same row layout as the
 * details list. ProfileAboutFriendsHolder fills in each count from the adapter's profile.
 */
package gs.kama.myfriends.app.adapter.profile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import gs.kama.myfriends.app.R;

import java.util.ArrayList;

/**
 * Adapter for profile friends counters
 * <p/>
 */
public class ProfileAboutFriendsAdapter extends AbstractProfileAboutDetailsAdapter<OnProfileAboutFriendsClickListener> {

    public ProfileAboutFriendsAdapter(Context context, OnProfileAboutFriendsClickListener listener) {
        super(context, listener);
        // The list is replaced here and never changed afterwards, so positions 0, 1 and 2 always
        // stand for friends, followers and following.
        mItems = new ArrayList<>();
        mItems.add(ProfileFriendsType.FRIENDS);
        mItems.add(ProfileFriendsType.FOLLOWERS);
        mItems.add(ProfileFriendsType.FOLLOWING);
    }

    @Override
    public ProfileAboutFriendsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.list_item_profile_about_detail,
                parent, false);
        // Each holder gets the friends click listener, which it routes to the callback for its own
        // row type.
        return new ProfileAboutFriendsHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProfileAboutFriendsHolder profileAboutDetailHolder = (ProfileAboutFriendsHolder) holder;
        profileAboutDetailHolder.bind(this, position);
    }
}
