/*
 * Completes a gold pack purchase by sending the stored transaction id and purchase values to the
 * payment service's completion call, then returns the service's Boolean answer.
 */
package gs.kama.myfriends.app.api.network.request.purchase;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.PaymentApiService;
import gs.kama.myfriends.app.api.network.service.body.PurchaseBody;

public class GoldPackCompleteBuyRequest extends BaseRequest<Boolean, PaymentApiService> {

    private PurchaseBody.Values mGoldPackTransactionBody;
    private long mTransactionId;

    public GoldPackCompleteBuyRequest(long transactionId, PurchaseBody.Values goldPackTransactionBody) {
        super(Boolean.class, PaymentApiService.class);
        mTransactionId = transactionId;
        mGoldPackTransactionBody = goldPackTransactionBody;
    }

    @Override
    public Boolean loadData() throws Exception {
        // The id and values are taken as given from the constructor and are neither checked nor
        // changed before the call.
        return getService().completeBuyGoldPack(mTransactionId, mGoldPackTransactionBody).get();
    }
}
