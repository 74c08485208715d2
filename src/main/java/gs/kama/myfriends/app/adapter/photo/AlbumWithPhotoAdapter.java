/*
 * Shows a user's photos in a staggered grid backed by a content-provider cursor, with a full-width
 * album header at adapter position 0 and a loading footer at the last position. swapCursor appends
 * a one-row MatrixCursor to each non-null cursor so that the footer has a row of its own.
 * getItemViewType chooses the header, footer or photo view by position alone. The header reads the
 * album list and total photo count held in this adapter: setAlbums and setShowLoading rebind
 * through notifyDataSetChanged, while setTotalPhotoCount signals a change on the provider URI
 * instead. Photo and album taps go to the two listeners given to the constructor.
 */
package gs.kama.myfriends.app.adapter.photo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blandware.android.atleap.loader.SimpleCursorRecyclerAdapter;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.BaseCursorRecyclerAdapter;
import gs.kama.myfriends.app.api.model.Album;
import gs.kama.myfriends.app.api.provider.DefaultContract;
import gs.kama.myfriends.app.api.util.MetadataUtils;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.DbUtils;

import java.util.Collections;

import org.apmem.tools.layouts.FlowLayout;

public class AlbumWithPhotoAdapter extends BaseCursorRecyclerAdapter {

    /**
     * Passed to the superclass constructor and also used by notifyAdapterDataUpdated, so both
     * refer to the same provider URI.
     */
    private static final Uri URI_ADAPTER = DefaultContract.Album.ALBUM_WITH_PHOTOS_URI;

    /**
     * photo_id written into the appended footer row; getItemId returns it for the footer position.
     */
    private static final long ITEM_ID_FOOTER = -2;
    private static final int VIEW_TYPE_ALBUMS = 1;
    private static final int VIEW_TYPE_PHOTOS = 2;
    private static final int VIEW_TYPE_LOADING = 3;

    private final String mUserId;
    private final OnPhotoClickListener mPhotoClickListener;
    private final OnAlbumClickListener mAlbumClickListener;
    private Album.List mAlbums;
    private int mTotalPhotoCount;
    /**
     * Read by the footer holder on every bind to decide whether the loading row is shown or
     * collapsed.
     */
    private boolean mShowLoading;

    public AlbumWithPhotoAdapter(Context context, String userId,
                                 OnAlbumClickListener albumCLickListener,
                                 OnPhotoClickListener photoClickListener) {
        super(context, URI_ADAPTER, R.layout.list_item_photo, new int[]{R.id.image});

        mUserId = userId;
        mAlbumClickListener = albumCLickListener;
        mPhotoClickListener = photoClickListener;

        PhotosViewBinder viewBinder = new PhotosViewBinder(getContext(), R.dimen.list_item_photo);
        setViewBinder(viewBinder);
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Position 0 is checked first, so it stays the header even when the count is 1. For
        // example, a count of 5 gives header 0, photos 1 to 3 and footer 4.
        if (position == 0) {
            viewType = VIEW_TYPE_ALBUMS;
        } else if (position == getItemCount() - 1) {
            viewType = VIEW_TYPE_LOADING;
        } else {
            viewType = VIEW_TYPE_PHOTOS;
        }

        return viewType;
    }

    @Override
    protected String[] getProjection() {
        return new String[]{
                "_id",
                "photo_id",
                "storage_id",
                "total_photos_count",
                "content_type"
        };
    }

    @Override
    protected String[] getSelectionArgs() {
        // Both selection placeholders take the same user id. A null or empty id becomes an empty
        // string, so the arguments array never holds null.
        String userId;
        if (TextUtils.isEmpty(mUserId)) {
            userId = "";
        } else {
            userId = mUserId;
        }

        return new String[]{
                userId,
                userId
        };
    }

