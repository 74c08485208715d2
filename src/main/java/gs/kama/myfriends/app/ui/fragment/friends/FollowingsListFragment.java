/*
 * Shows the accounts one user follows as a list page whose base class does the loading and
 * display. newInstance stores the user id under "ARG_USER_ID", and createRequest builds a
 * FollowingsRequest from it. Live subscription messages are applied after the base handling only
 * when the message has the following flag set, so changes that only touch other relations leave
 * this list as it is. Header colour, empty-state text key and fallback icon are fixed for this
 * page type.
 */
package gs.kama.myfriends.app.ui.fragment.friends;

import android.os.Bundle;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.comet.message.SubscriptionChangedMessage;
import gs.kama.myfriends.app.api.model.profile.SubscribedProfile;
import gs.kama.myfriends.app.api.network.request.subscription.BaseFriendsRequest;
import gs.kama.myfriends.app.api.network.request.subscription.FollowingsRequest;

@SuppressWarnings("ucd")
public class FollowingsListFragment extends AbstractFriendsListFragment {

    /**
     * The argument key must stay equal to the "ARG_USER_ID" literal used by the sibling list
     * fragments and FriendsFragment.
     */
    public static FollowingsListFragment newInstance(String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("ARG_USER_ID", userId);
        FollowingsListFragment followingsListFragment = new FollowingsListFragment();
        followingsListFragment.setArguments(bundle);
        return followingsListFragment;
    }

    @Override
    public SubscribedProfile.Type getType() {
        return SubscribedProfile.Type.FOLLOWING;
    }

    @Override
    protected BaseFriendsRequest createRequest(String userId) {
        return new FollowingsRequest(userId);
    }

    @Override
    protected void follow(SubscriptionChangedMessage message) {
        // Base handling runs first, then the row is inserted only for messages with the following
        // flag set.
        super.follow(message);
        if (message.isFollowing()){
            getAdapter().insertItem(message.getSubscribedProfile());
        }
    }

    @Override
    protected void unfollow(SubscriptionChangedMessage message) {
        super.unfollow(message);
        // Removal keys on the mutual user's id, not the id of the profile that follow inserts.
        if (message.isFollowing()){
            getAdapter().removeIfExists(message.getMutualUser().getId());
        }
    }

    @Override
    public int getHeaderColor() {
        return R.color.theme_friends_primary;
    }

    @Override
    public String getEmptyText() {
        return "$emptySidebar.textFollowings";
    }

    @Override
    public int getEmptyIcon() {
        // A zero from the base means no icon, so the subscribers placeholder drawable is returned;
        // a non-zero base icon is kept.
        int icon = super.getEmptyIcon();
        return icon == 0 ? R.drawable.subscribers_placeholder_icn : icon;
    }
}
