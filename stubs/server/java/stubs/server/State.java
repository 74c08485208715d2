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
        /** Registered devices by device id. */
        final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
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

        /** ACTIVE, BLOCKED or DELETING (the app's Profile.UserState). */
        String state() {
            if (deletedAt > 0) {
                return "DELETING";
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
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    /** Codes waiting to be entered, by purpose and user id ("validation:1001"). */
    final Map<String, String> codes = new LinkedHashMap<>();
    /** One-time tokens of /auth/token that sign a browser in, by token. */
    final Map<String, String> webTokens = new LinkedHashMap<>();
    /** What the mail and SMS gateway sent: login and code, oldest first. */
    final List<String[]> outbox = new ArrayList<>();
    /** Statistics events the app posted to the Grafana gateway. */
    final List<JsonNode> statistics = new ArrayList<>();

    List<String> registrationTypes = new ArrayList<>(Arrays.asList("EMAIL", "PHONE"));
    List<String> socialTypes = new ArrayList<>(Arrays.asList("FACEBOOK", "TWITTER", "GOOGLE", "INSTAGRAM"));

    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, String> mTexts = new LinkedHashMap<>();
    private byte[] mLocalization;
    private String mLocalizationVersion;
    private int mLastUserId = 1000;

    State(String baseUrl) {
        this.baseUrl = baseUrl;
        mTexts.putAll(readLocalizationFile());
    }

    // --- Hooks for tests (what the outside world or time would do) ---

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

    /** Version of the localization file; it changes whenever the texts change. */
    String localizationVersion() {
        localizationFile();
        return mLocalizationVersion;
    }

    /**
     * Reads the English texts from the class path or, when the folder is not on it, from
     * stubs/server/resources below the project directory (system property "myfriends.dir", else
     * the working directory or one of its parents).
     */
    private static Map<String, String> readLocalizationFile() {
        try {
            byte[] bytes = null;
            InputStream in = State.class.getResourceAsStream("/" + LOCALIZATION_FILE);
            if (in != null) {
                try {
                    bytes = readAll(in);
                } finally {
                    in.close();
                }
            } else {
                File dir = new File(System.getProperty("myfriends.dir", System.getProperty("user.dir"))).getAbsoluteFile();
                for (; dir != null && bytes == null; dir = dir.getParentFile()) {
                    File file = new File(dir, "stubs/server/resources/" + LOCALIZATION_FILE);
                    if (file.isFile()) {
                        bytes = Files.readAllBytes(file.toPath());
                    }
                }
            }
            if (bytes == null) {
                throw new IllegalStateException("Cannot find " + LOCALIZATION_FILE);
            }
            JsonNode messages = Json.MAPPER.readTree(bytes).path("result").path("messages");
            Map<String, String> texts = new LinkedHashMap<>();
            for (Iterator<Map.Entry<String, JsonNode>> it = messages.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> entry = it.next();
                texts.put(entry.getKey(), entry.getValue().asText());
            }
            return texts;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + LOCALIZATION_FILE, e);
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
