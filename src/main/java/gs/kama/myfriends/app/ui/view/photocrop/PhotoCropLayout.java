package gs.kama.myfriends.app.ui.view.photocrop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import gs.kama.myfriends.app.R;

/**
 * Square crop area: the image to crop ({@link PhotoCropImageView}), which the user moves and zooms,
 * under a rule-of-thirds grid ({@link PhotoCropOverlayView}) that shows while a gesture runs and
 * fades out shortly after.
 * <p>
 * Both children are built from this layout's attributes (declare-styleable PhotoCropLayout): the
 * grid's color, stroke width and alpha, and the image's padding color.
 */
public class PhotoCropLayout extends FrameLayout {

    private final PhotoCropImageView mImageView;
    private final PhotoCropOverlayView mOverlayView;

    public PhotoCropLayout(Context context) {
        this(context, null);
    }

    public PhotoCropLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoCropLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The image view would also take this layout's view attributes (id, background, padding),
        // so it gets only its padding color from them. The overlay reads just its own attributes.
        mImageView = new PhotoCropImageView(context);
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PhotoCropLayout);
            mImageView.setPaddingColor(a.getColor(3, mImageView.getPaddingColor()));
            a.recycle();
        }
        mOverlayView = new PhotoCropOverlayView(context, attrs);

        final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        addView(mImageView, params);
        addView(mOverlayView, new LayoutParams(params));

        mImageView.setGestureCallback(new PhotoCropImageView.GestureCallback() {
            @Override
            public void onGestureStarted() {
                mOverlayView.setShowOverlay(true);
            }

            @Override
            public void onGestureCompleted() {
                mOverlayView.setShowOverlay(false);
            }
        });
    }

    /**
     * Shows a new image to crop, zoomed to fill the square and centred.
     */
    public void setImageBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

    /**
     * The part of the original image that is inside the square now, or null without an image.
     */
    public Bitmap getCroppedBitmap() {
        return mImageView.getCroppedBitmap();
    }

    public PhotoCropImageView getImageView() {
        return mImageView;
    }
}
