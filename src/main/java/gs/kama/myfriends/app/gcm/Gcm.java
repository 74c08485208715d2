/*
 * Manages the push token and the server-side device registration. subscribe and onTokenRefresh
 * fetch a token from InstanceID in a background task and store it under a fixed version number in
 * private preferences; after a token refresh, the task then chains into registerInBackground.
 * Registration reads that stored token, so subscribing has to come first; it then calls the
 * profile API to register the device and optionally attach the token, while unregister asks the
 * API to unsubscribe. Failures are logged and never thrown to callers.
 */
package gs.kama.myfriends.app.gcm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.network.robospice.NetworkService;
import gs.kama.myfriends.app.api.network.service.ProfileApiService;
import gs.kama.myfriends.app.api.network.service.body.ProfileBody;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.PlayServicesUtils;

import retrofit.RestAdapter;

public abstract class Gcm {

    public static final String TAG = "GCM";
    /**
     * Preference keys for the stored token and for the version number it was stored under;
     * getRegistrationId treats a token as missing when that version differs.
     */
    private static final String PREF_REGISTRATION_ID = "prefRegistrationId";
    private static final String PREF_REGISTERED_VERSION = "prefRegisteredVersion";
    /**
     * Bundle keys of a push message; AlarmNotification fills the type, title and message keys with
     * the same names for its local reminder.
     */
    public static final String KEY_TYPE = "messageType";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_SOUND = "sound";
    public static final String KEY_VIBRATE = "vibrate";
    public static final String KEY_OPPONENT_ID = "opponentId";
    public static final String KEY_FOLLOWER_ID = "followerId";
    public static final String KEY_BONUS_ID = "bonusId";
    public static final String KEY_ACTIVITY_ID = "activityId";

    public static void subscribe(final Context context) {
        // Without Play services no token is requested and nothing gets registered.
        if (!PlayServicesUtils.isAvailable(context)) {
            Log.w(TAG, "No Play services found. Push notification may be disabled.");
        } else {
            subscribeInBackground(context, false);
        }
    }

    /**
     * Defaults subscribe to true, so the stored token is sent to the server as well.
     */
    public static void register(Context context) {
        registerInBackground(context, true);
    }

    public static void register(Context context, boolean subscribe) {
        registerInBackground(context, subscribe);
    }

    public static void unregister() {
        unregisterInBackground();
    }

    public static void onTokenRefresh(Context context) {
        // A new token has to be stored and then sent again, so registerAfter is true here, unlike
        // in subscribe.
        subscribeInBackground(context, true);
    }

    private static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(PREF_REGISTRATION_ID, "");
        // Returns empty when nothing was stored or when the stored version is not 702, the value
        // storeRegistrationId writes; for example, a token saved under 700 reads as empty, which
        // makes registerInBackground skip until a fresh subscribe stores it again.
        if (registrationId.isEmpty()) {
            registrationId = "";
        } else {
            int registeredVersion = prefs.getInt(PREF_REGISTERED_VERSION, Integer.MIN_VALUE);
            if (registeredVersion != 702) {
                registrationId = "";
            }
        }
        return registrationId;
    }

    @SuppressLint("CommitPrefEdits")
    private static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_REGISTRATION_ID, regId);
        editor.putInt(PREF_REGISTERED_VERSION, 702);
        // commit writes synchronously, so the token is saved before the task reports success and
        // before a chained registration reads it back.
        editor.commit();
    }

    private static SharedPreferences getGcmPreferences(Context context) {
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    private static void subscribeInBackground(final Context context, final boolean registerAfter) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean success = false;
                try {
                    String authorizedEntity = context.getString(R.string.gcm_sender_id);
                    String scope = "GCM";
                    InstanceID instanceID = InstanceID.getInstance(context);
                    // getToken blocks on the network, which is why this runs in doInBackground; an
                    // empty token counts as failure and is not stored.
                    String registrationId = instanceID.getToken(authorizedEntity, scope);

                    if (!TextUtils.isEmpty(registrationId)) {
                        storeRegistrationId(context, registrationId);
                        Log.i(TAG, "Device registered");
                        success = true;
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Gcm registration failed.", ex);
                }
                return success;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // onPostExecute runs on the main thread; the registration it triggers starts a
                // second background task instead of running inline.
                if (result && registerAfter) {
                    registerInBackground(context, true);
                }
            }
        }.execute(null, null, null);
    }

    //Registration this user session as active to receive push-notifications
    private static void registerInBackground(final Context context, final boolean subscribe) {
        // The blocked check runs on the calling thread before any task starts, so nothing is sent
        // to the server for a blocked user.
        if (ProfileWrapper.isBlocked()) {
            Log.v(TAG, "Registration skipped, user is blocked");
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String registrationId = getRegistrationId(context);
                if (TextUtils.isEmpty(registrationId)) {
                    Log.w(TAG, "Skip registration, registration id not found. Please subscribe first.");
                } else {
                    try {
                        boolean isRegistered = registerAndSubscribeDevice(registrationId, subscribe);
                        if (isRegistered) {
                            Log.i(TAG, "Registration completed, user=" + AccountUtils.getCurrentUserId());
                        } else {
                            Log.w(TAG, "Registration failed.");
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "Gcm registration failed.", ex);
                    }
                }
                return null;
            }
        }.execute(null, null, null);
    }

    private static void unregisterInBackground() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    boolean isUnregistered = unsubscribeUser();
                    if (isUnregistered) {
                        Log.i(TAG, "Un-registration completed.");
                    } else {
                        Log.w(TAG, "Un-registration failed.");
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Gcm un-registration failed.", ex);
                }
                return null;
            }
        }.execute(null, null, null);
    }

    /**
     * The device is registered first with an empty Device body. Only when that succeeds and
     * subscribe is true is the token sent in a second call, whose result becomes the return value;
     * with subscribe false, a successful registration alone returns true.
     */
    private static boolean registerAndSubscribeDevice(String regId, boolean subscribe) {
        RestAdapter adapter = NetworkService.createDefaultRestAdapter();
        ProfileApiService service = adapter.create(ProfileApiService.class);
        boolean success = false;
        boolean registered = service.registerDevice(new ProfileBody.Device()).get();
        if (!registered) {
            Log.w(TAG, "Cannot register device.");
        } else if (!subscribe) {
            success = true;
        } else {
            ProfileBody.Device device = new ProfileBody.Device();
            device.setSubscriptionId(regId);
            success = service.subscribeDevice(device).get();
        }
        return success;
    }

    private static boolean unsubscribeUser() {
        RestAdapter adapter = NetworkService.createDefaultRestAdapter();
        ProfileApiService service = adapter.create(ProfileApiService.class);
        return service.unsubscribeDevice(new ProfileBody.Device()).get();
    }
}
