/*
 * Callback through which a tapped wish row reports its wish.
 */
package gs.kama.myfriends.app.adapter.wish;

import gs.kama.myfriends.app.api.model.wish.WishWrapper;

public interface OnWishClickListener {
  void onWishClick(WishWrapper wish);
}
