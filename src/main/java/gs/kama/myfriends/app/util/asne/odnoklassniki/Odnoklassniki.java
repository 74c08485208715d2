package gs.kama.myfriends.app.util.asne.odnoklassniki;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import gs.kama.myfriends.app.util.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import standin.signin.SocialSignIn;

/**
 * Odnoklassniki client: authorization, token check, photo upload and posting through the OK REST
 * API (api.ok.ru/fb.do, calls signed with the session secret). The session (access token and
 * session secret key) is kept in shared preferences. Odnoklassniki's sign-in service cannot be
 * reached here, so the token an authorization gives comes from {@link SocialSignIn}.
 * <p>
 * Listener callbacks run on the main thread.
 */
public class Odnoklassniki {

    /** OK's REST API, at the address of the system property "myfriends.ok" where it is set. */
    private static final String API_URL = System.getProperty("myfriends.ok", "https://api.ok.ru") + "/fb.do";
    private static final String PREFERENCES_NAME = "oksdkprefs";
    private static final String PREF_ACCESS_TOKEN = "acctkn";
    private static final String PREF_SESSION_SECRET_KEY = "ssk";

    private final String mAppId;
    private final String mAppSecret;
    private final String mAppKey;
    private final SharedPreferences mPreferences;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient mHttpClient = new OkHttpClient();
    private final ObjectMapper mObjectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private OkListener mOkListener;

