/*
 * Handles the system locale-change broadcast. It logs the new system language and country next to
 * the "prefLanguage" value from the app's default shared preferences, then marks the app metadata
 * offline.
 */
package gs.kama.myfriends.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.util.L;

import java.util.Locale;

public class LocaleChangedReceiver extends BroadcastReceiver {
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	// Any other action reaching this receiver is ignored; the comparison ignores letter case.
    	if (action.equalsIgnoreCase(Intent.ACTION_LOCALE_CHANGED)) {
    		String locale = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
    		// Null when the key is absent from the preferences.
    		String appLocale = PreferenceManager.getDefaultSharedPreferences(context).getString("prefLanguage", null);

            L.i("Locale changed, new locale: " + locale + " country: " + country + ", app locale: " + appLocale);

    		App.getMetadata().setOffline(true);
    	}
    }

}
