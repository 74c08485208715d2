/*
 * Shows a list of local Photo objects as square thumbnails in a RecyclerView and reports taps on
 * them. The caller replaces the whole list with setGallerySource and moves the highlight with
 * setSelectedPhotoPosition. Each bind loads the photo's thumb file, or its full path when the
 * thumb is empty, rotated by the camera orientation and sized to the screen width divided by the
 * span count. The bind also shows the selection marker only on the holder whose position equals
 * the stored selection. The size is read at bind time, so after setSpanCount holders that are
 * already bound keep the old size until they are rebound.
 */
package gs.kama.myfriends.app.adapter.photo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.model.Photo;
import gs.kama.myfriends.app.ui.view.image.SquareImageView;
import gs.kama.myfriends.app.util.BitmapLoadUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    /**
     * The adapter's own list: setGallerySource clears and refills it, so later changes to the
     * caller's list do not reach the adapter.
     */
    private final List<Photo> mList = new ArrayList<>();
    private final Context mContext;
    /**
     * Starts at 0, so the first item shows the selection marker until another position is set.
     */
    private int mSelectedPhotoPosition;
    private int mSpanCount = 1;
    /**
     * Edge in pixels of each square thumbnail; for example a 1080 px wide screen with 3 spans
     * gives 360.
     */
    private int mPhotoSize;
    private OnPhotoClickListener mListener;

    public GalleryAdapter(Context context) {
        mContext = context;
        // The span count is still 1 here, so the size starts as the full screen width.
        mPhotoSize = UIUtils.getScreenSize(context).x / mSpanCount;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View v = inflater.inflate(R.layout.list_item_gallery_photo, viewGroup, false);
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
        // Positions outside the list and null entries both give -1.
        long id = -1;
        if (position >= 0 && getItemCount() > position) {
            Photo photo = mList.get(position);
            if (photo != null) {
                id = photo.getId();
            }
        }
        return id;
    }

    public void setGallerySource(List<Photo> items) {
        mList.clear();
        mList.addAll(items);
        notifyDataSetChanged();
    }

    public void setOnPhotoClickListener(OnPhotoClickListener clickListener) {
        mListener = clickListener;
    }

    public void setSelectedPhotoPosition(int position) {
        // Both the old and the new position are refreshed. The rebinds run on a later layout pass,
        // by which time the field below holds the new position, so the old row binds unmarked and
        // the new one marked.
        notifyItemChanged(mSelectedPhotoPosition);
        notifyItemChanged(position);
        mSelectedPhotoPosition = position;
    }

    public int getSelectedPhotoPosition() {
        return mSelectedPhotoPosition;
    }

    public boolean isEmpty() {
        return mList.isEmpty();
    }

    public void setSpanCount(int spanCount) {
        mSpanCount = spanCount;
        // A span count of zero makes this integer division throw ArithmeticException.
        mPhotoSize = UIUtils.getScreenSize(mContext).x / mSpanCount;
    }

    /**
     * Receives the adapter position and the photo's id when its image is tapped.
     */
    public interface OnPhotoClickListener {
        void onPhotoClick(int position, long id);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Position captured at bind time and handed to the listener on click.
         */
        private int mPosition;
        private SquareImageView mCoverImageView;
        private View mSelectedView;

        private Photo mPhoto;

        public ViewHolder(View itemView) {
            super(itemView);
            mCoverImageView = (SquareImageView) itemView.findViewById(R.id.image);
            // Only the image receives clicks, and onClick reacts only to that id.
            mCoverImageView.setOnClickListener(this);
            mSelectedView = itemView.findViewById(R.id.selected);
        }

        public void bind(int position) {
            mPosition = position;
            mPhoto = mList.get(position);
            // For a null entry nothing is set, so the holder keeps the image and marker it showed
            // before.
            if (mPhoto != null) {
                String path = mPhoto.getThumb();
                if (TextUtils.isEmpty(path)) {
                    path = mPhoto.getPath();
                }

                String url = String.format("file:///%s", path);
                // Orientation is always read from the full image path, even when the thumb is
                // loaded, and the same rotation is reused by the fallback load.
                final int rotate = BitmapLoadUtils.getCameraPhotoOrientation(mPhoto.getPath());
                // NO_STORE keeps these decoded thumbnails out of the memory cache.
                App.getPicasso()
                        .load(url)
                        .resize(mPhotoSize, mPhotoSize)
                        .centerCrop()
                        .rotate(rotate)
                        .memoryPolicy(MemoryPolicy.NO_STORE)
                        .into(mCoverImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                // do nothing
                            }

                            @Override
                            public void onError() {
                                // When the first load fails, the image is requested again from the
                                // photo's URI with the same size, crop and rotation. That second
                                // request has no callback, so its failure is not logged.
                                L.i("Error loading thumb " + mPhoto.getThumb());
                                L.i("Trying to load full image " + mPhoto.getUri());
                                App.getPicasso()
                                        .load(mPhoto.getUri())
                                        .resize(mPhotoSize, mPhotoSize)
                                        .centerCrop()
                                        .rotate(rotate)
                                        .memoryPolicy(MemoryPolicy.NO_STORE)
                                        .into(mCoverImageView);
                            }
                        });
                // Compares the bound position with the stored selection, so only one holder shows
                // the marker after the refreshes.
                mSelectedView.setVisibility(mSelectedPhotoPosition == position ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.image:
                    // mPhoto is set in bind, so the listener gets the id of the photo last bound
                    // to this holder.
                    mListener.onPhotoClick(mPosition, mPhoto.getId());
                    break;
            }
        }
    }
}
