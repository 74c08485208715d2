package gs.kama.myfriends.app.ui.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.makeramen.roundedimageview.RoundedImageView;

import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.UIUtils;

/**
 * Image view that draws its picture clipped to a circle (an oval RoundedImageView), for avatars.
 */
public class CircularImageView extends RoundedImageView {

    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOval(true);
    }

    /**
     * The bitmap shown, uncut by the circle, or null when the view shows no bitmap.
     */
    public Bitmap getOriginalBitmap() {
        final Drawable drawable = getDrawable();
        if (drawable instanceof RoundedDrawable) {
            return ((RoundedDrawable) drawable).getSourceBitmap();
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    /**
     * Replaces the shown bitmap with a blurred copy; radius is in pixels, 1 to 25. Does nothing when
     * the view shows no bitmap.
     */
    public void applyBlur(int radius) {
        final Bitmap bitmap = getOriginalBitmap();
        if (bitmap != null) {
            try {
                setImageBitmap(UIUtils.blurRenderScript(getContext(), bitmap, radius));
            } catch (RuntimeException e) {
                // RenderScript can be missing on some devices; the image is then shown unblurred.
                L.e("Error blurring image", e);
            }
        }
    }
}