    @Override
    public SimpleCursorRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        SimpleCursorRecyclerAdapter.ViewHolder holder;
        if (viewType == VIEW_TYPE_ALBUMS) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.list_header_albums,
                    viewGroup, false);
            holder = new AlbumViewHolder(v);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.list_item_loading,
                    viewGroup, false);
            holder = new FooterViewHolder(v);
        } else {
            holder = super.onCreateViewHolder(viewGroup, viewType);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(SimpleCursorRecyclerAdapter.ViewHolder viewHolder, Cursor cursor) {
        // Header and footer span every grid column, and their contents come from adapter fields
        // rather than from the cursor row.
        if (viewHolder instanceof AlbumViewHolder) {
            StaggeredGridLayoutManager.LayoutParams layoutParams =
                    (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
            AlbumViewHolder headerViewHolder = ((AlbumViewHolder) viewHolder);
            headerViewHolder.bind(mAlbums, mTotalPhotoCount);
        } else if (viewHolder instanceof FooterViewHolder) {
            StaggeredGridLayoutManager.LayoutParams layoutParams =
                    (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
            FooterViewHolder footerViewHolder = ((FooterViewHolder) viewHolder);
            footerViewHolder.bind();
        } else {
            super.onBindViewHolder(viewHolder, cursor);
        }

    }

    @Override
    public void onItemClick(SimpleCursorRecyclerAdapter adapter, View view, int position, long id) {
        Cursor cursor = getCursorPosition(position);
        // position > 0 skips the header. The id passed on comes from getItemId, which is the row's
        // photo_id.
        if (cursor != null && position > 0) {
            long photoId = getItemId(position);
            mPhotoClickListener.onPhotoClick(view, photoId);
        }
    }

    /**
     * Signals a change on URI_ADAPTER through DbUtils rather than notifying the RecyclerView
     * directly.
     */
    public void notifyAdapterDataUpdated() {
        DbUtils.notifyChange(URI_ADAPTER);
    }

    /**
     * The header shows this count only when it is next rebound, and here that rebinding depends on
     * the URI change notification.
     */
    public void setTotalPhotoCount(int totalPhotoCount) {
        this.mTotalPhotoCount = totalPhotoCount;
        notifyAdapterDataUpdated();
    }

    @Override
    public long getItemId(int position) {
        // Returns -1 for the header (position 0) and when the cursor is missing or closed. The
        // footer position yields ITEM_ID_FOOTER from its MatrixCursor row.
        long itemId = -1;
        if (position > 0) {
            Cursor cursor = getCursorPosition(position);
            if (cursor != null && !cursor.isClosed())
                itemId = cursor.getLong(cursor.getColumnIndex("photo_id"));
        }

        return itemId;
    }


    @Override
    public Cursor swapCursor(Cursor c) {
        Cursor cursor;
        // A null cursor is returned as null without being passed to the superclass.
        if (c == null) {
            cursor = null;
        } else {
            // Trailing row that backs the loading footer
            MatrixCursor footerCursor = new MatrixCursor(new String[]{"photo_id"});
            footerCursor.addRow(new Long[]{ITEM_ID_FOOTER});

            Cursor[] cursors = new Cursor[]{
                    c, footerCursor
            };
            // MergeCursor gives c's rows first and the footer row last, which matches the footer's
            // place at the final adapter position. The footer cursor has only photo_id, the one
            // column read at that position.
            MergeCursor mergeCursor = new MergeCursor(cursors);
            cursor = super.swapCursor(mergeCursor);
        }
        return cursor;
    }

    @Override
    public boolean isEmpty() {
        // Leaves the footer out of the count, so a count of 1 (footer only) or 0 counts as empty.
        return (getItemCount() - 1) <= 0;
    }

    public long getLastPhotoId() {
        long lastPhotoId = 0;
        int count = getItemCount();
        if (count != 0) {
            // count - 2 is the position just before the footer, which holds the last photo. For
            // example, a count of 6 reads position 4. The method returns 0 when the count is 0 or
            // no cursor is found.
            int lastPosition = getItemCount() - 2;
            Cursor cursor = getCursorPosition(lastPosition);
            if (cursor != null) {
                lastPhotoId = cursor.getLong(cursor.getColumnIndex("photo_id"));
            }
        }

        return lastPhotoId;
    }

    public void setAlbums(Album.List albums) {
        this.mAlbums = albums;
        notifyDataSetChanged();
    }

    public int getItemPosition(long photoId) {
        // Scans linearly from position 1, past the header, and the footer is scanned as well.
        // Returns 0, the header position, when photoId is not found.
        for (int i = 1; i < getItemCount(); i++) {
            if (photoId == getItemId(i)) {
                return i;
            }
        }
        return 0;
    }

    public boolean isShowLoading() {
        return mShowLoading;
    }

    public void setShowLoading(boolean showLoading) {
        mShowLoading = showLoading;
        notifyDataSetChanged();
    }

    /**
     * Header holder showing the photo and album counts and one row of album tiles, plus a
     * load-more button that appends the rest. mAlbumsLoadMore holds the albums not yet turned into
     * tiles.
     */
    private class AlbumViewHolder extends ViewHolderExt {
        private final LayoutInflater mLayoutInflater;
        private final TextView mAlbumCountTextView;
        private final TextView mPhotosCountTextView;
        private final FlowLayout mAlbumsLinearLayout;
        private View mLoadMoreBtn;
        private Album.List mAlbumsLoadMore;
        private boolean mShowAllAlbums;
        private int mAlbumIconSize;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            // The negated grid padding is applied as side margins so the header reaches out over
            // the padding used by the photo grid.
            int padding = getContext().getResources().getDimensionPixelOffset(R.dimen.photo_grid_padding) * -1;
            StaggeredGridLayoutManager.LayoutParams lp =
                    (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            lp.setMargins(padding, 0, padding, 0);
            itemView.setLayoutParams(lp);
            itemView.requestLayout();
            mLayoutInflater = LayoutInflater.from(getContext());
            mAlbumIconSize = getContext().getResources().getDimensionPixelSize(R.dimen.list_item_album_icon);
            mAlbumCountTextView = (TextView) itemView.findViewById(R.id.albums_count);
            mPhotosCountTextView = (TextView) itemView.findViewById(R.id.photos_count);
            mAlbumsLinearLayout = (FlowLayout) itemView.findViewById(R.id.albums);
            mLoadMoreBtn = itemView.findViewById(R.id.load_more);
            mLoadMoreBtn.setOnClickListener(this);
            mAlbumsLoadMore = new Album.List();
        }

        @SuppressLint("DefaultLocale")
        public void bind(Album.List albums, int totalPhotoCount) {
            mPhotosCountTextView.setText(String.format("%s %d", Localization.getString("$pageAlbums.headerAllPhotos"), totalPhotoCount));
            if (albums != null) {
                // Sorts the adapter's own list in place, using Album's natural ordering.
                Collections.sort(albums);
                mAlbumCountTextView.setText(String.format("%s %d", Localization.getString("$pageAlbums.headerAlbums"), albums.size()));
                mAlbumsLoadMore.clear();
                mAlbumsLoadMore.addAll(albums);
                mAlbumsLinearLayout.removeAllViews();
                int countAlbumsInRow = getCountAlbumsInRow();
                for (Album album : albums) {
                    // Adds tiles until the FlowLayout holds one row's worth, unless load-more was
                    // pressed earlier. Every album handled here is removed from mAlbumsLoadMore,
                    // including a FEED_PHOTO album, which addAlbumView skips without adding a
                    // child. For example, on a phone (2 per row) with 5 ordinary albums, 2 tiles
                    // are shown and 3 are left for load-more.
                    if (mShowAllAlbums || mAlbumsLinearLayout.getChildCount() != countAlbumsInRow) {
                        addAlbumView(album);
                        mAlbumsLoadMore.remove(album);
                    } else {
                        break;
                    }
                }

                mLoadMoreBtn.setVisibility(isAlbumsLoadMoreEmpty() ? View.GONE : View.VISIBLE);
            } else {
                mLoadMoreBtn.setVisibility(View.GONE);
            }
        }

        private boolean isAlbumsLoadMoreEmpty() {
            // A single leftover FEED_PHOTO album counts as empty, because addAlbumView draws
            // nothing for it and the button would add no tiles.
            return mAlbumsLoadMore.isEmpty() ||
                    (mAlbumsLoadMore.size() == 1 && isAlbumFeedPhoto(mAlbumsLoadMore.get(0)));
        }

        private boolean isAlbumFeedPhoto(Album album){
            return album.getType() == Album.AlbumType.FEED_PHOTO;
        }

        private int getCountAlbumsInRow() {
            // Tiles per row: 2 on phones, 3 on tablets in portrait and 4 in landscape.
            return AndroidUtils.isTablet() ? (AndroidUtils.isPortrait() ? 3 : 4) : 2;
        }

        private void addAlbumView(Album album) {
            // FEED_PHOTO albums never get a tile.
            if (!isAlbumFeedPhoto(album)) {
                View view = mLayoutInflater.inflate(R.layout.list_item_album, mAlbumsLinearLayout, false);
                TextView albumNameTextView = (TextView) view.findViewById(R.id.album_name);
                albumNameTextView.setText(getAlbumNameLocalized(album));
                ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
                // The album is stored as the image tag so that onClick can hand it to the album
                // listener.
                imageView.setTag(album);
                imageView.setOnClickListener(this);
                if (album.getLastPhoto() != null) {
                    long storageId = album.getLastPhoto().getStorageId();
                    // The cover is the album's last photo at the tile icon size. A failed load or
                    // a missing last photo shows the placeholder.
                    Uri avatarUrl = MetadataUtils.getImageUrl(mAlbumIconSize, storageId);
                    App.getPicasso()
                            .load(avatarUrl)
                            .error(R.drawable.photo_placeholder_icn)
                            .fit()
                            .into(imageView);
                } else {
                    imageView.setImageResource(R.drawable.photo_placeholder_icn);
                }

                long countPhotos = album.getPhotosCount();
                TextView photoCountTextView = (TextView) view.findViewById(R.id.photo_count);
                photoCountTextView.setText(String.valueOf(countPhotos));

                mAlbumsLinearLayout.addView(view);
            }
        }

        private String getAlbumNameLocalized(Album album) {
            String albumName = album.getName();
            // The album name must not be null. The system personal-photo name is replaced by the
            // PERSONAL_PHOTO locale key, and other names pass through unchanged.
            if (albumName.equalsIgnoreCase("system.personal.photo")) {
                albumName = Album.AlbumType.PERSONAL_PHOTO.getLocaleKey();
            }
            return albumName;
        }

        private void loadMoreAlbums() {
            // Once set, mShowAllAlbums makes later binds of this holder show every album at once.
            mShowAllAlbums = true;
            for (Album album : mAlbumsLoadMore) {
                addAlbumView(album);
            }

            mAlbumsLinearLayout.requestLayout();
            mLoadMoreBtn.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.load_more) {
                loadMoreAlbums();
            } else if (view.getId() == R.id.image_view) {
                if (view.getTag() != null) {
                    Album album = (Album) view.getTag();
                    mAlbumClickListener.onAlbumClick(album);
                }
            }
        }
    }

    public class FooterViewHolder extends ViewHolderExt {
        private final int mLoadingViewHeight;

        public FooterViewHolder(View itemView) {
            super(itemView);
            mLoadingViewHeight = getContext().getResources().getDimensionPixelSize(R.dimen.loading_view_height);
        }

        public void bind() {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // When hidden, the footer is set GONE and keeps a height of 1 pixel.
            layoutParams.height = (isShowLoading()) ? mLoadingViewHeight : 1;
            itemView.setLayoutParams(layoutParams);
            itemView.setVisibility(isShowLoading()?View.VISIBLE:View.GONE);
        }

    }
}
