package gs.kama.myfriends.app.ui.activity.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.blandware.android.atleap.auth.AuthHelper;

import gs.kama.myfriends.app.api.model.User;
import gs.kama.myfriends.app.model.AccountWrapper;
import gs.kama.myfriends.app.ui.activity.BaseNavigationSpiceActivity;
import gs.kama.myfriends.app.util.SerializableUtils;

/**
 * Base of the screens that sign a user in: it stores the signed-in user as the app's account.
 */
public class BaseAuthActivity extends BaseNavigationSpiceActivity {

    public static final String ACCOUNT_TYPE = "com.myfriends.user_account_type";

    /**
     * Creates the app's account for the login, or updates it: the password (a network's token for
     * social accounts) and the user data of the options.
     */
    public static Account updateOrCreateAccount(Activity activity, String login, String password,
            String authToken, Bundle options) {
        AccountManager accountManager = AccountManager.get(activity.getApplicationContext());
        Account account = null;
        for (Account existing : accountManager.getAccountsByType(ACCOUNT_TYPE)) {
            if (existing.name.equals(login)) {
                account = existing;
            }
        }
        if (account == null) {
            account = new Account(login, ACCOUNT_TYPE);
            accountManager.addAccountExplicitly(account, password, null);
        } else {
            accountManager.setPassword(account, password);
        }
        for (String key : options.keySet()) {
            accountManager.setUserData(account, key, options.getString(key));
        }
        if (authToken != null) {
            accountManager.setAuthToken(account, "ACCOUNT_TOKEN_TYPE", authToken);
        }
        AuthHelper.setLastAccount(activity.getApplicationContext(), account);
        return account;
    }

    /**
     * The account's user data for the user: the user itself and, for social accounts, the network
     * and its secret.
     */
    public static Bundle prepareOptions(User user) {
        Bundle options = new Bundle();
        options.putString(AccountWrapper.KEY_USER_DATA, SerializableUtils.toString(user));
        if (!TextUtils.isEmpty(user.getSocialNetworkTypeName())) {
            options.putString(AccountWrapper.KEY_SOCIAL_NETWORK, user.getSocialNetworkTypeName());
            options.putString(AccountWrapper.KEY_SOCIAL_SECRET, user.getSocialSecret());
        }
        return options;
    }
}
