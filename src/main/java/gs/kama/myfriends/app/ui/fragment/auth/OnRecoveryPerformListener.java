/*
 * Callback for a recovery flow that receives the entered value, which may be null, and the
 * dismissed dialog.
 */
package gs.kama.myfriends.app.ui.fragment.auth;

import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

public interface OnRecoveryPerformListener {

	void onRecoveryPerform(@Nullable final String value);

	void onDismiss(final DialogFragment dialog);
}
