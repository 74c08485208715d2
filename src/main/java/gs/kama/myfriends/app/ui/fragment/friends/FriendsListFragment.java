/*
 * Shows a user's mutual friends as a list page whose base class does the loading and display.
 * newInstance stores the user id under "ARG_USER_ID", and createRequest builds a FriendsRequest
 * from it. Live subscription messages run the base handling first; a follow message adds the
 * profile only when the message has the friend flag set. On unfollow, the mutual user is removed
 * without checking any flag. Header colour, empty text key and fallback icon are fixed for this
 * page.
 */
package gs.kama.myfriends.app.ui.fragment.friends;

import android.os.Bundle;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.comet.message.SubscriptionChangedMessage;
import gs.kama.myfriends.app.api.model.profile.SubscribedProfile;
import gs.kama.myfriends.app.api.network.request.subscription.BaseFriendsRequest;
import gs.kama.myfriends.app.api.network.request.subscription.FriendsRequest;

public class FriendsListFragment extends AbstractFriendsListFragment {

    /**
     * The key string has to match the "ARG_USER_ID" used by the other list fragments and
     * FriendsFragment.
     */
    public static FriendsListFragment newInstance(String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("ARG_USER_ID", userId);
        FriendsListFragment friendsListFragment = new FriendsListFragment();
        friendsListFragment.setArguments(bundle);
        return friendsListFragment;
    }

    @Override
    public SubscribedProfile.Type getType() {
        return SubscribedProfile.Type.FRIEND;
    }

    @Override
    protected BaseFriendsRequest createRequest(String userId) {
        return new FriendsRequest(userId);
    }

    @Override
    protected void follow(SubscriptionChangedMessage message) {
        super.follow(message);
        // Only messages with the friend flag set add a row, so a one-way follow leaves this list
        // unchanged.
        if (message.isFriend()){
            getAdapter().insertItem(message.getSubscribedProfile());
        }
    }

    @Override
    protected void unfollow(SubscriptionChangedMessage message) {
        super.unfollow(message);
        // Unlike insertion, removal is not gated on isFriend, so any unfollow message removes the
        // mutual user's id from this list.
        getAdapter().removeIfExists(message.getMutualUser().getId());
    }

    @Override
    public int getHeaderColor() {
        return R.color.theme_friends_primary;
    }

    @Override
    public String getEmptyText() {
        return "$emptySidebar.textFriends";
    }

    @Override
    public int getEmptyIcon() {
        // A zero from the base means no icon was set, so the friends placeholder drawable is used;
        // a non-zero base icon is returned unchanged.
        int icon = super.getEmptyIcon();
        return icon == 0 ? R.drawable.friends_placeholder_icn : icon;
    }

}
