/*
 * Abstract base for support-library dialog fragments that adds a per-fragment request helper, a
 * hide/show state that survives restarts, a dismiss callback and shared helpers for snackbars,
 * localized text and connectivity checks. The request helper is created in onCreate and runs from
 * onStart to onStop. hideDialog and showDialog record their effect in a flag, and onStart reads
 * that flag again. show() is wrapped so that a failed fragment transaction is logged instead of
 * thrown to the caller.
 */
package gs.kama.myfriends.app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import de.greenrobot.event.EventBus;

import gs.kama.myfriends.app.api.network.robospice.SpiceManagerHelper;
import gs.kama.myfriends.app.event.SnackbarEvent;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.activity.BaseActivity;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.NetworkUtils;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Static and shared by all subclasses; each onCreate overwrites it with its own simple class
     * name.
     */
    public static String TAG;
    /**
     * Set only by hideDialog and showDialog; onStart re-hides when it is true, because
     * DialogFragment.onStart shows its dialog again each time the fragment starts.
     */
    private boolean mHidden;
    private SpiceManagerHelper mSpiceManagerHelper;

    private OnDismissListener mOnDismissListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = this.getClass().getSimpleName();
        mSpiceManagerHelper = new SpiceManagerHelper(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        mSpiceManagerHelper.start();
        if (mHidden) {
            hideDialog();
        }
    }

    @Override
    public void onStop() {
        // The helper is stopped before the superclass stops, the reverse of the order used in
        // onStart.
        mSpiceManagerHelper.stop();
        super.onStop();
    }

    protected SpiceManagerHelper getSpiceHelper() {
        return mSpiceManagerHelper;
    }

    /**
     * @return snackbar view of the hosting BaseActivity.
     * For any other host activity returns the root view of this fragment.
     */
    protected View getSnackbarView() {
        // With a null activity (fragment detached) the instanceof test fails and the fragment's
        // own root view, which may also be null, is returned.
        Activity activity = getActivity();
        View snackbarLayout;
        if (activity instanceof BaseActivity) {
            snackbarLayout = ((BaseActivity) activity).getSnackbarView();
        } else {
            L.w("Cannot find snackbar layout in this fragment, please add layout.");
            snackbarLayout = getView();
        }
        return snackbarLayout;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Called after the superclass handles the dismissal; the listener receives this fragment,
        // not the DialogInterface.
        if (mOnDismissListener != null) mOnDismissListener.onDismiss(this);
    }

    /**
     * Does nothing and leaves mHidden unchanged when the dialog has not been created yet or is
     * already gone.
     */
    public void showDialog() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.show();
            mHidden = false;
        }
    }

    /**
     * Hides the window without dismissing it, so the fragment stays added; the flag makes the next
     * onStart keep it hidden.
     */
    public void hideDialog() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.hide();
            mHidden = true;
        }
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    public String getLocalizedText(String key) {
        return Localization.getString(key);
    }

    /**
     * Besides returning false when offline, posts a NoInternetEvent on the default bus so a
     * subscriber can show the no-internet snackbar; callers therefore need no message of their
     * own.
     */
    protected boolean isNetworkAvailable() {
        boolean isAvailable = true;
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            EventBus.getDefault().post(new SnackbarEvent.NoInternetEvent());
            isAvailable = false;
        }
        return isAvailable;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception ex) {
            L.e(ex.getMessage());
        }
    }

    /**
     * Registered through setOnDismissListener; only one listener is kept, and a later call
     * replaces the earlier one.
     */
    public interface OnDismissListener {
        void onDismiss(BaseDialogFragment fragment);
    }

}
