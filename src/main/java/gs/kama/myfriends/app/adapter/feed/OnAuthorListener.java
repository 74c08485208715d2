/*
 * Callback for a profile tap, with a flag saying whether to show it.
 */
package gs.kama.myfriends.app.adapter.feed;

public interface OnAuthorListener {

    void onProfileClick(String profileId, boolean showProfile);
}
