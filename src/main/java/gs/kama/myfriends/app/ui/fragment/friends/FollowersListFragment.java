/*
 * Shows the followers of one user as a list page whose base class does the loading and display.
 * newInstance stores the user id under the "ARG_USER_ID" argument, and createRequest turns that id
 * into a FollowersRequest. Live subscription messages reach follow and unfollow, which first run
 * the base handling and then insert or remove a row only when the message has the follower flag
 * set. The header colour, the empty-state text key and the fallback empty icon are fixed per page
 * type.
 */
package gs.kama.myfriends.app.ui.fragment.friends;

import android.os.Bundle;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.comet.message.SubscriptionChangedMessage;
import gs.kama.myfriends.app.api.model.profile.SubscribedProfile;
import gs.kama.myfriends.app.api.network.request.subscription.BaseFriendsRequest;
import gs.kama.myfriends.app.api.network.request.subscription.FollowersRequest;

@SuppressWarnings("ucd")
public class FollowersListFragment extends AbstractFriendsListFragment {

    /**
     * The "ARG_USER_ID" key is written as a literal here, in the other list fragments and in
     * FriendsFragment's ARG_USER_ID constant, so all copies must be renamed together.
     */
    public static FollowersListFragment newInstance(String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("ARG_USER_ID", userId);
        FollowersListFragment followersListFragment = new FollowersListFragment();
        followersListFragment.setArguments(bundle);
        return followersListFragment;
    }

    @Override
    public SubscribedProfile.Type getType() {
        return SubscribedProfile.Type.FOLLOWER;
    }

    @Override
    protected BaseFriendsRequest createRequest(String userId) {
        return new FollowersRequest(userId);
    }

    @Override
    protected void follow(SubscriptionChangedMessage message) {
        // Base handling runs before the page-specific insert, whatever the flag says.
        super.follow(message);
        // A message without the follower flag leaves this list unchanged, even though super.follow
        // still ran.
        if (message.isFollower()){
            getAdapter().insertItem(message.getSubscribedProfile());
        }
    }

    @Override
    protected void unfollow(SubscriptionChangedMessage message) {
        super.unfollow(message);
        if (message.isFollower()){
            // Removal looks up the id from getMutualUser, while insertion uses
            // getSubscribedProfile.
            getAdapter().removeIfExists(message.getMutualUser().getId());
        }

    }

    @Override
    public int getHeaderColor() {
        return R.color.theme_friends_primary;
    }

    @Override
    public String getEmptyText() {
        return "$emptySidebar.textFollowers";
    }

    @Override
    public int getEmptyIcon() {
        // A base value of 0, which Android never uses as a resource id, means no icon was chosen,
        // so the subscription placeholder is used; any non-zero base icon wins.
        int icon = super.getEmptyIcon();
        return icon == 0 ? R.drawable.subscription_placeholder_icn : icon;
    }
}
