/*
 * Binds photo rows from the photos content provider to a RecyclerView of images, newest photo_id
 * first. Rows are limited to one user and, when the album id is positive, to one album. Every
 * non-null cursor passed to swapCursor is merged with a one-row footer, so the last adapter
 * position is a loading item whose size and visibility follow setShowLoading. Image binding is
 * delegated to a PhotosViewBinder sized according to the hosting fragment, and taps are turned
 * into photo ids for the listener. removeItemByPhotoId deletes through the content resolver and
 * notifies observers of the photos URI.
 */
package gs.kama.myfriends.app.adapter.photo;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blandware.android.atleap.loader.SimpleCursorRecyclerAdapter;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.BaseCursorRecyclerAdapter;
import gs.kama.myfriends.app.api.provider.DefaultContract;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileAboutPhotosFragment;
import gs.kama.myfriends.app.util.DbUtils;
import gs.kama.myfriends.app.util.L;

public class PhotoCursorAdapter extends BaseCursorRecyclerAdapter {

    private static final int VIEW_TYPE_PHOTOS = 1;
    private static final int VIEW_TYPE_LOADING = 2;

    /**
     * Stored as the footer row's photo_id, so getItemId at the footer position returns -2 instead
     * of a real id.
     */
    private static final long ITEM_ID_FOOTER = -2;

    private final String mUserId;
    private final long mAlbumId;
    private final OnPhotoClickListener mListener;
    /**
     * Created on the constructing thread's looper; used to post footer refreshes.
     */
    private final Handler mHandler = new Handler();

    /**
     * Read by the footer on every bind; false collapses it to one pixel and hides it.
     */
    private boolean mShowLoading;

    public PhotoCursorAdapter(Fragment fragment, String userId, long albumId, int layout,
                              OnPhotoClickListener onClickListener) {
        super(fragment.getActivity(), DefaultContract.Photo.PHOTOS_URI, layout,
                new int[]{R.id.image});

        mUserId = userId;
        mAlbumId = albumId;
        mListener = onClickListener;

        int viewSize;
        // The profile photo grid gets its own cell dimension; every other host uses the default
        // list_item_photo size.
        if (fragment instanceof ProfileAboutPhotosFragment) {
            viewSize = R.dimen.list_item_photo_profile;
        } else {
            viewSize = R.dimen.list_item_photo;
        }

        PhotosViewBinder viewBinder = new PhotosViewBinder(getContext(), viewSize);
        setViewBinder(viewBinder);
    }

    @Override
    protected String[] getProjection() {
        // storage_id feeds the image URL in the view binder, and photo_id feeds item ids and
        // clicks.
        return new String[]{
                "_id",
                "photo_id",
                "storage_id",
        };
    }

    @Override
    protected String getSelection() {
        String selection = "user_id = ? ";

        // A zero or negative album id means all of the user's photos.
        if (mAlbumId > 0) {
            selection += " AND album_id = ?";
        }

        return selection;
    }

    @Override
    protected String[] getSelectionArgs() {
        // A missing user id is bound as an empty string, so the query always has an argument for
        // its first placeholder.
        String userId = TextUtils.isEmpty(mUserId)
                ? ""
                : mUserId;
        String[] selectionArgs;

        // Must stay in step with getSelection: the album id is bound only when it is positive.
        if (mAlbumId <= 0) {
            selectionArgs = new String[]{userId};
        } else {
            selectionArgs = new String[]{userId, String.valueOf(mAlbumId)};
        }

        return selectionArgs;
    }

    @Override
    protected String getSortOrder() {
        // Because of the descending order, getLastPhotoId returns the smallest photo_id currently
        // in the list.
        return "photo_id DESC";
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType;

        // the last item is the loading footer
        if (position == getItemCount() - 1) {
            // For example, with 5 photos plus the footer getItemCount is 6 and only position 5
            // gets the loading type.
            itemViewType = VIEW_TYPE_LOADING;
        } else {
            itemViewType = VIEW_TYPE_PHOTOS;
        }

        return itemViewType;
    }

    @Override
    public SimpleCursorRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SimpleCursorRecyclerAdapter.ViewHolder holder;

