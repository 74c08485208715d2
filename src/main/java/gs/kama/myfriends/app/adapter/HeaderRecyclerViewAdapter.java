package gs.kama.myfriends.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter with an optional header row first, the items, and an optional footer row
 * last. H, T and F are the header, item and footer data; the header and footer rows exist while
 * their data is set. The footer row stays in place when hidden: {@link #isShowFooter()} tells its
 * holder whether to show the loading view.
 * <p>
 * Positions given to the bind methods and to {@link #getItem(int)} are adapter positions, so with a
 * header the first item is at position 1.
 */
public abstract class HeaderRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, H, T, F>
        extends RecyclerView.Adapter<VH> {

    protected static final int TYPE_HEADER = -2;
    protected static final int TYPE_ITEM = -1;
    protected static final int TYPE_FOOTER = -3;

    protected final List<T> mItems = new ArrayList<>();
    private H mHeader;
    private F mFooter;
    private boolean mShowFooter;

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        VH viewHolder;
        if (viewType == TYPE_HEADER) {
            viewHolder = onCreateHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_FOOTER) {
            viewHolder = onCreateFooterViewHolder(parent, viewType);
        } else {
            viewHolder = onCreateItemViewHolder(parent, viewType);
        }
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        if (isHeaderPosition(position)) {
            onBindHeaderViewHolder(holder, position);
        } else if (isFooterPosition(position)) {
            onBindFooterViewHolder(holder, position);
        } else {
            onBindItemViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        int count = mItems.size();
        if (hasHeader()) {
            count++;
        }
        if (hasFooter()) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_ITEM;
        if (isHeaderPosition(position)) {
            viewType = TYPE_HEADER;
        } else if (isFooterPosition(position)) {
            viewType = TYPE_FOOTER;
        }
        return viewType;
    }

    /**
     * Only adapters that set a header need to create its holder.
     */
    protected VH onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        throw new IllegalStateException("No header view holder in " + getClass().getSimpleName());
    }

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateFooterViewHolder(ViewGroup parent, int viewType);

    protected void onBindHeaderViewHolder(VH holder, int position) {
    }

    protected abstract void onBindItemViewHolder(VH holder, int position);

    protected void onBindFooterViewHolder(VH holder, int position) {
    }

    public H getHeader() {
        return mHeader;
    }

    /**
     * Sets the header data; null removes the header row.
     */
    public void setHeader(H header) {
        mHeader = header;
        notifyDataSetChanged();
    }

    public F getFooter() {
        return mFooter;
    }

    /**
     * Sets the footer data; null removes the footer row.
     */
    public void setFooter(F footer) {
        mFooter = footer;
        notifyDataSetChanged();
    }

    public boolean hasHeader() {
        return mHeader != null;
    }

    public boolean hasFooter() {
        return mFooter != null;
    }

    public boolean isShowFooter() {
        return mShowFooter;
    }

    /**
     * Shows the loading view of the footer row.
     */
    public void showFooter() {
        setShowFooter(true);
    }

    /**
     * Collapses the footer row; the row itself stays.
     */
    public void hideFooter() {
        setShowFooter(false);
    }

    private void setShowFooter(boolean showFooter) {
        if (mShowFooter != showFooter) {
            mShowFooter = showFooter;
            if (hasFooter()) {
                notifyItemChanged(getItemCount() - 1);
            }
        }
    }

    protected boolean isHeaderPosition(int position) {
        return hasHeader() && position == 0;
    }

    /**
     * The footer row follows the items. Counted from the items, not from getItemCount(), so an
     * adapter that overrides getItemCount() (GiphyAdapter) still finds its footer after its items.
     */
    protected boolean isFooterPosition(int position) {
        return hasFooter() && position == (hasHeader() ? 1 : 0) + mItems.size();
    }

    /**
     * The item at an adapter position, or null for the header, the footer or a position outside
     * the items.
     */
    public T getItem(int position) {
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            return null;
        }
        int index = hasHeader() ? position - 1 : position;
        return index >= 0 && index < mItems.size() ? mItems.get(index) : null;
    }

    public boolean hasItems() {
        return !mItems.isEmpty();
    }

    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    /**
     * Removes every item; the header and footer rows stay.
     */
    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }
}
