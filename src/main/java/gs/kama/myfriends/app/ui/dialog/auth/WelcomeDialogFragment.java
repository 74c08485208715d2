/*
 * Greets the user by name and avatar and offers a confirm button that closes the dialog. The name
 * and avatar storage id come in through the arguments. The avatar first shows the current
 * profile's placeholder icon, then a posted task loads the real image once the view has a width.
 * The confirm button calls the one stored dismiss listener before dismissing.
 */
package gs.kama.myfriends.app.ui.dialog.auth;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.util.MetadataUtils;
import gs.kama.myfriends.app.ui.dialog.BaseDialogFragment;
import gs.kama.myfriends.app.util.PicassoUtils;

import org.jetbrains.annotations.NotNull;

public class WelcomeDialogFragment extends BaseDialogFragment {

    public static final String TAG = WelcomeDialogFragment.class.getSimpleName();

    private static final String ARG_NAME = "name";
    private static final String ARG_STORAGE_ID = "storageId";

    /**
     * Cap on the displayed name including the trailing comma; longer names are cut to this many
     * characters.
     */
    private static final int MAX_NAME_LENGTH = 16;

    private String mName;
    private long mAvatarStorageId;
    private ImageView mAvatarImage;

    private OnDismissListener listener;

    public static WelcomeDialogFragment newInstance(String name, long storageId) {
        WelcomeDialogFragment f = new WelcomeDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        args.putLong(ARG_STORAGE_ID, storageId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // No null check is made; this relies on the arguments that newInstance always sets.
        mName = bundle.getString(ARG_NAME);
        mAvatarStorageId = bundle.getLong(ARG_STORAGE_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_registration_welcome, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAvatarImage = (ImageView) view.findViewById(R.id.photo);
        updatePlaceholder();
        // Posted to run after the current layout pass, when getWidth normally returns the measured
        // size used to request an image of matching width.
        mAvatarImage.post(new Runnable() {
            @Override
            public void run() {
                ProfileWrapper profileWrapper = ProfileWrapper.current();
                if (profileWrapper != null && profileWrapper.getProfile() != null) {
                    Profile profile = profileWrapper.getProfile();
                    // A zero storage id skips the network load and shows the profile's placeholder
                    // icon; otherwise Picasso loads the sized URL and falls back to the same icon
                    // on error.
                    if (mAvatarStorageId != 0) {
                        App.getPicasso()
                                .load(MetadataUtils.getImageUrl(mAvatarImage.getWidth(), mAvatarStorageId))
                                .placeholder(profile.getPlaceholderIcon())
                                .error(profile.getPlaceholderIcon())
                                .into(mAvatarImage);
                    } else {
                        mAvatarImage.setImageResource(profile.getPlaceholderIcon());
                    }
                } else {
                    // Without a current profile there is no placeholder icon to use, so loading is
                    // left to PicassoUtils with the storage id alone.
                    PicassoUtils.updateProfileAvatar(mAvatarImage, mAvatarStorageId);
                }
            }
        });

        // Example: a 15-character name plus the comma makes 16 and is shown whole; a 20-character
        // name gives 21, is cut to its first 16 characters and gets "..," appended, so 19 are
        // shown.
        String name = mName + ",";
        if (name.length() > MAX_NAME_LENGTH) {
            name = name.substring(0, MAX_NAME_LENGTH) + "..,";
        }
        TextView nameText = (TextView) view.findViewById(R.id.name);
        nameText.setText(name);

        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDismiss(WelcomeDialogFragment.this);
                }
                // dismissAllowingStateLoss lets the dialog close even after the activity has saved
                // its state, where dismiss would throw.
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Runs before the posted load so the view is not empty while waiting, and does nothing when
     * there is no current profile or profile.
     */
    private void updatePlaceholder() {
        ProfileWrapper profileWrapper = ProfileWrapper.current();
        if (profileWrapper != null) {
            Profile profile = profileWrapper.getProfile();
            if (profile != null) {
                mAvatarImage.setImageResource(profile.getPlaceholderIcon());
            }
        }
    }

    @Override
    @NotNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        this.listener = listener;
    }
}
