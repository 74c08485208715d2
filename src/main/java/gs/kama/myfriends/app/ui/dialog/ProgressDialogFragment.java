package gs.kama.myfriends.app.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.locale.LocalizationKeys;

/**
 * Modal, indeterminate progress dialog shown while a request or a long task runs. The owner
 * dismisses it when the work ends; the user cannot cancel it.
 */
public class ProgressDialogFragment extends DialogFragment {

    public static final String TAG = ProgressDialogFragment.class.getSimpleName();

    private static final String ARG_MESSAGE = "ARG_MESSAGE";

    /**
     * Shows the localized "please wait" text.
     */
    public static ProgressDialogFragment newInstance() {
        return newInstance(null);
    }

    /**
     * @param message a localization key or plain text; null or empty shows "please wait".
     */
    public static ProgressDialogFragment newInstance(String message) {
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments() != null ? getArguments().getString(ARG_MESSAGE) : null;
        if (TextUtils.isEmpty(message)) {
            message = LocalizationKeys.Common.PLEASE_WAIT;
        }
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(Localization.getString(message));
        return dialog;
    }
}
