/*
 * Checks three background rules without the UI: which comet event types the socket parser posts
 * and which header it remembers, how a localization request falls back from an unknown language to
 * English and then to the stored file, and how the deferred-post handler retries. The tests drive
 * WebSocketEventParser, LocalizationRequest and DeferredActionHandler directly and observe them
 * through the default EventBus, Localization.getString, LocalizationStorage and the ActionDeferred
 * table. The helpers at the end build the inputs: comet frames as JSON text, deferred posts whose
 * photo files do not exist, a synchronous localization request against a chosen adapter, and a
 * faked network state.
 */
package gs.kama.myfriends.app.background;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;
import android.os.Looper;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.StandInTest;
import gs.kama.myfriends.app.api.model.feed.ActionDeferred;
import gs.kama.myfriends.app.api.network.robospice.NetworkService;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.service.handler.DeferredActionHandler;
import gs.kama.myfriends.app.api.network.service.CommonApiService;
import gs.kama.myfriends.app.event.comet.CometEvent;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.api.network.request.common.LocalizationRequest;
import gs.kama.myfriends.app.locale.LocalizationStorage;
import gs.kama.myfriends.app.service.handler.WebSocketEventParser;

import retrofit.RestAdapter;
import retrofit.converter.JacksonConverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the background jobs rest on: the comet event types, the deferred posts' retry and the
 * localization version choice.
 */
public class BackgroundRulesTest extends StandInTest {

    /** Receives what the parser posts. */
    public static class Received {
        /**
         * Filled in posting order, so the test can check both the count and the order of events by
         * index.
         */
        final List<Object> events = new ArrayList<>();

        /**
         * EventBus finds these handlers by the onEvent name and parameter type, so each event
         * class arrives only at its own overload.
         */
        public void onEvent(CometEvent.ActionDelete event) {
            events.add(event);
        }

        public void onEvent(CometEvent.WishDelete event) {
            events.add(event);
        }

        /**
         * No frame in the test posts this type; it is registered so that an unexpected
         * OnlineChanged post would raise the count checked below.
         */
        public void onEvent(CometEvent.OnlineChanged event) {
            events.add(event);
        }
    }

    @Test
    public void eventParserPostsEachKnownTypeAndRemembersTheLastHeader() {
        Received received = new Received();
        EventBus.getDefault().register(received);
        try {
            // The parser reads frames with the same Jackson mapper the app uses, so date and field
            // naming in the frames must match the app's settings.
            WebSocketEventParser parser = new WebSocketEventParser(NetworkService.createDefaultObjectMapper());
            // The raw message is spliced in unquoted, so {"payload": 41} becomes the event's
            // message object and 41 is read as its action id.
            parser.parse(event("m1", "ACTIVITY_DELETE", "{\"payload\": 41}"));
            parser.parse(event("m2", "WISH_DELETE", "{\"wishId\": 7}"));
            // An unknown type and then an empty string: neither may post an event, which is what
            // keeps the count below at exactly two.
            parser.parse(event("m3", "SOMETHING_NEW", "{}"));
            parser.parse("");

            // Two known frames in, two events out; any event from the last two parses would make
            // this 3 or more.
            assertEquals(2, received.events.size());
            assertEquals(41, ((CometEvent.ActionDelete) received.events.get(0)).getMessage().getActionId());
            assertEquals(7, ((CometEvent.WishDelete) received.events.get(1)).getMessage().getWishId());
            // A type it cannot read is not remembered: history is asked for from the last known one.
            assertEquals("m2", parser.getLastWebSocketEvent().getId());
        } finally {
            // Unregistering in finally keeps this receiver off the shared default bus even when an
            // assertion fails, so later tests do not feed it.
            EventBus.getDefault().unregister(received);
        }
    }

    @Test
    public void localizationVersionFallsBackToEnglishThenToTheStoredFile() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();

        // A language the server has no texts for: its version is refused, English is loaded.
        Localization english = request("it", null, NetworkService.createDefaultRestAdapter());
        // The refused Italian version leaves no Italian file, while the English load has written
        // one that the offline request below reads back.
        assertFalse(LocalizationStorage.isExists("it"));
        assertTrue(LocalizationStorage.isExists("en"));
        // The returned texts only take effect once set on the app; getString reads whatever
        // localization is current.
        app.setLocalization(english);
        // Keys start with "$"; a known key resolves to its English text.
        assertEquals("New password", Localization.getString("$pageSettingsGeneral.placeholderNewPassword"));

