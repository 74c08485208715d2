/*
 * Keeps a comet web socket connected on this handler's looper and feeds every received text frame
 * to WebSocketEventParser. The work is split into handler messages. ACTION_GET_SERVER resolves the
 * user id, asks the comet API for a server and builds the connect URL. ACTION_CONNECT opens the
 * socket asynchronously, and ACTION_DESTROY closes it and quits the looper. Once connected, the
 * handler sends a history request, which carries the last seen event when the connection is a
 * reconnect. A close or a failed connect schedules a fresh ACTION_GET_SERVER after five seconds
 * while the handler is still activated, and the constructor starts the first cycle.
 */
package gs.kama.myfriends.app.service.handler;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.octo.android.robospice.networkstate.DefaultNetworkStateChecker;
import com.octo.android.robospice.networkstate.NetworkStateChecker;
import com.octo.android.robospice.retry.DefaultRetryPolicy;
import com.octo.android.robospice.retry.RetryPolicy;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.api.model.User;
import gs.kama.myfriends.app.api.model.comet.CometServer;
import gs.kama.myfriends.app.api.network.http.CookieHelper;
import gs.kama.myfriends.app.api.network.service.CometApiService;
import gs.kama.myfriends.app.model.AccountWrapper;
import gs.kama.myfriends.app.service.event.LastWebSocketEvent;
import gs.kama.myfriends.app.service.event.WebSocketHistoryEvent;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.JsonUtils;
import gs.kama.myfriends.app.util.L;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class WebSocketHandler extends ServiceHandler implements WebSocket.StringCallback, CompletedCallback {

    private static final String TAG = WebSocketHandler.class.getSimpleName();

    /**
     * Message codes dispatched by onMessage.
     */
    private static final int ACTION_GET_SERVER = 1;
    private static final int ACTION_CONNECT = 2;
    private static final int ACTION_DESTROY = 3;

    private final NetworkStateChecker mNetworkStateChecker = new DefaultNetworkStateChecker();
    private final CometApiService mCometApi;
    private final ObjectMapper mObjectMapper;
    private final WebSocketEventParser mParser;
    private final Context mContext;

    /**
     * Rebuilt on every ACTION_GET_SERVER. It is null when no user id, network or server was found.
     */
    private String mCometServerUrl;
    /**
     * Cached after the first successful account lookup and reused for the rest of this handler's
     * life.
     */
    private String mUserId;
    private Future<WebSocket> mSocketFuture;
    /**
     * True from construction until ACTION_DESTROY. Reconnects are scheduled only while it is true.
     */
    private boolean mActivated;
    /**
     * Set when a close schedules a reconnect and cleared by the next successful connect, which
     * uses it to decide whether to send the last event.
     */
    private boolean mReconnected;
    private RetryPolicy mRetryPolicy;
    /**
     * SystemClock.elapsedRealtime of the last close reported by the socket, or 0 until the first
     * one. That clock keeps counting through deep sleep and ignores wall clock changes.
     */
    private long mDisconnectTime;

    public WebSocketHandler(Looper looper, Context context, CometApiService cometApi, ObjectMapper objectMapper) {
        super(looper);
        mContext = context;
        mCometApi = cometApi;
        mObjectMapper = objectMapper;
        mParser = new WebSocketEventParser(objectMapper);

        mActivated = true;
        mReconnected = false;
        connect();
    }

    /**
     * Passing a null token removes every pending message, so an older retry cannot run alongside
     * the new cycle.
     */
    private void connect() {
        removeCallbacksAndMessages(null);
        resetRetryPolicy();
        sendEmptyMessage(ACTION_GET_SERVER);
    }

    private void resetRetryPolicy() {
        // Arguments are retry count 0, delay 15000 ms and backoff multiplier 1. This class only
        // reads the delay and calls retry, so failed lookups repeat every 15 seconds and the retry
        // count is never checked.
        mRetryPolicy = new DefaultRetryPolicy(0, 15_000L, 1);
    }

    @Override
    protected void onMessage(Message message) {
        switch (message.what) {
            case ACTION_GET_SERVER:
                getServer(mContext);
                break;
            case ACTION_CONNECT:
                connectSocket();
                break;
            case ACTION_DESTROY:
                closeSocketAndStop();
                break;
            default:
                break;
        }
    }

    /**
     * Closes any previous socket first. This can block the looper for up to five minutes while a
     * pending connect future completes. The retry delay is read before retry is called, so the
     * message is scheduled with the current delay.
     */
    private void getServer(Context context) {
        closeSocket();

        mCometServerUrl = getCometServerUrl(context);
        if (TextUtils.isEmpty(mCometServerUrl)) {
            Log.w(TAG, "Cannot getting comet server url, retry after " + mRetryPolicy.getDelayBeforeRetry() + " milliseconds...");
            sendEmptyMessageDelayed(ACTION_GET_SERVER, mRetryPolicy.getDelayBeforeRetry());
            mRetryPolicy.retry(null);
        } else {
            resetRetryPolicy();
            // The url carries the auth token, so it is not logged
            Log.i(TAG, "Comet server received.");
            sendEmptyMessage(ACTION_CONNECT);
        }
    }

    /**
     * When the URL is missing, this path queues a new server lookup instead of another connect
     * attempt.
     */
    private void connectSocket() {
        if (TextUtils.isEmpty(mCometServerUrl)) {
            Log.w(TAG, "Cannot getting comet server url, retry after " + mRetryPolicy.getDelayBeforeRetry() + " milliseconds...");
            sendEmptyMessageDelayed(ACTION_GET_SERVER, mRetryPolicy.getDelayBeforeRetry());
            mRetryPolicy.retry(null);
        } else {
            // The future is kept so that closeSocket can later wait for this connection and close
            // it.
            mSocketFuture = AsyncHttpClient.getDefaultInstance()
                    .websocket(mCometServerUrl, null, new AsyncHttpClient.WebSocketConnectCallback() {
                        @Override
                        public void onCompleted(Exception ex, WebSocket webSocket) {
                            onConnectCompleted(ex, webSocket);
                        }
                    });
        }
    }

    /**
     * A failed connect reports invoked=true, so mDisconnectTime keeps the time of the last real
     * close while a reconnect is still scheduled.
     */
    private void onConnectCompleted(Exception ex, WebSocket webSocket) {
        if (webSocket == null) {
            if (ex == null) {
                Log.e(TAG, "Cannot connect to web socket server.");
            } else {
                Log.e(TAG, "Cannot connect to web socket server.", ex);
            }

            onCompleted(ex, true);
        } else {
            Log.i(TAG, "Web socket connected successful.");
            webSocket.setStringCallback(this);
            webSocket.setClosedCallback(this);
            webSocket.setEndCallback(this);

            LastWebSocketEvent lastWebSocketEvent = null;
            // On a reconnect, nothing is sent when the gap since the last close is longer than the
            // comet history period. For example, a period of 60 seconds gives 60000 ms, and a
            // close 90000 ms ago returns here with no request. A period of zero or less, or no
            // recorded close, turns this cutoff off. A first connect sends the request with a null
            // last event.
            if (mReconnected) {
                mReconnected = false;
                long historyPeriod = TimeUnit.SECONDS.toMillis(App.getMetadata().getCometHistoryPeriod());
                long timeSpent = SystemClock.elapsedRealtime() - mDisconnectTime;
                L.i("Disconnect time: " + mDisconnectTime + " | comet history period: " + historyPeriod + " | diff: " + timeSpent);
                if (historyPeriod > 0 && mDisconnectTime > 0 && timeSpent > historyPeriod) {
                    return;
                }

                lastWebSocketEvent = mParser.getLastWebSocketEvent();
            }

            // The event is serialised twice, once with JsonUtils for the log and once with
            // mObjectMapper for the socket.
            WebSocketHistoryEvent event = new WebSocketHistoryEvent(lastWebSocketEvent);

            try {
                L.i("Sending event to web socket: \n" + JsonUtils.writeValueAsString(event));
                webSocket.send(mObjectMapper.writeValueAsString(event));
            } catch (JsonProcessingException e) {
                L.e("Error convert to Json", e);
            }
        }
    }

    /**
     * Registered as both the closed and the end callback of the socket.
     */
    @Override
    public void onCompleted(Exception ex) {
        onCompleted(ex, false);
    }

    /**
     * invoked is false for closes reported by the socket, and only those update mDisconnectTime.
     * The reconnect delay is a fixed five seconds and does not use the retry policy.
     */
    private void onCompleted(Exception ex, boolean invoked) {
        if (!invoked) {
            if (ex == null) {
                Log.i(TAG, "Web socket server closed.");
            } else {
                Log.w(TAG, "Web socket server closed.", ex);
            }

            mDisconnectTime = SystemClock.elapsedRealtime();
        }

        if (mActivated) {
            mReconnected = true;
            Log.v(TAG, "Try to restart web socket connection after 5 sec...");
            sendEmptyMessageDelayed(ACTION_GET_SERVER, TimeUnit.SECONDS.toMillis(5));
        }
    }

    @Override
    public void onStringAvailable(String message) {
        Log.d(TAG, "Message: " + message);
        mParser.parse(message);
    }

    /**
     * Appends the path segment "connect" to the server address, then adds device=android and
     * userId, and adds authToken only when the auth cookie is non-empty. Returns null when there
     * is no user id or no server.
     */
    private String getCometServerUrl(Context context) {
        String cometUrl = null;

        String userId = getUserId(context);
        if (TextUtils.isEmpty(userId)) {
            Log.w(TAG, "Cannot find user id for comet server.");
        } else {
            CometServer cometServer = getCometServer(userId);
            if (cometServer != null) {
                Uri.Builder builder = Uri.parse(cometServer.getAddress()).buildUpon();
                builder.appendPath("connect");
                builder.appendQueryParameter("device", "android");
                builder.appendQueryParameter("userId", userId);

                String authToken = getAuthToken();
                if (!TextUtils.isEmpty(authToken)) {
                    builder.appendQueryParameter("authToken", authToken);
                }

                cometUrl = builder.build().toString();
            }
        }

        return cometUrl;
    }

    /**
     * The network check comes first, and the API call blocks this thread on get(). Any exception
     * gives null, which makes getServer schedule a retry.
     */
    private CometServer getCometServer(String userId) {
        CometServer result;

        try {
            if (!mNetworkStateChecker.isNetworkAvailable(mContext)) {
                Log.v(TAG, "No network to web socket connect");
                result = null;
            } else {
                result = mCometApi.getCometServer(userId).get();
            }
        } catch (Exception e) {
            Log.e(TAG, "Getting comet server failed.", e);
            result = null;
        }

        return result;
    }

    private String getUserId(Context context) {
        String userId = null;

        if (!TextUtils.isEmpty(mUserId)) {
            userId = mUserId;
        } else {
            AccountWrapper account = AccountUtils.getAccount(context);
            if (account == null) {
                Log.w(TAG, "Cannot get userId, account not found. Context: " + context);
            } else {
                User user = account.getUser();
                if (user == null) {
                    Log.w(TAG, "Cannot get userId, user not found. Account: " + account);
                } else {
                    mUserId = user.getId();
                    Log.w(TAG, "User for comet is: " + mUserId + " | " + user);
                    userId = mUserId;
                }
            }
        }

        return userId;
    }

    private String getAuthToken() {
        return CookieHelper.getAuthCookie();
    }

    @Override
    public void destroy() {
        removeCallbacksAndMessages(null);
        mParser.destroy();
        sendEmptyMessage(ACTION_DESTROY);
    }

    /**
     * mActivated is cleared before the socket closes. The close callback that follows then sees it
     * false and schedules no reconnect, and a second ACTION_DESTROY does nothing.
     */
    private void closeSocketAndStop() {
        if (mActivated) {
            mActivated = false;
            if (mSocketFuture == null) {
                stopThread();
            } else {
                closeSocket();
                stopThread();
            }
        }
    }

    /**
     * Waits up to five minutes for a pending connect to finish. It closes the socket only if it is
     * open and logs interruption, connect failure or timeout.
     */
    private void closeSocket() {
        if (mSocketFuture != null) {
            final int timeout = 5;
            final TimeUnit timeUnit = TimeUnit.MINUTES;
            try {
                WebSocket socket = mSocketFuture.get(timeout, timeUnit);
                if (socket != null && socket.isOpen()) {
                    socket.close();
                    Log.d(TAG, "Socket closed");
                }
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                Log.e(TAG, "Close web socket failed.", e);
            }
        }
    }

    /**
     * Interrupts the looper thread, which breaks a blocking wait such as the future get in
     * closeSocket, then quits the looper, which discards any messages still queued.
     */
    private void stopThread() {
        Looper looper = getLooper();
        if (looper != null) {
            try {
                looper.getThread().interrupt();
            } catch (Exception e) {
                Log.e(TAG, "Interrupt web socket thread failed", e);
            }

            looper.quit();
        }
    }
}
