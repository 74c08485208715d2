package gs.kama.myfriends.app.ui.activity.auth;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.User;
import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.api.network.request.action.UploadPhotoRequest;
import gs.kama.myfriends.app.api.network.request.photo.UpdateAvatarRequest;
import gs.kama.myfriends.app.api.network.request.profile.ProfilesRequest;
import gs.kama.myfriends.app.api.network.request.profile.UpdateProfileRequest;
import gs.kama.myfriends.app.api.network.service.body.ActionBody;
import gs.kama.myfriends.app.api.network.service.body.ProfileBody;
import gs.kama.myfriends.app.ui.activity.auth.util.AuthRouteUtils;
import gs.kama.myfriends.app.ui.fragment.auth.EmailConfirmationFormFragment;
import gs.kama.myfriends.app.ui.fragment.auth.PhoneConfirmationFormFragment;
import gs.kama.myfriends.app.ui.fragment.auth.SignInFragment;
import gs.kama.myfriends.app.ui.fragment.auth.SignInTabletFragment;
import gs.kama.myfriends.app.ui.fragment.auth.SignUpFragment;
import gs.kama.myfriends.app.ui.fragment.auth.SignUpTabletFragment;
import gs.kama.myfriends.app.ui.fragment.auth.SlideShowFragment;
import gs.kama.myfriends.app.ui.fragment.auth.UpdateAvatarFragment;
import gs.kama.myfriends.app.ui.fragment.auth.UpdateProfileFragment;
import gs.kama.myfriends.app.ui.fragment.auth.UpdateProfileTabletFragment;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.FileUtils;
import gs.kama.myfriends.app.util.PrefUtils;

import java.io.File;

/**
 * The auth screen: the slide show with the sign-in or sign-up form, then for a new user the
 * confirmation code, the profile and the avatar, and at the end the main screen.
 */
public class AuthActivity extends BaseAuthActivity {

    private User mUser;
    private long mStorageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        getToolbar().setVisibility(View.GONE);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.slide_show_frame, new SlideShowFragment()).commit();
            toAuthorization();
        }
    }

    public void setUser(User user) {
        mUser = user;
    }

    /**
     * The user being signed in (named apart from Context's getUser()).
     */
    public User getUser_2() {
        return mUser;
    }

    public void setStorageId(long storageId) {
        mStorageId = storageId;
    }

    public boolean isProfileEmpty() {
        return AccountUtils.isProfileEmpty(mUser);
    }

    public void toAuthorization() {
        showForm(AndroidUtils.isTablet() ? new SignInTabletFragment() : new SignInFragment());
    }

    public void toRegistration() {
        showForm(AndroidUtils.isTablet() ? new SignUpTabletFragment() : new SignUpFragment());
    }

    /**
     * Back to the sign-in form, e.g. when account recovery is closed.
     */
    public void toMainPage() {
        toAuthorization();
    }

    /**
     * After signing in or up: a login that is not confirmed yet asks for its code, an empty profile
     * is filled in, and anyone else goes on to the main screen.
     */
    public void redirectNextPage() {
        if (!mUser.isValidated()) {
            showStep(mUser.getType() == User.Type.PHONE
                    ? PhoneConfirmationFormFragment.newInstance()
                    : EmailConfirmationFormFragment.newInstance());
        } else if (isProfileEmpty()) {
            toUpdateProfile();
        } else {
            completeRegistration();
        }
    }

    public void toUpdateProfile() {
        showStep(AndroidUtils.isTablet() ? new UpdateProfileTabletFragment() : new UpdateProfileFragment());
    }

    /**
     * Saves the profile step, then shows the avatar step.
     */
    public void saveProfile(ProfileBody.Values values) {
        getSpiceHelper().executeRequest(new UpdateProfileRequest(values), new RequestListener<Boolean>() {
            @Override
            public void onRequestSuccess(Boolean result) {
                updateWelcomeMessage();
                showStep(new UpdateAvatarFragment());
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                DialogUtils.showError(AuthActivity.this, spiceException);
            }
        }, true);
    }

    /**
     * Saves the avatar step (the nickname and the picked photo), then completes the registration.
     */
    public void updateProfile(ProfileBody.Values values) {
        getSpiceHelper().executeRequest(new ProfilesRequest(values), new RequestListener<Boolean>() {
            @Override
            public void onRequestSuccess(Boolean result) {
                uploadAvatar();
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                DialogUtils.showError(AuthActivity.this, spiceException);
            }
        }, true);
    }

    /**
     * The photo picked at the avatar step is uploaded as a personal photo and made the avatar (a
     * candidate until the moderators decide), then the registration completes; without a photo it
     * completes at once.
     */
    private void uploadAvatar() {
        Uri photo = mUser.getTempAvatarUri();
        if (photo == null) {
            completeRegistration();
            return;
        }
        ActionBody.Action action = new ActionBody.Action();
        action.setPersonalPhoto(true);
        UploadPhotoRequest upload = new UploadPhotoRequest(new File(FileUtils.getRealPathFromUri(this, photo)));
        upload.setAction(action);
        getSpiceHelper().executeRequest(upload, new RequestListener<Action>() {
            @Override
            public void onRequestSuccess(final Action uploaded) {
                getSpiceHelper().executeRequest(new UpdateAvatarRequest(uploaded.getPayload().getId()),
                        new RequestListener<Boolean>() {
                            @Override
                            public void onRequestSuccess(Boolean result) {
                                mUser.setTempAvatarUri(null);
                                mStorageId = uploaded.getPayload().getStorageId();
                                updateWelcomeMessage();
                                completeRegistration();
                            }

                            @Override
                            public void onRequestFailure(SpiceException spiceException) {
                                DialogUtils.showError(AuthActivity.this, spiceException);
                            }
                        }, true);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                DialogUtils.showError(AuthActivity.this, spiceException);
            }
        }, true);
    }

    /**
     * The main screen greets a new user by nickname, else by name.
     */
    public void updateWelcomeMessage() {
        String name = !TextUtils.isEmpty(mUser.getNickName()) ? mUser.getNickName() : mUser.getName();
        if (!TextUtils.isEmpty(name)) {
            PrefUtils.setWelcomeMessage(this, name, mStorageId);
        }
    }

    /**
     * Stores the user as the app's account and opens the main screen.
     */
    public void completeRegistration() {
        String login = !TextUtils.isEmpty(mUser.getLogin()) ? mUser.getLogin() : PrefUtils.getSavedLogin(this);
        updateOrCreateAccount(this, login, mUser.getPassword(), mUser.getAuthCookie(), prepareOptions(mUser));
        AccountUtils.setCurrentUserId(mUser.getId());
        AuthRouteUtils.toMainActivityAsNewUser(this);
    }

    private void showForm(Fragment fragment) {
        setSlideShowVisible(true);
        getNavigationManager().replace(fragment);
    }

    private void showStep(Fragment fragment) {
        setSlideShowVisible(false);
        getNavigationManager().replace(fragment);
    }

    /**
     * The forms sit under the slide show with the social buttons; the later steps take the whole
     * screen.
     */
    private void setSlideShowVisible(boolean visible) {
        findViewById(R.id.slide_show_frame).setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(R.id.social_container).setVisibility(visible ? View.VISIBLE : View.GONE);
        View content = findViewById(R.id.contentFrame);
        content.getLayoutParams().height = visible ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        content.requestLayout();
    }
}
