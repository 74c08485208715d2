/*
 * Static helpers around the app's AccountManager account and the signed-in user. getAccount finds
 * the stored account, and the user id, add-or-update and logout flows all build on it. The current
 * user id is cached in a static field, filled either by setCurrentUserId or lazily from that
 * account. Registration and credential updates pass an options bundle to AccountManager, which
 * runs the authenticator flow from the given activity.
 */
package gs.kama.myfriends.app.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.blandware.android.atleap.AppContext;
import com.blandware.android.atleap.auth.AuthHelper;
import com.octo.android.robospice.exception.NoNetworkException;

import gs.kama.myfriends.app.api.model.User;
import gs.kama.myfriends.app.api.model.metadata.RegistrationType;
import gs.kama.myfriends.app.api.model.profile.FullProfile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.util.MetadataUtils;
import gs.kama.myfriends.app.model.AccountWrapper;
import gs.kama.myfriends.app.ui.activity.auth.BaseAuthActivity;
import gs.kama.myfriends.app.ui.activity.auth.util.AuthRouteUtils;

public abstract class AccountUtils {

    private static String mCurrentUserId;

    public static void setCurrentUserId(String userId){
        mCurrentUserId = userId;
    }

    @Nullable
    public static String getCurrentUserId() {
        // The id is taken from the account only when it holds a user and a non-empty password, so
        // an account whose password was cleared yields nothing here.
        if (TextUtils.isEmpty(mCurrentUserId)) {
            AccountWrapper account = getAccount(AppContext.getContext());
            if (account != null && account.getUser() != null && !TextUtils.isEmpty(account.getPassword())) {
                mCurrentUserId = account.getUser().getId();
            }
        }
        return mCurrentUserId;
    }

    public static boolean isCurrentUserId(String userId){
        // Compares with the cached field directly, without the lazy lookup, so this stays false
        // until an id has been set or loaded.
        return !TextUtils.isEmpty(userId) && userId.equals(mCurrentUserId);
    }

    @Nullable
    public static AccountWrapper getAccount(Context context) {
        AccountWrapper account = null;
        if (context != null) {
            // Takes the last or first account of this account type; getOldAccount does the same
            // for a different type string.
            final Account wrappedAccount = AuthHelper.getLastOrFirstAccount(context.getApplicationContext(), "com.myfriends.user_account_type");
            if (wrappedAccount != null) {
                account = new AccountWrapper(context, wrappedAccount);
            }
        }
        return account;
    }

    @Nullable
    public static AccountWrapper getOldAccount(Context context) {
        AccountWrapper account = null;
        if (context != null) {
            final Account wrappedAccount = AuthHelper.getLastOrFirstAccount(context.getApplicationContext(), "gs.kama.myfriends.user_account_type");
            if (wrappedAccount != null) {
                account = new AccountWrapper(context, wrappedAccount);
            }
        }
        return account;
    }

    public static void addOrUpdateAccount(Activity activity, boolean isRegistration) {
        addOrUpdateAccount(activity, isRegistration, null);
    }

    public static void addOrUpdateAccount(Activity activity, User user) {
        addOrUpdateAccount(activity, true, user);
    }

    public static void addOrUpdateAccount(Activity activity, boolean isRegistration, User user) {
        AccountManager am = AccountManager.get(activity.getApplicationContext());
        Bundle options = new Bundle();
        if (isRegistration) {
            options.putBoolean("IS_REGISTRATION", true);
        }
        if (user != null){
            String data = SerializableUtils.toString(user);
            options.putString("KEY_USER_DATA", data);
        }
        // A password-recovery link in the activity's intent is passed on as its data URI.
        if (AuthRouteUtils.containsPasswordRecoveryUrl(activity.getIntent())){
            options.putParcelable("PASSWORD_RECOVERY_URI", activity.getIntent().getData());
        }
        AccountWrapper account = getAccount(activity);
        if (account != null) {
            // Clearing the stored password first means getCurrentUserId stops deriving the id from
            // this account until a new password is saved.
            am.setPassword(account.getAccount(), null);
            am.updateCredentials(account.getAccount(), "ACCOUNT_TOKEN_TYPE", options, activity, null, null);
        } else {
            // With no account yet, a new one of the current type is added through the
            // authenticator flow with the same options.
            am.addAccount("com.myfriends.user_account_type",
                    "ACCOUNT_TOKEN_TYPE", null, options, activity, null, null);

        }
    }

    public static Account addOrUpdateSocialAccount(Activity activity, User user){
        // The user must be non-null, since its login and password are read directly; the work is
        // passed to BaseAuthActivity.
        return BaseAuthActivity.updateOrCreateAccount(activity,
                user.getLogin(),
                user.getPassword(),
                null,
                BaseAuthActivity.prepareOptions(user));

    }

    public static void logout(Activity activity) {
        //we should logout only when network is available!
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            DialogUtils.showError(activity, new NoNetworkException());
        } else {
            AccountWrapper account = getAccount(activity);
            if (account != null) {
                account.logout();
            }
            AuthRouteUtils.toSplashActivityAsGuest(activity);
        }
    }

    public static boolean isProfileEmpty(User user) {
        // A profile counts as empty when the user is null or any of name, surname, gender, birth
        // date or residence is missing.
        return  user == null
                || TextUtils.isEmpty(user.getName())
                || TextUtils.isEmpty(user.getSurName())
                || user.getGender() == null
                || user.getBirthDate()==null
                || user.getResidence()==null;
    }

    @Nullable
    public static String getLogin() {
        String login = null;
        ProfileWrapper profileWrapper = ProfileWrapper.current();
        if (profileWrapper != null) {
            FullProfile profile = profileWrapper.getProfile();
            if (profile != null) {
                String email = profile.getEmail();
                String phone = profile.getPhone();
                // The field that matches the registration type wins when it is filled; otherwise
                // phone is preferred over email. For example, with EMAIL registration, an empty
                // email and a phone set, the phone is returned. Null results when there is no
                // profile or both fields are empty.
                if (MetadataUtils.getRegistrationType() == RegistrationType.EMAIL && !TextUtils.isEmpty(email)) {
                    login = email;
                } else if (MetadataUtils.getRegistrationType() == RegistrationType.PHONE && !TextUtils.isEmpty(phone)) {
                    login = phone;
                } else if (!TextUtils.isEmpty(phone)) {
                    login = phone;
                } else if (!TextUtils.isEmpty(email)) {
                    login = email;
                }
            }
        }
        return login;
    }
}
