/*
 * Event payload classes for gifts: a field-less marker for a presented gift, and one carrying the
 * GiftUser given at construction.
 */
package gs.kama.myfriends.app.event.gifts;

import gs.kama.myfriends.app.api.model.gift.GiftUser;

public interface GiftEvent {
    class GiftPresentedEvent {
    }

    class GiftAnonymousEvent {
        private final GiftUser mGiftUser;

        public GiftAnonymousEvent(GiftUser giftUser) {
            mGiftUser = giftUser;
        }

        public GiftUser getGiftUser() {
            return mGiftUser;
        }
    }
}
