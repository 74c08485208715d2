/*
 * A square, matrix-scaled image view that lets the user pan and pinch-zoom a bitmap, then cuts the
 * visible square back out of the full-size original. Touch events pass through onTouchEvent to a
 * ScaleGestureDetector and a GestureDetector, whose listeners change the shared image matrix in
 * place. On finger-up, onUp compares the current scale with the limits that onLayout works out
 * once per new bitmap, and snaps the image back, either at once or through a ValueAnimator that
 * sets isAdjusting so that touches are ignored meanwhile. getCroppedBitmap reverses the matrix to
 * find which rectangle of the stored bitmap is on screen.
 */
package gs.kama.myfriends.app.ui.view.photocrop;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.UIUtils;

/**
 * The image which needs to be cropped
 */
public class PhotoCropImageView extends ImageView {

    /**
     * Lower bound on minZoom as a fraction of baseZoom, used in onLayout for wider-than-tall
     * images; RATION_VERTICAL does the same for taller-than-wide ones.
     */
    public static final float RATION_HORIZONTAL = 0.54f;
    public static final float RATION_VERTICAL = 0.8f;
    private static final String TAG = PhotoCropImageView.class.getSimpleName();

    /**
     * How much on screen, pixels, should be scrolledOutOfBorder for finish dragging
     * */
    private static final int MOVE_BORDER_PADDING_PX = 40;

    private GestureListener gestureListener;
    protected GestureDetector gestureDetector;
    private ScaleListener scaleListener;
    protected ScaleGestureDetector scaleGestureDetector;
    /**
     * minZoom is the smallest scale onUp keeps. maxZoom is enforced only once isMaxZoomSet is
     * true.
     */
    private float minZoom, maxZoom;
    private boolean isMaxZoomSet = false;
    /**
     * Set by setImageBitmap and cleared by onLayout, so the zoom limits and the starting centre
     * crop are worked out once for each new bitmap.
     */
    private boolean firstRender = true;
    /**
     * Focus of the latest pinch, reused to shrink around the same point when the scale has gone
     * past maxZoom.
     */
    private float focusX, focusY;
    /**
     * Scratch buffer filled by getMatrixValue on every call, so a value must be read before the
     * next call.
     */
    private float[] matrixValues = new float[9];
    /**
     * Ratio of the original bitmap to the displayed copy when pre-scaling is on, otherwise 1;
     * getCroppedBitmap and replaceBitmap use it to convert between the two.
     */
    private float preScale;
    private boolean doPreScaling = false;
    private boolean showAnimation = true;
    /**
     * True while a snap animation runs; onTouchEvent drops every event during that time so
     * gestures cannot fight the animator.
     */
    private boolean isAdjusting = false;
    /**
     * Read from the layout's styled attributes in init and exposed through the padding-colour
     * accessors.
     */
    private int paintColor = Color.WHITE;
    private boolean gestureEnabled = true;
    /**
     * The bitmap as handed in, before any pre-scaling; cropping is done against it.
     */
    private Bitmap bitmap;
    /**
     * Scale at which the shorter image side fills the view height; between minZoom and this value,
     * onUp centres the short axis.
     */
    private float baseZoom;
    /**
     * Optional listener; every call site checks it for null.
     */
    private GestureCallback gestureCallback;

    public PhotoCropImageView(Context context) {
        super(context);
        init(context, null);
    }

