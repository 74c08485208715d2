/*
 * Asks the payment service for the available subscription types and returns them as a
 * SubscriptionPurchase.List; it needs no input.
 */
package gs.kama.myfriends.app.api.network.request.purchase;

import gs.kama.myfriends.app.api.model.purchase.SubscriptionPurchase;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.PaymentApiService;

public class SubscriptionPurchaseRequest extends BaseRequest<SubscriptionPurchase.List, PaymentApiService> {

    public SubscriptionPurchaseRequest() {
        super(SubscriptionPurchase.List.class, PaymentApiService.class);
    }

    @Override
    public SubscriptionPurchase.List loadData() throws Exception {
        return getService().getSubscriptionTypes().get();
    }
}
