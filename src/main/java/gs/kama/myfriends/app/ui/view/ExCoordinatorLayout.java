package gs.kama.myfriends.app.ui.view;

import android.content.Context;
import android.graphics.Rect;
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
     * Touches inside mNonScrollableView go straight to it, in its own coordinates, and are always
     * reported consumed. They never reach CoordinatorLayout or its behaviors.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean consumed;
        if (mNonScrollableView != null && isPointInChildBounds(mNonScrollableView,
                (int) ev.getX(), (int) ev.getY())) {
            // The view may sit deep inside (in the app bar, which scrolls), so the event is moved
            // by its offset here and back, as ViewGroup does for a child.
            Rect bounds = new Rect();
            offsetDescendantRectToMyCoords(mNonScrollableView, bounds);
            ev.offsetLocation(-bounds.left, -bounds.top);
            mNonScrollableView.dispatchTouchEvent(ev);
            ev.offsetLocation(bounds.left, bounds.top);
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
