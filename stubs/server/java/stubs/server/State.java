/*
 * Part of the stand-in of the app's server (see StubServer): everything the server knows, in
 * memory - users, sessions, the confirmation codes it sent, the places and the localization.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class State {

    /** A session ends after this long without a call. */
    static final long SESSION_IDLE_MS = 24 * 60 * 60 * 1000L;
    /** Deleting or recovering an account takes the server this long. */
    static final long PROCESSING_MS = 1000L;
    /** A CSRF token is accepted this long after it was issued. */
    static final long CSRF_LIFETIME_MS = 60 * 60 * 1000L;

    static final String LOCALIZATION_FILE = "localization-en.json";

    /** A user account. */
    static final class User {
        final String id;
        /** The login as registered, e.g. "ann@example.com" or "+1 555 0100"; social users get "network:account". */
        String login;
        /** EMAIL, PHONE or SOCIAL. */
        String type;
        String password;
        /** "network:account" of a social user, else null. */
        String socialKey;
        String name;
        String surname;
        String nickname;
        /** MALE or FEMALE. */
        String sex;
        /** yyyy-MM-dd. */
        String birthDate;
        Integer residenceId;
        boolean validated;
        boolean termsAccepted;
        /** Set once name, surname, gender or birth date were changed after the profile was complete. */
        boolean baseFieldsModified;
        /** When the user asked to delete the account, and when it is gone for good; 0 when not. */
        long deletedAt;
        long deleteCompletelyAt;
        int interfaceLanguageId = 1;
        /** Advanced profile values as the app's AdvancedProfile reads them. */
        final Map<String, Object> advanced = new LinkedHashMap<>();
        final List<String> interests = new ArrayList<>();
        final Map<String, Object> properties = new LinkedHashMap<>();
        /** Ids of the users this user banned. */
        final Set<String> banned = new LinkedHashSet<>();
        /** Ids of the users this user follows, with the sort value (time) of each follow. */
        final Map<String, Long> followings = new LinkedHashMap<>();
        /** Registered devices by device id. */
        final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
        /** Coins on the account (PaymentApi, GiftApi). */
        int coins;
        /** End of a paid premium subscription (ms); 0 when none was ever paid. */
        long vipUntil;
        Double latitude;
        Double longitude;
        long lastSeen;
        /** Block by the moderators: type (e.g. SPAM) and times; null type when not blocked. */
        String blockType;
        long blockStarted;
        long blockFinished;

        User(String id) {
            this.id = id;
        }

        /** When the user asked to recover the deleted account; 0 when not. */
        long recoveredAt;

        /**
         * ACTIVE, BLOCKED, DELETING then DELETED, RECOVERING then ACTIVE (the app's
         * Profile.UserState): deleting and recovering take the server PROCESSING_MS.
         */
        String state() {
            long now = System.currentTimeMillis();
            if (deletedAt > 0) {
                return now - deletedAt < PROCESSING_MS ? "DELETING" : "DELETED";
            }
            if (recoveredAt > 0 && now - recoveredAt < PROCESSING_MS) {
                return "RECOVERING";
            }
            return isBlocked() ? "BLOCKED" : "ACTIVE";
        }

        boolean isBlocked() {
            long now = System.currentTimeMillis();
            return blockType != null && now >= blockStarted && now < blockFinished;
        }

        /** True once a deleted account has passed its recovery time. */
        boolean isGone() {
            return deleteCompletelyAt > 0 && System.currentTimeMillis() >= deleteCompletelyAt;
        }

        String email() {
            return "EMAIL".equals(type) ? login : null;
        }

        String phone() {
            return "PHONE".equals(type) ? login : null;
        }
    }

    /** A browser-like session: the "sid" cookie, its user (null before sign-in) and its CSRF token. */
    static final class Session {
        final String id;
        final String userId;
        String csrf;
        long csrfIssued;
        long lastUsed;

        Session(String id, String userId) {
            this.id = id;
            this.userId = userId;
        }
    }

    final String baseUrl;
    final Places places = new Places();
    /** Every user's photos, albums and avatar. */
    final Photos photos = new Photos();
    /** Complaints received: complainer's id, type, object id and reason. */
    final List<String[]> complaints = new ArrayList<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    /** Notifications and guests of every user; other areas add what users did (NotificationApi.add, GuestApi.visit). */
    NotificationApi notifications;
    GuestApi guests;
    GiftApi gifts;
    PaymentApi payments;
    /** The profile area, which writes profiles as the app reads them (for other areas' replies). */
    ProfileApi profiles;
    /** The comet socket: other areas push their events to a user with comet.push(userId, type, message). */
    CometSocket comet;
    ChatsApi chats;
    /** Codes waiting to be entered, by purpose and user id ("validation:1001"). */
    final Map<String, String> codes = new LinkedHashMap<>();
    /** One-time tokens of /auth/token that sign a browser in, by token. */
    final Map<String, String> webTokens = new LinkedHashMap<>();
    /** What the mail and SMS gateway sent: login and code, oldest first. */
    final List<String[]> outbox = new ArrayList<>();
    /** Statistics events the app posted to the Grafana gateway. */
    final List<JsonNode> statistics = new ArrayList<>();
    /** The background jobs' part: screen statistics, receipts, and their test hooks. */
    BackgroundApi background;
    /** Wishes, contests, bonuses and support requests (the wishes and settings areas). */
    WishApi wishes;
    ContestApi contests;
    BonusApi bonuses;
    SettingsApi support;
    /** Uploaded photos (StorageApi) and the posts with their comments and likes (FeedApi). */
    StorageApi storage;
    FeedApi feed;
    /** Odnoklassniki's API: the photos and topics users shared there. */
    OkApi ok;
    /** GIFs Giphy's stand-in holds besides its own: id, title and tags (GiphyApi). */
    final List<String[]> gifs = new ArrayList<>();

    List<String> registrationTypes = new ArrayList<>(Arrays.asList("EMAIL", "PHONE"));
    List<String> socialTypes = new ArrayList<>(Arrays.asList("FACEBOOK", "TWITTER", "GOOGLE", "INSTAGRAM"));

    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, String> mTexts = new LinkedHashMap<>();
    /** Texts of the other languages served, by language; a key without one is sent in English. */
    private final Map<String, Map<String, String>> mTranslations = new HashMap<>();
    private final Map<String, byte[]> mTranslatedFiles = new HashMap<>();
    private byte[] mLocalization;
    private String mLocalizationVersion;
    private int mLastUserId = 1000;

    State(String baseUrl) {
        this.baseUrl = baseUrl;
        mTexts.putAll(readLocalizationFile(LOCALIZATION_FILE));
        mTranslations.put("de", readLocalizationFile("localization-de.json"));
    }

    // --- Hooks for tests (what the outside world or time would do) ---

    /** What the app's background jobs sent (devices, pings, statistics, receipts). */
    public BackgroundApi background() {
        return background;
    }

    /** Every user's wishes, and the other users who joined them. */
    public WishApi wishes() {
        return wishes;
    }

    /** The posts, their comments and likes, and the counters of what is new. */
    public FeedApi feed() {
        return feed;
    }

    /** The running contest and its points. */
    public ContestApi contests() {
        return contests;
    }

    /** What users shared to Odnoklassniki. */
    public OkApi ok() {
        return ok;
    }

    /** Bonuses the server grants (coins with a notification). */
    public BonusApi bonuses() {
        return bonuses;
    }

    /** Support requests users sent. */
    public SettingsApi support() {
        return support;
    }

    /** The registration types /metadata offers, the first one being the app's choice (EMAIL, PHONE). */
    public synchronized void setRegistrationTypes(String... types) {
        registrationTypes = new ArrayList<>(Arrays.asList(types));
    }

    /** The social networks /metadata offers (SocialNetworkType names). */
    public synchronized void setSocialTypes(String... types) {
        socialTypes = new ArrayList<>(Arrays.asList(types));
    }

    /** The last code the gateway sent to the login (as the log shows it), or null. */
    public synchronized String lastCodeSentTo(String login) {
        String key = loginKey(login);
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i)[0].equals(key)) {
                return outbox.get(i)[1];
            }
        }
        return null;
    }

    /** A GIF that Giphy's stand-in serves after its own, found by the words of its title and tags. */
    public synchronized void addGif(String id, String title, String tags) {
        gifs.add(new String[] {id, title, tags});
    }

    /** Ends every session, as a server restart or a long pause does. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    /** Makes every CSRF token too old, so the next changing call is refused once. */
    public synchronized void expireCsrfTokens() {
        for (Session session : sessions.values()) {
            session.csrfIssued = 0;
        }
    }

    /** Blocks the user of the login for the given time, as the moderators do (type e.g. SPAM). */
    public synchronized void block(String login, String type, long millis) {
        User user = findByLogin(login);
        if (user == null) {
            throw new IllegalArgumentException("No user " + login);
        }
        user.blockType = type;
        user.blockStarted = System.currentTimeMillis();
        user.blockFinished = user.blockStarted + millis;
    }

    /**
     * A user who signed up earlier on another device: validated, terms accepted, profile filled
     * (city: the first one the data set knows). Returns the user's id.
     */
    public synchronized String addUser(String email, String password, String name, String sex) {
        User user = newUser("EMAIL", email, password);
        user.validated = true;
        user.termsAccepted = true;
        user.name = name;
        user.surname = "Known";
        user.sex = sex;
        user.birthDate = "1990-05-17";
        user.residenceId = places.cities.keySet().iterator().next();
        return user.id;
    }

    /**
     * A user who signed up earlier with an account at the network (named as the app's paths name
     * it, e.g. "twitter"), profile filled as addUser's; that network's tokens for the account sign
     * in as this user. Returns the user's id.
     */
    public synchronized String addSocialUser(String network, String account, String name, String sex) {
        User user = users.get(addUser(network + ":" + account, null, name, sex));
        user.type = "SOCIAL";
        user.socialKey = network + ":" + account;
        return user.id;
    }

    /** Coins the user of the login holds (bought earlier, on another device). */
    public synchronized void setCoins(String login, int coins) {
        requireLogin(login).coins = coins;
    }

    /** The user of the login holds a premium account until the time (bought on another device). */
    public synchronized void setVipUntil(String login, long until) {
        requireLogin(login).vipUntil = until;
    }

    public synchronized int coins(String login) {
        return requireLogin(login).coins;
    }

    /**
     * What another user (fromLogin, null for the staff) did that the user of toLogin is told of:
     * a notification of the type (LIKE, COMMENT, FOLLOW, CONTEST, BONUS, AVATAR_DECLINED,
     * MARKETING, ...) with the message as the app's payload reads it. Returns its id.
     */
    public synchronized String notify(String toLogin, String fromLogin, String type, Map<String, Object> message) {
        return notifications.add(requireLogin(toLogin), fromLogin == null ? null : requireLogin(fromLogin), type, message);
    }

    /** Whether the user has seen the notification (the app marked it read). */
    public synchronized boolean notificationSeen(String toLogin, String id) {
        return notifications.seen(requireLogin(toLogin), id);
    }

    /** The user of visitorLogin opens the profile of hostLogin on another device. */
    public synchronized void visit(String visitorLogin, String hostLogin) {
        guests.visit(requireLogin(visitorLogin), requireLogin(hostLogin));
    }

    /** The gifts the user received, newest first, as "gift code from giver's login" plus " (anonymous)". */
    public synchronized List<String> giftsReceived(String login) {
        return gifts.received(requireLogin(login));
    }

    /** The states (OPEN, FAILED, PAID) of the user's gold pack buys, oldest first. */
    public synchronized List<String> transactions(String login) {
        return payments.transactions(requireLogin(login));
    }

    /** How many premium buys the user's app reported as failed. */
    public synchronized int failedSubscriptions(String login) {
        String userId = requireLogin(login).id;
        int count = 0;
        for (Object[] failure : payments.failedSubscriptions) {
            count += failure[0].equals(userId) ? 1 : 0;
        }
        return count;
    }

    /** Whether the host has seen the visitor's last visit (the app marked it read). */
    public synchronized boolean guestSeen(String hostLogin, String visitorLogin) {
        return guests.seen(requireLogin(hostLogin), requireLogin(visitorLogin));
    }

    private User requireLogin(String login) {
        User user = findByLogin(login);
        if (user == null) {
            throw new IllegalArgumentException("No user " + login);
        }
        return user;
    }

    /** The first user follows the second (by ids), as that user does on another device. */
    public synchronized void follow(String followerId, String userId) {
        users.get(followerId).followings.put(userId, System.currentTimeMillis());
    }

    /**
     * A photo the user posted earlier (storage id as the upload gave it, or 0): in the personal
     * album or only among the feed photos. Returns the photo's id.
     */
    public synchronized long addPhoto(String userId, long storageId, boolean personal) {
        return photos.add(users.get(userId).id, storageId, null, personal, 0).id;
    }

    /**
     * The posts (ids) whose photos are in the user's album, by its type as the app's
     * Album.AlbumType names it (PERSONAL_PHOTO, FEED_PHOTO, NON_PERSONAL_FEED), oldest first.
     */
    public synchronized List<Long> postsInAlbum(String userId, String albumType) {
        List<Long> posts = new ArrayList<>();
        for (Photos.Photo photo : photos.of(userId, null)) {
            for (long albumId : photo.albums) {
                if (Photos.type(albumId).equals(albumType) && photo.activityId != 0) {
                    posts.add(photo.activityId);
                }
            }
        }
        return posts;
    }

    /** The user chose the nickname on another device. */
    public synchronized void setNickname(String userId, String nickname) {
        users.get(userId).nickname = nickname;
    }

    /** The user set the birth date (yyyy-MM-dd) on another device. */
    public synchronized void setBirthDate(String userId, String birthDate) {
        users.get(userId).birthDate = birthDate;
    }

    /** True when the first user follows the second (by ids). */
    public synchronized boolean follows(String followerId, String userId) {
        return users.get(followerId).followings.containsKey(userId);
    }

    /** True when the first user blocked (banned) the second (by ids). */
    public synchronized boolean bans(String userId, String otherId) {
        return users.get(userId).banned.contains(otherId);
    }

    /** The reasons of the complaints about the object (type: profiles, comments, activities). */
    public synchronized List<String> complaintsAbout(String type, String id) {
        List<String> reasons = new ArrayList<>();
        for (String[] complaint : complaints) {
            if (complaint[1].equals(type) && complaint[2].equals(id)) {
                reasons.add(complaint[3]);
            }
        }
        return reasons;
    }

    /**
     * The moderators approve or decline the user's avatar candidate; a declined one is dropped and
     * the user gets an AVATAR_DECLINED notification naming the photo.
     */
    public synchronized void moderateAvatar(String userId, boolean approve) {
        Long candidate = photos.candidates.remove(userId);
        if (candidate != null && approve) {
            photos.avatars.put(userId, candidate);
        } else if (candidate != null) {
            Photos.Photo photo = photos.byId.get(candidate);
            notifications.add(users.get(userId), null, "AVATAR_DECLINED",
                    Json.map("storageId", photo.storageId, "userComment", photo.comment, "photoState", "NEW"));
        }
    }

    /** The uploaded photo that is the user's avatar candidate (waiting for the moderators), or null. */
    public synchronized byte[] avatarCandidate(String login) {
        StorageApi.File file = storage.files.get(photos.candidateStorageId(requireLogin(login).id));
        return file == null ? null : file.bytes;
    }

    /** The chats area, whose hooks play the other user of a chat (writing, reading). */
    public ChatsApi chats() {
        return chats;
    }

    // --- Users ---

    User newUser(String type, String login, String password) {
        User user = new User(String.valueOf(++mLastUserId));
        user.type = type;
        user.login = login;
        user.password = password;
        user.lastSeen = System.currentTimeMillis();
        users.put(user.id, user);
        return user;
    }

    User findByLogin(String login) {
        String key = loginKey(login);
        if (key == null || key.isEmpty()) {
            return null;
        }
        for (User user : users.values()) {
            if (!user.isGone() && key.equals(loginKey(user.login))) {
                return user;
            }
        }
        return null;
    }

    User findByNickname(String nickname) {
        for (User user : users.values()) {
            if (!user.isGone() && user.nickname != null && user.nickname.equalsIgnoreCase(nickname)) {
                return user;
            }
        }
        return null;
    }

    /** E-mails compare without case, phone numbers by their digits only. */
    static String loginKey(String login) {
        if (login == null) {
            return null;
        }
        String trimmed = login.trim();
        return trimmed.contains("@") || trimmed.contains(":")
                ? trimmed.toLowerCase(Locale.US)
                : trimmed.replaceAll("[^0-9]", "");
    }

    /** EMAIL, PHONE, or null when the login is neither. */
    static String loginType(String login) {
        String trimmed = login == null ? "" : login.trim();
        if (trimmed.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return "EMAIL";
        }
        if (trimmed.matches("\\+?[0-9 ()\\-]+")) {
            int digits = trimmed.replaceAll("[^0-9]", "").length();
            if (digits >= 7 && digits <= 15) {
                return "PHONE";
            }
        }
        return null;
    }

    // --- Sessions and CSRF ---

    Session openSession(String userId) {
        Session session = new Session(newToken(), userId);
        session.lastUsed = System.currentTimeMillis();
        renewCsrf(session);
        sessions.put(session.id, session);
        return session;
    }

    /** The live session with this id, or null when there is none or it ended. */
    Session session(String id) {
        Session session = id == null ? null : sessions.get(id);
        long now = System.currentTimeMillis();
        if (session != null && now - session.lastUsed > SESSION_IDLE_MS) {
            sessions.remove(id);
            session = null;
        }
        if (session != null) {
            session.lastUsed = now;
        }
        return session;
    }

    void renewCsrf(Session session) {
        session.csrf = newToken();
        session.csrfIssued = System.currentTimeMillis();
    }

    boolean csrfValid(Session session, String token) {
        return token != null && token.equals(session.csrf)
                && System.currentTimeMillis() - session.csrfIssued < CSRF_LIFETIME_MS;
    }

    /** Ends the sessions of a user (after a password change or a deletion), except the given one. */
    void closeSessionsOf(String userId, Session keep) {
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
            Session session = it.next();
            if (userId.equals(session.userId) && session != keep) {
                it.remove();
            }
        }
    }

    String newToken() {
        byte[] bytes = new byte[16];
        mRandom.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    // --- Confirmation codes (the mail and SMS gateway) ---

    /**
     * Makes a new 4-digit code for the purpose (validation, recovery) and sends it to the user's
     * login: the gateway's log line is the message.
     */
    String sendCode(String purpose, User user, boolean byVoice) {
        String code = String.format("%04d", mRandom.nextInt(10000));
        codes.put(purpose + ":" + user.id, code);
        outbox.add(new String[]{loginKey(user.login), code});
        StubServer.log("code for " + user.login + ": " + code + (byVoice ? " (voice call)" : ""));
        return code;
    }

    boolean codeMatches(String purpose, User user, String code) {
        String expected = codes.get(purpose + ":" + user.id);
        return expected != null && code != null && expected.equals(code.trim());
    }

    void dropCode(String purpose, User user) {
        codes.remove(purpose + ":" + user.id);
    }

    // --- Localization ---

    /** Adds the English text of a key the server's own lists use (wish types, profile options). */
    void addText(String key, String text) {
        if (!mTexts.containsKey(key)) {
            mTexts.put(key, text);
            mLocalization = null;
            mTranslatedFiles.clear();
        }
    }

    /** The localization file the app downloads: {"result": {"messages": {key: text}}}. */
    byte[] localizationFile() {
        if (mLocalization == null) {
            mLocalization = Json.bytes(Json.map("result", Json.map("messages", mTexts)));
            mLocalizationVersion = digest(mLocalization);
        }
        return mLocalization;
    }

    /** The file of a served language: the English texts with that language's own over them. */
    byte[] localizationFile(String language) {
        Map<String, String> translation = mTranslations.get(language);
        if (translation == null) {
            return localizationFile();
        }
        byte[] file = mTranslatedFiles.get(language);
        if (file == null) {
            Map<String, String> texts = new LinkedHashMap<>(mTexts);
            texts.putAll(translation);
            file = Json.bytes(Json.map("result", Json.map("messages", texts)));
            mTranslatedFiles.put(language, file);
        }
        return file;
    }

    /** Version of the localization file; it changes whenever the texts change. */
    String localizationVersion() {
        localizationFile();
        return mLocalizationVersion;
    }

    /**
     * Reads the texts of a localization file from the class path or, when the folder is not on it, from
     * stubs/server/resources below the project directory (system property "myfriends.dir", else
     * the working directory or one of its parents).
     */
    private static Map<String, String> readLocalizationFile(String name) {
        try {
            byte[] bytes = null;
            InputStream in = State.class.getResourceAsStream("/" + name);
            if (in != null) {
                try {
                    bytes = readAll(in);
                } finally {
                    in.close();
                }
            } else {
                File dir = new File(System.getProperty("myfriends.dir", System.getProperty("user.dir"))).getAbsoluteFile();
                for (; dir != null && bytes == null; dir = dir.getParentFile()) {
                    File file = new File(dir, "stubs/server/resources/" + name);
                    if (file.isFile()) {
                        bytes = Files.readAllBytes(file.toPath());
                    }
                }
            }
            if (bytes == null) {
                throw new IllegalStateException("Cannot find " + name);
            }
            JsonNode messages = Json.MAPPER.readTree(bytes).path("result").path("messages");
            Map<String, String> texts = new LinkedHashMap<>();
            for (Iterator<Map.Entry<String, JsonNode>> it = messages.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> entry = it.next();
                texts.put(entry.getKey(), entry.getValue().asText());
            }
            return texts;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + name, e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String digest(byte[] bytes) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(bytes);
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                hex.append(String.format("%02x", hash[i]));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
