/*
 * Grid adapter for picking local photos to attach to a chat message, keeping the selection as a
 * list of photo ids. setGallerySource replaces the photos and clears the selection. Each tap on a
 * tile toggles its photo's id, subject to a maximum count from app metadata and a file size limit,
 * and the selection listener is told after each change. Tiles are decoded at a square size equal
 * to the screen width divided by the span count.
 */
package gs.kama.myfriends.app.adapter.photo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Callback;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.model.Photo;
import gs.kama.myfriends.app.ui.view.image.SquareImageView;
import gs.kama.myfriends.app.util.BitmapLoadUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatImagePickAdapter extends RecyclerView.Adapter<ChatImagePickAdapter.ViewHolder> {

    private final List<Photo> mList;
    private final Context mContext;
    /**
     * Holds photo ids rather than positions, so the selection is matched by id on each bind.
     * getSelectedPhotos hands out this same list.
     */
    private final ArrayList<Long> mSelectedPhotos;
    private int mPhotoSize;
    private int mSpanCount;
    private OnSelectionChangeListener mListener;

    public ChatImagePickAdapter(Context context) {
        mList = new ArrayList<>();
        mSelectedPhotos = new ArrayList<>();
        mSpanCount = 1;
        mContext = context;
        // Tile edge in pixels is the screen width divided by the span count. For example, after
        // setSpanCount(3) a width of 1080 gives 1080 / 3 = 360.
        mPhotoSize = UIUtils.getScreenSize(context).x / mSpanCount;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_chat_gallery_photo,
                viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        long itemId = -1;
        // Returns -1 for an out-of-range position or a null entry.
        if (position >= 0 && getItemCount() > position) {
            Photo photo = mList.get(position);
            if (photo != null)
                itemId = photo.getId();
        }
        return itemId;
    }


    public void setGallerySource(List<Photo> list) {
        mList.clear();
        mList.addAll(list);
        // The selection is cleared along with the source, then both the grid and the selection
        // listener are notified.
        mSelectedPhotos.clear();
        notifyDataSetChanged();
        notifySelectionChange();
    }

    public ArrayList<Long> getSelectedPhotos() {
        // Returns the live list, so any change the caller makes alters the adapter's selection.
        return mSelectedPhotos;
    }

    public void setListener(OnSelectionChangeListener listener) {
        mListener = listener;
    }

    public boolean isEmpty(){    return mList.isEmpty(); }

    private void notifySelectionChange() {
        if (mListener != null) {
            mListener.onSelectionChange();
        }
    }

    public void setSpanCount(int spanCount) {
        mSpanCount = spanCount;
        // spanCount must be above zero. Only later binds use the new size, because this method
        // does not notify the adapter.
        mPhotoSize = UIUtils.getScreenSize(mContext).x / mSpanCount;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Photo mPhoto;
        private int mPosition;
        private SquareImageView mCoverImageView;
        private View mSelectedView;

        public ViewHolder(View itemView) {
            super(itemView);
            mCoverImageView = (SquareImageView) itemView.findViewById(R.id.image);
            mCoverImageView.setOnClickListener(this);
            mSelectedView = itemView.findViewById(R.id.selected);
        }

        public void bind(int position) {
            mPosition = position;
            mPhoto = mList.get(position);
            if (mPhoto != null) {
                String thumb = mPhoto.getThumb();
                if (TextUtils.isEmpty(thumb))
                    thumb = mPhoto.getPath();

                // The thumbnail, or the full path when there is no thumbnail, is loaded as a file
                // URI. The rotation angle comes from the full photo's path and is applied to this
                // load and to the fallback.
                thumb = String.format("file:///%s", thumb);
                int angle = BitmapLoadUtils.getCameraPhotoOrientation(mPhoto.getPath());
                App.getPicasso().load(thumb)
                        .resize(mPhotoSize, mPhotoSize)
                        .centerCrop()
                        .rotate(angle)
                        .into(mCoverImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                                // Fall back to the full image when the thumbnail can't be loaded
                                L.i("Error loading thumb " + mPhoto.getThumb());
                                L.i("Trying to load full image " + mPhoto.getUri());
                                App.getPicasso().load(mPhoto.getUri()).resize(mPhotoSize, mPhotoSize)
                                        .centerCrop()
                                        .rotate(angle)
                                        .into(mCoverImageView);
                            }
                        });
                // Selected tiles show the overlay and shrink to 80%.
                boolean isSelected = mSelectedPhotos.contains(mPhoto.getId());
                mSelectedView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                mCoverImageView.setScaleX(isSelected ? 0.8f : 1f);
                mCoverImageView.setScaleY(isSelected ? 0.8f : 1f);
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.image:
                    long photoId = mPhoto.getId();
                    // Deselecting is always allowed. Selecting checks the count limit first, then
                    // the size limit.
                    if (mSelectedPhotos.contains(photoId)) {
                        // Removes by value, not by index.
                        mSelectedPhotos.remove(Long.valueOf(photoId));
                    } else {
                        // At the limit a message is shown, and break leaves the selection
                        // unchanged and skips both notifications. Files of 20971520 bytes or more
                        // are rejected the same way.
                        if (mSelectedPhotos.size() >= App.getMetadata().getChatMessageMaxPhotoCount()) {
                            DialogUtils.showMessage(mContext, Localization.getString("$chats.photoMessagesLimitExceeded"));
                            break;
                        }
                        if (mPhoto.getFileSize() >= 20971520L) {
                            DialogUtils.showMessage(mContext, Localization.getString("$photoInvalidSize.fileTooLarge"));
                            break;
                        }
                        mSelectedPhotos.add(photoId);
                    }
                    // Rebinds only this tile, using the position saved at bind time.
                    notifyItemChanged(mPosition);
                    notifySelectionChange();
                    break;
            }
        }
    }

    public interface OnSelectionChangeListener {
        public void onSelectionChange();
    }
}
