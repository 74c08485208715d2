/*
 * Lets the user set, change or clear the profile nickname. A non-empty nickname is first checked
 * with UserNicknameCheckRequest and, only if that succeeds, saved with UpdateProfileRequest; an
 * empty one skips the check and is saved directly. The confirm button is shown only while the
 * typed text differs from the stored nickname. Errors from either request appear on the field as
 * text plus a warning icon, or in a dialog when there is no network.
 */
package gs.kama.myfriends.app.ui.dialog.settings;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.profile.FullProfile;
import gs.kama.myfriends.app.api.network.request.profile.UpdateProfileRequest;
import gs.kama.myfriends.app.api.network.request.user.UserNicknameCheckRequest;
import gs.kama.myfriends.app.api.network.service.body.ProfileBody;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.view.locale.MaterialEditText;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.ExceptionFinder;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.simple.SimpleTextWatcher;

public class NicknameDialogFragment extends ProfileWasChangesDialog implements View.OnClickListener {

    public static final String TAG = NicknameDialogFragment.class.getSimpleName();
    private static final String EXTRA_KEY_PROFILE = "EXTRA_KEY_PROFILE";

    private FullProfile mProfile;
    private MaterialEditText mNicknameEditText;
    private boolean mNicknameWasEmpty;
    private View mConfirmButton;

    public static NicknameDialogFragment newInstance(final FullProfile profile) {
        final Bundle args = new Bundle();
        args.putSerializable(EXTRA_KEY_PROFILE, profile);

        final NicknameDialogFragment fragment = new NicknameDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mProfile = (FullProfile) getArguments().getSerializable(EXTRA_KEY_PROFILE);
        // Fails at creation because every later step reads the profile's nickname.
        if (mProfile == null) {
            throw new IllegalArgumentException("Profile must be not null");
        }
        // Recorded once at creation, before any edit, so it reflects the nickname the profile had
        // when the dialog opened.
        mNicknameWasEmpty = TextUtils.isEmpty(mProfile.getNickname());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_nickname;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        mNicknameEditText = (MaterialEditText) view.findViewById(R.id.nicknameEditText);
        mNicknameEditText.setText(mProfile.getNickname());
        mNicknameEditText.setSelection(mNicknameEditText.getText().length());

        mNicknameEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                // Any edit clears the warning icon that handleProfileUpdateError puts on the
                // field.
                mNicknameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                updateConfirmButtonState();
            }
        });

        view.findViewById(R.id.cancelButton).setOnClickListener(this);

        mConfirmButton = view.findViewById(R.id.confirmButton);
        mConfirmButton.setOnClickListener(this);

        updateConfirmButtonState();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.cancelButton:
                dismiss();
                break;
            case R.id.confirmButton:
                checkInputValues();
                break;
            default:
                L.w("Unhandled onClick event for view: " + getResources().getResourceName(view.getId()));
                break;
        }
    }

    private void updateConfirmButtonState() {
        final String nickname = getEnterNickname();
        // The button is hidden when the text equals the stored nickname, so an unchanged name
        // cannot be resubmitted; for example, stored "kate" with field "kate" hides it and "kate2"
        // shows it. A null stored nickname never equals the text, so the button stays visible
        // then.
        mConfirmButton.setVisibility(nickname.equals(mProfile.getNickname()) ? View.GONE : View.VISIBLE);
    }

    private String getEnterNickname() {
        return mNicknameEditText.getText().toString();
    }

    private void checkInputValues() {
        final String nickname = getEnterNickname();
        // An empty nickname needs no availability check and is sent straight to the update, which
        // clears the nickname.
        if (TextUtils.isEmpty(nickname)) {
            requestConfirmNickname();
        } else {
            getSpiceHelper().executeRequest(new UserNicknameCheckRequest(nickname), new RequestListener<Boolean>() {
                @Override
                public void onRequestSuccess(final Boolean result) {
                    // Only a successful check leads to the save; a failed check goes to the error
                    // handler and nothing is saved.
                    requestConfirmNickname();
                }

                @Override
                public void onRequestFailure(final SpiceException spiceException) {
                    handleProfileUpdateError(spiceException);
                }
            }, true);
        }
    }

    private void requestConfirmNickname() {
        final ProfileBody.Values values = new ProfileBody.Values();
        values.setNickName(getEnterNickname());

        getSpiceHelper().executeRequest(new UpdateProfileRequest(values), new RequestListener<Boolean>() {
            @Override
            public void onRequestSuccess(final Boolean result) {
                // Marks the profile as changed before the dialog closes.
                setWasChanges(true);

                if (mNicknameWasEmpty) {
                }

                // The snackbar is attached to the activity's content view because this dialog is
                // dismissed right after.
                Snackbar.make(getActivity().getWindow().getDecorView().findViewById(android.R.id.content),
                        Localization.getString("$pageSettingsGeneral.nicknameConfirmed"),
                        Snackbar.LENGTH_LONG).show();
                dismiss();
            }

            @Override
            public void onRequestFailure(final SpiceException spiceException) {
                handleProfileUpdateError(spiceException);
            }
        }, true);
    }

    private void handleProfileUpdateError(final SpiceException spiceException) {
        // Without a network connection the message goes to a dialog; any other failure shows the
        // localized exception message on the field with a warning icon, which the next edit
        // removes.
        if (spiceException instanceof NoNetworkException) {
            DialogUtils.showMessage(getActivity(), Localization.getString("$serviceError.noInternet"));
        } else {
            mNicknameEditText.setError(ExceptionFinder.getLocalizedMessage(spiceException));
            mNicknameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning, 0);
        }
    }
}
