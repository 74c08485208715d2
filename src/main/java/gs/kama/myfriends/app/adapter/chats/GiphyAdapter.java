/*
 * Shows a list of GIF payloads with an optional loading footer and lets the user pick at most one
 * of them. Items live in the inherited mItems list: setItems replaces them and drops the
 * selection, while addAll appends them and reports only the inserted range. Item rows scale each
 * GIF's "downsized" image to a fixed row height and mark the selected one. Tapping a row toggles
 * the selection, tells the listener and redraws all rows. The footer row is sized and shown or
 * hidden from the base class's footer state, while mHasItemsToLoad is only stored here for
 * callers.
 */
package gs.kama.myfriends.app.adapter.chats;

import android.content.Context;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.HeaderRecyclerViewAdapter;
import gs.kama.myfriends.app.api.model.GiphyPayload;
import gs.kama.myfriends.app.model.FooterLoading;
import gs.kama.myfriends.app.ui.view.PhotoProgressBar;
import gs.kama.myfriends.app.ui.view.image.GiphyView;
import gs.kama.myfriends.app.util.L;

import java.util.List;

public class GiphyAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Void, GiphyPayload, FooterLoading> {

    private final LayoutInflater mLayoutInflater;
    /**
     * Compared by reference in bind and onClick, so only the very same payload object counts as
     * selected; null means nothing is selected.
     */
    @Nullable private GiphyPayload mSelectedGiphy;
    private OnSelectionChangedListener mSelectionChangedListener;
    /**
     * Only stored and returned here; the adapter never reads it when laying out rows.
     */
    private boolean mHasItemsToLoad;

