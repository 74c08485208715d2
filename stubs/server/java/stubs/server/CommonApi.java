/*
 * Part of the stand-in of the app's server (see StubServer): the calls of the app's
 * CommonApiService - /metadata, the localization version and file, /batch - and the statistics
 * gateway that /metadata names.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class CommonApi {

    /** The one language the server has texts for. */
    static final String LANGUAGE = "en";
    /** The languages whose texts the server holds. */
    static final List<String> SERVED = Arrays.asList(LANGUAGE, "de");

    /** Wish types: id, code, English name; the app shows "$code" and "$code.<form>" texts. */
    static final Object[][] WISH_TYPES = {
            {1, "wishType.coffee", "Have a coffee", "have a coffee"},
            {2, "wishType.walk", "Go for a walk", "go for a walk"},
            {3, "wishType.cinema", "Go to the cinema", "go to the cinema"},
            {4, "wishType.travel", "Travel together", "travel together"},
    };

    /** Wish expirations: id, code, English name, in a sentence, as a filter tab. */
    static final Object[][] WISH_EXPIRATIONS = {
            {1, "wishExpiration.today", "Today", "today", "Today"},
            {2, "wishExpiration.week", "This week", "this week", "Week"},
            {3, "wishExpiration.month", "This month", "this month", "Month"},
    };

    private final State mState;
    private final Router mRouter;

    CommonApi(State state, Router router) {
        mState = state;
        mRouter = router;
        for (Object[] type : WISH_TYPES) {
            String code = (String) type[1];
            mState.addText(code, (String) type[2]);
            mState.addText(code + ".createOption", "I want to " + type[3]);
            mState.addText(code + ".userWishesTo", "wants to " + type[3]);
            mState.addText(code + ".verb", (String) type[3]);
        }
        for (Object[] expiration : WISH_EXPIRATIONS) {
            String code = (String) expiration[1];
            mState.addText(code, (String) expiration[2]);
            mState.addText(code + ".inSentence", (String) expiration[3]);
            mState.addText(code + ".filterTab", (String) expiration[4]);
        }
        mState.addText(LANGUAGE, "English");
        mState.addText("de", "Deutsch");
        router.add("GET", "/metadata", this::metadata);
        router.add("GET", "/localization/version", this::localizationVersion);
        router.add("GET", "/localization/android/{lang}/{version}", this::localization);
        router.add("POST", "/batch", this::batch);
        router.add("POST", "/grafana/logs", this::statistics);
    }

    /** The languages the app may choose (Metadata "locale.languages", Language model). */
    static List<Object> languages() {
        List<Object> languages = new ArrayList<>();
        languages.add(Json.map("id", 1, "code", LANGUAGE, "locale", LANGUAGE));
        languages.add(Json.map("id", 2, "code", "de", "locale", "de"));
        return languages;
    }

    /**
     * The app's settings from the server. Storage, Giphy and statistics addresses all point at
     * this server.
     */
    private Object metadata(Call call) {
        String base = mState.baseUrl;
        State.User user = call.user();
        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("upload.url", base + "/upload");
        metadata.put("mdfs.private.url", base + "/storage/private");
        metadata.put("mdfs.public.url", base + "/storage/public");
        metadata.put("upload.photo.min.size", 200);
        metadata.put("regionalSettings", Json.map(
                "registrationTypes", mState.registrationTypes,
                "socialTypes", mState.socialTypes));
        metadata.put("presets.age", Json.map("from", ProfileApi.MIN_AGE, "to", ProfileApi.MAX_AGE));
        metadata.put("wishTypes", items(WISH_TYPES));
        metadata.put("wishExpirationTypes", items(WISH_EXPIRATIONS));
        metadata.put("timeZoneInfo", Json.map(
                "serverTime", System.currentTimeMillis(),
                "userTimeZoneOffset", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000));
        metadata.put("localization.language", user == null ? LANGUAGE : languageOf(user));
        metadata.put("localization.version", mState.localizationVersion());
        metadata.put("comment.editable.time.seconds", 600);
        metadata.put("locale.languages", languages());
        metadata.put("gift.rotation.period.in.seconds", 3600);
        metadata.put("gift.rotation.count", 4);
        metadata.put("contest.ny", mState.contests.metadata());
        metadata.put("giphy", Json.map("key", "stub-giphy-key", "url", base));
        metadata.put("comet.client.history.period.seconds", 300);
        metadata.put("chat.message.max.photo.count", 10);
        metadata.put("push.in.app.enabled", true);
        metadata.put("push.in.app.delay.ms", 3000);
        metadata.put("bonus.configuration", mState.bonuses.configuration());
        List<String> gateways = new ArrayList<>();
        gateways.add(base + "/grafana");
        metadata.put("client.statistics.gateways.list", gateways);
        return metadata;
    }

    private static String languageOf(State.User user) {
        for (Object language : languages()) {
            Map<?, ?> map = (Map<?, ?>) language;
            if (map.get("id").equals(user.interfaceLanguageId)) {
                return (String) map.get("locale");
            }
        }
        return LANGUAGE;
    }

    private Object localizationVersion(Call call) {
        if (!SERVED.contains(call.query("lang"))) {
            throw new ApiError(400, 400, "localeLanguageNotSupportedError", null);
        }
        return mState.localizationVersion();
    }

    /**
     * The localization file itself, not in an envelope. For a language not served the reply is the
     * error envelope with status 200: the app looks for "localeLanguageNotSupportedError" in the
     * saved body and then asks for English.
     */
    private Object localization(Call call) {
        if (!SERVED.contains(call.param("lang"))) {
            return Call.Raw.json(StubServer.error(new ApiError(200, 400, "localeLanguageNotSupportedError", null)));
        }
        if (!mState.localizationVersion().equals(call.param("version"))) {
            throw ApiError.notFound();
        }
        return new Call.Raw(200, "application/json; charset=UTF-8", mState.localizationFile(call.param("lang")));
    }

    /**
     * Runs several GET calls in one: the body maps task names to paths ("/api/..."), the reply
     * maps each name to that call's own Result envelope.
     */
    private Object batch(Call call) {
        Map<String, Object> reply = new LinkedHashMap<>();
        for (Iterator<Map.Entry<String, JsonNode>> it = call.body.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> task = it.next();
            String url = task.getValue().asText();
            if (url.startsWith("/api/")) {
                url = url.substring("/api".length());
            }
            int question = url.indexOf('?');
            Call taskCall = new Call(mState, "GET", question < 0 ? url : url.substring(0, question),
                    question < 0 ? null : url.substring(question + 1), null, call.session);
            try {
                Object result = mRouter.dispatch(taskCall);
                reply.put(task.getKey(), StubServer.envelope(result instanceof Call.Raw ? null : result));
            } catch (ApiError e) {
                reply.put(task.getKey(), StubServer.error(e));
            }
        }
        return Call.Raw.json(reply);
    }

    /** Statistics events the app sends to the gateway that /metadata names. */
    private Object statistics(Call call) {
        mState.statistics.add(call.body);
        return true;
    }

    private static List<Object> items(Object[][] rows) {
        List<Object> items = new ArrayList<>();
        for (Object[] row : rows) {
            items.add(Json.map("id", row[0], "code", row[1], "message", row[2]));
        }
        return items;
    }
}
