/*
 * Shows a list of gifts backed by the inherited item list, with an optional loading footer at the
 * end for paging. New pages are appended with addItems, which reports the inserted range so only
 * the new rows are animated. The constructor reads the gift image size once and hands it to
 * holders through getImageGiftSize. The hasItemsToLoad flag is only stored here for callers to
 * read.
 */
package gs.kama.myfriends.app.adapter.gifts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.HeaderRecyclerViewAdapter;
import gs.kama.myfriends.app.api.model.gift.Gift;
import gs.kama.myfriends.app.model.FooterLoading;

import java.util.List;

public class GiftAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Void, Gift, FooterLoading> {

    public static final String TAG = GiftAdapter.class.getSimpleName();

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final OnGiftClickListener mGiftClickListener;
    private final int mImageGiftSize;
    private boolean mHasItemsToLoad;

    public GiftAdapter(Context context, OnGiftClickListener giftClickListener) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mGiftClickListener = giftClickListener;
        mImageGiftSize = context.getResources().getDimensionPixelSize(R.dimen.gift_list_size);
    }

    public void addItems(List<Gift> items) {
        if (!items.isEmpty()) {
            // The first new row sits after the existing items, shifted by one when a header takes
            // position 0. For example, 4 items plus a header start the insert at 5.
            int positionStart = mItems.size();
            if (hasHeader()) {
                positionStart += 1;
            }
            // The items must be added before the notify call, because the RecyclerView reads the
            // new count straight away.
            mItems.addAll(items);
            notifyItemRangeInserted(positionStart, items.size());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = mLayoutInflater.inflate(R.layout.list_item_gift, parent, false);
        return new GiftHolder(itemView, mGiftClickListener);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GiftHolder) {
            GiftHolder giftHolder = (GiftHolder) holder;
            giftHolder.bind(this, position);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View loadingFooter = mLayoutInflater.inflate(R.layout.list_item_loading, parent, false);
        return new FooterViewHolder(loadingFooter);
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast assumes a StaggeredGridLayoutManager. Full span stretches the footer across
        // every column instead of filling one cell.
        final StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.setFullSpan(true);
        FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
        footerViewHolder.bind();
    }

    public int getLastItemSortValue() {
        // Returns 0 for an empty list. Otherwise it reads the item at getItemCount() - 2, an index
        // based on the adapter's total row count rather than on the list size.
        return mItems.isEmpty() ? 0 : mItems.get(getItemCount() - 2).getSortValue();
    }

    public void setHasItemsToLoad(boolean hasItemsToLoad) {
        mHasItemsToLoad = hasItemsToLoad;
    }

    public boolean hasItemsToLoad() {
        return mHasItemsToLoad;
    }

    public int getImageGiftSize() {
        return mImageGiftSize;
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        /**
         * This is resolved once per holder so that bind does not look the resource up on every
         * rebind.
         */
        private final int mLoadingViewHeight;

        public FooterViewHolder(View itemView) {
            super(itemView);
            mLoadingViewHeight = mContext.getResources().getDimensionPixelSize(R.dimen.loading_view_height);
        }

        public void bind() {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // When the footer is hidden, the row collapses to 1 pixel and is set to GONE, so it
            // takes no visible space. isShowFooter is checked twice, so both settings follow the
            // same state.
            layoutParams.height = isShowFooter() ? mLoadingViewHeight : 1;

            itemView.setLayoutParams(layoutParams);
            itemView.setVisibility(isShowFooter() ? View.VISIBLE : View.GONE);
        }
    }

}
