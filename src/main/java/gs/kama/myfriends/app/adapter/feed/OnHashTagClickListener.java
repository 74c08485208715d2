/*
 * Callback with the text of a hash tag the user tapped.
 */
package gs.kama.myfriends.app.adapter.feed;

public interface OnHashTagClickListener {
    void onHashTagClick(String hashTag);
}
