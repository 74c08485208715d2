/*
 * Gold-pack and VIP subscription purchases. The catalog calls list packs and subscription types,
 * and balanceCoins reads the coin balance. Gold is bought in two calls, initBuyGoldPack and then
 * completeBuyGoldPack, the second keyed by a transaction id in the path. A subscription is
 * completed in one call that posts receipt data.
 */
package gs.kama.myfriends.app.api.network.service;

import gs.kama.myfriends.app.api.model.purchase.GoldPack;
import gs.kama.myfriends.app.api.model.purchase.GoldPackInitBuy;
import gs.kama.myfriends.app.api.model.purchase.SubscriptionPurchase;
import gs.kama.myfriends.app.api.network.model.Result;
import gs.kama.myfriends.app.api.network.service.body.GoldPackBuyBody;
import gs.kama.myfriends.app.api.network.service.body.PurchaseBody;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface PaymentApiService {

    @GET("/gold/packs")
    Result<GoldPack.List> getGoldPacks();

    @GET("/android/vip/subscriptionTypes")
    Result<SubscriptionPurchase.List> getSubscriptionTypes();

    @GET("/users/self/balance")
    Result<Integer> balanceCoins();

    /**
     * Posts to the balance resource that balanceCoins reads with GET, but under the /android
     * prefix. It returns a GoldPackInitBuy, not a Boolean.
     */
    @POST("/android/users/self/balance")
    Result<GoldPackInitBuy> initBuyGoldPack(@Body GoldPackBuyBody.Values values);

    /**
     * Both complete calls reuse PurchaseBody, the pack flow with its Values and the subscription
     * flow with its ReceiptData.
     */
    @POST("/payments/transactions/{transactionId}/complete")
    Result<Boolean> completeBuyGoldPack(@retrofit.http.Path("transactionId") long transactionId, @Body PurchaseBody.Values values);

    @POST("/android/users/self/vip/subscriptions/recharge")
    Result<Boolean> completeBuySubscription(@Body PurchaseBody.ReceiptData receipt);

}
