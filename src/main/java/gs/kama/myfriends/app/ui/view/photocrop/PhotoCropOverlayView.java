/*
 * Draws a rule-of-thirds grid of two vertical and two horizontal stroked lines over a crop area,
 * and controls when it is visible. Every constructor goes through init, which reads colour, stroke
 * width and opacity from styled attributes and builds the Paint, Path and Handler that onDraw and
 * setShowOverlay share. setShowOverlay shows the grid at once but hides it only after a delay,
 * through a runnable posted on that Handler.
 */
package gs.kama.myfriends.app.ui.view.photocrop;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import gs.kama.myfriends.app.R;

/**
 * View for showing overlay by Photo crop view.
 */
public class PhotoCropOverlayView extends View {

    private static final String TAG = PhotoCropOverlayView.class.getSimpleName();
    /**
     * Delay in milliseconds between turning the overlay off and the view becoming invisible.
     */
    private long SHOW_TIME = 1500;
    private int overlayColor = 0x0FFFFFFF;

    private Handler handler;
    private Paint paint;
    private int alpha = 200;
    private int strokeWidth = 3;
    private boolean showOverlay = false;
    private Path path;

    public PhotoCropOverlayView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context);
        init(context, attributeSet);
    }

    public PhotoCropOverlayView(Context context, AttributeSet attributeSet) {
        super(context);
        init(context, attributeSet);
    }

    public PhotoCropOverlayView(Context context) {
        super(context);
        init(context, null);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PhotoCropOverlayView(Context context, AttributeSet attributeSet, int defStyle, int defStyleRes) {
        super(context);
        init(context, attributeSet);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width;
        int height;
        // Orientation decides which incoming spec size drives the measurement: square and
        // landscape take the height, and every other orientation takes the width.
        switch (getContext().getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_SQUARE:
                height = View.MeasureSpec.getSize(heightMeasureSpec);
                width = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
                setMeasuredDimension(width, height);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                height = View.MeasureSpec.getSize(heightMeasureSpec);
                width = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
                setMeasuredDimension(width, height);
                break;
            default:
                width = View.MeasureSpec.getSize(widthMeasureSpec);
                height = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
                setMeasuredDimension(width, height);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Attributes are read by index from the PhotoCropLayout styleable; each getter falls
            // back to the current field value, or to fully opaque for opacity.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PhotoCropLayout);

            overlayColor = a.getColor(0, overlayColor);
            // Opacity is a 0..1 fraction scaled to 0..255 and clamped, so 0.5 becomes 127.5 and is
            // stored as 127, while 1.4 gives 357 and is capped at 255.
            float alpha = a.getFloat(2, 1f) * 255f;
            if (alpha < 0) {
                alpha = 0;
            } else if (alpha > 255) {
                alpha = 255;
            }
            this.alpha = (int) alpha;
            strokeWidth = a.getDimensionPixelOffset(1, strokeWidth);
            a.recycle();
        }
        paint = new Paint();
        paint.setColor(overlayColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        // This refers to the field, because the local alpha ends with the if block; it must follow
        // setColor, since setColor also replaces the paint's alpha.
        paint.setAlpha(alpha);

        path = new Path();
        handler = new Handler();
        // In the layout editor the grid is shown at once, so the preview displays it.
        if (isInEditMode()) {
            showOverlay = true;
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showOverlay) {
            setVisibility(INVISIBLE);
        }
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        path.reset();
        // Lines sit at integer thirds of the canvas: on a 300 by 240 canvas the verticals fall at
        // x 100 and 200, and the horizontals at y 80 and 160.
        path.moveTo(w / 3, 0);
        path.lineTo(w / 3, h);
        path.moveTo(w * 2 / 3, 0);
        path.lineTo(w * 2 / 3, h);
        path.moveTo(0, h / 3);
        path.lineTo(w, h / 3);
        path.moveTo(0, h * 2 / 3);
        path.lineTo(w, h * 2 / 3);
        canvas.drawPath(path, paint);
    }

    public boolean showOverlay() {
        return showOverlay;
    }

    public void setShowOverlay(boolean show) {
        // Only a real change of state does anything, so repeated calls neither post nor cancel the
        // delayed hide.
        if (showOverlay != show) {
            showOverlay = show;
            if (showOverlay) {
                // Cancelling a pending hide stops a quick off-then-on sequence from making the
                // grid vanish SHOW_TIME after it was shown again.
                handler.removeCallbacks(mHideRunnable);
                setVisibility(VISIBLE);
            } else {
                handler.postDelayed(mHideRunnable, SHOW_TIME);
            }
        }
    }

    private Runnable mHideRunnable = new Runnable() {
        public void run() {
            setVisibility(INVISIBLE);
        }
    };

}
