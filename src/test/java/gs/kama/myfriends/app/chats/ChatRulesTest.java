/*
 * Checks the rules under the chat jobs directly: a comet event updates the stored message that has
 * the same correlation id, is applied in order only forward and only once, counter events that
 * arrive close together are merged into one post while older ones are dropped, and the unseen
 * counters follow messages arriving over the live socket. The first two tests feed
 * WebSocketEventParser and WebSocketSkipEventManager with hand-built JSON and read the database or
 * the events collected on the default EventBus. The last test signs in and connects the app's
 * event service, then has the other user write and reads Counters. The shared mapper builds every
 * header and counter list, so they are parsed the way the app parses them.
 */
package gs.kama.myfriends.app.chats;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.dao.Dao;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import gs.kama.myfriends.app.api.model.Counter;
import gs.kama.myfriends.app.api.model.CounterType;
import gs.kama.myfriends.app.api.model.MessageState;
import gs.kama.myfriends.app.api.model.chats.ChatMessage;
import gs.kama.myfriends.app.api.model.chats.CommonChatMessage;
import gs.kama.myfriends.app.api.model.comet.EventHeader;
import gs.kama.myfriends.app.api.network.robospice.NetworkService;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.event.comet.CometEvent;
import gs.kama.myfriends.app.service.ApplicationEventService;
import gs.kama.myfriends.app.service.handler.WebSocketEventParser;
import gs.kama.myfriends.app.service.handler.WebSocketSkipEventManager;
import gs.kama.myfriends.app.ui.fragment.common.Counters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the chat jobs rest on: comet events only move a message forward and are not applied
 * twice, counter bursts are merged and stale ones skipped, unseen counters follow the chats.
 */
public class ChatRulesTest extends ChatsTest {

    /**
     * The same mapper reads the parser's frames and the test's own headers and counter lists.
     */
    private final ObjectMapper mMapper = NetworkService.createDefaultObjectMapper();
    /**
     * Filled by onEventMainThread once the test registers itself on the bus; only the counter test
     * does so.
     */
    private final List<CometEvent.CounterChanged> mPosted = new ArrayList<>();

    /**
     * EventBus delivers this on the main thread, so posts appear here only when time passes on the
     * main looper.
     */
    public void onEventMainThread(CometEvent.CounterChanged event) {
        mPosted.add(event);
    }

    @Test
    public void chatEventsMoveALocalMessageForwardOnlyAndOnce() throws Exception {
        DefaultDatabaseHelper db = DefaultDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // A message saved locally before the server confirms it: state SENDING, no server id,
        // linked only by correlation id c-1.
        ChatMessage local = new CommonChatMessage.Builder().setChatId(7).setFromUserId("1").setToUserId("2")
                .setMessage("Hi").setDateTime(new DateTime(1000)).setMessageState(MessageState.SENDING)
                .setCorrelationId("c-1").build();
        ChatMessage.save(db, local);
        WebSocketEventParser parser = new WebSocketEventParser(mMapper);

        // SEEN arrives first, then SENT, which is an earlier state, then the SEEN event again with
        // the same id e1.
        parser.parse(chatEvent("e1", 55, "SEEN"));
        parser.parse(chatEvent("e2", 55, "SENT"));
        parser.parse(chatEvent("e1", 55, "SEEN"));

        Dao<ChatMessage, Long> dao = db.getDao(ChatMessage.class);
        List<ChatMessage> rows = dao.queryForEq("correlation_id", "c-1");
        // The events update the local row found by correlation id instead of adding new rows.
        assertEquals(1, rows.size());
        // The server's message id 55 from the payload is stored on the local row.
        assertEquals(55, rows.get(0).getMessageId());
        // The later SENT event did not move the state back from SEEN.
        assertEquals(MessageState.SEEN, rows.get(0).getMessageState());
        // The header remembered is that of the last frame parsed, the repeated e1.
        assertEquals("e1", parser.getLastWebSocketEvent().getId());
        parser.destroy();
    }

