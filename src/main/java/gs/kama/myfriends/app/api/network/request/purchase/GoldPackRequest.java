/*
 * Fetches the list of gold packs from the payment service; it takes no arguments and returns the
 * result as a GoldPack.List.
 */
package gs.kama.myfriends.app.api.network.request.purchase;

import gs.kama.myfriends.app.api.model.purchase.GoldPack;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.PaymentApiService;

public class GoldPackRequest extends BaseRequest<GoldPack.List, PaymentApiService> {

    public GoldPackRequest() {
        super(GoldPack.List.class, PaymentApiService.class);
    }

    @Override
    public GoldPack.List loadData() throws Exception {
        return getService().getGoldPacks().get();
    }
}
