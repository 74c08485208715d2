/*
 * Part of the stand-in of the app's server (see StubServer): stands in for Odnoklassniki's REST
 * API (fb.do, at the address the app's setting "myfriends.ok" names), which cannot be reached here.
 * It serves the calls of the app's Odnoklassniki client: the signed-in user, an upload URL for
 * photos, the upload itself, the photos' commit and a topic with them on the user's feed. The
 * session is an access token that standin.signin.SocialSignIn issued ("stub-ok-<account>-...");
 * signatures are not checked. Errors come in OK's shape ({"error_code", "error_msg"}).
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class OkApi {

    /** A photo: its account, its token once uploaded, and once committed its id and comment. */
    private static final class Photo {
        String account;
        String token;
        String assignedId;
        String comment;
    }

    private final State mState;
    /** Photos by upload id. */
    private final Map<String, Photo> mPhotos = new LinkedHashMap<>();
    /** Committed photos by their assigned id. */
    private final Map<String, Photo> mCommitted = new HashMap<>();
    /** The topics posted, by account: each the comments of its photos. */
    private final Map<String, List<List<String>>> mTopics = new HashMap<>();

    OkApi(State state, Router router) {
        mState = state;
        router.add("POST", "/ok/fb.do", this::call);
        router.add("POST", "/ok/upload", this::upload);
    }

    /** The topics the account posted, oldest first: each the comments of its photos. */
    public List<List<String>> topics(String account) {
        synchronized (mState) {
            List<List<String>> topics = mTopics.get(account);
            return topics == null ? new ArrayList<>() : new ArrayList<>(topics);
        }
    }

    private Object call(Call call) {
        Map<String, String> params = Call.parseQuery(new String(call.raw, StandardCharsets.UTF_8), new HashMap<>());
        String token = params.get("access_token");
        if (token == null || !token.startsWith("stub-ok-") || token.length() == "stub-ok-".length()) {
            return error(102, "PARAM_SESSION_EXPIRED");
        }
        String account = token.substring("stub-ok-".length()).split("-")[0];
        try {
            switch (String.valueOf(params.get("method"))) {
                case "users.getLoggedInUser":
                    return Call.Raw.json(account);
                case "photosV2.getUploadUrl":
                    return uploadUrl(account, Integer.parseInt(params.get("count")));
                case "photosV2.commit":
                    return commit(account, Json.MAPPER.readTree(params.get("photos")));
                case "mediatopic.post":
                    return post(account, Json.MAPPER.readTree(params.get("attachment")));
                default:
                    return error(3, "METHOD : Method " + params.get("method") + " not found");
            }
        } catch (Exception e) {
            return error(100, "PARAM : " + e.getMessage());
        }
    }

    private Object uploadUrl(String account, int count) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Photo photo = new Photo();
            photo.account = account;
            String id = mState.newToken();
            mPhotos.put(id, photo);
            ids.add(id);
        }
        return Call.Raw.json(Json.map("photo_ids", ids,
                "upload_url", mState.baseUrl + "/ok/upload?photo_ids=" + String.join(",", ids)));
    }

    /** Each file of the multipart body, in order, uploads the URL's next photo id. */
    private Object upload(Call call) {
        List<String> ids = Arrays.asList(String.valueOf(call.query("photo_ids")).split(","));
        int files = Multipart.parts(call).size();
        Map<String, Object> photos = new LinkedHashMap<>();
        for (int i = 0; i < ids.size() && i < files; i++) {
            Photo photo = mPhotos.get(ids.get(i));
            if (photo == null || photo.token != null) {
                return error(100, "PARAM : photo_id " + ids.get(i));
            }
            photo.token = mState.newToken();
            photos.put(ids.get(i), Json.map("token", photo.token));
        }
        return Call.Raw.json(Json.map("photos", photos));
    }

    private Object commit(String account, JsonNode list) {
        List<Object> photos = new ArrayList<>();
        for (JsonNode entry : list) {
            String id = entry.path("photo_id").asText();
            Photo photo = mPhotos.get(id);
            if (photo == null || !account.equals(photo.account) || photo.token == null
                    || !photo.token.equals(entry.path("token").asText())) {
                return error(100, "PARAM : photo " + id);
            }
            if (photo.assignedId == null) {
                photo.assignedId = mState.newToken();
                mCommitted.put(photo.assignedId, photo);
            }
            photo.comment = entry.path("comment").asText(null);
            photos.add(Json.map("photo_id", id, "assigned_photo_id", photo.assignedId, "status", "SUCCESS"));
        }
        return Call.Raw.json(Json.map("photos", photos));
    }

    /** A topic of the account's committed photos, as the attachment's photo media list them. */
    private Object post(String account, JsonNode attachment) {
        List<String> comments = new ArrayList<>();
        for (JsonNode media : attachment.path("media")) {
            for (JsonNode entry : media.path("list")) {
                Photo photo = mCommitted.get(entry.path("photoId").asText());
                if (!"photo".equals(media.path("type").asText()) || photo == null || !account.equals(photo.account)) {
                    return error(100, "PARAM : attachment");
                }
                comments.add(photo.comment);
            }
        }
        if (comments.isEmpty()) {
            return error(100, "PARAM : attachment");
        }
        List<List<String>> topics = mTopics.computeIfAbsent(account, key -> new ArrayList<>());
        topics.add(comments);
        return Call.Raw.json(account + "0" + topics.size());
    }

    private static Object error(int code, String message) {
        return Call.Raw.json(Json.map("error_code", code, "error_msg", message));
    }
}
