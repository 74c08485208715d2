/*
 * Callback with the id of a profile the user tapped.
 */
package gs.kama.myfriends.app.adapter.chats;

public interface OnProfileClickListener {
    void onProfileClick(String id);
}
