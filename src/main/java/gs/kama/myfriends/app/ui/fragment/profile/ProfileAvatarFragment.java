/*
 * Shows a profile's avatar next to the gift switcher, and lets the account owner replace their own
 * avatar. For another user, a tap opens that user's avatar photo. For the owner, a tap opens an
 * action dialog with three choices: view the photo, shoot a new one with the camera, or pick one
 * from the gallery. Camera and gallery results arrive as EventBus photo events. The chosen file is
 * uploaded as a personal photo, the returned photo id becomes the avatar, and the profile is
 * reloaded without cache. The avatar is then drawn blurred, with a clock icon, while a candidate
 * photo awaits moderation. When the avatar is empty, a tap-target tutorial is shown once; it is
 * closed on back press or when the view is destroyed.
 */
package gs.kama.myfriends.app.ui.fragment.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.greenrobot.event.EventBus;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.api.model.feed.ActionPayload;
import gs.kama.myfriends.app.api.model.profile.AvatarPhoto;
import gs.kama.myfriends.app.api.model.profile.Gender;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.network.request.action.UploadPhotoRequest;
import gs.kama.myfriends.app.api.network.request.photo.PhotoAsAvatarRequest;
import gs.kama.myfriends.app.api.network.request.photo.UpdateAvatarRequest;
import gs.kama.myfriends.app.api.network.request.profile.ProfileRequest;
import gs.kama.myfriends.app.api.network.service.body.ActionBody;
import gs.kama.myfriends.app.api.util.MetadataUtils;
import gs.kama.myfriends.app.event.SnackbarEvent;
import gs.kama.myfriends.app.event.photo.PhotoEvent;
import gs.kama.myfriends.app.event.photo.PhotoEventListener;
import gs.kama.myfriends.app.event.profile.ProfileEvent;
import gs.kama.myfriends.app.event.profile.ProfileEventListener;
import gs.kama.myfriends.app.service.handler.StatHandler;
import gs.kama.myfriends.app.ui.activity.CameraPermissionActivity;
import gs.kama.myfriends.app.ui.activity.avatar.AvatarCameraActivity;
import gs.kama.myfriends.app.ui.activity.avatar.AvatarPickActivity;
import gs.kama.myfriends.app.ui.dialog.BaseDialogFragment;
import gs.kama.myfriends.app.ui.dialog.profile.AvatarActionDialogFragment;
import gs.kama.myfriends.app.ui.dialog.profile.AvatarNoticeDialogFragment;
import gs.kama.myfriends.app.ui.fragment.albums.PhotoDetailsListFragment;
import gs.kama.myfriends.app.ui.view.image.CircularImageView;
import gs.kama.myfriends.app.ui.view.picasso.PicassoImageSwitcher;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.FileUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.PhotoUtils;
import gs.kama.myfriends.app.util.PrefUtils;
import gs.kama.myfriends.app.util.UIUtils;

import java.io.File;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Shows the profile avatar and the gift switcher.
 */
