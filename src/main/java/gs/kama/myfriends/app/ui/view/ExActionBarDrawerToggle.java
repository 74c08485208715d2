/*
 * Drawer toggle that keeps slide and open events of the drawer whose view id is given to
 * setRightDrawerResId away from the base toggle, so only the other drawers drive its indicator.
 * When a drawer whose view is a FrameLayout closes, it posts a SearchParamsClosedEvent on the
 * default EventBus.
 */
package gs.kama.myfriends.app.ui.view;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import de.greenrobot.event.EventBus;

import gs.kama.myfriends.app.event.SearchParamsClosedEvent;

public class ExActionBarDrawerToggle extends ActionBarDrawerToggle {

    @IdRes
    private int mRightDrawerResId;

    public ExActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

    public ExActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout,
            Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes,
                closeDrawerContentDescRes);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Until setRightDrawerResId is called, the id compared here is 0.
        if (drawerView.getId() != mRightDrawerResId) {
            super.onDrawerSlide(drawerView, slideOffset);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if (drawerView.getId() != mRightDrawerResId) {
            super.onDrawerOpened(drawerView);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Any closing drawer whose view is a FrameLayout posts the event, whatever its id. The
        // base class is then told of every close, including the right drawer's.
        if (drawerView instanceof FrameLayout) {
            EventBus.getDefault().post(new SearchParamsClosedEvent());
        }

        super.onDrawerClosed(drawerView);
    }

    public void setRightDrawerResId(@IdRes int rightDrawerResId) {
        mRightDrawerResId = rightDrawerResId;
    }
}
