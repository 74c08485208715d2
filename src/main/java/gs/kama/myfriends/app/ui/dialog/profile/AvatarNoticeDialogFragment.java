package gs.kama.myfriends.app.ui.dialog.profile;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import gs.kama.myfriends.app.api.model.profile.Gender;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.locale.LocalizationKeys;
import gs.kama.myfriends.app.ui.dialog.BaseDialogFragment;
import gs.kama.myfriends.app.util.PrefUtils;

/**
 * One-time notice about what makes a good avatar, shown before the first avatar pick. Once shown
 * it sets {@link PrefUtils#PREF_WAS_AVATAR_NOTICE_SHOWN}, so callers then go straight to the
 * picker; callers continue to the picker from the dismiss listener.
 */
public class AvatarNoticeDialogFragment extends BaseDialogFragment {

    public static final String TAG = AvatarNoticeDialogFragment.class.getSimpleName();

    private static final String EXTRA_KEY_GENDER = "EXTRA_KEY_GENDER";

    private static final String KEY_HEADER = "$avatarNotice.header";
    private static final String KEY_TEXT_MALE = "$avatarNotice.text.male";
    private static final String KEY_TEXT_FEMALE = "$avatarNotice.text.female";

    /**
     * @param gender picks the wording of the notice; null reads as male.
     */
    public static AvatarNoticeDialogFragment newInstance(Gender gender) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_KEY_GENDER, gender);
        AvatarNoticeDialogFragment fragment = new AvatarNoticeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefUtils.setBooleanValue(getActivity(), PrefUtils.PREF_WAS_AVATAR_NOTICE_SHOWN, true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Gender gender = (Gender) getArguments().getSerializable(EXTRA_KEY_GENDER);
        String textKey = gender == Gender.FEMALE ? KEY_TEXT_FEMALE : KEY_TEXT_MALE;
        return new AlertDialog.Builder(getActivity())
                .setTitle(Localization.getString(KEY_HEADER))
                .setMessage(Localization.getString(textKey))
                .setPositiveButton(Localization.getString(LocalizationKeys.Control.OK), null)
                .create();
    }
}
