/*
 * Keeps the app's background workers running while the service is started or bound. On creation it
 * takes a partial wake lock and a Wi-Fi lock and registers on the default EventBus. It also builds
 * one Jackson ObjectMapper and one RestAdapter, and gives each worker handler its own background
 * HandlerThread plus a REST service made from that shared adapter. Bus events arrive in the
 * onEventMainThread methods on the main thread, which turn them into Message objects or direct
 * calls on the matching handler, so the handlers' work runs on their own threads. On destruction
 * the handlers are destroyed, the service leaves the bus and both locks are released.
 */
package gs.kama.myfriends.app.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.greenrobot.event.EventBus;

import gs.kama.myfriends.app.api.network.robospice.NetworkService;
import gs.kama.myfriends.app.api.network.service.ChatsApiService;
import gs.kama.myfriends.app.api.network.service.CometApiService;
import gs.kama.myfriends.app.api.network.service.PaymentApiService;
import gs.kama.myfriends.app.api.network.service.StatApiService;
import gs.kama.myfriends.app.api.network.service.UserApiService;
import gs.kama.myfriends.app.event.PermissionEvent;
import gs.kama.myfriends.app.event.PermissionEventListener;
import gs.kama.myfriends.app.event.comet.CometEvent;
import gs.kama.myfriends.app.event.comet.CometEventListener;
import gs.kama.myfriends.app.event.common.AppStateChangeEvent;
import gs.kama.myfriends.app.event.common.AppStateChangeEventListener;
import gs.kama.myfriends.app.event.common.NetworkEvent;
import gs.kama.myfriends.app.event.common.NetworkEventListener;
import gs.kama.myfriends.app.event.feed.ActionEvent;
import gs.kama.myfriends.app.event.feed.ActionEventListener;
import gs.kama.myfriends.app.event.purchases.PurchaseEventListener;
import gs.kama.myfriends.app.event.purchases.ReceiptConsumeEvent;
import gs.kama.myfriends.app.gcm.Gcm;
import gs.kama.myfriends.app.service.handler.ChatHandler;
import gs.kama.myfriends.app.service.handler.DeferredActionHandler;
import gs.kama.myfriends.app.service.handler.GrafanaHandler;
import gs.kama.myfriends.app.service.handler.LocationHandler;
import gs.kama.myfriends.app.service.handler.PingHandler;
import gs.kama.myfriends.app.service.handler.PurchaseHandler;
import gs.kama.myfriends.app.service.handler.ServiceHandler;
import gs.kama.myfriends.app.service.handler.StatHandler;
import gs.kama.myfriends.app.service.handler.WebSocketHandler;

import retrofit.RestAdapter;
import retrofit.converter.JacksonConverter;

