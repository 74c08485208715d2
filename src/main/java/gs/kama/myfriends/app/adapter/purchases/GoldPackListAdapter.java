/*
 * Gold pack list adapter. The header row appears only when AndroidUtils.isMobile() is true, and
 * the base class shifts positions to match. Header and pack rows get different holders, and pack
 * rows are also told whether the header is present so they can find the first pack. The lookups by
 * id and by external id scan adapter positions, so the positions they return include the header
 * offset.
 */
package gs.kama.myfriends.app.adapter.purchases;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.purchase.GoldPack;
import gs.kama.myfriends.app.api.model.purchase.PurchaseItem;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.L;

import org.jetbrains.annotations.NotNull;

/**
 * Adapter for gold pack list
 * <p/>
 */
public class GoldPackListAdapter extends BasePurchaseAdapter<GoldPack, OnGoldPackClickListener> {

    public GoldPackListAdapter(Context context, OnGoldPackClickListener listener) {
        super(context, listener, AndroidUtils.isMobile());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case VIEW_TYPE_HEADER:
                holder = new GoldPackHeaderHolder(getInflateView(R.layout.list_item_gold_pack_header, parent));
                break;
            case VIEW_TYPE_ITEMS:
                holder = new GoldPackHolder(getInflateView(R.layout.list_item_gold_pack, parent), getListener());
                break;
            default:
                // An unknown view type only logs a warning and returns a null holder.
                holder = null;
                L.w("Unknown view type: " + viewType);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof GoldPackHeaderHolder) {
            ((GoldPackHeaderHolder) holder).bind(this, position);
        } else if (holder instanceof GoldPackHolder) {
            ((GoldPackHolder) holder).bind(this, position, isShowHeader());
        }
    }

    @Override
    public int getItemPosition(@NotNull GoldPack item) {
        // Starts past the header row, where getItem would return null anyway.
        int startPoint = isShowHeader() ? 1 : 0;
        for (int point = startPoint; point < getItemCount(); point++) {
            GoldPack goldPack = getItem(point);
            // Matches by id rather than by identity and returns the adapter position, e.g. 1 for
            // the first pack when a header is shown; returns -1 when there is no match.
            if (goldPack != null && goldPack.getId() == item.getId()) {
                return point;
            }
        }
        return -1;
    }

    @Nullable
    @Override
    public PurchaseItem getItemByExternalId(String externalId) {
        int startPoint = isShowHeader() ? 1 : 0;
        for (int point = startPoint; point < getItemCount(); point++) {
            GoldPack goldPack = getItem(point);
            // External ids compare case-insensitively; the method returns null when none matches.
            if (goldPack != null && goldPack.getExternalId().equalsIgnoreCase(externalId)) {
                return goldPack;
            }
        }
        return null;
    }

}