    /**
     * Creates a client for the app's OK credentials; all clients share the kept session.
     *
     * @param appId     application id
     * @param appSecret application secret key
     * @param appKey    application public key
     */
    public static Odnoklassniki createInstance(Context context, String appId, String appSecret, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException("appId, appSecret and appKey must be set");
        }
        return new Odnoklassniki(context.getApplicationContext(), appId, appSecret, appKey);
    }

    private Odnoklassniki(Context context, String appId, String appSecret, String appKey) {
        mAppId = appId;
        mAppSecret = appSecret;
        mAppKey = appKey;
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The listener that gets the result of {@link #requestAuthorization}.
     */
    public void setOkListener(OkListener listener) {
        mOkListener = listener;
    }

    /**
     * Signs the user in with the given scopes and keeps the session. The result (a JSON object
     * with access_token and session_secret_key) goes to the listener set with
     * {@link #setOkListener}.
     *
     * @param oauthOnly true to sign in through the web page only, never through an installed OK
     *                  app
     */
    public void requestAuthorization(Context context, boolean oauthOnly, String... scopes) {
        final OkListener listener = mOkListener;
        SocialSignIn.Grant grant = SocialSignIn.authorize("ok", mAppId, false);
        String sessionSecretKey = md5(grant.token + mAppSecret);
        mPreferences.edit()
                .putString(PREF_ACCESS_TOKEN, grant.token)
                .putString(PREF_SESSION_SECRET_KEY, sessionSecretKey)
                .apply();
        final JSONObject json = new JSONObject();
        try {
            json.put("access_token", grant.token);
            json.put("session_secret_key", sessionSecretKey);
        } catch (JSONException ignored) {
            // not reached: only strings are put
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess(json);
                }
            }
        });
    }

    /**
     * Checks the kept session with the server (users.getLoggedInUser): success gives the session
     * and the user id, an error (also when there is no session) goes to onError.
     */
    public void checkValidTokens(final OkListener listener) {
        if (!hasAccessToken()) {
            notifyError(listener, "No valid token available", false);
            return;
        }
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Object userId = call("users.getLoggedInUser", new TreeMap<String, String>());
                    JSONObject json = new JSONObject();
                    json.put("access_token", getAccessToken());
                    json.put("session_secret_key", getSessionSecretKey());
                    json.put("logged_in_user", String.valueOf(userId));
                    notifySuccess(listener, json);
                } catch (Exception e) {
                    L.w("OK token check failed", e);
                    notifyError(listener, e.getMessage(), false);
                }
            }
        });
    }

    /**
     * Uploads a photo to the user's personal album with a comment: gets an upload URL
     * (photosV2.getUploadUrl), sends the JPEG there and commits it (photosV2.commit).
     */
    public void performBitmapUpload(Activity activity, final Bitmap bitmap, final String comment,
                                    final OkPhotoUploadListener listener) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                OkPhotoCommitResult result = null;
                try {
                    result = uploadPhoto(bitmap, comment);
                } catch (Exception e) {
                    L.e("OK photo upload failed", e);
                }
                final OkPhotoCommitResult finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalResult != null && finalResult.getPhotos() != null) {
                            listener.onSuccess(finalResult);
                        } else {
                            listener.onError();
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts a topic to the user's feed (mediatopic.post) with the given attachment JSON. Success
     * gives {"type": "success", "id": topic id}.
     *
     * @param textLinkPreview true to let the server make previews for links in the text
     */
    public void performPosting(final String attachment, final boolean textLinkPreview, final OkListener listener) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new TreeMap<>();
                    params.put("type", "USER");
                    params.put("attachment", attachment);
                    params.put("text_link_preview", String.valueOf(textLinkPreview));
                    Object topicId = call("mediatopic.post", params);
                    JSONObject json = new JSONObject();
                    json.put("type", "success");
                    json.put("id", String.valueOf(topicId));
                    notifySuccess(listener, json);
                } catch (Exception e) {
                    L.w("OK posting failed", e);
                    notifyError(listener, e.getMessage(), false);
                }
            }
        });
    }

    public boolean hasAccessToken() {
        return getAccessToken() != null && getSessionSecretKey() != null;
    }

    public String getAccessToken() {
        return mPreferences.getString(PREF_ACCESS_TOKEN, null);
    }

    public String getSessionSecretKey() {
        return mPreferences.getString(PREF_SESSION_SECRET_KEY, null);
    }

    /**
     * Forgets the session.
     */
    public void clearTokens() {
        mPreferences.edit().remove(PREF_ACCESS_TOKEN).remove(PREF_SESSION_SECRET_KEY).apply();
    }

    private OkPhotoCommitResult uploadPhoto(Bitmap bitmap, String comment) throws Exception {
        Map<String, String> params = new TreeMap<>();
        params.put("count", "1");
        Object urlReply = call("photosV2.getUploadUrl", params);
        OkUploadUrlResult uploadUrl = mObjectMapper.readValue(urlReply.toString(), OkUploadUrlResult.class);
        if (uploadUrl.getUploadUrl() == null || uploadUrl.getPhotoIds() == null || uploadUrl.getPhotoIds().isEmpty()) {
            throw new IOException("No upload url: " + urlReply);
        }

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("pic1", "photo.jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpeg.toByteArray()))
                .build();
        JSONObject uploaded = new JSONObject(post(uploadUrl.getUploadUrl(), body));
        JSONObject photos = uploaded.getJSONObject("photos");

        OkUploadPhoto.List commit = new OkUploadPhoto.List();
        Iterator<String> photoIds = photos.keys();
        while (photoIds.hasNext()) {
            String photoId = photoIds.next();
            OkUploadPhoto photo = new OkUploadPhoto(photoId, photos.getJSONObject(photoId).getString("token"));
            photo.setComment(comment);
            commit.add(photo);
        }
        Map<String, String> commitParams = new TreeMap<>();
        commitParams.put("photos", mObjectMapper.writeValueAsString(commit));
        Object commitReply = call("photosV2.commit", commitParams);
        return mObjectMapper.readValue(commitReply.toString(), OkPhotoCommitResult.class);
    }

    /**
     * Calls a REST method with the session and returns the parsed JSON reply (an object, array,
     * string or number).
     *
     * @throws IOException on a network failure or an error reply
     */
    private Object call(String method, Map<String, String> params) throws IOException, JSONException {
        String accessToken = getAccessToken();
        String sessionSecretKey = getSessionSecretKey();
        if (accessToken == null || sessionSecretKey == null) {
            throw new IOException("Not authorized");
        }
        TreeMap<String, String> signed = new TreeMap<>(params);
        signed.put("application_key", mAppKey);
        signed.put("method", method);
        signed.put("format", "json");
        StringBuilder base = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            base.append(entry.getKey()).append('=').append(entry.getValue());
        }
        signed.put("sig", md5(base.toString() + sessionSecretKey));
        signed.put("access_token", accessToken);

        FormEncodingBuilder form = new FormEncodingBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        String reply = post(API_URL, form.build());
        Object value = new JSONTokener(reply).nextValue();
        if (value instanceof JSONObject && ((JSONObject) value).has("error_code")) {
            JSONObject error = (JSONObject) value;
            throw new IOException("OK error " + error.optInt("error_code") + ": " + error.optString("error_msg"));
        }
        return value;
    }

    private String post(String url, RequestBody body) throws IOException {
        Response response = mHttpClient.newCall(new Request.Builder().url(url).post(body).build()).execute();
        if (!response.isSuccessful()) {
            throw new IOException("Request failed: " + response);
        }
        return response.body().string();
    }

    private void runInBackground(Runnable runnable) {
        new Thread(runnable, "Odnoklassniki").start();
    }

    private void notifySuccess(final OkListener listener, final JSONObject json) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess(json);
                }
            }
        });
    }

    private void notifyError(final OkListener listener, final String error, final boolean cancelled) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(error, cancelled);
                }
            }
        });
    }

    private static String md5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException("MD5 is not available", e);
        }
    }
}