public class ApplicationEventService extends Service implements CometEventListener.ChatMessage,
        PurchaseEventListener.ReceiptSendError, ActionEventListener.DeferredAction,
        PermissionEventListener.LocationGranted, NetworkEventListener.NetworkChangeEventListener,
        AppStateChangeEventListener {

    private static final String TAG = ApplicationEventService.class.getSimpleName();

    /**
     * The binder exposes no methods, so binding clients gain only the service's lifetime, not an
     * API.
     */
    private final IBinder mBinder = new WebSocketEventServiceBinder();

    /**
     * Shared by the REST converter and the web socket handler so both map JSON the same way.
     */
    private ObjectMapper mObjectMapper;

    /**
     * Created once in initialize. Every handler's API service is generated from it, and the
     * deferred-action handler receives the adapter itself.
     */
    private RestAdapter mRestAdapter;

    private WebSocketHandler mWebSocketHandler;

    private PingHandler mPingHandler;
    private LocationHandler mLocationHandler;
    /**
     * Held through the ServiceHandler type; this class only calls sendMessage and destroy on
     * these.
     */
    private ServiceHandler mChatHandler;
    private ServiceHandler mPurchaseHandler;
    private ServiceHandler mDeferredActionHandler;
    private ServiceHandler mStatHandler;
    private ServiceHandler mGrafanaHandler;
    
    /**
     * Both locks are created and acquired in onCreate and held until onDestroy, keeping the CPU
     * and Wi-Fi awake for the service's whole life.
     */
    private PowerManager.WakeLock mWakeLock;
    private WifiManager.WifiLock mWifiLock;

    /**
     * A service started this way stays alive after clients unbind, until stop or stopService ends
     * it.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ApplicationEventService.class);
        context.startService(intent);
    }

    public static void stop(Context context) {
        Intent intent = new Intent(context, ApplicationEventService.class);
        context.stopService(intent);
    }

    // ------------------------------------------------------
    // ------- Service callback methods (override) ----------
    // ------------------------------------------------------


    @Override
    public void onCreate() {
        Log.i(TAG, "Event service created!");
        initialize();
    }

    @Override
    public void onDestroy() {
        release();
        Log.i(TAG, "Event service terminated!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not sticky: if the system kills the process, the service is not recreated until
        // something starts it again. Starting does no work here because all setup happened in
        // onCreate.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Order matters here. The locks come first, the ObjectMapper must exist before the RestAdapter
     * that wraps it, and the adapter must exist before any handler creates its API service. Bus
     * registration precedes handler creation, but events posted from other threads are queued for
     * the main thread and run only after onCreate returns.
     */
    private void initialize() {
    	initLock();
        EventBus.getDefault().register(this);
        mObjectMapper = NetworkService.createDefaultObjectMapper();
        mRestAdapter = NetworkService.createDefaultRestAdapter(new JacksonConverter(mObjectMapper));
        initWebSocketHandler();
        initPingHandler();
        initLocationHandler();
        initChatHandler();
        initPurchaseHandler();
        initDeferredActionHandler();
        initStatHandler();
        initGrafanaHandler();
    }

    /**
     * The null checks let release run even if a handler was never created. A lock error is only
     * logged, so onDestroy still completes.
     */
    private void release() {
        if (mWebSocketHandler != null) {
            mWebSocketHandler.destroy();
            mWebSocketHandler = null;
        }
        if (mPingHandler != null) {
            mPingHandler.destroy();
            mPingHandler = null;
        }
        if (mLocationHandler != null) {
            mLocationHandler.destroy();
            mLocationHandler = null;
        }
        if (mChatHandler != null) {
            mChatHandler.destroy();
            mChatHandler = null;
        }
        if (mPurchaseHandler != null) {
            mPurchaseHandler.destroy();
            mPurchaseHandler = null;
        }
        if (mDeferredActionHandler != null) {
            mDeferredActionHandler.destroy();
            mDeferredActionHandler = null;
        }
        if (mStatHandler != null) {
            mStatHandler.destroy();
            mStatHandler = null;
        }
        if (mGrafanaHandler != null) {
            mGrafanaHandler.destroy();
            mGrafanaHandler = null;
        }
        // Unregistering after the handlers are cleared is fine because both this and the
        // subscriber methods run on the main thread, so no event lands in between.
        EventBus.getDefault().unregister(this);
        try {
        	releaseLock();
			}
			catch (Exception e) {
				Log.e(TAG, "Release wake lock error...", e);
			}
    }
    
    /**
     * Creates both locks and acquires them at once. Both lock tags start with the service's simple
     * class name.
     */
    private void initLock() {
    	PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
    	mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG + "WakeLock");
    	WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    	mWifiLock = wm.createWifiLock(TAG + "WifiLock");
    	setLock(true);
    }
    
    private void releaseLock() {
    	// First drops one hold of each lock through setLock(false), then releases again while
    	// isHeld still reports a hold. Clearing the references makes any later setLock call a
    	// no-op.
    	setLock(false);
        if (mWakeLock != null) {
        	if (mWakeLock.isHeld()) {
        		mWakeLock.release();
        	}
        	mWakeLock = null;
        }
        if (mWifiLock != null) {
	        if (mWifiLock.isHeld()) {
	        	mWifiLock.release();
	        }
        	mWifiLock = null;
        }
    }
    
    /**
     * Silences Android lint's wake-lock usage check; release is handled through releaseLock from
     * onDestroy.
     */
    @SuppressLint("Wakelock")
	private void setLock(boolean acquire) {
    	// Null locks are skipped. Any exception while acquiring or releasing is logged with the
    	// requested direction and swallowed, so lock trouble never stops the service.
    	try {
	        if(acquire) {
	            if(mWifiLock != null) {
	            	mWifiLock.acquire();
	            }
	            if(mWakeLock != null) {
	            	mWakeLock.acquire();
	            }
	        } else {
	        	// Release only when held, since releasing an unheld reference-counted lock throws.
	        	if (mWifiLock != null && mWifiLock.isHeld()) {
	        		mWifiLock.release();
	        	}
	            if (mWakeLock != null && mWakeLock.isHeld()) {
	            	mWakeLock.release();
	            }
	        }
    	}
    	catch (Exception e) {
    		Log.e(TAG, "Error set wake lock (" + acquire +")...", e);
    	}
    }

    private void initWebSocketHandler() {
        // Only this thread gets its own name; every other handler thread is named with TAG.
        final HandlerThread webSocketThread = new HandlerThread("WebSocketThread", Process.THREAD_PRIORITY_BACKGROUND);
        webSocketThread.start();
        // Unlike the other handlers, the web socket handler also receives the shared ObjectMapper.
        mWebSocketHandler = new WebSocketHandler(
                webSocketThread.getLooper(),
                this,
                mRestAdapter.create(CometApiService.class),
                mObjectMapper);
    }

    private void initPingHandler() {
        // Each handler owns a dedicated background-priority thread and looper, so its queued
        // messages are processed independently of the others.
        HandlerThread pingThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        pingThread.start();
        mPingHandler = new PingHandler(
                pingThread.getLooper(),
                this,
                mRestAdapter.create(UserApiService.class));
    }

    private void initLocationHandler() {
        HandlerThread locationThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        locationThread.start();
        mLocationHandler = new LocationHandler(
                locationThread.getLooper(),
                this,
                mRestAdapter.create(UserApiService.class));
    }

    private void initChatHandler() {
        HandlerThread chatThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        chatThread.start();
        // ChatHandler is the only handler built without the service context.
        mChatHandler = new ChatHandler(
                chatThread.getLooper(),
                mRestAdapter.create(ChatsApiService.class));
    }

    private void initPurchaseHandler() {
        HandlerThread purchaseThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        purchaseThread.start();
        mPurchaseHandler = new PurchaseHandler(
                purchaseThread.getLooper(),
                this,
                mRestAdapter.create(PaymentApiService.class));
    }

    private void initDeferredActionHandler() {
        HandlerThread deferredActionThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        deferredActionThread.start();
        // Receives the whole RestAdapter rather than a single API service.
        mDeferredActionHandler = new DeferredActionHandler(
                deferredActionThread.getLooper(),
                this,
                mRestAdapter);
    }

    private void initStatHandler() {
        final HandlerThread statThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        statThread.start();
        mStatHandler = new StatHandler(
                statThread.getLooper(),
                this,
                mRestAdapter.create(StatApiService.class)
        );
    }

    private void initGrafanaHandler() {
        final HandlerThread grafanaThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        grafanaThread.start();
        // Receives only the looper and the service context, with no REST service.
        mGrafanaHandler = new GrafanaHandler(
			    grafanaThread.getLooper(),
			    this
		);
    }

	// --------------------------------------------------
	// ------- Event bus subscriptions (callers) --------
	// --------------------------------------------------
    
    public void onEventMainThread(NetworkEvent.NetworkChangeEvent message) {
    	// Only connection gains are forwarded. For example, the NetworkChangeEvent(false) posted
    	// by the receiver for a null context does nothing here.
    	if (message.isConnected()) {
	    	mLocationHandler.networkChanged();
    	}
    }
    
    public void onEventMainThread(PermissionEvent.LocationGranted event) {
    	mLocationHandler.locationGranted();
    }

    
    /**
     * The chat message travels as a Serializable under "EXTRA_KEY_MESSAGE" with what set to 1, so
     * ChatHandler processes it on its own thread.
     */
    public void onEventMainThread(CometEvent.ChatMessage message) {
        final Bundle data = new Bundle();
        data.putSerializable("EXTRA_KEY_MESSAGE", message.getMessage());

        final Message msg = new Message();
        msg.what = 1; 
        msg.setData(data);            
        mChatHandler.sendMessage(msg);    
    }
    
    public void onEventMainThread(ReceiptConsumeEvent.ReceiptSendErrorEvent event) {
        final Message msg = new Message();
        // The case-insensitive key check picks the message code: "receipt_gold_pack" or
        // "RECEIPT_GOLD_PACK" sends what 1, and any other key sends 2.
        if (event.getPrefKey().equalsIgnoreCase("receipt_gold_pack")) {
            msg.what = 1;
        }
        else {
            msg.what = 2;
        }
        mPurchaseHandler.sendMessage(msg);
    }
    
    public void onEventMainThread(ActionEvent.DeferredActionEvent event) {
        final Message msg = new Message();
        // Sends an empty message with what set to 1; nothing from the event itself is passed on.
        msg.what = 1;
        mDeferredActionHandler.sendMessage(msg);    
    }

    public void onEventMainThread(AppStateChangeEvent event) {
        // Only the move to the foreground triggers work; moving to the background does nothing
        // here.
        if (event.isForeground()) {
            // send ping
            mPingHandler.sendEmptyMessage(0);
            // Registration with GCM is repeated each time the app comes to the foreground.
            Gcm.register(this, false);
        }
    }

    // -------------------------------------------
    // ------- Event binder definitions ----------
    // -------------------------------------------

    public class WebSocketEventServiceBinder extends Binder {
    }

}
