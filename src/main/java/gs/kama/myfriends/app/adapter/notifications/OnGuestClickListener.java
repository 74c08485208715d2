/*
 * Callback for a tapped guest entry, receiving that Guest.
 */
package gs.kama.myfriends.app.adapter.notifications;

import gs.kama.myfriends.app.api.model.Guest;

public interface OnGuestClickListener {
    void onGuestClick(Guest guest);
}
