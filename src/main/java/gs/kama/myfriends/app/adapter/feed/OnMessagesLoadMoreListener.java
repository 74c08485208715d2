package gs.kama.myfriends.app.adapter.feed;

import gs.kama.myfriends.app.adapter.chats.ChatAdapter;

/**
 * Pending-action callback of the chat messages list, fired once after a new cursor is swapped in.
 */
public interface OnMessagesLoadMoreListener {

    void onPendingAction(ChatAdapter.PendingAction action);
}
