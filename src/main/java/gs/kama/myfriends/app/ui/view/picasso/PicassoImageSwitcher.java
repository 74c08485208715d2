/*
 * Lets Picasso load a gift image straight into an ImageSwitcher by acting as the load target:
 * setImageStorageId builds the URL from size and storage id and starts the load, and the Target
 * callbacks swap the result in.
 */
package gs.kama.myfriends.app.ui.view.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageSwitcher;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.api.util.MetadataUtils;

public class PicassoImageSwitcher extends ImageSwitcher implements Target {
    public PicassoImageSwitcher(Context context) {
        this(context, null);
    }

    public PicassoImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageStorageId(int mImageSize, long mStorageId) {
        App.getPicasso().load(MetadataUtils.getGiftImageUrl(mImageSize, mStorageId)).into(this);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // The bitmap is wrapped with this view's resources so that density scaling applies.
        setImageDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // A failed load clears the image rather than keeping the previous one.
        setImageDrawable(null);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }
}
