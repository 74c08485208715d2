/*
 * Base for settings pages that adds a Save action to the toolbar, enabled only while the subclass
 * reports unsaved changes. onActivityCreated turns the options menu on, and onCreateOptionsMenu
 * rebuilds the item each time it runs: as a tinted icon on mobile, or otherwise as a text action
 * view. updateDoneButtonState invalidates the menu so that isHasChanges is read again. Both the
 * menu selection and the text view's click listener end in saveSettings.
 */
package gs.kama.myfriends.app.ui.fragment.settings;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.UIUtils;

public abstract class AbstractSaveButtonFragment extends AbstractSettingsPageFragment {

    /**
     * A fixed id lets onCreateOptionsMenu remove the previous item and lets onOptionsItemSelected
     * recognize it.
     */
    protected static final int MENU_ITEM_ID_SAVE = 100;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    @SuppressLint("AlwaysShowAction")
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // getResources and getActivity need an attached fragment, so nothing is built when the
        // fragment is not added.
        if (isAdded()) {
            // The old item is removed before a new one is added, so repeated menu invalidations
            // never stack several Save items.
            menu.removeItem(MENU_ITEM_ID_SAVE);
            String titleString = Localization.getString("$pageProfileEdit.buttonSave");
            MenuItem item = menu.add(Menu.NONE, MENU_ITEM_ID_SAVE,
                    Menu.NONE,
                    titleString);
            item.setEnabled(isHasChanges());
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // An item with an action view does not route clicks to onOptionsItemSelected, which is
            // why the text-view branch sets its own click listener that calls saveSettings.
            if (AndroidUtils.isMobile()) {
                item.setIcon(getIcon());
            } else {
                // The text is white while there are changes and the text_gray colour otherwise;
                // the 15dp horizontal padding is converted to pixels for this screen.
                int itemColor = isHasChanges() ? Color.WHITE : getResources().getColor(R.color.text_gray);
                int paddingItemPixels = UIUtils.convertDpToPixels(getActivity(), 15);

                TextView doneTextView = new TextView(getActivity());
                doneTextView.setText(titleString);
                doneTextView.setAllCaps(true);
                doneTextView.setTextSize(14);
                doneTextView.setTextColor(itemColor);
                doneTextView.setPadding(paddingItemPixels, 0, paddingItemPixels, 0);
                doneTextView.setEnabled(isHasChanges());
                doneTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveSettings();
                    }
                });
                item.setActionView(doneTextView);
            }
        }
    }

    /**
     * With changes, the done drawable is returned unchanged. Without changes, its bitmap is
     * wrapped in a new BitmapDrawable and that copy is tinted with 0x3DFFFFFF using SRC_IN, which
     * keeps the bitmap's shape but paints it in that colour. The cast requires ic_done_white to be
     * a bitmap drawable.
     */
    private Drawable getIcon() {
        Drawable icon = null;
        if (isHasChanges()) { // define icon for item
            icon = getResources().getDrawable(R.drawable.ic_done_white);
        } else {
            BitmapDrawable bitmap = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_done_white);
            icon = new BitmapDrawable(getResources(), bitmap.getBitmap());
            icon.setColorFilter(0x3DFFFFFF, PorterDuff.Mode.SRC_IN);
        }
        return icon;
    }

    /**
     * Subclasses call this when their change state flips; the activity then rebuilds the menu,
     * which runs onCreateOptionsMenu again.
     */
    protected void updateDoneButtonState() {
        if (isAdded()) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case MENU_ITEM_ID_SAVE:
                saveSettings();
                handled = true;
                break;
            // Every id other than Save is passed to the superclass.
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Controls both whether the Save item is enabled and how it is coloured.
     */
    protected abstract boolean isHasChanges();

    protected abstract void saveSettings();
}