public class ProfileAvatarFragment extends AbstractGiftSwitcherFragment
        implements View.OnClickListener,
        ProfileEventListener.AvatarUpdated,
        PhotoEventListener.CameraImagePick,
        PhotoEventListener.PickFileFromGallery,
        PhotoEventListener.SelectPhotoFromAlbum,
        PhotoDetailsListFragment.PhotoPreviewHolder,
        PhotoDetailsListFragment.OnPhotoCloseListener {

    /**
     * Blur radius passed to applyBlur when avatarShow draws an avatar as moderated.
     */
    private static final int AVATAR_BLUR_RADIUS = 10;
    /**
     * Comes from the arguments, may be null there, and is later replaced by
     * ProfileWrapper.current() on AvatarUpdatedEvent and by the uncached reload after an avatar
     * change.
     */
    private ProfileWrapper mProfileWrapper;
    private PicassoImageSwitcher mImageSwitcher;
    private CircularImageView mUserAvatarImageView;
    private View mClockImageView;
    /**
     * Non-null exactly while the tutorial prompt is on screen; cleared by closeTutorial and by
     * onHidePromptComplete, and checked by onBackPressed and showAvatarHint.
     */
    private MaterialTapTargetPrompt mPrompt;
    /**
     * While true, taps on the own avatar show no dialog; set when the photo is opened and cleared
     * 2000 ms after the action dialog is dismissed.
     */
    private boolean mAvatarActionsDisabled;

    /**
     * First step of the upload chain: the upload answers with an Action whose payload id is the
     * new photo, which UpdateAvatarRequest then makes the avatar.
     */
    private RequestListener<Action> mUploadPostRequestListener = new RequestListener<Action>() {

        @Override
        public void onRequestSuccess(final Action action) {
            final ActionPayload payload = action.getPayload();
            if (payload == null) {
                L.w("Cannot find payload, skip update avatar.");
                return;
            }

            final long photoId = payload.getId();
            // The follow-up request is started through mHandler instead of directly inside this
            // callback.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    getSpiceHelper().executeRequest(new UpdateAvatarRequest(photoId),
                            mUpdateAvatarRequestListener);
                }
            });
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            showRequestError(spiceException);
        }
    };

    /**
     * Second step of the upload chain; true is passed so the AvatarUpdatedEvent marks the avatar
     * as set from an uploaded post.
     */
    private RequestListener<Boolean> mUpdateAvatarRequestListener = new RequestListener<Boolean>() {

        @Override
        public void onRequestSuccess(Boolean result) {
            reloadProfileUpdatedAvatar(true);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            showRequestError(spiceException);
        }
    };

    /**
     * Album path: an existing photo becomes the avatar, so the event carries avatarByPost false.
     */
    private RequestListener<Boolean> mPhotoAsAvatarRequestListener = new RequestListener<Boolean>() {

        @Override
        public void onRequestSuccess(Boolean result) {
            reloadProfileUpdatedAvatar(false);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            showRequestError(spiceException);
        }
    };

    /**
     * A null wrapper is allowed; onCreate then falls back to the signed-in user's id.
     */
    public static ProfileAvatarFragment newInstance(ProfileWrapper profile) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_KEY_PROFILE_WRAPPER", profile);

        ProfileAvatarFragment fragment = new ProfileAvatarFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mProfileWrapper = (ProfileWrapper) getArguments().getSerializable("EXTRA_KEY_PROFILE_WRAPPER");
        // mUserId decides own versus other profile for clicks, stats, events and the tutorial.
        mUserId = mProfileWrapper != null ? mProfileWrapper.getId() : AccountUtils.getCurrentUserId();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_profile_avatar, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mImageSwitcher = (PicassoImageSwitcher) view.findViewById(R.id.gift_imageSwitcher);
        mImageSwitcher.setOnClickListener(this);

        mUserAvatarImageView = (CircularImageView) view.findViewById(R.id.author_avatar);
        mUserAvatarImageView.setOnClickListener(this);

        // Clock indicator, visible only while avatarShow is told the avatar is under moderation.
        mClockImageView = view.findViewById(R.id.avatar_moderation);

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onViewCreated because avatarShow returns early while
        // getActivity() is null; a candidate photo in the wrapper means a new avatar is still
        // pending.
        avatarShow(mProfileWrapper != null && mProfileWrapper.getAvatarCandidatePhoto() != null,
                mProfileWrapper);
        runGiftSwitcher(mImageSwitcher);
    }

    @Override
    public void onDestroyView() {
        // Dismisses the prompt before the view it targets goes away.
        closeTutorial();
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press only to close an open tutorial prompt.
        if (mPrompt != null) {
            closeTutorial();
            return true;
        } else {
            return false;
        }
    }

    private void closeTutorial() {
        if (mPrompt != null) {
            mPrompt.dismiss();
            mPrompt = null;
        }
    }

    @Override
    public void onClick(final View view) {
        // Both clickable views require the network check to pass first.
        if (!checkNetworkAvailableDialog()) {
            return;
        }
        switch (view.getId()) {
            case R.id.author_avatar:
                onAvatarClick(view);
                break;

            case R.id.gift_imageSwitcher:
                onGiftClick();
                break;
        }

    }

    private void onGiftClick() {

        if (!isGiftAvailable()) {
            return;
        }

        // ProfileFragment is found by its simple class name used as the navigation tag.
        Fragment fragment = getNavigationManager().getFragmentByTag(ProfileFragment.class.getSimpleName());

        if (fragment != null && fragment instanceof ProfileFragment) {
            // gifts page
            ((ProfileFragment) fragment).switchToPage(3);
        }
    }

    private void onAvatarClick(final View view) {
        // The own avatar opens the action dialog; any other user's avatar opens their current
        // avatar photo directly.
        if (AccountUtils.isCurrentUserId(mUserId)) {
            if (!mAvatarActionsDisabled) {
                AvatarActionDialogFragment dialog = AvatarActionDialogFragment.newInstance(mProfileWrapper.getProfile());
                dialog.setOnActionListener(new AvatarActionDialogFragment.AvatarActionDialogListener() {

                    @Override
                    public void onOpenAvatar() {
                        mAvatarActionsDisabled = true;
                        // Prefers the pending candidate over the approved avatar, so the owner
                        // sees their latest upload.
                        AvatarPhoto avatarPhoto = null;
                        if (mProfileWrapper.getAvatarCandidatePhoto() != null) {
                            avatarPhoto = mProfileWrapper.getAvatarCandidatePhoto();
                        } else if (mProfileWrapper.getAvatarPhoto() != null){
                            avatarPhoto = mProfileWrapper.getAvatarPhoto();
                        }

                        if (avatarPhoto != null) {
                            // A fresh AvatarPhoto is built whose id is the source's photo id; if
                            // neither photo exists, nothing is opened.
                            final AvatarPhoto avatar = new AvatarPhoto();
                            avatar.setAuthorId(mUserId);
                            avatar.setId(avatarPhoto.getPhotoId());
                            avatar.setStorageId(avatarPhoto.getStorageId());
                            // The photo screen opens 500 ms later, posted on the clicked view.
                            view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    openAvatarPhoto(avatar);
                                }
                            }, 500L);
                        }
                    }

                    @Override
                    public void onCameraAvatar() {
                        showAvatarNoticeDialog(true);
                    }

                    @Override
                    public void onGalleryAvatar() {
                        showAvatarNoticeDialog(false);
                    }
                });
                dialog.setOnDismissListener(new BaseDialogFragment.OnDismissListener() {
                    @Override
                    public void onDismiss(BaseDialogFragment dialog) {
                        // Taps stay blocked for 2000 ms after the dialog closes.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mAvatarActionsDisabled = false;
                            }
                        }, 2000L);
                    }
                });
                dialog.show(getChildFragmentManager(), AvatarActionDialogFragment.TAG);
            }
        } else {
            openPersonalPhotos();
        }
    }

    /**
     * Until the preference is set, the notice dialog is shown first, and the camera or gallery
     * starts only when it is dismissed. Gender falls back to MALE without a profile.
     */
    private void showAvatarNoticeDialog(final boolean camera) {
        if (PrefUtils.getBooleanValue(getContext(), "pref_avatar_notice_shown")) {
            startAvatarPick(camera);
        } else {
            Gender gender = Gender.MALE;
            if (mProfileWrapper != null && mProfileWrapper.getProfile() != null) {
                gender = mProfileWrapper.getProfile().getGender();
            }
            AvatarNoticeDialogFragment dialog = AvatarNoticeDialogFragment.newInstance(gender);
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
        // The host activity must be a CameraPermissionActivity or this cast fails; the result
        // comes back as a CameraImagePickEvent.
        AvatarCameraActivity.startActivityForResult(((CameraPermissionActivity) getActivity()),
                                                    PhotoUtils.CAMERA_REQUEST_CODE);
    }

    private void startGalleryActivity() {
        // Same cast requirement; the result comes back as a PickFileFromGalleryEvent.
        AvatarPickActivity.startActivityForResult(((CameraPermissionActivity) getActivity()),
                                                  PhotoUtils.PICK_FILE_REQUEST_CODE);
    }

    /**
     * Used for other users; does nothing when they have no avatar photo.
     */
    private void openPersonalPhotos() {
        final AvatarPhoto avatarPhoto = mProfileWrapper.getAvatarPhoto();
        if (avatarPhoto != null) {
            openAvatarPhoto(avatarPhoto);
        }
    }


    /**
     * Registers this fragment as preview holder and close listener, so the photo screen can ask
     * for the avatar's position and report when it closes.
     */
    private void openAvatarPhoto(AvatarPhoto avatar) {
        StatHandler.StatContext context = AccountUtils.isCurrentUserId(mUserId)
                ? StatHandler.StatContext.OWN_GALLERY
                : StatHandler.StatContext.OTHER_PROFILE_GALLERY;
        PhotoDetailsListFragment fragment = PhotoDetailsListFragment
                .newInstance(mUserId, avatar, context);
        fragment.setPhotoExtras(mUserAvatarImageView);
        fragment.setPhotoPreviewHolder(this);
        fragment.setOnPhotoCloseListener(this);
        getNavigationManager().addChild(fragment, false);
    }


    /**
     * Only the owner's fragment refreshes, from the shared current wrapper; fragments showing
     * other users ignore the event.
     */
    @Override
    public void onEventMainThread(ProfileEvent.AvatarUpdatedEvent event) {
        if (AccountUtils.isCurrentUserId(mUserId)) {
            mProfileWrapper = ProfileWrapper.current();
            if (mProfileWrapper != null) {
                avatarShow(mProfileWrapper.getAvatarCandidatePhoto() != null, mProfileWrapper);
            }
        }
    }

    /**
     * A missing page fragment counts as hidden, so pick events are handled only by an instance
     * whose page is visible.
     */
    private boolean isHiddenPageFragment() {
        Fragment fragment = getPageFragment();
        return fragment == null || fragment.isHidden();
    }

    @Override
    public void onEventMainThread(final PhotoEvent.CameraImagePickEvent event) {
        if (isHiddenPageFragment()) {
            return;
        }

        final Intent data = event.getIntent();
        if (data != null) {
            // The camera screen can ask to switch to the gallery instead of returning a photo.
            if (data.getBooleanExtra("EXTRA_KEY_SWITCH_TO_GALLERY", false)) {
                startGalleryActivity();
            } else {
                Uri file = data.getData();
                // The returned Uri's path is used directly as a file path.
                uploadPhoto(file.getPath());
            }
        }
    }

    @Override
    public void onEventMainThread(final PhotoEvent.PickFileFromGalleryEvent event) {
        if (isHiddenPageFragment()) {
            return;
        }

        final Intent data = event.getIntent();
        if (data != null) {
            // Gallery Uris are converted to a filesystem path before uploading.
            uploadPhoto(FileUtils.getRealPathFromUri(getContext(), data.getData()));
        }
    }

    @Override
    public void onEventMainThread(PhotoEvent.SelectPhotoFromAlbumEvent event) {
        performPhotoAsAvatarRequest(event.getPhotoId());
    }

    private void performPhotoAsAvatarRequest(long photoId) {
        // Non-positive ids are ignored, for example 0 when no photo was chosen.
        if (photoId <= 0) {
            return;
        }
        PhotoAsAvatarRequest request = new PhotoAsAvatarRequest(photoId);
        getSpiceHelper().executeRequest(request, mPhotoAsAvatarRequestListener, true);
    }

    private void uploadPhoto(String photo) {
        File file = new File(photo);
        // A missing file is only logged; the user sees no error.
        if (!file.exists()) {
            L.e("FileNotFoundException for " + photo);
            return;
        }
        ActionBody.Action action = new ActionBody.Action();
        // Marks the upload as a personal photo.
        action.setPersonalPhoto(true);
        UploadPhotoRequest request = new UploadPhotoRequest(file);
        request.setAction(action);
        getSpiceHelper().executeRequest(request, mUploadPostRequestListener, true);
    }


    private void reloadProfileUpdatedAvatar(final boolean avatarByPost) {
        // Tells the user the avatar was sent to moderation before the profile is refetched.
        getEventBus().post(new SnackbarEvent.AvatarSentToModerationEvent("$feed.avatarSet"));
        ProfileRequest request = new ProfileRequest();
        // Cache is bypassed so the reloaded profile includes the new candidate photo.
        request.setCacheEnabled(false);
        getSpiceHelper().executeRequest(request, new RequestListener<ProfileWrapper>() {
            @Override
            public void onRequestSuccess(ProfileWrapper profileWrapper) {
                mProfileWrapper = profileWrapper;
                EventBus.getDefault().post(new ProfileEvent.AvatarUpdatedEvent(avatarByPost));
                // Always drawn as moderated here, because a newly set avatar is pending.
                avatarShow(true, mProfileWrapper);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

                showRequestError(spiceException);
            }
        }, true);
    }


    /**
     * Returns early until the view and activity exist. It fades the image in, blurs it when
     * moderated, and offers the tutorial only when there is no stored avatar.
     */
    private void avatarShow(final boolean moderated, ProfileWrapper profileWrapper) {
        if (profileWrapper == null || profileWrapper.getProfile() == null || getActivity() == null
                || mUserAvatarImageView == null || mClockImageView == null) {
            return;
        }
        mClockImageView.setVisibility(moderated ? View.VISIBLE : View.GONE);
        // Starts transparent; the success callback fades it in over 500 ms.
        mUserAvatarImageView.setAlpha(0f);
        long avatarStorageId;
        avatarStorageId= profileWrapper.getProfile().getAvatarStorageId();

        // For the owner, the candidate photo of ProfileWrapper.current() overrides the profile's
        // storage id. For example, a profile id of 0 with candidate 42 loads photo 42 and skips
        // the tutorial.
        if (AccountUtils.isCurrentUserId(profileWrapper.getProfile().getId())){
            ProfileWrapper profileWrap = ProfileWrapper.current();
            if(profileWrap != null && profileWrap.getAvatarCandidatePhoto() != null){
                avatarStorageId= profileWrap.getAvatarCandidatePhoto().getStorageId();
            }
        }


        final int placeholder = Profile.getPlaceholderIcon(profileWrapper.getProfile().getGender());
        // A placeholder of 0 means none; setting it is guarded against OutOfMemoryError as well as
        // exceptions.
        if (placeholder != 0) {
            try {
                mUserAvatarImageView.setImageResource(placeholder);
            } catch (Exception | OutOfMemoryError e) {
                L.e("Error setting image placeholder", e);
            }
        }

        Picasso picasso = App.getPicasso();

        RequestCreator imageRequest;
        // A storage id of 0 means no avatar, so the placeholder resource itself is loaded.
        if (avatarStorageId == 0) {
            imageRequest = picasso.load(placeholder);
        } else {
            // The URL asks for an image sized to avatar_preview_big in pixels.
            Uri photoUri = MetadataUtils.getImageUrl(
                    getResources().getDimensionPixelSize(R.dimen.avatar_preview_big),
                    avatarStorageId);
            imageRequest = picasso.load(photoUri);
        }

        imageRequest.error(placeholder);

        // Final copy for the callbacks: the tutorial is requested only for an empty avatar, after
        // the fade-in or on a load error.
        final long finalAvatarStorageId = avatarStorageId;
        imageRequest.into(mUserAvatarImageView, new Callback() {
            @Override
            public void onSuccess() {
                if (moderated) {
                    mUserAvatarImageView.applyBlur(AVATAR_BLUR_RADIUS);
                }
                mUserAvatarImageView.animate()
                        .alpha(1f)
                        .setDuration(500L)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                if (finalAvatarStorageId == 0){
                                    requestTutorialShow();
                                }
                            }
                        })
                        .start();
            }

            @Override
            public void onError() {
                if (finalAvatarStorageId == 0){
                    requestTutorialShow();
                }
            }
        });
    }

    private void requestTutorialShow() {
        if (!PrefUtils.getBooleanValue(getActivity(), "pref_tutorial_profile_avatar")){
            // The avatar is disabled until the prompt is hidden, and re-enabled in
            // onHidePromptComplete, or at once when no prompt is shown.
            mUserAvatarImageView.setEnabled(false);
            showAvatarHint(mUserAvatarImageView);
            // showAvatarHint may return without creating a prompt, for example when not resumed or
            // not the owner's profile; the avatar must then be re-enabled here.
            if (mPrompt == null) {
                mUserAvatarImageView.setEnabled(true);
            }
        }
    }

    private void showAvatarHint(final View targetView) {
        //Check if activity is not null & Fragment view is created.
        if (getActivity() == null || mPrompt != null
                || targetView == null || !isResumed() || !AccountUtils.isCurrentUserId(mUserId)
                || ProfileWrapper.isDeletingOrDeleted(mProfileWrapper)) {
            return;
        }

        // Recorded before showing, so the tutorial appears at most once even if it is never
        // completed.
        PrefUtils.setBooleanValue(getActivity(), "pref_tutorial_profile_avatar", true);

        int defaultGravity = Gravity.CENTER_HORIZONTAL; //mobile layout
        // Centered text on phone layouts; left-aligned otherwise.
        if (!AndroidUtils.isMobile()) {
            defaultGravity = Gravity.LEFT;
        }

        mPrompt = new MaterialTapTargetPrompt.Builder(getActivity())
                .setTarget(targetView)
                .setBackgroundColourAlpha(245)
                .setBackgroundColourFromRes(R.color.theme_profile_primary)
                .setFocalRadius(R.dimen.tutorial_profile_avatar_focal_size)
                .setFocalToTextPadding(R.dimen.tutorial_profile_avatar_text_padding)
                .setTextGravity(defaultGravity)
                .setTextPadding(R.dimen.tutorial_profile_avatar_text_padding)
                .setPrimaryText(
                        getLocalizedText("$tutorial.profile.avatar.primary"))
                .setSecondaryText(
                        getLocalizedText("$tutorial.profile.avatar.secondary"))
                .setOnHidePromptListener(new MaterialTapTargetPrompt.OnHidePromptListener() {
                    @Override
                    public void onHidePrompt(MotionEvent event, boolean tappedTarget) {

                    }

                    @Override
                    public void onHidePromptComplete() {
                        // Re-enables the avatar that requestTutorialShow disabled.
                        targetView.setEnabled(true);
                        mPrompt = null;
                    }
                })
                .show();

    }

    @Nullable
    @Override
    public int[] getPreviewPosition(long photoId) {
        // Gives the avatar's screen position only when the photo is the current avatar and both
        // coordinates are positive; a view at x=0 yields null.
        if (mProfileWrapper.getAvatarPhoto() != null
                && mProfileWrapper.getAvatarPhoto().getPhotoId() == photoId) {
            int[] position = UIUtils.getViewPosition(mUserAvatarImageView);
            if (position[0] > 0 && position[1] > 0) {
                return position;
            }
        }
        return null;
    }

    @Override
    public void onPhotoClose() {
        // After the photo screen closes, the parent short-info fragment re-fixes its toolbar
        // container.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof ProfileAboutShortInfoFragment) {
            ProfileAboutShortInfoFragment profileFragment = (ProfileAboutShortInfoFragment) getParentFragment();
            profileFragment.fixToolbarContainerPosition();
        }
    }
}