    public GiphyAdapter(Context context) {
        super();
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.list_item_giphy, parent, false));
    }

    @Override protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(position);
    }

    @Override protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return new FooterViewHolder(mLayoutInflater.inflate(R.layout.list_item_loading, parent, false));
    }

    @Override protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
        footerViewHolder.bind();
    }

    /**
     * Counts the items and, once a footer is set, the footer row after them.
     */
    @Override public int getItemCount() {
        return mItems.size() + (hasFooter() ? 1 : 0);
    }

    /**
     * The number of GIFs, without the footer row.
     */
    public int getGiphyCount() {
        return mItems.size();
    }

    /**
     * Appends without touching the selection and announces only the new range, starting at the old
     * size; for example, 20 items plus 10 new ones give an insert of 10 at position 20.
     */
    public void addAll(@NonNull List<GiphyPayload> items) {
        int start = mItems.size();
        mItems.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    @Nullable
    public GiphyPayload getSelectedGiphy() {
        return mSelectedGiphy;
    }

    /**
     * Fires the listener even when the same value is set again. Rows that are already bound are
     * not redrawn by this call, so their selection mark stays as it was.
     */
    public void setSelectedGiphy(@Nullable GiphyPayload selectedGiphy) {
        mSelectedGiphy = selectedGiphy;
        fireSelectionChangedListener();
    }

    public void setItems(@NonNull List<GiphyPayload> items) {
        mItems.clear();
        mItems.addAll(items);
        // Clearing the selection keeps it from pointing at a payload that is no longer in the
        // list; the listener fires after the full refresh.
        mSelectedGiphy = null;
        this.notifyDataSetChanged();
        fireSelectionChangedListener();
    }

    public void setHasItemsToLoad(boolean hasItemsToLoad) {
        mHasItemsToLoad = hasItemsToLoad;
    }

    public boolean hasItemsToLoad() {
        return mHasItemsToLoad;
    }

    public void setSelectionChangedListener(OnSelectionChangedListener selectionChangedListener) {
        mSelectionChangedListener = selectionChangedListener;
    }

    /**
     * Does nothing when no listener has been set.
     */
    private void fireSelectionChangedListener() {
        if (mSelectionChangedListener != null) {
            mSelectionChangedListener.onSelectionChanged();
        }
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }

    /**
     * Footer row that always stays in the list but is shrunk and hidden when isShowFooter() is
     * false.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        private final int mLoadingViewHeight;

        public FooterViewHolder(View itemView) {
            super(itemView);
            mLoadingViewHeight = itemView.getResources().getDimensionPixelSize(R.dimen.loading_view_height);
        }

        public void bind() {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // When hidden, the row keeps a 1 pixel width and is GONE; when shown, its width takes
            // the loading_view_height dimension, while its height always fills the parent.
            layoutParams.width = isShowFooter() ? mLoadingViewHeight : 1;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.setLayoutParams(layoutParams);
            itemView.setVisibility(isShowFooter() ? View.VISIBLE : View.GONE);
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final PhotoProgressBar mProgressBar;
        private final GiphyView mGiphyView;
        private final View mSelectedView;
        private GiphyPayload mGiphyPayload;
        private int mPosition;

        public ViewHolder(View itemView) {
            super(itemView);
            mProgressBar = (PhotoProgressBar) itemView.findViewById(R.id.progress_bar);
            mGiphyView = (GiphyView) itemView.findViewById(R.id.image_view);
            mGiphyView.setOnClickListener(this);
            mSelectedView = itemView.findViewById(R.id.selected);
        }

        /**
         * Rebinds a recycled holder to the item at position. Payloads that are null, or that lack
         * a "downsized" image, leave the views untouched.
         */
        public void bind(int position) {
            mPosition = position;
            mGiphyPayload = mItems.get(mPosition);
            if (mGiphyPayload != null) {
                Context context = itemView.getContext();
                GiphyPayload.GiphyImage giphyImage = mGiphyPayload.getImages().get("downsized");
                if (giphyImage != null) {
                    int width;
                    int height = getDimensionPixelSize(context, R.dimen.giphy_list_item_height);
                    // scale the image width to the fixed list item height
                    float k = (float) height / giphyImage.getHeight();
                    // Example: a row height of 100 px and a 200 x 150 image give k = 0.667 and a
                    // width of (int) 133.3 = 133, so the aspect ratio is kept and the fraction is
                    // truncated.
                    width = (int) (giphyImage.getWidth() * k);
                    ViewGroup.LayoutParams layoutParams = mGiphyView.getLayoutParams();
                    layoutParams.width = width;
                    layoutParams.height = height;

                    // The progress is reset and re-tagged with this payload's key, and the old
                    // drawable is cleared, so a recycled holder shows nothing of its previous GIF
                    // while the new one loads.
                    mProgressBar.setProgress(0);
                    mProgressBar.setProgressTag(mGiphyPayload.getKey());
                    mGiphyView.setLayoutParams(layoutParams);
                    mGiphyView.setImageDrawable(null);
                    mGiphyView.setGiphy(mGiphyPayload);
                    mSelectedView.setVisibility(mSelectedGiphy == mGiphyPayload ? View.VISIBLE : View.GONE);
                }
            }
        }

        private int getDimensionPixelSize(Context context, @DimenRes int resId) {
            return context.getResources().getDimensionPixelSize(resId);
        }

        @Override public void onClick(View view) {
            switch (view.getId()) {
                case R.id.image_view:
                    // Tapping the selected GIF clears the selection, and tapping any other GIF
                    // selects it, so at most one is selected at a time.
                    if (mSelectedGiphy == mGiphyPayload) {
                        mSelectedGiphy = null;
                    } else {
                        mSelectedGiphy = mGiphyPayload;
                    }
                    fireSelectionChangedListener();
                    // A full refresh is used because the previously selected row, wherever it is,
                    // must lose its mark as well.
                    notifyDataSetChanged();
                    break;
                default:
                    // Any other id only logs a warning; the image view is the only view registered
                    // with this listener.
                    L.w("Unhandled onClick event for view: " + view.getResources().getResourceName(view.getId()));
                    break;
            }
        }

    }
}
