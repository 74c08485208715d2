package gs.kama.myfriends.app.ui.view.image;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * ImageView that tells single taps from double taps. A single tap reaches the click listener only
 * once it is sure no second tap follows; a double tap goes to the double-click listener instead.
 * Without a double-click listener, taps are plain clicks with no delay.
 */
public class GesturesImageView extends AppCompatImageView {

    public interface OnDoubleClickListener {
        void onDoubleClick(View v);
    }

    private final GestureDetector mGestureDetector;
    private OnDoubleClickListener mOnDoubleClickListener;

    public GesturesImageView(Context context) {
        this(context, null);
    }

    public GesturesImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GesturesImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mOnDoubleClickListener != null) {
                    mOnDoubleClickListener.onDoubleClick(GesturesImageView.this);
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    public void setOnDoubleClickListener(OnDoubleClickListener onDoubleClickListener) {
        mOnDoubleClickListener = onDoubleClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOnDoubleClickListener == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        // Keeps the pressed state for touch feedback while the detector decides on the gesture.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
            default:
                break;
        }
        return mGestureDetector.onTouchEvent(event) || isClickable();
    }
}
