/*
 * Callback for a tap on a contest's "more" control.
 */
package gs.kama.myfriends.app.adapter.feed;

public interface ContestMoreClickListener {

    void onContestMoreClick();

}
