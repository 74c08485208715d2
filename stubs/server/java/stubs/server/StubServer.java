/*
 * Stand-in of the app's own server (the API behind Config.Api.BASE_URL), which cannot be reached
 * here. One small HTTP server on a loopback port that does the server's work for real with
 * in-memory state: the Result envelope ({"result": ..., "errors": [...]}), the "sid" session
 * cookie, the "csrf" cookie echoed in the X-CSRF-Token header, accounts, confirmation codes
 * (written to this log as a mail or SMS gateway would send them), profiles, places, metadata and
 * the localization file. Each API area is one class (AuthApi, CommonApi, ProfileApi, UserApi,
 * LocationApi) sharing one State. Foursquare's token service (FoursquareApi), which the app calls
 * over HTTPS, is served on a second loopback port with the self-signed certificate for 127.0.0.1
 * in stub-server-tls.p12 (password TLS_PASSWORD) beside this stand-in.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    public static final String PORT_PROPERTY = "myfriends.port";
    public static final int DEFAULT_PORT = 8089;

    static final String SESSION_COOKIE = "sid";
    static final String CSRF_COOKIE = "csrf";
    static final String CSRF_HEADER = "X-CSRF-Token";
    /** The key store of the HTTPS listener's certificate, a resource of the stand-in. */
    private static final String TLS_KEY_STORE = "/stub-server-tls.p12";
    private static final String TLS_PASSWORD = "stand-in";

    private static final Map<Integer, StubServer> RUNNING = new HashMap<>();

    private final HttpServer mServer;
    private final HttpsServer mHttpsServer;
    private final ExecutorService mExecutor;
    private final String mBaseUrl;
    private final State mState;
    private final Router mRouter = new Router();

    private StubServer(int port) throws IOException, GeneralSecurityException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        mServer = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        String host = loopback.getHostAddress();
        mBaseUrl = "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + mServer.getAddress().getPort();
        mState = new State(mBaseUrl);
        mState.comet = new CometSocket(mState);
        new AuthApi(mState, mRouter);
        new CommonApi(mState, mRouter);
        mState.profiles = new ProfileApi(mState, mRouter);
        new UserApi(mState, mRouter);
        new LocationApi(mState, mRouter);
        new StorageApi(mState, mRouter);
        new GiftApi(mState, mRouter);
        new PaymentApi(mState, mRouter);
        new NotificationApi(mState, mRouter);
        new GuestApi(mState, mRouter);
        new SubscriptionApi(mState, mRouter);
        new PhotoApi(mState, mRouter);
        new SearchApi(mState, mRouter);
        new ComplaintApi(mState, mRouter);
        new BackgroundApi(mState, mRouter);
        new FeedApi(mState, mRouter);
        new ContestApi(mState, mRouter);
        new BonusApi(mState, mRouter);
        new WishApi(mState, mRouter);
        new SettingsApi(mState, mRouter);
        mState.chats = new ChatsApi(mState, mRouter, mState.comet);
        new GiphyApi(mRouter);
        mState.ok = new OkApi(mState, mRouter);
        new FoursquareApi(mRouter);
        mExecutor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mServer.start();
        mHttpsServer = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        mHttpsServer.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        mHttpsServer.setExecutor(mExecutor);
        mHttpsServer.createContext("/", this::handle);
        mHttpsServer.start();
    }

    /** The HTTPS listener's key and self-signed certificate; a device that trusts it trusts the listener. */
    public static KeyStore tlsKeyStore() throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = StubServer.class.getResourceAsStream(TLS_KEY_STORE)) {
            keys.load(in, TLS_PASSWORD.toCharArray());
        }
        return keys;
    }

    /** A TLS context that presents the certificate of TLS_KEY_STORE. */
    private static SSLContext tlsContext() throws IOException, GeneralSecurityException {
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(tlsKeyStore(), TLS_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    /**
     * Starts the server on the loopback port, or returns the one this JVM already runs there.
     * Port 0 picks a free port.
     */
    public static synchronized StubServer start(int port) {
        StubServer server = RUNNING.get(port);
        if (server == null) {
            try {
                server = new StubServer(port);
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException("Cannot start the server stand-in on port " + port, e);
            }
            RUNNING.put(server.getPort(), server);
            log("listening on " + server.getBaseUrl() + " and " + server.getTlsUrl());
        }
        return server;
    }

    public void stop() {
        synchronized (StubServer.class) {
            RUNNING.remove(getPort());
        }
        mServer.stop(0);
        mHttpsServer.stop(0);
        mState.comet.stop();
        mExecutor.shutdownNow();
        log("stopped");
    }

    /** E.g. "http://127.0.0.1:8089", without a trailing slash: the app's Config.Api.BASE_URL. */
    public String getBaseUrl() {
        return mBaseUrl;
    }

    /** E.g. "https://127.0.0.1:40123": the HTTPS listener (Foursquare's token service). */
    public String getTlsUrl() {
        return "https://" + mHttpsServer.getAddress().getAddress().getHostAddress() + ":" + mHttpsServer.getAddress().getPort();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** The server's state, for tests that play the outside world (codes sent, sessions ending). */
    public State getState() {
        return mState;
    }

    public static void main(String[] args) {
        start(Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT));
    }

    static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String rawPath = exchange.getRequestURI().getRawPath();
            byte[] requestBody = readAll(exchange.getRequestBody());
            JsonNode body = Json.parse(requestBody);
            Map<String, String> cookies = cookies(exchange.getRequestHeaders().get("Cookie"));

            int status;
            String contentType = "application/json; charset=UTF-8";
            byte[] reply;
            Map<String, String> headers = new LinkedHashMap<>();
            List<String> setCookies = new ArrayList<>();
            synchronized (mState) {
                String sid = cookies.get(SESSION_COOKIE);
                State.Session session = mState.session(sid);
                boolean newSession = session == null;
                if (newSession) {
                    session = mState.openSession(null);
                }
                Call call = new Call(mState, method, rawPath, exchange.getRequestURI().getRawQuery(), body, session);
                call.sessionChanged = newSession;
                call.raw = requestBody;
                call.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                call.uiContext = exchange.getRequestHeaders().getFirst("X-UI-Context");
                try {
                    if (needsCsrf(call)) {
                        if (newSession && sid != null) {
                            // The session ended: the app opens a new one (login) and calls again.
                            throw ApiError.notAuthorized();
                        }
                        if (!mState.csrfValid(session, exchange.getRequestHeaders().getFirst(CSRF_HEADER))) {
                            // The new token goes with the error, so the app's one retry carries it.
                            mState.renewCsrf(session);
                            call.sessionChanged = true;
                            throw ApiError.csrfExpired();
                        }
                    }
                    Object result = mRouter.dispatch(call);
                    if (result instanceof Call.Raw) {
                        Call.Raw raw = (Call.Raw) result;
                        status = raw.status;
                        contentType = raw.contentType;
                        reply = raw.body;
                        headers.putAll(raw.headers);
                    } else {
                        status = 200;
                        reply = Json.bytes(envelope(result));
                    }
                } catch (ApiError e) {
                    status = e.status;
                    reply = Json.bytes(error(e));
                } catch (RuntimeException e) {
                    e.printStackTrace(System.out);
                    status = 500;
                    reply = Json.bytes(error(new ApiError(500, 500, "serviceError", null)));
                }
                if (call.sessionChanged) {
                    setCookies.add(SESSION_COOKIE + "=" + call.session.id + "; Path=/; HttpOnly");
                    setCookies.add(CSRF_COOKIE + "=" + call.session.csrf + "; Path=/");
                }
            }
            log(method + " " + exchange.getRequestURI() + " -> " + status);
            exchange.getResponseHeaders().set("Content-Type", contentType);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                exchange.getResponseHeaders().set(header.getKey(), header.getValue());
            }
            for (String cookie : setCookies) {
                exchange.getResponseHeaders().add("Set-Cookie", cookie);
            }
            exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
            if (reply.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * Calls that change something must echo the CSRF token; /batch only reads (it runs GET calls)
     * and the statistics gateway is no part of the API.
     */
    private static boolean needsCsrf(Call call) {
        return !"GET".equals(call.method) && !"HEAD".equals(call.method)
                && !"/batch".equals(call.path()) && !call.path().startsWith("/grafana/")
                && !call.path().startsWith("/ok/") && !call.path().startsWith("/oauth2/");
    }

    static Map<String, Object> envelope(Object result) {
        return Json.map("result", result, "errors", new ArrayList<>());
    }

    static Map<String, Object> error(ApiError error) {
        List<Object> errors = new ArrayList<>();
        errors.add(error.toJson());
        return Json.map("result", null, "errors", errors);
    }

    private static Map<String, String> cookies(List<String> headers) {
        Map<String, String> cookies = new HashMap<>();
        if (headers != null) {
            for (String header : headers) {
                for (String part : header.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) {
                        String value = part.substring(eq + 1).trim();
                        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                            value = value.substring(1, value.length() - 1);
                        }
                        cookies.put(part.substring(0, eq).trim(), value);
                    }
                }
            }
        }
        return cookies;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
