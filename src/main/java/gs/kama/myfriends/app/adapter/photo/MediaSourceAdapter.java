/*
 * Feeds a list of PhotoBucket entries to a spinner-style widget. The collapsed view, inflated from
 * one layout, shows only the bucket name. Drop-down rows come from a second layout and also show
 * the photo count and a square cover image. Both methods reuse recycled rows through a holder
 * stored in the view's tag.
 */
package gs.kama.myfriends.app.adapter.photo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.model.PhotoBucket;

import java.util.List;

public class MediaSourceAdapter extends ArrayAdapter<PhotoBucket> {

    /**
     * Layout for the collapsed item; it must contain a TextView with id text1.
     */
    private final int mLayoutResId;
    /**
     * Layout for drop-down rows; it must contain views with ids text1, text2 and cover.
     */
    private final int mDropDownLayoutResId;

    private final LayoutInflater mLayoutInflater;

    public MediaSourceAdapter(Context context, int layoutResId,
                              int dropDownLayoutResId, List<PhotoBucket> objects) {
        super(context, layoutResId, objects);

        mLayoutResId = layoutResId;
        mDropDownLayoutResId = dropDownLayoutResId;

        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(mLayoutResId, parent, false);

            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.text1);
            // Keeping the holder on the tag lets a recycled convertView skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PhotoBucket photoBucket = getItem(position);
        // A null entry leaves the row showing whatever text it had before.
        if (photoBucket != null) {
            holder.name.setText(photoBucket.getBucketName());
        }

        return convertView;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(mDropDownLayoutResId, parent, false);

            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.text1);
            holder.count = (TextView) convertView.findViewById(R.id.text2);
            holder.cover = (ImageView) convertView.findViewById(R.id.cover);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PhotoBucket photoBucket = getItem(position);
        if (photoBucket != null) {
            holder.name.setText(photoBucket.getBucketName());
            // %d is formatted with the default locale, which is why the lint warning is suppressed
            // on this method.
            holder.count.setText(String.format("%d photos", photoBucket.getPhotosCount()));
            // The cover is resized to a square whose edge is the preview width dimension in
            // pixels, then center-cropped to fill it.
            int width = getContext().getResources().getDimensionPixelSize(R.dimen.gallery_preview_width);
            App.getPicasso().load(photoBucket.getBucketCover())
                    .resize(width, width)
                    .centerCrop()
                    .into(holder.cover);
        }

        return convertView;
    }

    /**
     * Collapsed-view holders fill only name; count and cover stay null there.
     */
    private static class ViewHolder {
        TextView name;
        TextView count;
        ImageView cover;
    }
}
