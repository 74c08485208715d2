/*
 * Callback fired when a gift row is tapped, with that row's gift.
 */
package gs.kama.myfriends.app.adapter.gifts;

import gs.kama.myfriends.app.api.model.gift.Gift;

public interface OnGiftClickListener {
    void onGiftClick(Gift gift);
}
