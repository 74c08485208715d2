/*
 * RecyclerView adapter for the subscription list, built on BasePurchaseAdapter. View type 1 is the
 * ad header and type 2 is a subscription row. onBindViewHolder lets the base class run first, then
 * either binds the header or passes itself and the position to the row holder. The row holder
 * pulls its item and store details back through getItem and getPurchaseDetails. The two lookup
 * methods search the items by id or by store external id.
 */
package gs.kama.myfriends.app.adapter.purchases;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.purchase.PurchaseItem;
import gs.kama.myfriends.app.api.model.purchase.SubscriptionPurchase;
import gs.kama.myfriends.app.util.L;

public class SubscriptionPurchaseListAdapter extends BasePurchaseAdapter<SubscriptionPurchase, OnSubscriptionPurchaseClickListener> {

    private final Context mContext;

    public SubscriptionPurchaseListAdapter(Context context, OnSubscriptionPurchaseClickListener listener) {
        super(context, listener);
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                holder = new SubscriptionPurchaseHeaderHolder(mContext, getInflateView(R.layout.list_item_subscription_purchase_header, parent));
                break;
            case 2:
                holder = new SubscriptionPurchaseHolder(getInflateView(R.layout.list_item_subscription_purchase, parent), getListener());
                break;
            // An unknown view type is only logged, and a null holder is returned.
            default:
                L.w("Unknown view type: " + viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base bind runs before the type-specific bind on every call.
        super.onBindViewHolder(holder, position);
        if (holder instanceof SubscriptionPurchaseHeaderHolder) {
            ((SubscriptionPurchaseHeaderHolder) holder).bind();
        } else if (holder instanceof SubscriptionPurchaseHolder) {
            ((SubscriptionPurchaseHolder) holder).bind(this, position);
        }
    }

    @Override
    public int getItemPosition(SubscriptionPurchase item) {
        // When the header is shown it occupies row 0, so the search starts at 1.
        int i = isShowHeader() ? 1 : 0;
        for(; i < getItemCount(); i++) {
            SubscriptionPurchase subscription = getItem(i);
            // Items are matched by id. The first match wins, null rows are skipped, and -1 means
            // no match.
            if(subscription != null && subscription.getId() == item.getId()) {
                return i;
            }
        }
        return -1;
    }

    @Nullable
    @Override
    public PurchaseItem getItemByExternalId(String externalId) {
        SubscriptionPurchase item;
        // Scans every row from 0 and skips null items. The external id comparison ignores case, so
        // "Sub_1" matches "sub_1". Returns null when nothing matches.
        for(int i = 0; i < getItemCount(); i++) {
            item = getItem(i);
            if(item != null && item.getExternalId().equalsIgnoreCase(externalId)) {
                return item;
            }
        }
        return null;
    }

}
