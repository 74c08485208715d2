package gs.kama.myfriends.app.ui.activity;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.Toolbar;

import gs.kama.myfriends.app.R;

/**
 * A screen whose layout holds a Toolbar (id toolbar): it becomes the action bar when the content
 * is set.
 */
public class BaseToolbarActivity extends BaseActivity {

    private Toolbar mToolbar;

    @LayoutRes
    protected int getContentResId() {
        return 0;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }
}
