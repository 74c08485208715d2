/*
 * Dialog that dismisses itself when a touch both starts and ends outside its decor view. It
 * records where the finger went down, and on up or cancel it checks both points against the decor
 * view's hit rectangle. Every touch is still passed on to the normal Dialog handling.
 */
package gs.kama.myfriends.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * custom dialog for handling tap-to-dismiss feature properly.
 */
public class ExDialog extends Dialog {
    /**
     * Stored as ints truncated from the float coordinates of the last ACTION_DOWN.
     */
    private int mDownX;
    private int mDownY;

    public ExDialog(Context context) {
        super(context);
    }

    public ExDialog(Context context, int theme) {
        super(context, theme);
    }

    protected ExDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) ev.getX();
                mDownY = (int) ev.getY();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Has no break and falls through to default, which only breaks, so the event still
                // reaches super below.
                checkDismiss(ev);

            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void checkDismiss(MotionEvent ev) {
        Rect hitBound = new Rect();
        getWindow().getDecorView().getHitRect(hitBound);
        // A drag from inside to outside keeps the dialog, and so does one from outside to inside.
        // Only when neither point lies in the rectangle is dismiss() called, for example a down at
        // (-10, 5) and an up at (-12, 8) with the dialog's rect starting at x=0.
        boolean downAt = hitBound.contains(mDownX, mDownY);
        boolean upAt = hitBound.contains((int) ev.getX(), (int) ev.getY());
        if (!downAt && !upAt) {
            dismiss();
        }
    }
}
