/*
 * Lets a registering user pick an avatar photo and an optional nickname, then passes the nickname
 * to the host AuthActivity's profile update. Each nickname edit is debounced through mHandler
 * before a NicknameCheckRequest runs on the spice helper, with this fragment as its listener. A
 * response counts only if the field still holds the checked text. Photos come back through
 * onActivityResult from the camera or gallery activities, reached after a camera permission sheet,
 * a picker dialog and a notice dialog that is skipped once a preference flag is set. The chosen
 * Uri is stored on the shared User as a temporary avatar and kept across recreation; whether a
 * valid nickname or a photo exists decides the save button label and which analytics event save()
 * sends.
 */
package gs.kama.myfriends.app.ui.fragment.auth;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.picasso.MemoryPolicy;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.analytics.google.GoogleAnalyticsEventSender;
import gs.kama.myfriends.app.analytics.grafana.EventType;
import gs.kama.myfriends.app.analytics.grafana.Grafana;
import gs.kama.myfriends.app.analytics.grafana.events.RequestContextEvent;
import gs.kama.myfriends.app.api.model.User;
import gs.kama.myfriends.app.api.network.request.profile.NicknameCheckRequest;
import gs.kama.myfriends.app.api.network.service.body.ProfileBody;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.activity.BaseToolbarActivity;
import gs.kama.myfriends.app.ui.activity.CameraPermissionActivity;
import gs.kama.myfriends.app.ui.activity.auth.AuthActivity;
import gs.kama.myfriends.app.ui.activity.avatar.AvatarCameraActivity;
import gs.kama.myfriends.app.ui.activity.avatar.AvatarPickActivity;
import gs.kama.myfriends.app.ui.dialog.BaseDialogFragment;
import gs.kama.myfriends.app.ui.dialog.permission.PermissionBottomSheetDialog;
import gs.kama.myfriends.app.ui.dialog.profile.AvatarNoticeDialogFragment;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.listener.ProtectedClickListener;
import gs.kama.myfriends.app.ui.view.locale.Button;
import gs.kama.myfriends.app.ui.view.locale.MaterialEditTextLabelFixed;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.ExceptionFinder;
import gs.kama.myfriends.app.util.HardwareUtils;
import gs.kama.myfriends.app.util.KeyboardUtils;
import gs.kama.myfriends.app.util.Permission;
import gs.kama.myfriends.app.util.PermissionUtil;
import gs.kama.myfriends.app.util.PhotoUtils;
import gs.kama.myfriends.app.util.PrefUtils;
import gs.kama.myfriends.app.util.UIUtils;
import gs.kama.myfriends.app.util.simple.SimpleTextWatcher;

import java.util.Locale;

/**
 * The host activity must be both an AuthActivity (getUser, save) and a CameraPermissionActivity
 * (camera and gallery launch); otherwise those casts throw ClassCastException.
 */
public class UpdateAvatarFragment extends BaseFragment implements RequestListener<Boolean> {
    public static final String TAG = UpdateAvatarFragment.class.getSimpleName();
    /**
     * Bundle key under which mCurrentPhotoUri, a Uri, is saved and restored.
     */
    private static final String ARG_PHOTO_PATH = "argPhotoPath";

    private Dialog mDialog;

    private ImageView mPhotoView;
    private MaterialEditTextLabelFixed mNickNameView;
    private Button mSaveButton;
    /**
     * Set to true only by a successful check whose text still matches the field; every edit and
     * every failed check (other than a network absence) sets it back to false.
     */
    private boolean mNicknameValid;
    /**
     * Text sent by the latest check, compared in onRequestSuccess to drop responses for text that
     * has since changed.
     */
    private String mCheckedNickname;

    /**
     * Makes the nickname-entered event fire at most once per fragment instance.
     */
    private boolean mGrafanaEventSent;

    private final Handler mHandler = new Handler();
    /**
     * Reads the field when it runs, not when it was posted, so the check always uses the text as
     * it stands 500 ms after the last edit.
     */
    private final Runnable mNicknameCheckRunnable = new Runnable() {
        @Override
        public void run() {
            String nickname = mNickNameView.getText().toString();
            mCheckedNickname = nickname;
            NicknameCheckRequest nicknameCheckRequest = new NicknameCheckRequest(nickname);

            getSpiceHelper().executeRequest(nicknameCheckRequest, UpdateAvatarFragment.this);
        }
    };

    private ProgressDialog mProgressDialog;

