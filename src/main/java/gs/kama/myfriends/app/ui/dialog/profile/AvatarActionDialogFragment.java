/*
 * Shows a bottom-anchored menu of avatar actions for one profile: open the current avatar, take a
 * new one with the camera, or pick one from the gallery or the albums. The Profile travels in the
 * arguments and is read in onCreate. The open row is hidden when the profile has no stored avatar.
 * Open, camera and gallery are passed to the optional listener, while albums pushes an
 * AlbumFragment through the hosting activity's navigation manager. Every click dismisses the menu,
 * whose window is sized to full width and to its measured content height.
 */
package gs.kama.myfriends.app.ui.dialog.profile;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.ui.activity.BaseNavigationSpiceActivity;
import gs.kama.myfriends.app.ui.dialog.BaseDialogFragment;
import gs.kama.myfriends.app.ui.fragment.albums.AlbumFragment;
import gs.kama.myfriends.app.util.L;

import org.jetbrains.annotations.NotNull;

public class AvatarActionDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = AvatarActionDialogFragment.class.getSimpleName();

    /**
     * The profile decides whether the open row is shown and supplies the id handed to
     * AlbumFragment.
     */
    private Profile mProfile;

    private AvatarActionDialogListener mAvatarActionDialogListener;

    public static AvatarActionDialogFragment newInstance(Profile profile) {
        Bundle args = new Bundle();
        // The key holds the whole Profile, not just an id; onCreate reads it with the same
        // literal, so both must change together.
        args.putSerializable("EXTRA_KEY_USER_ID", profile);
        AvatarActionDialogFragment fragment = new AvatarActionDialogFragment();
        fragment.setArguments(args);
        // Retaining the instance keeps mProfile and the listener set through setOnActionListener
        // across configuration changes.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mProfile = (Profile) getArguments().getSerializable("EXTRA_KEY_USER_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // In a DialogFragment the Dialog from onCreateDialog already exists when onCreateView
        // runs, so its window can be anchored to the bottom here.
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().setCanceledOnTouchOutside(true);

        return inflater.inflate(R.layout.dialog_avatar_actions, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        View openAvatar = view.findViewById(R.id.open_avatar_image);
        openAvatar.setOnClickListener(this);

        // A storage id of 0 counts as no avatar, so there is nothing to open.
        if (mProfile.getAvatarStorageId() == 0) {
            openAvatar.setVisibility(View.GONE);
        }

        // Sizing happens after the open row may have been set to GONE, so the measured height
        // leaves out a hidden row.
        setupDialogParams(view);

        view.findViewById(R.id.change_avatar_from_camera).setOnClickListener(this);
        view.findViewById(R.id.change_avatar_from_gallery).setOnClickListener(this);
        view.findViewById(R.id.change_avatar_from_albums).setOnClickListener(this);
    }

    private void setupDialogParams(View dialogView) {
        // Measure with unspecified bounds to get the content height
        dialogView.measure(0, 0);

        WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Sets the window height to the content's measured height, so the window wraps the rows;
        // its width fills the screen.
        p.height = dialogView.getMeasuredHeight();
        getDialog().getWindow().setAttributes(p);
    }

    @NotNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.Theme_App_Dialog_Profile);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.open_avatar_image: {
                if (mAvatarActionDialogListener != null) {
                    mAvatarActionDialogListener.onOpenAvatar();
                }
                break;
            }
            case R.id.change_avatar_from_camera: {
                if (mAvatarActionDialogListener != null) {
                    mAvatarActionDialogListener.onCameraAvatar();
                }
                break;
            }
            case R.id.change_avatar_from_gallery: {
                if (mAvatarActionDialogListener != null) {
                    mAvatarActionDialogListener.onGalleryAvatar();
                }
                break;
            }
            case R.id.change_avatar_from_albums: {
                // Outside a BaseNavigationSpiceActivity this action only closes the menu.
                if (getActivity() instanceof BaseNavigationSpiceActivity) {
                    BaseNavigationSpiceActivity activity = ((BaseNavigationSpiceActivity) getActivity());
                    activity.getNavigationManager().addChild(AlbumFragment.newInstance(mProfile.getId(), null, true));
                }
                break;
            }
            default: {
                L.w("Unhandled onClick event for view: " + getResources().getResourceName(view.getId()));
                break;
            }
        }

        // Runs for every click, including unhandled ids, so a single tap always closes the menu.
        dismiss();
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops the retained dialog from being dismissed when its
        // view is torn down during a configuration change.
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    public void setOnActionListener(AvatarActionDialogListener listener) {
        this.mAvatarActionDialogListener = listener;
    }

    /**
     * The albums action is not part of this interface, because it navigates directly through the
     * activity.
     */
    public interface AvatarActionDialogListener {

        void onOpenAvatar();

        void onGalleryAvatar();

        void onCameraAvatar();
    }
}
