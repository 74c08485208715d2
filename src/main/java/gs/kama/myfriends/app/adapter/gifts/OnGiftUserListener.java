/*
 * Callback fired when a visible giver's avatar is tapped, with the giver's profile.
 */
package gs.kama.myfriends.app.adapter.gifts;

import gs.kama.myfriends.app.api.model.profile.Profile;

public interface OnGiftUserListener {
    void onGiverClick(Profile giver);
}