    /**
     * Null means no photo is chosen; together with mNicknameValid it decides isCanBeFinished.
     */
    private Uri mCurrentPhotoUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleAnalyticsEventSender.getInstance().sendScreenView("Add photo Screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_avatar, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hidden while this view exists; onDestroyView makes it visible again.
        setToolbarVisibility(View.GONE);

        mPhotoView = (ImageView) view.findViewById(R.id.photo);
        mPhotoView.setOnClickListener(mProtectedClickListener);

        mNickNameView = (MaterialEditTextLabelFixed) view.findViewById(R.id.nickname);
        mNickNameView.setFloatingLabelText(Localization.getString("$pageRegister.nickname"));
        mNickNameView.setForceShowCharactersCount(true);
        mNickNameView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                clearNickNameError();
                // Each edit cancels the pending check, and only texts of three or more characters
                // schedule a new one. Typing "abc" quickly sends one check 500 ms after the "c";
                // deleting back to "ab" cancels it and sends nothing.
                mHandler.removeCallbacks(mNicknameCheckRunnable);
                if (s.length() >= 3) {
                    mHandler.postDelayed(mNicknameCheckRunnable, 500);
                }
                // The text just changed, so any earlier result no longer applies until a new check
                // answers.
                mNicknameValid = false;
                updateSaveButton();

                if (!mGrafanaEventSent) {
                    mGrafanaEventSent = true;
                    Grafana.getInstance().addEvent(new RequestContextEvent(EventType.REGISTRATION_INFORMATION_NICKNAME_ENTERED));
                }
            }
        });

        mNickNameView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mNickNameView.setFloatingLabelAlwaysShown(hasFocus);
            }
        });

        mNickNameView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done, next or a hardware Enter only hides the keyboard; returning true marks the
                // action as handled.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    KeyboardUtils.hide(v);
                    return true;
                }
                return false;
            }
        });

        View photoButton = view.findViewById(R.id.new_photo_button);
        photoButton.setOnClickListener(mProtectedClickListener);

        mSaveButton = (Button) view.findViewById(R.id.save_button);
        mSaveButton.setOnClickListener(mProtectedClickListener);

        // Sets the initial label before any nickname or photo exists.
        updateSaveButton();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, so mPhotoView exists when setPhoto restores a saved photo.
        if (savedInstanceState != null) {
            mCurrentPhotoUri = savedInstanceState.getParcelable(ARG_PHOTO_PATH);
            setPhoto();
        }

        // Created once per fragment instance and non-cancelable; onStop dismisses it if it is
        // showing.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(Localization.getString("$popup.loadingData"));
            mProgressDialog.setCancelable(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (isAvatarResult(requestCode)) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                // The picker can ask to switch to the gallery instead of returning a photo, in
                // which case the gallery activity is started and no photo is set.
                if (intent.getBooleanExtra("EXTRA_KEY_SWITCH_TO_GALLERY", false)) {
                    startGalleryActivity();
                } else {
                    getAnalyticsEventSender().avatarFormAviarySuccess();

                    mCurrentPhotoUri = intent.getData();
                    setPhoto();
                    pickImageDone();
                }
            } else {
                getAnalyticsEventSender().avatarFormAviaryFail();
                resetFailedAvatar();
                pickImageDone();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the chosen photo across recreation; onActivityCreated reads it back.
        outState.putParcelable(ARG_PHOTO_PATH, mCurrentPhotoUri);
    }

    @Override
    public void onStop() {
        super.onStop();

        dismissProgressDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending nickname check so the runnable does not start a request after the view
        // has gone.
        mHandler.removeCallbacks(mNicknameCheckRunnable);

        setToolbarVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestSuccess(Boolean isFree) {
        // Stale-response guard: if "ann" was checked but the field now reads "anna", the answer is
        // ignored and mNicknameValid stays false.
        if (!mNickNameView.getText().toString().equals(mCheckedNickname)) {
            return;
        }
        mNicknameValid = true;

        clearNickNameError();
        mNickNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.okay_icn, 0);
        updateSaveButton();

        Grafana.getInstance().addEvent(new RequestContextEvent(EventType.REGISTRATION_INFORMATION_NICKNAME_VALIDATION_SUCCEED));
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        // When the network is absent, the nickname stays marked invalid with no error shown,
        // because the preceding edit already set mNicknameValid to false.
        if (!(e instanceof NoNetworkException)) { //do not show error when internet is absent
            mNicknameValid = false;

            mNickNameView.setError(Localization.getString(ExceptionFinder.getLocalizedMessage(e)));
            mNickNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.warning_icn, 0);
            updateSaveButton();

            Grafana.getInstance().addEvent(new RequestContextEvent(EventType.REGISTRATION_INFORMATION_NICKNAME_VALIDATION_FAILED));
        }
    }

    private void updateSaveButton() {
        // The locale Button receives a localization key: the done key when the form can finish,
        // otherwise the later key.
        mSaveButton.setText(isCanBeFinished() ? "$controls.done" : "$controls.later");
    }

    private boolean isCanBeFinished() {
        // Either a validated nickname or a chosen photo is enough to finish.
        return mNicknameValid || mCurrentPhotoUri != null;
    }

    /**
     * Also called from onActivityResult after a failed pick; puts back the placeholder and
     * relabels the save button.
     */
    public void resetFailedAvatar() {
        mCurrentPhotoUri = null;
        getUser().setTempAvatarUri(null);
        mPhotoView.setImageDrawable(getResources().getDrawable(R.drawable.avatar_placeholder));
        updateSaveButton();
    }

    private void clearNickNameError() {
        mNickNameView.setError(null);
        mNickNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    private boolean isAvatarResult(int requestCode) {
        return requestCode == PhotoUtils.CAMERA_REQUEST_CODE || requestCode == PhotoUtils.PICK_FILE_REQUEST_CODE;
    }

    private void pickImageDone() {
        if (AndroidUtils.isTablet()) {
            // Only on tablets, sets the requested orientation to unspecified so the system chooses
            // it again.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    private void setPhoto() {
        // Needs both a Uri and a created view; the label is refreshed in every case.
        if (mCurrentPhotoUri != null && mPhotoView != null) {
            getUser().setTempAvatarUri(mCurrentPhotoUri);
            // Skips Picasso's memory cache on both read and write, so a new photo stored at the
            // same Uri is decoded again rather than shown from cache.
            App.getPicasso().load(mCurrentPhotoUri).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .placeholder(R.drawable.ic_avatar_large)
                    .error(R.drawable.ic_avatar_large)
                    .into(mPhotoView);
        }
        updateSaveButton();
    }

    private void showPhotoDialog() {
        // Without camera permission, only the permission sheet is shown; its positive button
        // requests the permission, and onRequestPermissionsResult calls this method again once it
        // is granted.
        if (!PermissionUtil.isCameraGranted(getActivity())) {
            PermissionBottomSheetDialog dialog = PermissionBottomSheetDialog.newInstance(PermissionBottomSheetDialog.Permission.CAMERA);
            dialog.setPositiveButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtil.requestPermissions(UpdateAvatarFragment.this, Permission.CAMERA);
                }
            });
            dialog.show(getActivity().getSupportFragmentManager(), PermissionBottomSheetDialog.TAG);

        } else {
            // The picker dialog is built once and reused. The camera button is hidden on devices
            // without a camera, and the gallery button is null-checked before use.
            if (mDialog == null) {
                mDialog = new Dialog(getActivity(), R.style.Theme_App_Dialog_Social);
                mDialog.setContentView(R.layout.dialog_photo_pick);
                mDialog.setCanceledOnTouchOutside(true);

                View cameraButton = mDialog.findViewById(R.id.camera_button);
                if (!HardwareUtils.checkCameraHardware(getActivity())) {
                    cameraButton.setVisibility(View.GONE);
                }
                cameraButton.setOnClickListener(mProtectedClickListener);
                View galleryButton = mDialog.findViewById(R.id.gallery_button);
                if (galleryButton != null) {
                    galleryButton.setOnClickListener(mProtectedClickListener);
                }

                Window window = mDialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.BOTTOM;
                // Anchors the picker to the bottom of the screen at 112 dp tall, converted to
                // pixels for this device.
                wlp.height = UIUtils.convertDpToPixels(getContext(), 112.0F);
                window.setAttributes(wlp);
            }
            mDialog.show();

            // Both events are sent each time the picker is shown, not once per pick.
            getAnalyticsEventSender().avatarFormImageSelected();
            Grafana.getInstance().addEvent(new RequestContextEvent(EventType.REGISTRATION_INFORMATION_SET_AVATAR_CLICKED));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // When the camera permission is granted, the picker opens; on denial, only the keyboard is
        // hidden.
        if (requestCode == Permission.REQUEST_CODE) {
            if (PermissionUtil.isCameraGranted(getActivity())) {
                showPhotoDialog();
            } else {
                KeyboardUtils.hide(mNickNameView);
            }
        }
    }

    private void showAvatarNoticeDialog(final boolean camera) {
        // When the preference flag is true, the pick starts at once; otherwise the notice is shown
        // and the pick starts when it is dismissed.
        if (PrefUtils.getBooleanValue(getContext(), "pref_avatar_notice_shown")) {
            startAvatarPick(camera);
        } else {
            AvatarNoticeDialogFragment dialog = AvatarNoticeDialogFragment.newInstance(getUser().getGender());
            dialog.setOnDismissListener(new BaseDialogFragment.OnDismissListener() {
                @Override
                public void onDismiss(BaseDialogFragment dialog) {
                    startAvatarPick(camera);
                }
            });
            dialog.show(getChildFragmentManager(), AvatarNoticeDialogFragment.TAG);
        }
    }

    private void startAvatarPick(boolean camera) {
        if (camera) {
            startCameraActivity();
        } else {
            startGalleryActivity();
        }
    }

    private void startCameraActivity() {
        Grafana.getInstance().addEvent(new RequestContextEvent(EventType.REGISTRATION_INFORMATION_SET_AVATAR_CAMERA_CLICKED));
        // The request code is what isAvatarResult later matches, so the result reaches
        // onActivityResult here.
        AvatarCameraActivity.startActivityForResult((CameraPermissionActivity) getActivity(), PhotoUtils.CAMERA_REQUEST_CODE);
    }

    private void startGalleryActivity() {
        Grafana.getInstance().addEvent(new RequestContextEvent(EventType.REGISTRATION_INFORMATION_SET_AVATAR_GALLERY_CLICKED));
        AvatarPickActivity.startActivityForResult((CameraPermissionActivity) getActivity(), PhotoUtils.PICK_FILE_REQUEST_CODE);
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                //ignore
            }
        }
    }

    @NonNull
    protected User getUser() {
        // getUser_2 is called directly on the host activity with no null check, so this fragment
        // must be attached to an AuthActivity.
        AuthActivity activity = (AuthActivity) getActivity();
        return activity.getUser_2();
    }

    /**
     * Only a validated nickname goes into values and onto the User; the photo is not put into
     * values here and stays on the User as the temporary avatar Uri set by setPhoto. If neither
     * exists, updateProfile still receives an empty Values.
     */
    private void save() {
        User user = getUser();
        ProfileBody.Values values = new ProfileBody.Values();

        if (mNicknameValid) {
            String nickname = mNickNameView.getText().toString();

            values.setNickName(nickname);
            user.setNickName(nickname);
        }

        AuthActivity activity = (AuthActivity) getActivity();
        activity.updateProfile(values);

        // Uses the same condition as the button label, so the event sent matches what the button
        // showed.
        if (isCanBeFinished()) {
            getAnalyticsEventSender().avatarFormPublished();
            Grafana.getInstance().addEvent(new RequestContextEvent(EventType.REGISTRATION_INFORMATION_SET_AVATAR_DONE_CLICKED));
        } else {
            getAnalyticsEventSender().avatarFormLaterClick();
            Grafana.getInstance().addEvent(new RequestContextEvent(EventType.REGISTRATION_INFORMATION_SET_AVATAR_LATER_CLICKED));
        }
    }

    /**
     * Does nothing when the host is not a BaseToolbarActivity or has no toolbar.
     */
    private void setToolbarVisibility(int visibility) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseToolbarActivity) {
            BaseToolbarActivity toolbarActivity = (BaseToolbarActivity) activity;
            Toolbar toolbar = toolbarActivity.getToolbar();
            if (toolbar != null) {
                toolbar.setVisibility(visibility);
            }
        }
    }

    /**
     * Declared after the methods that use it but still a field, so it is assigned before
     * onViewCreated sets it on any view. Camera and gallery clicks start the notice-or-pick flow
     * and then close the picker dialog.
     */
    private final ProtectedClickListener mProtectedClickListener = new ProtectedClickListener() {
        @Override
        public void onClickPerformed(View view) {
            switch (view.getId()) {
                case R.id.photo:
                case R.id.new_photo_button:
                    showPhotoDialog();
                    break;

                case R.id.camera_button:
                    showAvatarNoticeDialog(true);
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    break;

                case R.id.gallery_button:
                    showAvatarNoticeDialog(false);
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    break;

                case R.id.save_button:
                    save();
                    break;
            }
        }
    };

    /**
     * Lets a caller show an error message for a field; does nothing when the view has not been
     * created or is destroyed.
     */
    public void updateValidatorMessage(ErrorField field, String error) {
        if (getView() != null) {
            switch (field) {
                case NICKNAME:
                    mNickNameView.setError(error);
                    int drawableResId = R.drawable.warning_icn;
                    mNickNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableResId, 0);
                    break;

            }
        }
    }

    public enum ErrorField {
        NICKNAME;

        /**
         * Upper-cases in Locale.US and then trims, so " nickname " becomes NICKNAME. An unknown
         * name throws IllegalArgumentException and a null value throws NullPointerException; both
         * are caught and the method returns null.
         */
        public static ErrorField create(String value) {
            ErrorField field = null;
            try {
                field = ErrorField.valueOf(value.toUpperCase(Locale.US).trim());
            } catch (Exception e) {
                //ignore
            }
            return field;
        }
    }
}
