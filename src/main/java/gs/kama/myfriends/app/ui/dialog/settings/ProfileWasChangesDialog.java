package gs.kama.myfriends.app.ui.dialog.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import org.jetbrains.annotations.NotNull;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.ui.dialog.BaseDialogFragment;

/**
 * Base for the account settings dialogs that edit the profile. A dialog calls
 * {@link #setWasChanges(boolean)} once the server has applied an edit, so the settings screen
 * reloads the profile when the dialog closes.
 */
public abstract class ProfileWasChangesDialog extends BaseDialogFragment {

    private boolean mWasChanges;

    /**
     * Layout of the dialog content.
     */
    protected abstract int getLayoutResId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @NotNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_App_Dialog_SettingsActivity);
        // The layouts carry their own title views.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public boolean isWasChanges() {
        return mWasChanges;
    }

    protected void setWasChanges(boolean wasChanges) {
        mWasChanges = wasChanges;
    }
}
