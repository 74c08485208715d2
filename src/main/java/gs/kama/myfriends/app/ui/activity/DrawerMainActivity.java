/*
 * Builds the main layout in onCreate, reuses or adds the NavigationDrawerFragment and binds it to
 * the DrawerLayout, then locks the right drawer closed. The drawer fragment owns the
 * ActionBarDrawerToggle, so indicator changes, state sync and menu item clicks go through it. Back
 * closes an open drawer before any page or back-stack handling runs, and pages put their own
 * fragment in the right drawer.
 */
package gs.kama.myfriends.app.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.fragment.NavigationDrawerFragment;
import gs.kama.myfriends.app.ui.fragment.common.Counters;
import gs.kama.myfriends.app.ui.view.ExActionBarDrawerToggle;

/**
 * The main screen frame: a DrawerLayout with the content frame, the navigation drawer on the
 * left and a drawer on the right that pages fill (the search parameters).
 */
public class DrawerMainActivity extends BaseMainActivity {

    private DrawerLayout mDrawerLayout;
    private NavigationDrawerFragment mDrawerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // After recreation the fragment manager has restored the drawer fragment, so a new one is
        // added only the first time; commitNow attaches it before setup is called.
        if (mDrawerFragment == null) {
            mDrawerFragment = new NavigationDrawerFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.navigation_drawer, mDrawerFragment).commitNow();
        }
        mDrawerFragment.setup(R.id.navigation_drawer, mDrawerLayout);
        // The counters of what is new (the drawer badge, the notification tabs) load with the screen.
        Counters.create(this);
        // Swipes cannot open the right drawer; a page changes this through setDrawerLockMode.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Synced after onPostCreate so the indicator matches the drawer state restored with the
        // instance state.
        getActionBarDrawerToggle().syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button to open or close the drawer; other items fall through.
        return getActionBarDrawerToggle().onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Left drawer first, then right; only with both closed does back reach the page and the
        // back stack.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            closeDrawer(Gravity.START);
        } else if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
            closeDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }

    public NavigationDrawerFragment getDrawerFragment() {
        return mDrawerFragment;
    }

    /**
     * Needs onCreate to have run, since the toggle comes from the drawer fragment set there.
     */
    public ExActionBarDrawerToggle getActionBarDrawerToggle() {
        return mDrawerFragment.getActionBarDrawerToggle();
    }

    public void openDrawer(int gravity) {
        mDrawerLayout.openDrawer(gravity);
    }

    public void closeDrawer(int gravity) {
        mDrawerLayout.closeDrawer(gravity);
    }

    public void setDrawerLockMode(int lockMode, int gravity) {
        mDrawerLayout.setDrawerLockMode(lockMode, gravity);
    }

    public void setDrawerIndicatorEnabled(boolean enabled) {
        getActionBarDrawerToggle().setDrawerIndicatorEnabled(enabled);
    }

    public void setDrawerHeaderColor(int color) {
        mDrawerFragment.setHeaderColor(color);
    }

    /**
     * Puts the page's fragment into the right drawer; null empties it.
     */
    public void setRightDrawer(BaseFragment fragment) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.frame_drawer_right);
        if (fragment != null) {
            // commitAllowingStateLoss keeps the change from throwing when it comes after the state
            // is saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_drawer_right, fragment).commitAllowingStateLoss();
        } else if (current != null) {
            getSupportFragmentManager().beginTransaction().remove(current).commitAllowingStateLoss();
        }
    }
}