    @Test
    public void counterBurstsArePostedOnceMergedAndStaleOnesSkipped() throws Exception {
        EventBus.getDefault().register(this);
        WebSocketSkipEventManager manager = WebSocketSkipEventManager.newInstance();
        // Headers created at 2000 and 3000, the last two with the same time, each carrying one
        // counter.
        manager.fireEvent(header(2000), counters(CounterType.CHATS, 1));
        manager.fireEvent(header(3000), counters(CounterType.CHATS, 2));
        manager.fireEvent(header(3000), counters(CounterType.CHAT_MESSAGES, 5));
        pass(100);
        // Nothing is posted right away: the burst is held first.
        assertTrue(mPosted.isEmpty());
        pass(500);
        assertEquals(1, mPosted.size());
        // The three events become one post: the later CHATS value 2 replaces 1, and CHAT_MESSAGES
        // 5 is added alongside.
        assertEquals("[CHATS=2, CHAT_MESSAGES=5]", values(mPosted.get(0)));

        // Created at 2500, older than the 3000 already posted, so this event is skipped and no
        // second post follows.
        manager.fireEvent(header(2500), counters(CounterType.CHATS, 9));
        pass(600);
        assertEquals(1, mPosted.size());
        // Stops the manager before unregistering, so no pending post reaches a test that no longer
        // listens.
        manager.destroy();
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void unseenCountersFollowTheOtherUsersMessagesAndReading() {
        server.getState().addUser("rule.count@example.com", "secret1", "Nina", "FEMALE");
        server.getState().addUser("rule.count.b@example.com", "secret1", "Petr", "MALE");
        signIn("rule.count@example.com", "secret1");
        // The counters arrive over the comet socket, so the service must be connected before the
        // other user writes.
        ApplicationEventService events = connect("rule.count@example.com");
        try {
            chats().write("rule.count.b@example.com", "rule.count@example.com", "one");
            chats().write("rule.count.b@example.com", "rule.count@example.com", "two");
            waitUntil("two unseen messages in one chat", () -> {
                // Lets time pass on each check, so counter events posted to the main thread are
                // delivered while waiting.
                pass(100);
                // Two unread messages from one user: 2 messages across 1 chat.
                return Counters.get(CounterType.CHAT_MESSAGES) == 2 && Counters.get(CounterType.CHATS) == 1;
            });
        } finally {
            // Stops the event service even on failure, closing its socket before other tests run.
            events.onDestroy();
        }
    }

    /**
     * Builds a CHAT_MESSAGE frame for the local message of the first test: same correlation id c-1
     * and same sender and recipient, with only the event id, server message id and state varying.
     */
    private static String chatEvent(String eventId, long messageId, String state) {
        return "{\"header\":{\"messageId\":\"" + eventId + "\",\"messageType\":\"CHAT_MESSAGE\",\"recipient\":\"1\",\"created\":5000},"
                + "\"message\":{\"opponent\":{\"id\":\"2\",\"name\":\"Ann\"},\"correlationId\":\"c-1\",\"payload\":{\"id\":" + messageId
                + ",\"messageType\":\"COMMON\",\"fromUserId\":\"1\",\"toUserId\":\"2\",\"message\":\"hi\",\"creationDate\":1000,\"state\":\"" + state + "\"}}}";
    }

    private EventHeader header(long created) throws Exception {
        // The header's message id is the created time as text, so the two headers created at 3000
        // also share one id.
        return mMapper.readValue("{\"messageId\":\"" + created + "\",\"messageType\":\"COUNTER_CHANGED\",\"created\":" + created + "}", EventHeader.class);
    }

    private CometEvent.CounterChanged counters(CounterType type, int value) throws Exception {
        Counter.List counters = mMapper.readValue("[{\"type\":\"" + type + "\",\"value\":" + value + "}]", Counter.List.class);
        // The header is passed separately to fireEvent, so the event itself carries none.
        return new CometEvent.CounterChanged(null, counters);
    }

    /**
     * Formats the counters as TYPE=value in the event's own order, for example [CHATS=2,
     * CHAT_MESSAGES=5].
     */
    private static String values(CometEvent.CounterChanged event) {
        List<String> values = new ArrayList<>();
        for (Counter counter : event.getMessage()) {
            values.add(counter.getType() + "=" + counter.getValue());
        }
        return values.toString();
    }
}
