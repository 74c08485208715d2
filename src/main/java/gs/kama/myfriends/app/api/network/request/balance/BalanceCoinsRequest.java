/*
 * Fetches the user's coin balance as an Integer by calling the payment service's balanceCoins
 * endpoint and blocking on get() for its value.
 */
package gs.kama.myfriends.app.api.network.request.balance;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.PaymentApiService;

/**
 * Load balance coins query
 */
public class BalanceCoinsRequest extends BaseRequest<Integer, PaymentApiService> {

    public BalanceCoinsRequest() {
        super(Integer.class, PaymentApiService.class);
    }

    @Override
    public Integer loadData() throws Exception {
        return getService().balanceCoins().get();
    }

}