        // With no server to ask, the stored file is used; with none stored there are no texts.
        RestAdapter unreachable = new RestAdapter.Builder().setEndpoint("http://localhost:9")
                .setConverter(new JacksonConverter(NetworkService.createDefaultObjectMapper())).build();
        // Same language, but the adapter points where nothing answers, so the texts must come from
        // the English file stored by the first request.
        app.setLocalization(request("en", null, unreachable));
        assertEquals("New password", Localization.getString("$pageSettingsGeneral.placeholderNewPassword"));
        // French was never stored and cannot be fetched, so the resulting localization has no
        // texts.
        app.setLocalization(request("fr", null, unreachable));
        // With no texts, getString returns the key with its leading "$" dropped rather than
        // failing or returning null.
        assertEquals("pageSettingsGeneral.placeholderNewPassword",
                Localization.getString("$pageSettingsGeneral.placeholderNewPassword"));
    }

    @Test
    public void deferredPostsAreRetriedOldestFirstAndAgainWhenTheNetworkReturns() throws Exception {
        // The handler and the DAO share the app's database, so rows written here are the ones the
        // handler retries.
        Context context = RuntimeEnvironment.getApplication();
        DefaultDatabaseHelper db = DefaultDatabaseHelper.getInstance(context);
        Dao<ActionDeferred, Long> dao = db.getDao(ActionDeferred.class);
        // Posts saved while offline whose photos are gone by now: each upload fails.
        long first = deferred(db, "gone-1.jpg");
        // Keeps the two saves apart in time so the first post is the older one by at least a few
        // milliseconds.
        Thread.sleep(5);
        long second = deferred(db, "gone-2.jpg");

        HandlerThread thread = new HandlerThread("deferred");
        thread.start();
        // No message is sent before the first wait, so building the handler is enough to start a
        // pass over the queued posts.
        DeferredActionHandler handler = new DeferredActionHandler(thread.getLooper(), context,
                NetworkService.createDefaultRestAdapter());
        try {
            // The first pass stops at the oldest failure: the later post stays queued behind it.
            waitUntil("the first attempt", () -> dao.queryForId(first).getRetryCount() == 1);
            // A failed upload only raises the retry count; the post stays unsent and queued.
            assertFalse(dao.queryForId(first).isSent());
            // The later post was not tried at all, which shows the pass stopped at the older
            // failure instead of moving on.
            assertEquals(0, dao.queryForId(second).getRetryCount());

            // Offline, a new post's signal only schedules a try a minute later.
            setNetwork(false);
            handler.sendEmptyMessage(DeferredActionHandler.ACTION_HAVE_DEFERRED_ACTION);
            // Gives the handler thread time to process the signal; the retry count must still be 1
            // afterwards, proving no upload was tried while offline.
            Thread.sleep(200);
            assertEquals(1, dao.queryForId(first).getRetryCount());
            setNetwork(true);
            // Moves the main looper's clock 61 seconds on, one second past the minute the offline
            // signal scheduled, so the delayed try becomes due.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            waitUntil("the retry", () -> dao.queryForId(first).getRetryCount() == 2);
            // The retry again stops at the older post, so the younger one is still untried after
            // two passes.
            assertEquals(0, dao.queryForId(second).getRetryCount());
        } finally {
            // Stops the handler even when an assertion fails, so its delayed retries do not run
            // into later tests.
            handler.destroy();
        }
    }

    /**
     * Saves one deferred post whose photo path names a file in the cache directory that is never
     * written, so its upload cannot succeed; returns the id the save assigned.
     */
    private static long deferred(DefaultDatabaseHelper db, String photo) throws Exception {
        ActionDeferred action = new ActionDeferred();
        action.setPhotoPath(new File(RuntimeEnvironment.getApplication().getCacheDir(), photo).getPath());
        action.setUserComment("Saved offline");
        action.setPersonalPhoto(false);
        action.save(db);
        return action.getId();
    }

    /**
     * Fakes the connectivity state the handler sees: connected Wi-Fi, or no active network at all
     * (null), which is how offline is reported.
     */
    private static void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(manager).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)
                : null);
    }

    /**
     * Runs the request synchronously on the test thread, with its service built from the given
     * adapter, so a test chooses which endpoint answers; a null version means no stored version is
     * offered.
     */
    private static Localization request(String language, String version, RestAdapter server) throws Exception {
        LocalizationRequest request = new LocalizationRequest(language, version);
        request.setService(server.create(CommonApiService.class));
        return request.loadDataFromNetwork();
    }

    /**
     * Builds one comet frame with a fixed header time; the message argument is inserted as raw
     * JSON, so it must itself be valid JSON (an object, not a quoted string).
     */
    private static String event(String id, String type, String message) {
        return "{\"header\": {\"messageId\": \"" + id + "\", \"messageType\": \"" + type
                + "\", \"created\": \"2026-12-14T10:00:00.000Z\"}, \"message\": " + message + "}";
    }
}
