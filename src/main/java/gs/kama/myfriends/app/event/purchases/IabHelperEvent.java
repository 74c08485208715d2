/*
 * Event payloads for in-app billing: setup completion with a force-request flag, an inventory
 * query result, and field-less markers for starting and for finishing a gold-pack purchase or a
 * subscription.
 */
package gs.kama.myfriends.app.event.purchases;

import gs.kama.myfriends.app.util.purchase.Inventory;

public interface IabHelperEvent {
    class IabSetupFinishedEvent {
        private final boolean mForceRequest;

        /**
         * Delegates with false, so force-request is off unless a caller passes true.
         */
        public IabSetupFinishedEvent() {
            this(false);
        }

        public IabSetupFinishedEvent(boolean forceRequest) {
            mForceRequest = forceRequest;
        }

        public boolean isForceRequest() {
            return mForceRequest;
        }
    }

    class QueryInventoryFinishedEvent {
        private Inventory mInventory;

        public QueryInventoryFinishedEvent(Inventory inventory) {
            mInventory = inventory;
        }

        public Inventory getInventory() {
            return mInventory;
        }
    }

    class BuyGoldPackFinishedEvent {
    }

    class BuyGoldPackEvent {
    }

    class SubscriptionFinishedEvent {
    }

    class BuySubscriptionEvent {
    }
}
