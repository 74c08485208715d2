/*
 * Base for purchase lists in a RecyclerView: it keeps the items, an optional single header at
 * position 0, and the billing inventory used to look up price details. With a header, every
 * adapter position is one past its index in mItems, and getItemCount, getItemViewType and getItem
 * all apply that shift. Subclasses create and bind the holders and implement the lookups by item
 * and by external id. setItems and updatePurchaseDetails each trigger a full refresh.
 */
package gs.kama.myfriends.app.adapter.purchases;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gs.kama.myfriends.app.api.model.purchase.PurchaseItem;
import gs.kama.myfriends.app.util.purchase.Inventory;
import gs.kama.myfriends.app.util.purchase.SkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for purchase list
 * <p/>
 */
public abstract class BasePurchaseAdapter<T, L> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int HEADERS_COUNT = 1;

    protected final static int VIEW_TYPE_HEADER = 1;
    protected final static int VIEW_TYPE_ITEMS = 2;

    private final boolean mShowHeader;
    private final List<T> mItems;
    private final L mListener;
    private final LayoutInflater mLayoutInflater;

    private Inventory mInventory;

    public BasePurchaseAdapter(Context context, L listener) {
        this(context, listener, true);
    }

    public BasePurchaseAdapter(Context context, L listener, boolean showHeader) {
        mItems = new ArrayList<>();
        mLayoutInflater = LayoutInflater.from(context);
        mListener = listener;
        mShowHeader = showHeader;
    }

    public boolean isShowHeader() {
        return mShowHeader;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, and only when the header is enabled; every other position
        // is an item row.
        return (mShowHeader && position == 0) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEMS;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For override
    }

    private LayoutInflater getLayoutInflater() {
        return mLayoutInflater;
    }

    protected View getInflateView(int resource, ViewGroup root) {
        return getLayoutInflater().inflate(resource, root, false);
    }

    protected L getListener() {
        return mListener;
    }

    @Override
    public int getItemCount() {
        // E.g. 3 items give 4 rows with a header and 3 without.
        return mShowHeader ? mItems.size() + HEADERS_COUNT : mItems.size();
    }

    public boolean isEmpty() {
        // Ignores the header, so it is true when no items are loaded even though the header row is
        // still shown.
        return mItems.isEmpty();
    }

    public void setItems(List<T> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Nullable
    public T getItem(int position) {
        if (mShowHeader) {
            // Maps the adapter position back to a list index and returns null when out of range.
            // With a header, position 0 gives index -1 and so null, and position 1 gives the first
            // item.
            final int correctPosition = position - HEADERS_COUNT;
            return correctPosition >= 0 && correctPosition < mItems.size() ? mItems.get(correctPosition) : null;
        } else {
            return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
        }
    }

    public List<String> getExternalIds() {
        List<String> externalIds = new ArrayList<>();
        for (T item : mItems) {
            // Items that are not PurchaseItem are skipped, so the result can be shorter than the
            // list.
            if (item instanceof PurchaseItem) {
                externalIds.add(((PurchaseItem) item).getExternalId());
            }
        }
        return externalIds;
    }

    public SkuDetails getPurchaseDetails(String externalId) {
        // Returns null until an inventory has been supplied.
        return mInventory == null ? null : mInventory.getSkuDetails(externalId);
    }

    public void updatePurchaseDetails(Inventory inv) {
        // A null inventory keeps the previous one, but the list is still redrawn.
        if (inv != null) {
            mInventory = inv;
        }
        notifyDataSetChanged();
    }

    public abstract PurchaseItem getItemByExternalId(final String externalId);

    public abstract int getItemPosition(T item);
}
