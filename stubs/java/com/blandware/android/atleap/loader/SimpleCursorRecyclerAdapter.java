// Stand-in for com.blandware.android.atleap.loader.SimpleCursorRecyclerAdapter (atleap-core
// library, not served by any registry): a RecyclerView.Adapter over a Cursor.
package com.blandware.android.atleap.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * RecyclerView adapter over a Cursor that has an "_id" column. Item views are inflated from a
 * layout; the views named by the "to" ids are bound row by row, with the cursor moved to the row.
 * A {@link ViewBinder} gets each of those views together with its view id; views it does not bind
 * are filled from the matching "from" column when one was given (text for a TextView, a resource
 * id or URI for an ImageView).
 */
public abstract class SimpleCursorRecyclerAdapter extends RecyclerView.Adapter<SimpleCursorRecyclerAdapter.ViewHolder>
        implements Filterable {

    protected Context mContext;
    protected Cursor mCursor;
    protected boolean mDataValid;
    protected int mRowIDColumn = -1;

    protected int mLayout;
    /** View ids bound on every row, may be null. */
    protected int[] mTo;
    /** Column names matching mTo, may be null. */
    protected String[] mOriginalFrom;
    /** Column indexes of mOriginalFrom in the current cursor, or null. */
    protected int[] mFrom;

    private ViewBinder mViewBinder;
    protected OnItemClickListener mOnItemClickListener;
    private FilterQueryProvider mFilterQueryProvider;
    private Filter mFilter;

    /**
     * @param context context the item views are created in
     * @param layout  item layout used by the default onCreateViewHolder, 0 if subclasses inflate
     *                their own views
     * @param c       cursor, may be null until data is loaded
     * @param from    column names bound by default to the views in "to", may be null
     * @param to      ids of the views bound on every row, may be null
     */
    public SimpleCursorRecyclerAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        mContext = context;
        mLayout = layout;
        mOriginalFrom = from;
        mTo = to;
        // Set directly rather than through swapCursor, which subclasses override and which must
        // not run before their constructors.
        mCursor = c;
        mDataValid = c != null;
        mRowIDColumn = c != null ? c.getColumnIndex("_id") : -1;
        findColumns();
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    @Override
    public int getItemCount() {
        return mDataValid && mCursor != null ? mCursor.getCount() : 0;
    }

    @Override
    public long getItemId(int position) {
        if (mDataValid && mCursor != null && mRowIDColumn >= 0 && mCursor.moveToPosition(position)) {
            return mCursor.getLong(mRowIDColumn);
        }
        return RecyclerView.NO_ID;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if (!mDataValid || mCursor == null) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        onBindViewHolder(viewHolder, mCursor);
    }

    /**
     * Binds the row the cursor is on. The default binds every view of the holder named in "to".
     */
    public void onBindViewHolder(ViewHolder viewHolder, Cursor cursor) {
        if (mTo == null || viewHolder.views == null) {
            return;
        }
        for (int i = 0; i < mTo.length && i < viewHolder.views.length; i++) {
            View view = viewHolder.views[i];
            if (view == null) {
                continue;
            }
            boolean bound = mViewBinder != null && mViewBinder.setViewValue(view, cursor, mTo[i]);
            if (!bound && mFrom != null && i < mFrom.length && mFrom[i] >= 0) {
                String text = cursor.getString(mFrom[i]);
                if (text == null) {
                    text = "";
                }
                if (view instanceof TextView) {
                    setViewText((TextView) view, text);
                } else if (view instanceof ImageView) {
                    setViewImage((ImageView) view, text);
                } else {
                    throw new IllegalStateException(view.getClass().getName()
                            + " is not a view that can be bound by this adapter");
                }
            }
        }
    }

    public void setViewText(TextView v, String text) {
        v.setText(text);
    }

    /**
     * The value is taken as an image resource id, otherwise as an image URI.
     */
    public void setViewImage(ImageView v, String value) {
        try {
            v.setImageResource(Integer.parseInt(value));
        } catch (NumberFormatException e) {
            v.setImageURI(Uri.parse(value));
        }
    }

    public void setViewBinder(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Replaces the cursor and closes the old one.
     */
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    /**
     * Replaces the cursor without closing the old one.
     *
     * @return the previous cursor, or null when it was the same one
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        mCursor = newCursor;
        if (newCursor != null) {
            mRowIDColumn = newCursor.getColumnIndex("_id");
            mDataValid = true;
        } else {
            mRowIDColumn = -1;
            mDataValid = false;
        }
        findColumns();
        notifyDataSetChanged();
        return oldCursor;
    }

    private void findColumns() {
        if (mCursor != null && mOriginalFrom != null) {
            mFrom = new int[mOriginalFrom.length];
            for (int i = 0; i < mOriginalFrom.length; i++) {
                mFrom[i] = mCursor.getColumnIndex(mOriginalFrom[i]);
            }
        } else {
            mFrom = null;
        }
    }

    public void setFilterQueryProvider(FilterQueryProvider filterQueryProvider) {
        mFilterQueryProvider = filterQueryProvider;
    }

    /**
     * Runs on the filter's worker thread; without a provider the current cursor is kept.
     */
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        if (mFilterQueryProvider != null) {
            return mFilterQueryProvider.runQuery(constraint);
        }
        return mCursor;
    }

    /**
     * A filter that queries through {@link #runQueryOnBackgroundThread(CharSequence)} and then
     * swaps to the resulting cursor on the main thread.
     */
    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    Cursor cursor = runQueryOnBackgroundThread(constraint);
                    FilterResults results = new FilterResults();
                    results.values = cursor;
                    results.count = cursor != null ? cursor.getCount() : 0;
                    return results;
                }

                /**
                 * Swaps without closing: the old cursor may be a loader's, which must stay open
                 * to be told of changes (the loader closes it when it delivers the next one).
                 */
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    Cursor oldCursor = mCursor;
                    if (results.values != null && results.values != oldCursor) {
                        swapCursor((Cursor) results.values);
                    }
                }
            };
        }
        return mFilter;
    }

    /**
     * Holder of an item view. The views named in "to" are looked up once; a click on one of them
     * is reported to the {@link OnItemClickListener}.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View[] views;

        public ViewHolder(View itemView) {
            super(itemView);
            if (mTo != null) {
                views = new View[mTo.length];
                for (int i = 0; i < mTo.length; i++) {
                    View view = itemView.findViewById(mTo[i]);
                    if (view != null) {
                        view.setOnClickListener(this);
                    }
                    views[i] = view;
                }
            } else {
                views = new View[0];
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(SimpleCursorRecyclerAdapter.this, v, position, getItemId());
            }
        }
    }

    /**
     * Binds one of the "to" views of a row.
     */
    public interface ViewBinder {
        /**
         * @param view   the view to bind
         * @param cursor the cursor moved to the row
         * @param viewId the id of the view, as given in "to"
         * @return true when the view was bound, false to let the adapter bind it
         */
        boolean setViewValue(View view, Cursor cursor, int viewId);
    }

    public interface OnItemClickListener {
        void onItemClick(SimpleCursorRecyclerAdapter adapter, View view, int position, long id);
    }
}
