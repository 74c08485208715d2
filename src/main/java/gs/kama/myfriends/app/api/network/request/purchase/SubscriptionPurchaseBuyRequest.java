/*
 * Sends subscription receipt data to the payment service's completion call and returns the Boolean
 * the service reports.
 */
package gs.kama.myfriends.app.api.network.request.purchase;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.PaymentApiService;
import gs.kama.myfriends.app.api.network.service.body.PurchaseBody;

public class SubscriptionPurchaseBuyRequest extends BaseRequest<Boolean, PaymentApiService> {

    private PurchaseBody.ReceiptData mReceiptDataBody;

    public SubscriptionPurchaseBuyRequest(PurchaseBody.ReceiptData receiptDataBody) {
        super(Boolean.class, PaymentApiService.class);
        mReceiptDataBody = receiptDataBody;
    }

    @Override
    public Boolean loadData() throws Exception {
        // The receipt body is forwarded exactly as passed to the constructor.
        return getService().completeBuySubscription(mReceiptDataBody).get();
    }

}
