/*
 * Callbacks the friends adapter fires for chat taps and for pending actions after reloads.
 */
package gs.kama.myfriends.app.adapter.friends;

import gs.kama.myfriends.app.adapter.OnUserClickListener;

public interface OnFriendClickListener extends OnUserClickListener {
    void onChatClick(String userId);

    void onPendingAction(FriendsListAdapter.PendingAction action);
}
