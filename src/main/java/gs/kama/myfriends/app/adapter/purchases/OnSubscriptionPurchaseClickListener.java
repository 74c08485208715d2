/*
 * Callback that receives the position and the subscription purchase of a clicked row.
 */
package gs.kama.myfriends.app.adapter.purchases;

import gs.kama.myfriends.app.api.model.purchase.SubscriptionPurchase;

public interface OnSubscriptionPurchaseClickListener {

    void onSubscriptionClick(int position, SubscriptionPurchase item);
}
