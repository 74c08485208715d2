package gs.kama.myfriends.app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;

import com.blandware.android.atleap.loader.SimpleCursorRecyclerAdapter;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Cursor adapter for a RecyclerView that loads its rows from a content URI through the owner
 * fragment's LoaderManager. Subclasses describe the query (projection, selection, arguments, sort
 * order); a new cursor arrives in {@link #swapCursor(Cursor)} each time the URI is notified.
 * <p>
 * Rows built from the item layout are bound view by view: the view binder gets each view named
 * in the layout view ids together with that view id.
 */
public abstract class BaseCursorRecyclerAdapter extends SimpleCursorRecyclerAdapter
        implements LoaderManager.LoaderCallbacks<Cursor>, SimpleCursorRecyclerAdapter.OnItemClickListener {

    /**
     * Every adapter gets its own loader id, so two adapters started by one fragment (a full list
     * and a filtered one) do not share a loader.
     */
    private static final AtomicInteger sNextLoaderId = new AtomicInteger(1);

    private final Uri mUri;
    private final int mLoaderId;

    /**
     * For adapters that create all their view holders themselves.
     */
    public BaseCursorRecyclerAdapter(Context context, Uri uri) {
        this(context, uri, 0, new int[0]);
    }

    public BaseCursorRecyclerAdapter(Context context, Uri uri, int layoutId, int[] layoutViewIds) {
        super(context, layoutId, null, null, layoutViewIds);
        mUri = uri;
        mLoaderId = sNextLoaderId.getAndIncrement();
        setOnItemClickListener(this);
    }

    /**
     * Columns to read; null reads every column.
     */
    protected String[] getProjection() {
        return null;
    }

    /**
     * WHERE clause with "?" placeholders; null selects every row of the URI.
     */
    protected String getSelection() {
        return null;
    }

    /**
     * Values for the placeholders, in order.
     */
    protected String[] getSelectionArgs() {
        return null;
    }

    /**
     * ORDER BY clause; null keeps the provider's default order.
     */
    protected String getSortOrder() {
        return null;
    }

    /**
     * Starts (or reconnects to) this adapter's loader in the owner's LoaderManager.
     */
    public void start(Fragment owner) {
        owner.getLoaderManager().initLoader(mLoaderId, null, this);
    }

    /**
     * Drops the loader and forgets its cursor.
     */
    public void stop(Fragment owner) {
        owner.getLoaderManager().destroyLoader(mLoaderId);
    }

    /**
     * Runs the query again, for example after the selection changed.
     */
    public void restart(Fragment owner) {
        owner.getLoaderManager().restartLoader(mLoaderId, null, this);
    }

    /**
     * Runs this adapter's query right away on the calling thread.
     */
    public Cursor query() {
        return getContext().getContentResolver()
                .query(mUri, getProjection(), getSelection(), getSelectionArgs(), getSortOrder());
    }

    /**
     * The cursor moved to the given position, or null when there is no open cursor or no such
     * row.
     */
    public Cursor getCursorPosition(int position) {
        Cursor cursor = getCursor();
        if (cursor == null || cursor.isClosed() || position < 0 || !cursor.moveToPosition(position)) {
            return null;
        }
        return cursor;
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getContext(), mUri, getProjection(), getSelection(), getSelectionArgs(),
                getSortOrder());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        swapCursor(null);
    }

    /**
     * Called when a view of a layout row is clicked; subclasses that open items override it.
     */
    @Override
    public void onItemClick(SimpleCursorRecyclerAdapter adapter, View view, int position, long id) {
    }

    /**
     * View holder for any row of this adapter: clicks on the views registered with it go to
     * {@link #onItemClick}. Rows that have none of the layout views (headers, footers) use it
     * as well.
     */
    public class ViewHolderExt extends SimpleCursorRecyclerAdapter.ViewHolder {

        public ViewHolderExt(View itemView) {
            super(itemView);
        }
    }
}
