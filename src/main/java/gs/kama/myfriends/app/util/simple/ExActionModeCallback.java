/*
 * Gives the system's text-selection items titles in the app's chosen locale. Each time the action
 * mode is prepared, it builds a context carrying that locale and reads the standard cut, copy,
 * paste and select-all strings from it.
 */
package gs.kama.myfriends.app.util.simple;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Locale;

import gs.kama.myfriends.app.locale.Localization;

/**
 * Text selection callback that keeps the system's cut / copy / paste / select all items but shows
 * their titles in the app's own language (which may differ from the device language).
 */
public class ExActionModeCallback implements ActionMode.Callback {

    /**
     * This array is paired by index with TITLE_IDS, so both must keep the same length and order.
     */
    private static final int[] ITEM_IDS = {
            android.R.id.cut, android.R.id.copy, android.R.id.paste, android.R.id.selectAll
    };
    private static final int[] TITLE_IDS = {
            android.R.string.cut, android.R.string.copy, android.R.string.paste, android.R.string.selectAll
    };

    private final Activity mActivity;

    public ExActionModeCallback(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        if (mActivity == null) {
            return false;
        }
        Context localized = getLocalizedContext();
        for (int i = 0; i < ITEM_IDS.length; i++) {
            MenuItem item = menu.findItem(ITEM_IDS[i]);
            // Items the system did not put in this menu are not found and are skipped.
            if (item != null) {
                item.setTitle(localized.getString(TITLE_IDS[i]));
            }
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The system handles its own items.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }

    private Context getLocalizedContext() {
        Locale locale = Localization.getLocale();
        // With no app locale set, or below API 17 (where createConfigurationContext is
        // unavailable), the activity's own strings are used.
        if (locale == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return mActivity;
        }
        // The configuration is copied so that the activity's own resources keep their locale.
        Configuration configuration = new Configuration(mActivity.getResources().getConfiguration());
        configuration.setLocale(locale);
        return mActivity.createConfigurationContext(configuration);
    }
}
