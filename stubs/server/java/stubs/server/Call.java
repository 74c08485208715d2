/*
 * Part of the stand-in of the app's server (see StubServer): one request as the handlers see it.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Call {

    /**
     * A reply sent as it is, without the Result envelope (the localization file, the batch reply,
     * a redirect).
     */
    static final class Raw {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Raw(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Raw json(Object value) {
            return new Raw(200, "application/json; charset=UTF-8", Json.bytes(value));
        }

        static Raw redirect(String location) {
            Raw raw = new Raw(302, "text/plain; charset=UTF-8", new byte[0]);
            raw.headers.put("Location", location);
            return raw;
        }
    }

    final State state;
    final String method;
    /** Decoded path segments, e.g. ["profiles", "self"]. */
    final List<String> path;
    final Map<String, String> query;
    /** Every value of each query name, for names that repeat (a list parameter). */
    final Map<String, List<String>> queryLists = new LinkedHashMap<>();
    final JsonNode body;
    /** Parameters of the route's pattern, set by the router. */
    Map<String, String> params = Collections.emptyMap();
    State.Session session;
    /** The body as it came (multipart uploads) and its Content-Type header. */
    byte[] raw = new byte[0];
    String contentType;
    /** The X-UI-Context header: the screen a statistics or like call comes from. */
    String uiContext;
    /** True when the reply must set the session and CSRF cookies again. */
    boolean sessionChanged;

    Call(State state, String method, String rawPath, String rawQuery, JsonNode body, State.Session session) {
        this.state = state;
        this.method = method;
        this.path = splitPath(rawPath);
        this.query = parseQuery(rawQuery, queryLists);
        this.body = body == null ? MissingNode.getInstance() : body;
        this.session = session;
    }

    String path() {
        return "/" + String.join("/", path);
    }

    String param(String name) {
        return params.get(name);
    }

    String query(String name) {
        return query.get(name);
    }

    Double queryDouble(String name) {
        String value = query.get(name);
        try {
            return value == null || value.isEmpty() ? null : Double.valueOf(value);
        } catch (NumberFormatException e) {
            throw ApiError.invalid("requestError", name, "invalidFieldValue");
        }
    }

    int queryInt(String name, int defaultValue) {
        String value = query.get(name);
        try {
            return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw ApiError.invalid("requestError", name, "invalidFieldValue");
        }
    }

    /** All values of a repeated query name (empty when absent). */
    List<String> queryList(String name) {
        List<String> values = queryLists.get(name);
        return values == null ? Collections.<String>emptyList() : values;
    }

    /** A text field of the JSON body; null when absent or null. */
    String text(String field) {
        JsonNode node = body.get(field);
        return node == null || node.isNull() ? null : node.asText();
    }

    /** The signed-in user of this session, or null; a call of the user counts as being online. */
    State.User user() {
        State.User user = session.userId == null ? null : state.users.get(session.userId);
        if (user == null || user.isGone()) {
            return null;
        }
        user.lastSeen = System.currentTimeMillis();
        return user;
    }

    /** The signed-in user; without one the app gets requestForbiddenError and reopens its session. */
    State.User requireUser() {
        State.User user = user();
        if (user == null) {
            throw ApiError.notAuthorized();
        }
        return user;
    }

    /** Starts a new session of the user: the reply sets new session and CSRF cookies. */
    void signIn(State.User user) {
        session = state.openSession(user.id);
        sessionChanged = true;
    }

    private static List<String> splitPath(String rawPath) {
        List<String> segments = new ArrayList<>();
        for (String segment : rawPath.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(percentDecode(segment));
            }
        }
        return segments;
    }

    /** Query strings (and form bodies) are form-encoded ("+" is a space), as Retrofit writes them. */
    static Map<String, String> parseQuery(String rawQuery, Map<String, List<String>> lists) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    name = URLDecoder.decode(name, "UTF-8");
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    // Kept as sent.
                }
                query.put(name, value);
                lists.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
            }
        }
        return query;
    }

    /** Path segments keep "+" as it is; only %XX escapes are decoded (as UTF-8). */
    private static String percentDecode(String segment) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = segment.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '%' && i + 2 < bytes.length) {
                int high = Character.digit(bytes[i + 1], 16);
                int low = Character.digit(bytes[i + 2], 16);
                if (high >= 0 && low >= 0) {
                    out.write(high * 16 + low);
                    i += 2;
                    continue;
                }
            }
            out.write(bytes[i]);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
