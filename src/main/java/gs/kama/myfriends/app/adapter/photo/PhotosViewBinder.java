/*
 * Loads the image for each photo row of a cursor adapter, from a URL built from the row's
 * storage_id and a configured pixel size. Only the view with id image is handled, and false is
 * returned for other ids. A centered placeholder is shown first and is replaced on success by the
 * loaded photo cropped to fill.
 */
package gs.kama.myfriends.app.adapter.photo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.blandware.android.atleap.loader.SimpleCursorRecyclerAdapter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.util.MetadataUtils;

public class PhotosViewBinder implements SimpleCursorRecyclerAdapter.ViewBinder {

    /**
     * Attached to every request, so loads from this binder can be paused or cancelled together by
     * tag.
     */
    public static final String TAG = PhotosViewBinder.class.getSimpleName();

    private final int mImageSize;

    public PhotosViewBinder(Context context, int imageSizeResource) {
        // The dimension resource is converted to pixels once and reused for the minimum size and
        // the URL.
        mImageSize = context.getResources().getDimensionPixelSize(imageSizeResource);
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int viewId) {
        boolean viewValue;

        if (viewId == R.id.image) {
            bindPhoto((ImageView) view, cursor);
            viewValue = true;
        } else {
            viewValue = false;
        }

        return viewValue;
    }

    private void bindPhoto(final ImageView imageView, Cursor cursor) {
        // The minimum size keeps the cell from collapsing before the image arrives.
        imageView.setMinimumWidth(mImageSize);
        imageView.setMinimumHeight(mImageSize);
        Uri imageUrl;
        // With a null or closed cursor a null URI is loaded, which leaves only the placeholder
        // shown.
        if (cursor != null && !cursor.isClosed()) {
            long storageId = cursor.getLong(cursor.getColumnIndex("storage_id"));
            imageUrl = MetadataUtils.getImageUrl(mImageSize, storageId);
        } else {
            imageUrl = null;
        }
        // Each bind resets to CENTER so the placeholder icon is not scaled; the success callback
        // switches to CENTER_CROP for the photo.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        Picasso picasso = App.getPicasso();
        picasso
                .load(imageUrl)
                .placeholder(R.drawable.photo_placeholder_icn)
                .error(R.drawable.photo_placeholder_icn)
                .tag(TAG)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }

                    @Override
                    public void onError() {
                    }
                });
    }
}