        if (viewType == VIEW_TYPE_LOADING) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View v = inflater.inflate(R.layout.list_item_loading, parent, false);
            holder = new FooterViewHolder(v);
        } else {
            // Photo rows use the base adapter's holder, built from the layout passed to the
            // constructor.
            holder = super.onCreateViewHolder(parent, viewType);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(SimpleCursorRecyclerAdapter.ViewHolder holder, Cursor cursor) {
        if (holder instanceof FooterViewHolder) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // In a staggered grid the footer spans every column, so it sits below the whole grid
            // rather than in one column.
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }

            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            footerViewHolder.bind();
        } else {
            super.onBindViewHolder(holder, cursor);
        }
    }

    @Override
    public Cursor swapCursor(Cursor c) {
        Cursor newCursor;
        L.i("c: " + c);

        // A null cursor is not passed on to the base class, so the current cursor stays in place
        // and null is returned.
        if (c == null) {
            newCursor = null;
        } else {
            L.i("count: " + c.getCount() + ", album: " + mAlbumId);
            // append a single footer row for the loading item
            MatrixCursor footerCursor = new MatrixCursor(new String[]{"photo_id"});
            footerCursor.addRow(new Long[]{ITEM_ID_FOOTER});
            Cursor [] cursors = new Cursor[]{c, footerCursor};
            MergeCursor mergeCursor = new MergeCursor(cursors);
            // The result is whatever the base class returns for the previous cursor.
            newCursor = super.swapCursor(mergeCursor);
        }
        return newCursor;
    }

    @Override
    public boolean isEmpty() {
        // The footer is subtracted: one item means only the footer, and zero items means no cursor
        // yet; both count as empty.
        return getItemCount() - 1 <= 0;
    }

    @Override
    public long getItemId(int position) {
        long itemId = -1;
        // At the footer position this reads the -2 stored in the footer row.
        Cursor cursor = getCursorPosition(position);
        if (cursor != null) {
            itemId = cursor.getLong(cursor.getColumnIndex("photo_id"));
        }
        return itemId;
    }

    @Override
    public void onItemClick(SimpleCursorRecyclerAdapter adapter, View view, int position,
                            long id) {
        Cursor cursor = getCursorPosition(position);
        if (cursor != null) {
            // The id argument is not used; the photo id is read from the cursor row at this
            // position.
            long photoId = getPhotoId(cursor);
            mListener.onPhotoClick(view, photoId);
        }
    }

    public void removeItemByPhotoId(long photoId) {
        // A photo id of 0 is skipped without touching the provider.
        if (photoId != 0) {
            String selection = "photo_id = ?";
            String[] selectionArgs = {Long.toString(photoId)};
            int deleted = getContext().getContentResolver().delete(DefaultContract.Photo.PHOTOS_URI, selection, selectionArgs);
            // Observers of the photos URI are notified only when at least one row was actually
            // deleted.
            if (deleted > 0) {
                DbUtils.notifyChange(DefaultContract.Photo.PHOTOS_URI);
            }
        }
    }

    private static long getPhotoId(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex("photo_id"));
    }

    public long getLastPhotoId() {
        long lastPhotoId = 0;

        int itemCount = getItemCount();
        if (itemCount != 0) {
            // skip the footer item
            int lastPosition = itemCount - 2;
            Cursor cursor = getCursorPosition(lastPosition);
            if (cursor != null) {
                lastPhotoId = cursor.getLong(cursor.getColumnIndex("photo_id"));
            }
        }

        return lastPhotoId;
    }

    public String getUserId() {
        return mUserId;
    }

    public long getAlbumId() {
        return mAlbumId;
    }

    public int getItemPosition(long photoId) {
        // Compares each scanned position's getItemId with the wanted id. It returns 0 both when
        // nothing matches and when the scan throws.
        try {
            for (int i = 1; i < getItemCount(); i++) {
                if (photoId == getItemId(i)) {
                    return i;
                }
            }
        } catch (Exception e) {
            L.w("Error getting item position");
        }

        return 0;
    }

    public boolean isShowLoading() {
        return mShowLoading;
    }

    public void setShowLoading(boolean showLoading) {
        mShowLoading = showLoading;
        // Posted to the handler so the footer refresh runs after the current layout pass instead
        // of during it. Before the cursor is in there is no footer row to refresh.
        if (getItemCount() > 0) {
            postNotifyItemChanged(getItemCount() - 1);
        }
    }

    private void postNotifyItemChanged(final int position) {
        // The position is fixed when the refresh is posted, not when it runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(position);
            }
        });
    }

    public class FooterViewHolder extends BaseCursorRecyclerAdapter.ViewHolderExt {
        /**
         * Pixel size of the visible loading footer along the scrolling axis.
         */
        private final int mLoadingViewHeight;

        public FooterViewHolder(View itemView) {
            super(itemView);
            Resources resources = getContext().getResources();
            mLoadingViewHeight = resources.getDimensionPixelSize(R.dimen.loading_view_height);
        }

        public void bind() {
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            // With staggered-grid params the footer fills the width and grows in height; with any
            // other params the axes are swapped, giving full height and the loading size as width.
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = isShowLoading()
                        ? mLoadingViewHeight
                        : 1;
            } else {
                lp.width = isShowLoading()
                        ? mLoadingViewHeight
                        : 1;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            itemView.setLayoutParams(lp);

            // GONE together with the one-pixel size keeps a hidden footer from taking visible
            // space.
            itemView.setVisibility(isShowLoading()
                    ? View.VISIBLE
                    : View.GONE);
        }
    }
}
