/*
 * Part of the stand-in of the app's server (see StubServer): the calls of the app's
 * ChatsApiService (chats, folders, messages, delivered/seen/writing marks) and CometApiService,
 * the private photo upload (Config.Api.PRIVATE_PHOTO_UPLOAD_URL) and its storage. What happens in
 * a chat is pushed to both users through the comet socket (CometSocket) as the app's
 * WebSocketEventParser reads it: CHAT_MESSAGE, CHAT_MESSAGE_WRITING, CHAT_MESSAGE_DELIVERED,
 * CHAT_MESSAGE_SEEN and COUNTER_CHANGED.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class ChatsApi {

    /** Folder ids of the app's ChatsFolder.ChatFolderType. */
    static final long ALL = 0;
    static final long IGNORE = 1;
    static final long FAVORITES = 2;
    static final long UNREAD = 4;

    /** A user who pays nothing may start chats with this many new users a day (else USER_RESTRICTION). */
    static final int NEW_CHATS_PER_DAY = 20;
    static final int CODE_USER_RESTRICTION = 660;
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    private static final class Message {
        final long id;
        final String from;
        final String to;
        /** COMMON, PHOTO or GIPHY. */
        final String type;
        final String text;
        final Map<String, Object> payload;
        final long created;
        final String correlationId;
        /** SENT, DELIVERED or SEEN. */
        String state = "SENT";
        /** Users who deleted the message for themselves. */
        final Set<String> hiddenFor = new HashSet<>();

        Message(long id, String from, String to, String type, String text, Map<String, Object> payload, long created, String correlationId) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.type = type;
            this.text = text;
            this.payload = payload;
            this.created = created;
            this.correlationId = correlationId;
        }

        String opponentOf(String userId) {
            return from.equals(userId) ? to : from;
        }
    }

    /** A chat of two users; each of them files it in a folder of their own. */
    private static final class Chat {
        final long id;
        final List<Message> messages = new ArrayList<>();
        final Map<String, Long> folders = new LinkedHashMap<>();

        Chat(long id) {
            this.id = id;
        }
    }

    /** A photo uploaded to the private storage and the users allowed to see it. */
    private static final class StoredPhoto {
        final String owner;
        final byte[] bytes;
        final int width;
        final int height;
        final Set<String> allowed;

        StoredPhoto(String owner, byte[] bytes, int width, int height, Set<String> allowed) {
            this.owner = owner;
            this.bytes = bytes;
            this.width = width;
            this.height = height;
            this.allowed = allowed;
        }
    }

    private final State mState;
    private final CometSocket mComet;
    private final Map<String, Chat> mChats = new LinkedHashMap<>();
    private final Map<Long, StoredPhoto> mStorage = new LinkedHashMap<>();
    private long mLastChatId;
    private long mLastMessageId;
    private long mLastStorageId = 5000;
    private int mNewChatsPerDay = NEW_CHATS_PER_DAY;

    ChatsApi(State state, Router router, CometSocket comet) {
        mState = state;
        mComet = comet;
        router.add("GET", "/comet/{id}", this::cometServer);
        router.add("POST", "/upload/photo/private", this::upload);
        router.add("GET", "/storage/private/{storageId}/{size}", this::stored);
        router.add("GET", "/chats", call -> chats(call, null));
        router.add("GET", "/chats/unseen", call -> chats(call, UNREAD));
        router.add("GET", "/chats/folders", this::folders);
        router.add("GET", "/chats/folders/{folderId}", call -> chats(call, Long.valueOf(call.param("folderId"))));
        router.add("PUT", "/chats/folders/{folderId}", call -> move(call, Long.parseLong(call.param("folderId"))));
        router.add("POST", "/chats/folders/delete", call -> move(call, ALL));
        router.add("POST", "/chats/history/delete", this::deleteHistory);
        router.add("POST", "/chats/delivered", this::delivered);
        router.add("POST", "/chats/seen", this::seen);
        router.add("POST", "/chats/writing", this::writing);
        router.add("DELETE", "/chats/{messageId}", this::deleteMessage);
        router.add("GET", "/chats/{opponentId}", this::chat);
        router.add("GET", "/chats/{opponentId}/recent", this::recent);
        router.add("POST", "/chats/{opponentId}/messages/delete", this::deleteMessages);
        router.add("POST", "/chats/{opponentId}/message", call -> send(call, "COMMON"));
        router.add("POST", "/chats/{opponentId}/photo", call -> send(call, "PHOTO"));
        router.add("POST", "/chats/{opponentId}/giphy", call -> send(call, "GIPHY"));
    }

    // --- Hooks for tests: what the other user does on another device (whose app names each message by a correlation id) ---

    /** The user of fromLogin writes a text to the user of toLogin; returns the message id. */
    public long write(String fromLogin, String toLogin, String text) {
        synchronized (mState) {
            State.User from = login(fromLogin);
            return add(from, login(toLogin), "COMMON", text, null, UUID.randomUUID().toString()).id;
        }
    }

    /** The user of fromLogin uploads a photo (JPEG or PNG bytes) and sends it to the user of toLogin. */
    public long sendPhoto(String fromLogin, String toLogin, byte[] photo) {
        synchronized (mState) {
            State.User from = login(fromLogin);
            State.User to = login(toLogin);
            long storageId = store(from, photo, new HashSet<>(Arrays.asList(from.id, to.id)));
            return add(from, to, "PHOTO", null, photoPayload(storageId), UUID.randomUUID().toString()).id;
        }
    }

    /** The user of fromLogin is typing to the user of toLogin. */
    public void type(String fromLogin, String toLogin) {
        synchronized (mState) {
            mComet.push(login(toLogin).id, "CHAT_MESSAGE_WRITING", Json.map("opponentId", login(fromLogin).id));
        }
    }

    /** The user of login gets (delivered) and reads (seen) everything the user of opponentLogin wrote. */
    public void read(String login, String opponentLogin) {
        synchronized (mState) {
            State.User user = login(login);
            State.User opponent = login(opponentLogin);
            markDelivered(user, opponent.id, 0, Long.MAX_VALUE);
            markSeen(user, opponent.id, Long.MAX_VALUE);
        }
    }

    /** The texts of the chat as the user of login sees them, oldest first (photos "[PHOTO]", GIFs "[GIPHY id]"). */
    public List<String> texts(String login, String opponentLogin) {
        synchronized (mState) {
            State.User user = login(login);
            List<String> texts = new ArrayList<>();
            for (Message message : visible(user.id, login(opponentLogin).id)) {
                texts.add("COMMON".equals(message.type) ? message.text
                        : "PHOTO".equals(message.type) ? "[PHOTO]" : "[GIPHY " + message.payload.get("id") + "]");
            }
            return texts;
        }
    }

    /** The state (SENT, DELIVERED, SEEN) of the last message between the two users. */
    public String lastState(String login, String opponentLogin) {
        synchronized (mState) {
            List<Message> messages = visible(login(login).id, login(opponentLogin).id);
            return messages.isEmpty() ? null : messages.get(messages.size() - 1).state;
        }
    }

    /** The folder the user of login filed the chat with the other user in (0 when none). */
    public long folder(String login, String opponentLogin) {
        synchronized (mState) {
            State.User user = login(login);
            Chat chat = mChats.get(key(user.id, login(opponentLogin).id));
            return chat == null ? ALL : folderOf(chat, user.id);
        }
    }

    /** How many users a user who pays nothing may start chats with a day (the site's setting). */
    public void setNewChatsPerDay(int count) {
        synchronized (mState) {
            mNewChatsPerDay = count;
        }
    }

    /** Open comet sockets of the user of login. */
    public int sockets(String login) {
        synchronized (mState) {
            return mComet.connections(login(login).id);
        }
    }

    // --- Comet and storage ---

    /** GET /comet/{id}: the comet server of the signed-in user. */
    private Object cometServer(Call call) {
        State.User user = call.requireUser();
        if (!user.id.equals(call.param("id"))) {
            throw ApiError.notAuthorized();
        }
        return Json.map("address", mComet.address());
    }

    /** POST /upload/photo/private: a photo only the listed users (and its owner) may see; its storage id. */
    private Object upload(Call call) {
        State.User user = call.requireUser();
        Map<String, byte[]> parts = Multipart.parts(call);
        Set<String> allowed = new HashSet<>();
        byte[] ids = parts.get("userIds");
        if (ids != null) {
            allowed.addAll(Arrays.asList(new String(ids, java.nio.charset.StandardCharsets.UTF_8).split(",")));
        }
        return Json.map("id", store(user, parts.get("file"), allowed));
    }

    private long store(State.User user, byte[] file, Set<String> allowed) {
        BufferedImage image = null;
        try {
            image = file == null ? null : ImageIO.read(new ByteArrayInputStream(file));
        } catch (IOException e) {
            // not an image
        }
        if (image == null) {
            throw ApiError.invalid("uploadError", "file", "invalidFieldValue");
        }
        allowed.add(user.id);
        long id = ++mLastStorageId;
        mStorage.put(id, new StoredPhoto(user.id, file, image.getWidth(), image.getHeight(), allowed));
        return id;
    }

    private Map<String, Object> photoPayload(long storageId) {
        StoredPhoto photo = mStorage.get(storageId);
        return Json.map("storageId", storageId, "width", photo.width, "height", photo.height);
    }

    /** GET /storage/private/{storageId}/{size}: the photo, for the users allowed to see it. */
    private Object stored(Call call) {
        State.User user = call.requireUser();
        StoredPhoto photo = mStorage.get(parseLong(call.param("storageId")));
        if (photo == null || !photo.allowed.contains(user.id)) {
            throw ApiError.notFound();
        }
        return new Call.Raw(200, "image/jpeg", photo.bytes);
    }

    // --- Chats and folders ---

    /**
     * GET /chats (every chat but the ignored ones), /chats/unseen and /chats/folders/{id}/: newest
     * first, older than "from" (updatedAt), filtered by name prefix and online state.
     */
    private Object chats(Call call, Long folderId) {
        State.User user = call.requireUser();
        Long from = call.query("from") == null || call.query("from").isEmpty() ? null : parseLong(call.query("from"));
        int limit = call.queryInt("limit", 20);
        String prefix = call.query("prefix");
        String online = call.query("online");
        List<Chat> chats = new ArrayList<>();
        for (Chat chat : chatsOf(user.id)) {
            long folder = folderOf(chat, user.id);
            boolean inFolder = folderId == null || folderId == ALL ? folder != IGNORE
                    : folderId == UNREAD ? folder != IGNORE && unseen(chat, user.id) > 0
                    : folder == folderId;
            State.User opponent = mState.users.get(opponentIn(chat, user.id));
            if (!inFolder || opponent == null || opponent.isGone()
                    || from != null && updatedAt(chat, user.id) >= from
                    || prefix != null && !prefix.isEmpty() && !matches(opponent, prefix)
                    || online != null && !online.isEmpty() && Boolean.parseBoolean(online) != isOnline(opponent)) {
                continue;
            }
            chats.add(chat);
        }
        chats.sort(Comparator.comparingLong((Chat chat) -> updatedAt(chat, user.id)).reversed());
        List<Object> result = new ArrayList<>();
        for (Chat chat : chats.subList(0, Math.min(limit, chats.size()))) {
            result.add(chatJson(chat, user));
        }
        return result;
    }

    /** GET /chats/{opponentId}: the chat with its last message (an empty one before the first message). */
    private Object chat(Call call) {
        State.User user = call.requireUser();
        State.User opponent = opponent(call);
        Chat chat = mChats.get(key(user.id, opponent.id));
        if (chat == null) {
            chat = new Chat(++mLastChatId);
            mChats.put(key(user.id, opponent.id), chat);
        }
        return chatJson(chat, user);
    }

    /**
     * GET /chats/folders: the folders a chat can be filed in, with their numbers of chats ("all"
     * is no folder: the app adds it itself).
     */
    private Object folders(Call call) {
        State.User user = call.requireUser();
        List<Object> folders = new ArrayList<>();
        String[] types = {"IGNORE", "FAVORITES", "UNREAD"};
        long[] ids = {IGNORE, FAVORITES, UNREAD};
        for (int i = 0; i < ids.length; i++) {
            int count = 0;
            for (Chat chat : chatsOf(user.id)) {
                long folder = folderOf(chat, user.id);
                if (ids[i] == UNREAD ? folder != IGNORE && unseen(chat, user.id) > 0 : folder == ids[i]) {
                    count++;
                }
            }
            folders.add(Json.map("folderId", ids[i], "folderName", types[i].toLowerCase(Locale.US), "folderType", types[i], "chatCount", count));
        }
        return folders;
    }

    /** PUT /chats/folders/{id}/ files the opponents' chats there; POST /chats/folders/delete takes them out. */
    private Object move(Call call, long folderId) {
        State.User user = call.requireUser();
        if (folderId != ALL && folderId != IGNORE && folderId != FAVORITES) {
            throw ApiError.notFound();
        }
        StubServer.log("chats of " + call.body.path("opponents") + " to folder " + folderId);
        List<Object> results = new ArrayList<>();
        for (JsonNode id : call.body.path("opponents")) {
            Chat chat = mChats.get(key(user.id, id.asText()));
            boolean success = chat != null && !visible(user.id, id.asText()).isEmpty();
            if (success) {
                chat.folders.put(user.id, folderId);
            }
            results.add(Json.map("recipientId", id.asText(), "success", success));
        }
        pushCounters(user);
        return results;
    }

    /** POST /chats/history/delete: the whole history with each opponent, for this user only. */
    private Object deleteHistory(Call call) {
        State.User user = call.requireUser();
        List<Object> results = new ArrayList<>();
        for (JsonNode id : call.body.path("opponents")) {
            List<Message> messages = visible(user.id, id.asText());
            for (Message message : messages) {
                message.hiddenFor.add(user.id);
            }
            results.add(Json.map("recipientId", id.asText(), "success", !messages.isEmpty()));
        }
        pushCounters(user);
        return results;
    }

    /** DELETE /chats/{messageId}: one message, for this user only. */
    private Object deleteMessage(Call call) {
        State.User user = call.requireUser();
        Message message = find(user.id, parseLong(call.param("messageId")));
        if (message == null) {
            throw ApiError.notFound();
        }
        message.hiddenFor.add(user.id);
        return true;
    }

    /** POST /chats/{opponentId}/messages/delete: the listed messages of that chat, for this user only. */
    private Object deleteMessages(Call call) {
        State.User user = call.requireUser();
        String opponentId = call.param("opponentId");
        boolean any = false;
        for (JsonNode id : call.body.path("messages")) {
            Message message = find(user.id, id.asLong());
            if (message != null && message.opponentOf(user.id).equals(opponentId)) {
                message.hiddenFor.add(user.id);
                any = true;
            }
        }
        return any;
    }

    // --- Messages ---

    /** GET /chats/{opponentId}/recent: newest first, older than "from" (a message id), of the given types. */
    private Object recent(Call call) {
        State.User user = call.requireUser();
        State.User opponent = opponent(call);
        String types = call.query("types");
        List<String> wanted = types == null || types.isEmpty() ? null : Arrays.asList(types.split(","));
        String from = call.query("from");
        Long before = from == null || from.isEmpty() ? null : parseLong(from);
        int limit = call.queryInt("limit", 20);
        List<Object> result = new ArrayList<>();
        List<Message> messages = visible(user.id, opponent.id);
        for (int i = messages.size() - 1; i >= 0 && result.size() < limit; i--) {
            Message message = messages.get(i);
            if ((before == null || message.id < before) && (wanted == null || wanted.contains(message.type))) {
                result.add(messageJson(message, user.id));
            }
        }
        return result;
    }

    /** POST /chats/{opponentId}/message, /photo and /giphy: the new message's id. */
    private Object send(Call call, String type) {
        State.User user = call.requireUser();
        State.User opponent = opponent(call);
        String text = null;
        Map<String, Object> payload = null;
        if ("COMMON".equals(type)) {
            text = call.text("message");
            if (text == null || text.trim().isEmpty()) {
                throw ApiError.invalid("requestError", "message", "emptyField");
            }
        } else if ("PHOTO".equals(type)) {
            long storageId = call.body.path("storageId").asLong();
            StoredPhoto photo = mStorage.get(storageId);
            if (photo == null || !photo.owner.equals(user.id) || !photo.allowed.contains(opponent.id)) {
                throw ApiError.invalid("requestError", "storageId", "invalidFieldValue");
            }
            payload = photoPayload(storageId);
        } else {
            payload = GiphyApi.gif(mState, call.body.path("payload").path("id").asText(""));
            if (payload == null) {
                throw ApiError.invalid("requestError", "payload", "invalidFieldValue");
            }
        }
        return add(user, opponent, type, text, payload, call.text("correlationId")).id;
    }

    /** A gift presented openly shows in the two users' chat as the giver's GIFT message (GiftPayload). */
    void gift(State.User giver, State.User receiver, Map<String, Object> payload) {
        add(giver, receiver, "GIFT", null, payload, UUID.randomUUID().toString());
    }

    private Message add(State.User user, State.User opponent, String type, String text, Map<String, Object> payload, String correlationId) {
        if (opponent.isGone() || opponent.id.equals(user.id)) {
            throw ApiError.userUnavailable();
        }
        String key = key(user.id, opponent.id);
        Chat chat = mChats.get(key);
        // Only a new chat (no message between the two yet) counts against the daily limit.
        boolean newChat = chat == null || chat.messages.isEmpty();
        if (newChat && !"GIFT".equals(type) && user.vipUntil < System.currentTimeMillis() && startedToday(user.id) >= mNewChatsPerDay) {
            throw new ApiError(400, CODE_USER_RESTRICTION, "userRestrictionError", null);
        }
        if (chat == null) {
            chat = new Chat(++mLastChatId);
            mChats.put(key, chat);
        }
        Message message = new Message(++mLastMessageId, user.id, opponent.id, type, text, payload,
                Math.max(System.currentTimeMillis(), lastCreated(chat) + 1), correlationId);
        chat.messages.add(message);
        // Both users' devices hear of it: the sender's confirms its own copy, the other shows it.
        mComet.push(opponent.id, "CHAT_MESSAGE", Json.map(
                "opponent", mState.profiles.profile(user, opponent),
                "payload", messageJson(message, opponent.id),
                "correlationId", correlationId));
        mComet.push(user.id, "CHAT_MESSAGE", Json.map(
                "opponent", mState.profiles.profile(opponent, user),
                "payload", messageJson(message, user.id),
                "correlationId", correlationId));
        pushCounters(opponent);
        return message;
    }

    /** POST /chats/delivered: messages from each opponent in the id range reached this user's device. */
    private Object delivered(Call call) {
        State.User user = call.requireUser();
        List<Object> results = new ArrayList<>();
        for (JsonNode item : call.body.path("messages")) {
            String opponentId = item.path("opponentId").asText();
            boolean success = markDelivered(user, opponentId, item.path("fromMessageId").asLong(), item.path("toMessageId").asLong());
            results.add(Json.map("recipientId", opponentId, "success", success));
        }
        return results;
    }

    /** POST /chats/seen: this user read each opponent's messages up to toMessageId. */
    private Object seen(Call call) {
        State.User user = call.requireUser();
        List<Object> results = new ArrayList<>();
        for (JsonNode item : call.body.path("messages")) {
            String opponentId = item.path("opponentId").asText();
            boolean success = markSeen(user, opponentId, item.path("toMessageId").asLong());
            results.add(Json.map("recipientId", opponentId, "success", success));
        }
        return results;
    }

    /** POST /chats/writing: tells the opponent that this user is typing. */
    private Object writing(Call call) {
        State.User user = call.requireUser();
        String opponentId = call.text("opponentId");
        State.User opponent = opponentId == null ? null : mState.users.get(opponentId);
        if (opponent == null || opponent.isGone()) {
            throw ApiError.userUnavailable();
        }
        mComet.push(opponent.id, "CHAT_MESSAGE_WRITING", Json.map("opponentId", user.id));
        return true;
    }

    private boolean markDelivered(State.User user, String opponentId, long fromId, long toId) {
        long first = 0;
        long last = 0;
        Chat chat = mChats.get(key(user.id, opponentId));
        if (chat != null) {
            for (Message message : chat.messages) {
                if (message.to.equals(user.id) && message.id >= fromId && message.id <= toId && "SENT".equals(message.state)) {
                    message.state = "DELIVERED";
                    first = first == 0 ? message.id : first;
                    last = message.id;
                }
            }
        }
        if (last > 0) {
            mComet.push(opponentId, "CHAT_MESSAGE_DELIVERED", Json.map("opponentId", user.id, "fromMessageId", first, "toMessageId", last));
        }
        return chat != null;
    }

    private boolean markSeen(State.User user, String opponentId, long toId) {
        long last = 0;
        Chat chat = mChats.get(key(user.id, opponentId));
        if (chat != null) {
            for (Message message : chat.messages) {
                if (message.to.equals(user.id) && message.id <= toId && !"SEEN".equals(message.state)) {
                    message.state = "SEEN";
                    last = message.id;
                }
            }
        }
        if (last > 0) {
            mComet.push(opponentId, "CHAT_MESSAGE_SEEN", Json.map("opponentId", user.id, "toMessageId", last));
            pushCounters(user);
        }
        return chat != null;
    }

    /** COUNTER_CHANGED: chats with unseen messages, unseen messages, and unseen chats per folder. */
    private void pushCounters(State.User user) {
        int chats = 0;
        int messages = 0;
        Map<Long, Integer> folders = new LinkedHashMap<>();
        for (Chat chat : chatsOf(user.id)) {
            int unseen = unseen(chat, user.id);
            long folder = folderOf(chat, user.id);
            if (unseen > 0 && folder != IGNORE) {
                chats++;
                messages += unseen;
            }
            folders.put(folder, folders.getOrDefault(folder, 0) + (unseen > 0 ? 1 : 0));
        }
        List<Object> counters = new ArrayList<>();
        counters.add(Json.map("type", "CHATS", "objectId", null, "value", chats));
        counters.add(Json.map("type", "CHAT_MESSAGES", "objectId", null, "value", messages));
        for (Map.Entry<Long, Integer> folder : folders.entrySet()) {
            counters.add(Json.map("type", "CHAT_FOLDERS", "objectId", String.valueOf(folder.getKey()), "value", folder.getValue()));
        }
        mComet.push(user.id, "COUNTER_CHANGED", counters);
    }

    // --- JSON as the app's Chat and ChatMessage read it ---

    private Map<String, Object> chatJson(Chat chat, State.User user) {
        State.User opponent = mState.users.get(opponentIn(chat, user.id));
        List<Object> messages = new ArrayList<>();
        List<Message> visible = visible(user.id, opponent.id);
        if (!visible.isEmpty()) {
            messages.add(messageJson(visible.get(visible.size() - 1), user.id));
        }
        return Json.map(
                "id", chat.id,
                "opponent", mState.profiles.profile(opponent, user),
                "folderId", folderOf(chat, user.id),
                "unseen", unseen(chat, user.id),
                "banned", user.banned.contains(opponent.id) || opponent.banned.contains(user.id),
                "bannedByCurrent", user.banned.contains(opponent.id),
                "updatedAt", updatedAt(chat, user.id),
                "messages", messages);
    }

    /** The recipient sees a message it has not read as NEW. */
    private static Map<String, Object> messageJson(Message message, String viewerId) {
        String state = message.to.equals(viewerId) && !"SEEN".equals(message.state) ? "NEW" : message.state;
        Map<String, Object> json = Json.map(
                "id", message.id,
                "messageType", message.type,
                "fromUserId", message.from,
                "toUserId", message.to,
                "message", message.text,
                "creationDate", message.created,
                "state", state,
                "correlationId", message.correlationId);
        if (message.payload != null) {
            json.put("messagePayload", message.payload);
        }
        return json;
    }

    // --- Helpers ---

    private State.User login(String login) {
        State.User user = mState.findByLogin(login);
        if (user == null) {
            throw new IllegalArgumentException("No user " + login);
        }
        return user;
    }

    private State.User opponent(Call call) {
        State.User opponent = mState.users.get(call.param("opponentId"));
        if (opponent == null || opponent.isGone()) {
            throw ApiError.userUnavailable();
        }
        return opponent;
    }

    private static String key(String a, String b) {
        return a.compareTo(b) < 0 ? a + ":" + b : b + ":" + a;
    }

    private List<Chat> chatsOf(String userId) {
        List<Chat> chats = new ArrayList<>();
        for (Map.Entry<String, Chat> entry : mChats.entrySet()) {
            String[] users = entry.getKey().split(":");
            if ((users[0].equals(userId) || users[1].equals(userId)) && !visible(userId, opponentIn(entry.getValue(), userId)).isEmpty()) {
                chats.add(entry.getValue());
            }
        }
        return chats;
    }

    private String opponentIn(Chat chat, String userId) {
        for (Map.Entry<String, Chat> entry : mChats.entrySet()) {
            if (entry.getValue() == chat) {
                String[] users = entry.getKey().split(":");
                return users[0].equals(userId) ? users[1] : users[0];
            }
        }
        return null;
    }

    /** The messages of the chat the user did not delete, oldest first. */
    private List<Message> visible(String userId, String opponentId) {
        List<Message> messages = new ArrayList<>();
        Chat chat = mChats.get(key(userId, opponentId));
        if (chat != null) {
            for (Message message : chat.messages) {
                if (!message.hiddenFor.contains(userId)) {
                    messages.add(message);
                }
            }
        }
        return messages;
    }

    private Message find(String userId, long messageId) {
        for (Chat chat : mChats.values()) {
            for (Message message : chat.messages) {
                if (message.id == messageId && (message.from.equals(userId) || message.to.equals(userId))
                        && !message.hiddenFor.contains(userId)) {
                    return message;
                }
            }
        }
        return null;
    }

    private static long folderOf(Chat chat, String userId) {
        Long folder = chat.folders.get(userId);
        return folder == null ? ALL : folder;
    }

    private int unseen(Chat chat, String userId) {
        int count = 0;
        for (Message message : chat.messages) {
            if (message.to.equals(userId) && !"SEEN".equals(message.state) && !message.hiddenFor.contains(userId)) {
                count++;
            }
        }
        return count;
    }

    private long updatedAt(Chat chat, String userId) {
        List<Message> messages = visible(userId, opponentIn(chat, userId));
        return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).created;
    }

    private static long lastCreated(Chat chat) {
        return chat.messages.isEmpty() ? 0 : chat.messages.get(chat.messages.size() - 1).created;
    }

    /** Chats the user started (wrote first) in the last day. */
    private int startedToday(String userId) {
        int count = 0;
        long since = System.currentTimeMillis() - DAY_MS;
        for (Chat chat : mChats.values()) {
            if (!chat.messages.isEmpty() && chat.messages.get(0).from.equals(userId) && chat.messages.get(0).created >= since) {
                count++;
            }
        }
        return count;
    }

    private static boolean matches(State.User user, String prefix) {
        String lower = prefix.trim().toLowerCase(Locale.US);
        for (String name : new String[]{user.name, user.surname, user.nickname}) {
            if (name != null && name.toLowerCase(Locale.US).startsWith(lower)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isOnline(State.User user) {
        return System.currentTimeMillis() - user.lastSeen < ProfileApi.ONLINE_MS;
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw ApiError.notFound();
        }
    }
}
