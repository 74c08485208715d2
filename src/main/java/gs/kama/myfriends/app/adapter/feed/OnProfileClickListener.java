package gs.kama.myfriends.app.adapter.feed;

/**
 * Called with the id of the profile that was tapped (an author or a mentioned user).
 */
public interface OnProfileClickListener {
    void onProfileClick(String profileId);
}
