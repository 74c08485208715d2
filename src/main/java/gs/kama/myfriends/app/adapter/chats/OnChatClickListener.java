/*
 * Chat list callbacks for taps, long taps and pending actions, plus profile taps inherited from
 * OnProfileClickListener.
 */
package gs.kama.myfriends.app.adapter.chats;

public interface OnChatClickListener extends OnProfileClickListener {

    void onChatClick(int position, long chatId);
    void onChatLongClick(int position, long chatId);
    void onPendingAction(ChatsAdapter.PendingAction action);

}
