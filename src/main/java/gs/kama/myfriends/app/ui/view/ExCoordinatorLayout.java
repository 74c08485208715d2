package gs.kama.myfriends.app.ui.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ExCoordinatorLayout extends CoordinatorLayout {

    private View mNonScrollableView;

    public ExCoordinatorLayout(Context context) {
        super(context);
    }

    public ExCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExCoordinatorLayout(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Touches inside mNonScrollableView go straight to it and are always reported consumed. They
     * never reach CoordinatorLayout or its behaviors.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean consumed;
        if (mNonScrollableView != null && isPointInChildBounds(mNonScrollableView,
                (int) ev.getRawX(), (int) ev.getRawY())) {
            mNonScrollableView.dispatchTouchEvent(ev);
            consumed = true;
        } else {
            consumed = super.dispatchTouchEvent(ev);
        }

        return consumed;
    }

    /**
     * Passing null turns the redirect off.
     */
    public void setNonScrollableView(View nonScrollableView) {
        mNonScrollableView = nonScrollableView;
    }

}
