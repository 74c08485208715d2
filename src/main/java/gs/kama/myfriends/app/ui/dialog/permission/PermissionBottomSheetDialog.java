/*
 * Shows a bottom sheet that asks the user to enable the camera or location, based on the
 * Permission enum value stored in the fragment arguments by newInstance. onViewCreated maps that
 * value to an icon plus title, description and button-label keys, and binds them to the layout.
 * Both buttons are routed to onClick, which first calls the optional positive or negative listener
 * and then dismisses. The overridden show adds the sheet only when no visible fragment already
 * uses the same tag.
 */
package gs.kama.myfriends.app.ui.dialog.permission;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.ui.view.locale.Button;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.util.L;

public class PermissionBottomSheetDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    public static final String TAG = PermissionBottomSheetDialog.class.getSimpleName();
    /**
     * Argument key under which newInstance stores the Permission and onViewCreated reads it back.
     */
    public static final String EXTRA_KEY_PERMISSION = "EXTRA_KEY_PERMISSION";

    /**
     * Both listeners are optional; when one is null its button only dismisses the sheet. They are
     * held only in this instance and are not written to the arguments.
     */
    private View.OnClickListener positiveButtonListener;

    private View.OnClickListener negativeButtonListener;

    /**
     * The enum goes into the arguments Bundle as a Serializable, so it is still there when the
     * framework recreates the fragment with its no-argument constructor.
     */
    public static PermissionBottomSheetDialog newInstance(Permission permission) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_KEY_PERMISSION, permission);
        PermissionBottomSheetDialog dialog = new PermissionBottomSheetDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_permission, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get permission from fragment arguments.
        Permission permission = (Permission) getArguments().getSerializable(EXTRA_KEY_PERMISSION);
        // Assumes the fragment was built through newInstance, since getArguments() must be
        // non-null here; a missing permission value logs a warning and closes the sheet before any
        // view is bound.
        if (permission == null) {
            L.w("Permission is null");
            dismiss();
            return;
        }

        // Define variables according to current permission.
        int iconResId;
        String titleKey;
        String descriptionKey;
        String buttonKey;
        // Each case sets all four values, e.g. LOCATION gives the ic_perm_gps_small drawable and
        // "$controls.permission.activateGps" as the button label.
        switch (permission) {
            case CAMERA: {
                iconResId = R.drawable.ic_perm_camera_small;
                titleKey = "$permission.camera";
                descriptionKey = "$permission.camera.description";
                buttonKey = "$controls.activate";
                break;
            }

            case LOCATION: {
                iconResId = R.drawable.ic_perm_gps_small;
                titleKey = "$permission.location";
                descriptionKey = "$permission.location.description";
                buttonKey = "$controls.permission.activateGps";
                break;
            }

            // Guards against enum constants added later without a matching case: the sheet logs
            // the value and closes itself instead of showing empty views.
            default: {
                L.w("Unknown permission: " + permission);
                dismiss();
                return;
            }
        }

        // Set dialog icon.
        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        iconView.setImageResource(iconResId);

        // Set title.
        TextView titleTextView = (TextView) view.findViewById(R.id.title_text_view);
        titleTextView.setText(titleKey);

        // Set description.
        TextView descriptionTextView = (TextView) view.findViewById(R.id.description_text_view);
        descriptionTextView.setText(descriptionKey);

        // Setup activate button.
        Button activateButton = (Button) view.findViewById(R.id.activate_button);
        // The label key is handed unchanged to the locale Button, as the title and description
        // keys are handed to the locale TextView.
        activateButton.setText(buttonKey);
        // Both buttons share this fragment as their listener; onClick tells them apart by view id.
        activateButton.setOnClickListener(this);

        // Setup cancel button.
        view.findViewById(R.id.cancel_button).setOnClickListener(this);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Only a fragment with the same tag that is currently visible blocks the call. Calling
        // show twice while the first sheet is on screen therefore adds just one, but a tagged
        // fragment that is not visible does not prevent a new one.
        Fragment fragment = manager.findFragmentByTag(tag);
        boolean isAlreadyShown = fragment != null && fragment.isVisible();
        if (!isAlreadyShown) {
            super.show(manager, tag);
        }
    }

    public void setPositiveButtonListener(View.OnClickListener listener) {
        positiveButtonListener = listener;
    }

    public void setNegativeButtonListener(View.OnClickListener listener) {
        negativeButtonListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Each listener runs before dismiss, so it is called while the sheet is still showing.
        switch (view.getId()) {
            case R.id.cancel_button: {
                if (negativeButtonListener != null) {
                    negativeButtonListener.onClick(view);
                }
                dismiss();
                break;
            }

            case R.id.activate_button: {
                if (positiveButtonListener != null) {
                    positiveButtonListener.onClick(view);
                }
                dismiss();
                break;
            }

            // Any other clicked view is only logged by its resource name and does not close the
            // sheet.
            default: {
                L.w("Unhandled onClick event for view: " + view.getResources().getResourceName(view.getId()));
                break;
            }
        }
    }

    /**
     * Every constant needs its own case in onViewCreated; otherwise the sheet dismisses itself as
     * soon as its view is created.
     */
    public enum Permission {
        CAMERA,
        LOCATION
    }
}
