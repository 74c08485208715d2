/*
 * Lists premium subscriptions and relies on the base class for loading and store details. A click
 * reports the item to analytics and starts the subscription purchase by its external id. When the
 * subscription-finished event arrives the profile is requested again, and whether that request
 * succeeds or fails, the fragment posts BuySubscriptionEvent and leaves the screen.
 */
package gs.kama.myfriends.app.ui.fragment.purchases;

import com.google.android.gms.analytics.ecommerce.Product;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.adapter.purchases.BasePurchaseAdapter;
import gs.kama.myfriends.app.adapter.purchases.OnSubscriptionPurchaseClickListener;
import gs.kama.myfriends.app.adapter.purchases.SubscriptionPurchaseListAdapter;
import gs.kama.myfriends.app.api.model.purchase.PurchaseItem;
import gs.kama.myfriends.app.api.model.purchase.SubscriptionPurchase;
import gs.kama.myfriends.app.api.network.request.profile.ProfileRequest;
import gs.kama.myfriends.app.api.network.request.purchase.SubscriptionPurchaseRequest;
import gs.kama.myfriends.app.event.purchases.IabHelperEvent;
import gs.kama.myfriends.app.event.purchases.PurchaseEventListener;
import gs.kama.myfriends.app.util.purchase.Purchase;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PremiumAccountFragment extends AbstractPurchaseFragment<SubscriptionPurchase>
        implements OnSubscriptionPurchaseClickListener, PurchaseEventListener.SubscriptionFinished {

    public static PremiumAccountFragment newInstance() {
        return new PremiumAccountFragment();
    }

    @Override
    protected String getTitleKey() {
        return "$premium.subscriptionTitle";
    }

    @Override
    protected String getGoogleAnalyticsScreenView() {
        return "Purchase premium Screen";
    }

    @NotNull
    @Override
    protected BasePurchaseAdapter getAdapterPurchase() {
        // Called once per fragment through the base getAdapter, which caches the result.
        return new SubscriptionPurchaseListAdapter(getActivity(), this);
    }

    @Override
    protected SubscriptionPurchaseRequest getPurchaseRequest() {
        return new SubscriptionPurchaseRequest();
    }

    @Override
    protected void sendAnalyticEvent(List<Product> products) {
        getAnalyticsEventSender().premiumDetail(products);
    }

    @Override
    public void onSubscriptionClick(int position, SubscriptionPurchase subscriptionPurchase) {
        getAnalyticsEventSender().premiumAdd(getProduct(getAdapter(), subscriptionPurchase));

        // The purchase is keyed by the item's external id, the same id later matched against the
        // purchase SKU.
        onBuySubscription(subscriptionPurchase.getExternalId());
    }

    @Override
    protected void sendAnalyticsEvents(Purchase purchase) {
        super.sendAnalyticsEvents(purchase);

        // The SKU from the completed purchase is looked up in the adapter to build the
        // premium-purchase analytics product.
        PurchaseItem subscription = getAdapter().getItemByExternalId(purchase.getSku());
        Product product = getProduct(getAdapter(), subscription);

        getAnalyticsEventSender().premiumPurchase(product);
    }

    @Override
    public void onEventMainThread(IabHelperEvent.SubscriptionFinishedEvent event) {
        // Raw RequestListener: the profile result is not read, only the completion of the request
        // matters.
        getSpiceHelper().executeRequest(new ProfileRequest(), new RequestListener() {
            @Override
            public void onRequestSuccess(Object result) {
                finishSuccess();
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Failure is handled like success, so the screen still closes when the profile
                // refresh fails.
                finishSuccess();
            }
        }, true);
    }

    /**
     * Shared by both request outcomes: listeners are told of the subscription, then this fragment
     * is popped.
     */
    private void finishSuccess() {
        getEventBus().post(new IabHelperEvent.BuySubscriptionEvent());
        getNavigationManager().popBackStack();
    }
}
