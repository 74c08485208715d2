package gs.kama.myfriends.app.util;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;

import com.alertdialogpro.AlertDialogPro;
import com.octo.android.robospice.exception.RequestCancelledException;

import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.dialog.ProgressDialogFragment;

/**
 * Interactions with dialog fragments.
 */
public abstract class DialogUtils {

    /**
     * Show progress dialog.
     *
     * @param activity Context to show dialog in.
     * @return Dialog fragment.
     */
    public static DialogFragment showProgress(FragmentActivity activity) {
        DialogFragment result;
        if (activity == null) {
            L.w("No context, cannot show progress.");
            result = null;
        } else {
            result = ProgressDialogFragment.newInstance();
            result.show(
                    activity.getSupportFragmentManager(),
                    ProgressDialogFragment.TAG
            );
        }
        return result;
    }

    /**
     * Show progress dialog.
     *
     * @param activity Context to show dialog in.
     * @param message  Message to show in dialog.
     * @return Dialog fragment.
     */
    public static DialogFragment showProgress(FragmentActivity activity, String message) {
        DialogFragment result;
        if (activity == null) {
            L.w("No context, cannot show progress.");
            result = null;
        } else {
            result = ProgressDialogFragment.newInstance(message);
            result.show(activity.getSupportFragmentManager(), ProgressDialogFragment.TAG);
        }
        return result;
    }

    /**
     * Show simple dialog.
     *
     * @param context Context.
     * @param message Message to show.
     * @return Showing dialog.
     */
    @Nullable
    public static Dialog showMessage(Context context, String message) {
        AlertDialogPro result;
        if (context == null) {
            L.w("No context, cannot show dialog with message: '" + message + "'");
            result = null;
        } else {
            AlertDialogPro.Builder builder = new AlertDialogPro.Builder(context);
            // The message is a localization key, and the looked-up text is parsed as HTML.
            builder.setMessage(Html.fromHtml(Localization.getString(message)));
            builder.setPositiveButton(Localization.getString("$controls.ok"), null);
            result = builder.show();
        }
        return result;
    }

    /**
     * Show error dialog.
     *
     * @param context Context.
     * @param error   Error to show.
     * @return Showing dialog.
     */
    @Nullable
    public static Dialog showError(Context context, Throwable error) {
        Dialog result = null;
        if (context == null) {
            // error is dereferenced even when there is no context, so a null error throws here.
            L.w("No context, cannot show dialog with error: '" + error.getMessage() + "'");
        } else {
            // Cancelled requests show no dialog and return null.
            if (!(error instanceof RequestCancelledException)) {
                String message = ExceptionFinder.getLocalizedMessage(error);
                result = showMessage(context, message);
            }
        }
        return result;
    }
}
