/*
 * Callback interfaces for purchase events, each with one onEventMainThread method;
 * ReceiptSendError takes its event from ReceiptConsumeEvent while the other six take
 * IabHelperEvent types. UpdateSubscription and UpdateGoldPack receive the buy-request markers, not
 * the finished ones.
 */
package gs.kama.myfriends.app.event.purchases;

public interface PurchaseEventListener {
    public interface ReceiptSendError {
        public void onEventMainThread(ReceiptConsumeEvent.ReceiptSendErrorEvent event);
    }

    public interface UpdateSubscription {
        public void onEventMainThread(IabHelperEvent.BuySubscriptionEvent event);
    }

    public interface UpdateGoldPack {
        public void onEventMainThread(IabHelperEvent.BuyGoldPackEvent event);
    }

    public interface SubscriptionFinished {
        public void onEventMainThread(IabHelperEvent.SubscriptionFinishedEvent event);
    }

    public interface BuyGoldPackFinished {
        public void onEventMainThread(IabHelperEvent.BuyGoldPackFinishedEvent event);
    }

    public interface QueryInventoryFinished {
        public void onEventMainThread(IabHelperEvent.QueryInventoryFinishedEvent event);
    }

    public interface IabSetupFinished {
        public void onEventMainThread(IabHelperEvent.IabSetupFinishedEvent event);
    }
}
