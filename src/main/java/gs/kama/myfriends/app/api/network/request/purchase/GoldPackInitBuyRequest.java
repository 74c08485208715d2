/*
 * Starts a gold pack purchase by sending the chosen pack values to the payment service, then
 * returns the GoldPackInitBuy model built from its reply.
 */
package gs.kama.myfriends.app.api.network.request.purchase;

import gs.kama.myfriends.app.api.model.purchase.GoldPackInitBuy;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.PaymentApiService;
import gs.kama.myfriends.app.api.network.service.body.GoldPackBuyBody;

public class GoldPackInitBuyRequest extends BaseRequest<GoldPackInitBuy, PaymentApiService> {

    private GoldPackBuyBody.Values mPackBody;

    public GoldPackInitBuyRequest(GoldPackBuyBody.Values packBody) {
        super(GoldPackInitBuy.class, PaymentApiService.class);
        mPackBody = packBody;
    }

    @Override
    public GoldPackInitBuy loadData() throws Exception {
        // The pack body is fixed at construction, so each instance always sends the same values.
        return getService().initBuyGoldPack(mPackBody).get();
    }
}
