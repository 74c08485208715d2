/*
 * Lists tag names in a RecyclerView. setItems and clear replace the backing list and redraw every
 * row, each holder shows its name with a leading "#", and a tap passes the plain name to the
 * listener given at construction.
 */
package gs.kama.myfriends.app.adapter.feed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import gs.kama.myfriends.app.R;

/**
 * Hash tags found by the feed tag search, each shown as "#name" and opening its feed on tap.
 */
public class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.TagViewHolder> {

    /**
     * The adapter holds its own copy of the tag names; the caller's list is not kept.
     */
    private final List<String> mItems = new ArrayList<>();
    private final LayoutInflater mLayoutInflater;
    /**
     * Fixed at construction and may be null, in which case taps do nothing.
     */
    private final TagClickListener mTagClickListener;

    public TagsAdapter(Context context, TagClickListener tagClickListener) {
        mLayoutInflater = LayoutInflater.from(context);
        mTagClickListener = tagClickListener;
    }

    /**
     * Replaces the whole list; null clears it.
     */
    public void setItems(List<String> items) {
        // The list is cleared first, so a null argument leaves it empty; for example,
        // setItems(null) after three tags gives a count of 0.
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * This has the same effect as setItems(null).
     */
    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated row must itself be a TextView, because the holder casts the row view
        // directly.
        return new TagViewHolder(mLayoutInflater.inflate(R.layout.list_item_recommended_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        holder.bind(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    protected class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView mNameTextView;
        private String mName;

        public TagViewHolder(View itemView) {
            super(itemView);
            // The tag row is a single TextView.
            mNameTextView = (TextView) itemView;
            itemView.setOnClickListener(this);
        }

        public void bind(String name) {
            // Kept for onClick so that a tap reports the name currently bound to this recycled
            // row.
            mName = name;
            // For example, "travel" is shown as "#travel".
            mNameTextView.setText(String.format("#%s", name));
        }

        @Override
        public void onClick(View v) {
            // The listener gets the tag name without the "#".
            if (mTagClickListener != null && mName != null) {
                mTagClickListener.onTagClick(mName);
            }
        }
    }

    public interface TagClickListener {
        void onTagClick(String name);
    }
}
