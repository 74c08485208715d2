/*
 * Callback for a like tap on any likeable item, returning a boolean.
 */
package gs.kama.myfriends.app.adapter.feed;

import gs.kama.myfriends.app.api.model.feed.Likeable;

public interface OnLikeListener {
    boolean onLikeClick(Likeable likeable);
}
