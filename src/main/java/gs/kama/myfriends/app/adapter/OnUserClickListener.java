package gs.kama.myfriends.app.adapter;

/**
 * Called with the id of the user whose row was tapped.
 */
public interface OnUserClickListener {
    void onUserClick(String userId);
}
