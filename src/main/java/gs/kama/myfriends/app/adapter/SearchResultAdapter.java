/*
 * Feeds a staggered grid of search results made of an optional city header, search items where a
 * null entry stands for a world-zone divider, and a loading footer, using the position helpers of
 * HeaderRecyclerViewAdapter. getItemViewType picks the type for each position, and the create and
 * bind hooks inflate and fill the matching holder. Header, divider and footer rows are stretched
 * across all columns with setFullSpan. addItems and addWorldHeader append to the shared mItems
 * list, while setOnlineState updates one profile in place and redraws its row. Avatar size is the
 * screen width divided by the span count, so rows bound after setSpanCount use the new size.
 */
package gs.kama.myfriends.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.search.SearchResult;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.model.CityHeader;
import gs.kama.myfriends.app.model.FooterLoading;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.util.PicassoUtils;
import gs.kama.myfriends.app.util.UIUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SearchResultAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder,
        CityHeader, SearchResult.SearchItem, FooterLoading> {

    /**
     * Item row types returned by getItemViewType; header and footer positions return -2 and -3
     * instead, outside this range.
     */
    private static final int VIEW_TYPE_PROFILE = 0;
    private static final int VIEW_TYPE_ZONE_WORLD = 1;

    public static final String TAG = SearchResultAdapter.class.getSimpleName();

    /**
     * Paging flag kept for callers through hasItemsToLoad and setHasItemsToLoad; the adapter
     * itself only stores it.
     */
    private boolean mHasItemsToLoad = true;

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final OnSearchItemClickListener mListener;

    /**
     * Avatar load size in pixels, the screen width divided by mSpanCount; e.g. a 1080-pixel-wide
     * screen with 3 columns gives 360.
     */
    private int mPhotoSize;

    /**
     * Starts at 1, so the constructor's photo size is the full screen width until setSpanCount
     * changes it.
     */
    private int mSpanCount = 1;

    public SearchResultAdapter(@NotNull Context context, @NotNull OnSearchItemClickListener listener) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mListener = listener;

        mPhotoSize = UIUtils.getScreenSize(context).x / mSpanCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Header and footer positions are tested first; among items, a null entry (added by
        // addWorldHeader) becomes the world divider and anything else a profile card.
        return isHeaderPosition(position) ? -2
                : isFooterPosition(position) ? -3
                : getItem(position) == null ? VIEW_TYPE_ZONE_WORLD : VIEW_TYPE_PROFILE;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup header, int viewType) {
        return new SearchCityViewHolder(mLayoutInflater.inflate(R.layout.layout_search_city_header, header, false));
    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header spans every column of the grid; this cast assumes the RecyclerView uses a
        // StaggeredGridLayoutManager.
        StaggeredGridLayoutManager.LayoutParams lp =
                (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        lp.setFullSpan(true);
        SearchCityViewHolder footerHolder = (SearchCityViewHolder) holder;
        footerHolder.bind();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_TYPE_ZONE_WORLD) {
            View v = mLayoutInflater.inflate(R.layout.layout_search_world_header, parent, false);
            vh = new SearchWorldViewHolder(v);
        } else {
            vh = new SearchResultViewHolder(mLayoutInflater.inflate(R.layout.list_item_search_result, parent, false), mListener);
        }

        return vh;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches by holder class rather than view type; the world divider has no content, so
        // it only needs full span.
        if (holder instanceof SearchResultViewHolder) {
            ((SearchResultViewHolder) holder).bind(this, position);
        } else if (holder instanceof SearchWorldViewHolder) {
            StaggeredGridLayoutManager.LayoutParams lp =
                    (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            lp.setFullSpan(true);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup footer, int viewType) {
        return new FooterViewHolder(mLayoutInflater.inflate(R.layout.list_item_loading, footer, false));
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading footer also spans every column, so it sits below the whole grid rather than
        // in one column.
        StaggeredGridLayoutManager.LayoutParams lp =
                (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        lp.setFullSpan(true);
        FooterViewHolder footerHolder = (FooterViewHolder) holder;
        footerHolder.bind();
    }

    public void addWorldHeader() {
        // A null entry marks where the world divider appears; getItemViewType renders it and
        // SearchResultViewHolder.bind skips it. No change notification is sent here.
        mItems.add(null);
    }

    public void addItems(List<SearchResult.SearchItem> items) {
        if (!items.isEmpty()) {
            // Insertion starts after the old items, e.g. 20 items plus 10 new ones notifies
            // range 20..29, or 21..30 below the header. An empty list sends no notification.
            int oldColsize = mItems.size();

            for (SearchResult.SearchItem item : items) {
                mItems.add(item);
            }

            notifyItemRangeInserted(hasHeader() ? oldColsize + 1 : oldColsize, items.size());
        }
    }

    /**
     * Finds the first non-null item whose profile id matches ignoring case, copies the new online
     * state into it and redraws that row, adding one to the index when a header takes position 0.
     * It stops after the first match; an unmatched profile changes nothing.
     */
    public void setOnlineState(Profile profile) {
        for (int i = 0; i < mItems.size(); i++) {
            SearchResult.SearchItem searchItem = mItems.get(i);
            if (searchItem != null && searchItem.getProfile().getId().equalsIgnoreCase(profile.getId())) {
                searchItem.getProfile().setOnlineState(profile.getOnlineState());
                notifyItemChanged(hasHeader() ? i + 1 : i);
                break;
            }
        }
    }

    public boolean hasItemsToLoad() {
        return mHasItemsToLoad;
    }

    public void setHasItemsToLoad(boolean hasItemsToLoad) {
        mHasItemsToLoad = hasItemsToLoad;
    }

    /**
     * Recomputes the avatar size for the new column count; rows already bound keep their old size
     * until rebound. A spanCount of zero throws ArithmeticException from the integer division.
     */
    public void setSpanCount(int spanCount) {
        mSpanCount = spanCount;
        mPhotoSize = UIUtils.getScreenSize(mContext).x / mSpanCount;
    }

    public int getSpanCount() {
        return mSpanCount;
    }

    /**
     * Loading row shown after the last item.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        private final int mLoadingViewHeight;

        public FooterViewHolder(View itemView) {
            super(itemView);

            mLoadingViewHeight = mContext.getResources().getDimensionPixelSize(R.dimen.loading_view_height);
        }

        public void bind() {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // isShowFooter is read on every bind, so the same holder switches between the loading
            // height and a 1-pixel GONE row as the flag changes.
            layoutParams.height = isShowFooter() ? mLoadingViewHeight : 1;
            itemView.setLayoutParams(layoutParams);

            itemView.setVisibility(isShowFooter() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Profile card that keeps the item from its last bind so a click can report it.
     */
    private class SearchResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView mAvatarImageView;
        private final TextView mPhotosCountTextView;
        private final TextView mNameTextView;
        private final View mOnlineIndicator;
        private SearchResult.SearchItem mSearchItem;
        private OnSearchItemClickListener mListener;

        public SearchResultViewHolder(View itemView, OnSearchItemClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(this);

            mAvatarImageView = (ImageView) itemView.findViewById(R.id.avatarImageView);
            mPhotosCountTextView = (TextView) itemView.findViewById(R.id.photosCountTextView);
            mNameTextView = (TextView) itemView.findViewById(R.id.nameTextView);
            mOnlineIndicator = itemView.findViewById(R.id.online_indicator);

            mListener = listener;
        }

        /**
         * A null item or one without a profile leaves the views as they were.
         */
        public void bind(SearchResultAdapter adapter, int position) {
            mSearchItem = adapter.getItem(position);
            if (mSearchItem != null) {
                Profile profile = mSearchItem.getProfile();
                if (profile != null) {
                    mPhotosCountTextView.setText(String.valueOf(mSearchItem.getPhotosCount()));
                    mNameTextView.setText(profile.getName());
                    mOnlineIndicator.setBackgroundResource(profile.getBackgroundOnlineState());

                    // The avatar loads at the adapter's current mPhotoSize, with TAG passed along
                    // to PicassoUtils.
                    PicassoUtils.updateProfileAvatar(mAvatarImageView, mPhotoSize, profile,
                            R.drawable.photo_placeholder_icn, TAG);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Reports the item from the last bind; before any bind it is null.
            mListener.onSearchItemClick(mSearchItem);
        }
    }

    /**
     * Holder for the world divider; its layout needs no binding.
     */
    private class SearchWorldViewHolder extends RecyclerView.ViewHolder {
        public SearchWorldViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class SearchCityViewHolder
            extends RecyclerView.ViewHolder {
        private final TextView mTitleTextView;

        public SearchCityViewHolder(View itemView) {
            super(itemView);
            mTitleTextView = (TextView) itemView.findViewById(R.id.title);
        }

        /**
         * The title is the header's residence name, falling back to a localized near-me string
         * when the header or its residence is null.
         */
        public void bind() {
            if (getHeader() != null && getHeader().getResidence() != null) {
                mTitleTextView.setText(getHeader().getResidence().getName());
            } else {
                mTitleTextView.setText(Localization.getString("$peLocation.nearMe"));
            }
        }
    }

    /**
     * Callback for taps on a profile card.
     */
    public interface OnSearchItemClickListener {
        void onSearchItemClick(SearchResult.SearchItem searchItem);
    }
}