    public PhotoCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PhotoCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PhotoCropImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Reads the colour at index 3 of the PhotoCropLayout styleable, keeping white if the attribute
     * is absent. MATRIX scale type is needed so setImageMatrix decides the drawing.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PhotoCropLayout);
            paintColor = typedArray.getColor(3, paintColor);
            typedArray.recycle();
        }

        gestureListener = new GestureListener();
        // Built with a null handler and with multitouch ignored.
        gestureDetector = new GestureDetector(context, gestureListener, null, true);

        scaleListener = new ScaleListener();
        scaleGestureDetector = new ScaleGestureDetector(context, scaleListener);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * In portrait or undefined orientation the available width is what the result comes from, and
     * in landscape the available height is, with 400 dp used instead when the height spec gives
     * zero.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width, height;

        final int orientation = getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT || orientation == Configuration.ORIENTATION_UNDEFINED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        } else {
            height = MeasureSpec.getSize(heightMeasureSpec);
            if (height == 0) {
                height = UIUtils.convertDpToPixels(getContext(), 400f);
            }

            width = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }

        L.v("width: " + width + ", height: " + height);
        setMeasuredDimension(width, height);
    }

    /**
     * Runs its body only on the first layout after a bitmap is set. If there is no drawable yet,
     * firstRender stays true so a later layout tries again.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if ((changed || firstRender) && firstRender) {
            Drawable d = getDrawable();
            if (d == null) return;

            // minZoom fits the longer side into the view height and baseZoom fills it with the
            // shorter side. Example: an 800x600 image in a 400 px tall view gives minZoom 0.5 and
            // baseZoom about 0.667.
            minZoom = (float) (b - t) / Math.max(d.getIntrinsicHeight(), d.getIntrinsicWidth());
            baseZoom = (float) (b - t) / Math.min(d.getIntrinsicHeight(), d.getIntrinsicWidth());

            // For 800x600, 0.667 * 0.54 = 0.36 is below 0.5, so minZoom stays 0.5. For 600x800,
            // 0.667 * 0.8 = 0.533 beats 0.5 and becomes minZoom. A square image gets minZoom equal
            // to baseZoom.
            if (d.getIntrinsicHeight() < d.getIntrinsicWidth()) {
                minZoom = baseZoom * RATION_HORIZONTAL > minZoom ? baseZoom * RATION_HORIZONTAL : minZoom;
            } else if (d.getIntrinsicHeight() > d.getIntrinsicWidth()) {
                minZoom = baseZoom * RATION_VERTICAL > minZoom ? baseZoom * RATION_VERTICAL : minZoom;
            } else {
                minZoom = baseZoom;
            }

            // The zoom ceiling is the shorter image side divided by the minimum upload size from
            // app metadata; a non-positive result is rejected by setMaxZoom.
            setMaxZoom(Math.min(d.getIntrinsicHeight(), d.getIntrinsicWidth())
                    / App.getMetadata().getUploadPhotoMinSize());

            // Starts the image filling the square, with the longer side overflowing equally on
            // both ends.
            cropToCenter(d, b - t);

            firstRender = false;
        }
    }

    /**
     * Returns true unless onUp finds no drawable, so the view keeps receiving the rest of a
     * gesture even while events are ignored.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;

        if (!isAdjusting) {
            final int action = event.getActionMasked();
            // A drag that leaves the band MOVE_BORDER_PADDING_PX inside the view's top and bottom
            // edges ends the gesture at once. The event is rewritten to ACTION_UP so onUp snaps the
            // image back, and the callback still sees a completed gesture.
            if (action == MotionEvent.ACTION_MOVE && (event.getY() < MOVE_BORDER_PADDING_PX || getWidth() - MOVE_BORDER_PADDING_PX < event.getY())) {
                if (gestureCallback != null) {
                    gestureCallback.onGestureCompleted();
                }

                event.setAction(MotionEvent.ACTION_UP);
                handled = onUp(event);
            } else {
                if (action == MotionEvent.ACTION_DOWN && gestureCallback != null) {
                    gestureCallback.onGestureStarted();
                }

                // The scale detector sees every event. The pan detector is skipped while a pinch
                // is in progress, so a two-finger zoom does not also drag the image.
                scaleGestureDetector.onTouchEvent(event);
                if (!scaleGestureDetector.isInProgress())
                    gestureDetector.onTouchEvent(event);

                // Only the final ACTION_UP triggers the snap-back. Intermediate pointer-up events
                // of a pinch do not match.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (gestureCallback != null) {
                            gestureCallback.onGestureCompleted();
                        }

                        handled = onUp(event);
                }
            }
        }
        return handled;
    }

    /**
     * Resetting firstRender and then calling requestLayout makes onLayout recompute the zoom
     * limits and the centre crop for the new image.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        firstRender = true;
        if (bm == null) {
            bitmap = null;
            super.setImageBitmap(null);
        } else {
            if (bm.getHeight() > 1280 || bm.getWidth() > 1280) {
                Log.w(TAG, "Bitmap size greater than 1280. This might cause memory issues");
            }
            this.bitmap = bm;
            // Scales the bitmap so its longer side matches the view width. Example: 2000x1500 with
            // a 500 px wide view gives preScale 4 and a 500x375 copy.
            if (doPreScaling) {
                int max_param = Math.max(bm.getWidth(), bm.getHeight());
                preScale = (float) max_param / getWidth();
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() / preScale)
                        , (int) (bm.getHeight() / preScale), false);
                super.setImageBitmap(scaledBitmap);
            } else {
                preScale = 1.0f;
                super.setImageBitmap(bm);
            }
            requestLayout();
        }
    }

    /**
     * Swaps in new pixels while keeping the current pan and zoom, because firstRender is not
     * reset. A null argument throws, and a size that differs from the stored bitmap is only logged
     * and ignored.
     */
    public void replaceBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("Can not replace with null bitmap");
        }
        if (this.bitmap == null) {
            setImageBitmap(bitmap);
        } else if (this.bitmap.getWidth() == bitmap.getWidth() && this.bitmap.getHeight() == bitmap.getHeight()) {
            // The same preScale as the first bitmap is reused, which holds only because both sizes
            // match.
            super.setImageBitmap(doPreScaling ? Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / preScale)
                    , (int) (bitmap.getHeight() / preScale), false) : bitmap);
            this.bitmap = bitmap;
        } else {
            Log.e(TAG, "Bitmap is of different size. Not replacing");
        }
    }

    /**
     * Scales so the shorter side equals containerWidth and centres the result. Example: 800x600
     * into 400 gives a factor of 1.5, a displayed size of about 533x400 and a shift of about
     * (-66.7, 0).
     */
    private void cropToCenter(Drawable d, int containerWidth) {
        if (d == null || containerWidth == 0) return;

        int dWidth = d.getIntrinsicWidth();
        int dHeight = d.getIntrinsicHeight();
        int min_dimen = Math.min(dWidth, dHeight);
        final float scaleFactor = (float) min_dimen / containerWidth;
        Matrix mtx = new Matrix();

        mtx.setScale(1 / scaleFactor, 1 / scaleFactor);
        mtx.postTranslate((containerWidth - (dWidth / scaleFactor)) / 2
                , (containerWidth - (dHeight / scaleFactor)) / 2);

        setImageMatrix(mtx);
    }

    /**
     * Scales so the longer side equals containerWidth and centres it, leaving bars on the short
     * axis. Example: 800x600 into 400 gives a factor of 2, 400x300 and a shift of (0, 50).
     */
    private void fitToCenter(Drawable d, int containerWidth) {
        if (d == null || containerWidth == 0) return;
        int dWidth = d.getIntrinsicWidth();
        int dHeight = d.getIntrinsicHeight();
        int min_dimen = Math.max(dWidth, dHeight);
        final float scaleFactor = (float) min_dimen / containerWidth;
        Matrix mtx = new Matrix();

        mtx.setScale(1 / scaleFactor, 1 / scaleFactor);
        mtx.postTranslate((containerWidth - (dWidth / scaleFactor)) / 2
                , (containerWidth - (dHeight / scaleFactor)) / 2);

        setImageMatrix(mtx);
    }

    /**
     * The detector reports distances as previous minus current position, so they are negated to
     * make the image follow the finger.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {

        Matrix m = getImageMatrix();
        m.postTranslate(-distanceX, -distanceY);
        setImageMatrix(m);
        invalidate();
        return true;
    }

    /**
     * Chooses one of four corrections from the current scale: below minZoom, below baseZoom, above
     * maxZoom, or in range. It returns false only when there is no drawable.
     */
    private boolean onUp(MotionEvent e) {
        final Drawable d = getDrawable();

        if (d == null) return false;

        final Matrix m = getImageMatrix();
        final float x = getMatrixValue(m, Matrix.MTRANS_X);
        final float y = getMatrixValue(m, Matrix.MTRANS_Y);
        final float xScale = getMatrixValue(m, Matrix.MSCALE_X);
        final float yScale = getMatrixValue(m, Matrix.MSCALE_Y);

        // Too small: rescales to minZoom and centres both axes; the animated path interpolates
        // scale and offset together.
        if (xScale < minZoom) {
            float dx = getWidth() / 2 - minZoom * d.getIntrinsicWidth() / 2;
            float dy = getHeight() / 2 - minZoom * d.getIntrinsicHeight() / 2;

            if (showAnimation()) {
                animateAdjustmentWithScale(x, dx, y, dy, xScale, minZoom);
            } else {
                m.reset();
                m.setScale(minZoom, minZoom);
                m.postTranslate(dx, dy);
                setImageMatrix(m);
                invalidate();
            }

            return true;
        } else if (xScale < baseZoom) {
            float dx, dy;
            final int height = d.getIntrinsicHeight();
            final int width = d.getIntrinsicWidth();

            if (height <= width) {
                dy = getHeight() / 2 - height * xScale / 2;
                if (x >= 0) {
                    dx = 0;
                } else {
                    float diff = getWidth() - d.getIntrinsicWidth() * xScale;
                    if (x < diff) {
                        dx = diff;
                    } else {
                        dx = x;
                    }
                }
            } else {
                dx = getWidth() / 2 - width * xScale / 2;
                if (y >= 0) {
                    dy = 0;
                } else {
                    float diff = getHeight() - d.getIntrinsicHeight() * yScale;
                    if (y < diff) {
                        dy = diff;
                    } else {
                        dy = y;
                    }
                }
            }

            // Rebuilds a plain scale-and-translate matrix at the current position first, so the
            // animator's relative shifts start from known values.
            if (showAnimation()) {
                m.reset();
                m.postScale(xScale, xScale);
                m.postTranslate(x, y);
                setImageMatrix(m);
                animateAdjustment(dx - x, dy - y);
            } else {
                m.reset();
                m.postScale(xScale, xScale);
                m.postTranslate(dx, dy);
                setImageMatrix(m);
                invalidate();
            }

            return true;
        } else if (isMaxZoomSet && xScale > maxZoom) {
            if (showAnimation()) {
                animateOverMaxZoomAdjustment();
            } else {
                m.postScale(maxZoom / xScale, maxZoom / xScale, focusX, focusY);
                setImageMatrix(m);
                invalidate();
                adjustToSides();
            }
            return true;
        } else {
            adjustToSides();
            return true;
        }
    }

    /**
     * Moves the image so it leaves no gap at any edge: a positive offset is pulled back to 0, and
     * an offset past width minus scaled width is pushed to that bound. Example: a 400 px view
     * showing a 600 px wide image at x = -250 gets a bound of -200 and dx of 50. Returns whether a
     * move was needed.
     */
    private boolean adjustToSides() {
        final Drawable d = getDrawable();
        if (d == null) return false;

        final Matrix m = getImageMatrix();
        final float x = getMatrixValue(m, Matrix.MTRANS_X);
        final float y = getMatrixValue(m, Matrix.MTRANS_Y);
        final float x1 = getMatrixValue(m, Matrix.MTRANS_X);
        final float y1 = getMatrixValue(m, Matrix.MTRANS_Y);
        final float xScale = getMatrixValue(m, Matrix.MSCALE_X);
        final float yScale = getMatrixValue(m, Matrix.MSCALE_Y);

        float dx = x1;
        float dy = y1;

        boolean needChange = false;
        float bound;
        if (x1 > 0) {
            dx = -dx;
            needChange = true;
        } else if (x1 < (bound = getWidth() - d.getIntrinsicWidth() * xScale)) {
            dx = bound - dx;
            needChange = true;
        } else {
            dx = 0;
        }

        if (y1 > 0) {
            dy = -dy;
            needChange = true;
        } else if (y1 < (bound = getHeight() - d.getIntrinsicHeight() * yScale)) {
            dy = bound - dy;
            needChange = true;
        } else {
            dy = 0;
        }

        if (needChange) {
            if (showAnimation()) {
                animateAdjustment(dx, dy);
            } else {
                m.postTranslate(dx, dy);
                setImageMatrix(m);
                invalidate();
            }
        }
        return needChange;
    }

    /**
     * Copies all nine matrix entries into the shared buffer and returns the one asked for.
     */
    private float getMatrixValue(Matrix matrix, int valueIndex) {
        matrix.getValues(matrixValues);
        return matrixValues[valueIndex];
    }

    private float getScale(Matrix matrix) {
        return getMatrixValue(matrix, Matrix.MSCALE_X);
    }

    public boolean isDoPreScaling() {
        return doPreScaling;
    }

    public void setDoPreScaling(boolean doPreScaling) {
        this.doPreScaling = doPreScaling;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    /**
     * Non-positive values are logged and dropped, keeping the previous ceiling and flag.
     */
    public void setMaxZoom(float mMaxZoom) {
        if (mMaxZoom <= 0) {
            Log.e(TAG, "Max zoom must be greater than 0");
        } else {
            this.maxZoom = mMaxZoom;
            isMaxZoomSet = true;
        }
    }

    public float getMinZoom() {
        return minZoom;
    }

    /**
     * Non-positive values are logged and dropped; the next first layout overwrites whatever is set
     * here.
     */
    public void setMinZoom(float mMInZoom) {
        if (mMInZoom <= 0) {
            Log.e(TAG, "Min zoom must be greater than 0");
        } else {
            this.minZoom = mMInZoom;
        }
    }

    /**
     * Uses the current view width as the square's side, so it has an effect only after layout.
     */
    public void cropToCenter() {
        Drawable d = getDrawable();
        if (d != null) {
            cropToCenter(d, getWidth());
        }
    }

    public void fitToCenter() {
        Drawable d = getDrawable();
        if (d != null) {
            fitToCenter(d, getWidth());
        }
    }

    /**
     * Returns null when no bitmap is stored. It copies the image matrix so the view is untouched,
     * and with pre-scaling prepends 1/preScale so the matrix maps original pixels to the screen.
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            Log.e(TAG, "original image is not available");
            return null;
        } else {
            Bitmap returnedBitmap;
            Matrix m = new Matrix(getImageMatrix());
            if (doPreScaling) {
                m.preScale(1 / preScale, 1 / preScale);
            }

            final float x = getMatrixValue(m, Matrix.MTRANS_X);
            final float y = getMatrixValue(m, Matrix.MTRANS_Y);
            float xScale = getMatrixValue(m, Matrix.MSCALE_X);

            // When the image sits fully inside with positive offsets at or below minZoom, the
            // whole original is returned unchanged.
            if (x > 0 && y > 0 && xScale <= minZoom) {
                returnedBitmap = bitmap;
            } else {
                // Inverts the translation and scale to get the visible window in bitmap pixels.
                // Example: scale 0.5, offset (-100, -40) and a 400 px view give a 800x800 window
                // at (200, 80).
                float ay = -y / xScale;
                float aheight = getHeight() / xScale;
                float ax = -x / xScale;
                float aw = getWidth() / xScale;

                // Slides a window that runs past the far edge back inside, or clamps a negative
                // start to 0.
                if (ay + aheight > bitmap.getHeight()) {
                    ay = bitmap.getHeight() - aheight;
                } else if (ay < 0) {
                    ay = 0;
                }

                if (ax + aw > bitmap.getWidth()) {
                    ax = bitmap.getWidth() - aw;
                } else if (ax < 0) {
                    ax = 0;
                }

                // When the image is narrower than the view on one axis, that axis is taken whole
                // instead of from the computed window.
                if (bitmap.getHeight() > bitmap.getWidth()) {
                    if (x >= 0) {
                        Rect rect = new Rect(0, (int) ay, bitmap.getWidth(), (int) (ay + aheight));
                        returnedBitmap = Bitmap.createBitmap(bitmap, 0, (int) ay, bitmap.getWidth()
                                , (int) aheight, null, true);
                    } else {
                        returnedBitmap = Bitmap.createBitmap(bitmap, (int) ax, (int) ay
                                , (int) aw, (int) aheight, null, true);
                    }
                } else {
                    if (y >= 0) {
                        Rect rect = new Rect((int) ax, 0, (int) (ax + aw), bitmap.getHeight());
                        returnedBitmap = Bitmap.createBitmap(bitmap, (int) ax, 0, (int) aw
                                , bitmap.getHeight(), null, true);
                    } else {
                        returnedBitmap = Bitmap.createBitmap(bitmap, (int) ax, (int) ay
                                , (int) aw, (int) aheight, null, true);
                    }
                }
            }
            return returnedBitmap;
        }
    }

    /**
     * Chooses between animated and immediate snap-back in onUp, adjustToSides and the max-zoom
     * correction.
     */
    public boolean showAnimation() {
        return showAnimation;
    }

    public void setShowAnimation(boolean showAnimation) {
        this.showAnimation = showAnimation;
    }

    public int getPaddingColor() {
        return paintColor;
    }

    public void setPaddingColor(int mPaintColor) {
        this.paintColor = mPaintColor;
    }

    public boolean isGestureEnabled() {
        return gestureEnabled;
    }

    /**
     * Gates only the pan and pinch listeners; onUp still snaps the image back when this is false.
     */
    public void setGestureEnabled(boolean gestureEnabled) {
        this.gestureEnabled = gestureEnabled;
    }

    public void release() {
        // setImageBitmap(null) clears the field, so keep the reference to recycle it
        Bitmap oldBitmap = bitmap;
        setImageBitmap(null);
        if (oldBitmap != null) {
            oldBitmap.recycle();
        }
    }

    /**
     * May be null, which turns callbacks off.
     */
    public void setGestureCallback(GestureCallback mGestureCallback) {
        this.gestureCallback = mGestureCallback;
    }

    /**
     * Runs 21 integer steps from 0 to 20. Each frame rebuilds the matrix from scratch with scale
     * and offset interpolated linearly, so the last frame lands exactly on scaleEnd, xEnd and
     * yEnd.
     */
    private void animateAdjustmentWithScale(final float xStart, final float xEnd, final float yStart, final float yEnd,
                                            final float scaleStart, final float scaleEnd) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 20);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                Matrix m = getImageMatrix();
                m.reset();
                Integer val = (Integer) animator.getAnimatedValue();
                m.postScale((scaleEnd - scaleStart) * val / 20f + scaleStart
                        , (scaleEnd - scaleStart) * val / 20f + scaleStart);
                m.postTranslate((xEnd - xStart) * val / 20f + xStart
                        , (yEnd - yStart) * val / 20f + yStart);
                setImageMatrix(m);
                invalidate();
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                isAdjusting = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isAdjusting = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                isAdjusting = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                isAdjusting = true;
            }
        });

        valueAnimator.start();
    }

    /**
     * Shifts the image by (xDiff, yDiff) relative to wherever it is, spread over the animator's
     * steps 0 to 20; lastVal lives in each listener instance.
     */
    private void animateAdjustment(final float xDiff, final float yDiff) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 20);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int lastVal = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                Matrix m = getImageMatrix();
                // Each update adds the share of the total delta for the progress made since the
                // previous update, so the final position does not depend on the update count.
                Integer val = (Integer) animator.getAnimatedValue();
                m.postTranslate(xDiff * (val - lastVal) / 20f, yDiff * (val - lastVal) / 20f);
                lastVal = val;
                setImageMatrix(m);
                invalidate();
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                isAdjusting = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isAdjusting = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                isAdjusting = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                isAdjusting = true;
            }
        });

        valueAnimator.start();
    }

    /**
     * Shrinks from the current scale down to maxZoom around the last pinch focus. Only a normal
     * end, not a cancel, follows it with adjustToSides.
     */
    private void animateOverMaxZoomAdjustment() {
        final Matrix m = getImageMatrix();
        final float startScale = getScale(m);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 20);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator arg0) {
                Matrix m = getImageMatrix();
                float scale = getScale(m);
                if (scale <= maxZoom)
                    return;
                // The target scale is startScale * (maxZoom/startScale)^(progress/20), so the last
                // update reaches maxZoom whatever the frame count. For example, start 4 and max 2
                // gives about 2.83 halfway. The early return stops further shrinking once the
                // scale is at or below maxZoom.
                Integer val = (Integer) arg0.getAnimatedValue();
                double factor = startScale * Math.pow(maxZoom / startScale, val / 20f) / scale;
                m.postScale((float) factor, (float) factor, focusX, focusY);
                setImageMatrix(m);
                invalidate();
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                isAdjusting = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isAdjusting = false;
                // Shrinking can open gaps at the edges, so they are re-covered once the scale has
                // settled.
                adjustToSides();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                isAdjusting = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                isAdjusting = true;
            }
        });

        valueAnimator.start();
    }

    /**
     * Forwards single-finger drags to onScroll. Events with more than one pointer, or a missing
     * start event, are ignored, and false is always returned.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (gestureEnabled && e1 != null && e2 != null) {
                if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                    return false;
                }
                PhotoCropImageView.this.onScroll(e1, e2, distanceX, distanceY);
            }
            return false;
        }
    }

    /**
     * Multiplies the matrix by each frame's incremental scale factor around the pinch focus and
     * stores that focus for a later max-zoom correction.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        protected boolean mScaled = false;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (!gestureEnabled) {
                return false;
            }

            Matrix m = getImageMatrix();
            focusX = detector.getFocusX();
            focusY = detector.getFocusY();
            m.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                    detector.getFocusX(), detector.getFocusY());
            setImageMatrix(m);
            invalidate();
            return true;
        }
    }

    /**
     * onGestureStarted fires on ACTION_DOWN. onGestureCompleted fires on ACTION_UP or when a drag
     * leaves the edge band.
     */
    public interface GestureCallback {
        public void onGestureCompleted();

        public void onGestureStarted();
    }
}
