/*
 * Wraps one Android account and reads and writes its per-account data through AccountManager:
 * password, pin code, social network, serialized user and last authorization time, each stored
 * under one of the key constants below. The user object is decoded from its stored string on first
 * access and then kept in memory. setUser updates both the in-memory copy and the stored string.
 */
package gs.kama.myfriends.app.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import gs.kama.myfriends.app.api.model.User;
import gs.kama.myfriends.app.api.model.metadata.SocialNetworkType;
import gs.kama.myfriends.app.util.SerializableUtils;

import org.joda.time.DateTime;

public class AccountWrapper {
    public static final String KEY_USER_DATA = "KEY_USER_DATA";
    public static final String KEY_SOCIAL_SECRET = "KEY_SOCIAL_SECRET";
    public static final String KEY_SOCIAL_NETWORK = "KEY_SOCIAL_NETWORK";
    public static final String KEY_USER_LOGGED_IN = "KEY_USER_LOGGED_IN";
    public static final String KEY_USER_LOGGED_OUT = "KEY_USER_LOGGED_OUT";
    public static final String KEY_AUTHORIZATION_TIME = "KEY_AUTHORIZATION_TIME";
    public static final String KEY_PIN_CODE = "KEY_PIN_CODE";

    private final AccountManager mAccountManager;
    private final Account mAccount;

    /*
        Parsed user is cached so it isn't deserialized on every call.
     */
    private User mUser;

    public AccountWrapper(Context context, Account account) {
        mAccountManager = AccountManager.get(context);
        mAccount = account;
    }

    public Account getAccount() {
        return mAccount;
    }

    public String getName() {
        return mAccount.name;
    }

    public String getPassword() {
        return mAccountManager.getPassword(mAccount);
    }

    public String getSecret() {
        return mAccountManager.getUserData(mAccount, KEY_SOCIAL_SECRET);
    }

    public String getPinCode() {
        return mAccountManager.getUserData(mAccount, KEY_PIN_CODE);
    }

    public void setPinCode(String pinCode) {
        mAccountManager.setUserData(mAccount, KEY_PIN_CODE, pinCode);
    }

    /**
     * A null or empty stored pin counts as no pin, so this returns false after logout.
     */
    public boolean hasPinCode() {
        String pinCode = getPinCode();
        return !TextUtils.isEmpty(pinCode);
    }

    /**
     * Clears only the password and pin code; the serialized user, social network and authorization
     * time stay stored on the account.
     */
    public void logout() {
        mAccountManager.setPassword(mAccount, null);
        mAccountManager.setUserData(mAccount, KEY_PIN_CODE, null);
    }

    public User getUser() {
        // A null parse result is not cached, so each call reads the account data again until a
        // user has been stored.
        if (mUser == null)
            mUser = parseUser();

        return mUser;
    }

    /**
     * The cache is set first, then saveUser writes the serialized user and stamps the
     * authorization time with the current moment.
     */
    public void setUser(User user) {
        mUser = user;
        saveUser(user);
    }

    private User parseUser() {
        String userData = mAccountManager.getUserData(mAccount, KEY_USER_DATA);
        if (!TextUtils.isEmpty(userData))
            return (User) SerializableUtils.fromString(userData);

        return null;
    }

    private void saveUser(User user) {
        String userData = SerializableUtils.toString(user);
        mAccountManager.setUserData(mAccount, KEY_USER_DATA, userData);
        mAccountManager.setUserData(mAccount, KEY_AUTHORIZATION_TIME, DateTime.now().toString());
    }

    /**
     * Reads the timestamp that saveUser writes in DateTime's string form, so a value exists only
     * once setUser has run for this account.
     */
    public DateTime getLastAuthorizationTime() {
        return DateTime.parse(mAccountManager.getUserData(mAccount, KEY_AUTHORIZATION_TIME));
    }

    /**
     * Any non-empty value stored under KEY_SOCIAL_NETWORK makes the account social, whether or not
     * SocialNetworkType recognises it.
     */
    public boolean isSocial() {
        String socialNetwork = mAccountManager.getUserData(mAccount, KEY_SOCIAL_NETWORK);
        return !TextUtils.isEmpty(socialNetwork);
    }

    @Nullable
    public SocialNetworkType getSocialNetworkType() {
        String socialNetwork = mAccountManager.getUserData(mAccount, KEY_SOCIAL_NETWORK);
        return TextUtils.isEmpty(socialNetwork) ? null : SocialNetworkType.create(socialNetwork);
    }

    @Override
    public String toString() {
        return "AccountWrapper{" +
                "mAccountManager=" + mAccountManager +
                ", mAccount=" + mAccount +
                ", mUser=" + mUser +
                '}';
    }
}
