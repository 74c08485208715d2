// Stand-in for com.blandware.android.atleap.auth.AuthHelper (atleap-core library, not served by
// any registry): looks accounts up in the Android AccountManager.
package com.blandware.android.atleap.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * Helpers over {@link AccountManager}.
 */
public class AuthHelper {

    /**
     * Preference key (suffixed with the account type) under which the name of the last used
     * account of that type is kept.
     */
    public static final String LAST_ACCOUNT_NAME_KEY = "AuthHelper.LAST_ACCOUNT_NAME.";

    /**
     * Returns the last used account of the type when it still exists, otherwise the first account
     * of that type, or null when there is none.
     */
    public static Account getLastOrFirstAccount(Context context, String accountType) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(accountType);
        if (accounts == null || accounts.length == 0) {
            return null;
        }
        String lastName = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(LAST_ACCOUNT_NAME_KEY + accountType, null);
        if (!TextUtils.isEmpty(lastName)) {
            for (Account account : accounts) {
                if (lastName.equals(account.name)) {
                    return account;
                }
            }
        }
        return accounts[0];
    }

    /**
     * Remembers the account as the last used one of its type.
     */
    public static void setLastAccount(Context context, Account account) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(LAST_ACCOUNT_NAME_KEY + account.type, account.name)
                .apply();
    }
}
