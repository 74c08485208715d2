/*
 * Reports the device location to the user API service on the handler's looper thread. It has two
 * sources. One is a low-power stream of periodic updates, started once the Google API client
 * connects, whose updates are throttled in onLocationChanged. The other is a one-shot
 * high-accuracy request that runs five minutes after construction and five minutes after each
 * previous request finishes. Both paths post an ACTION_UPDATE_LOCATION message, and updateLocation
 * turns it into a service call. A null location is sent as a call with no coordinates.
 */
package gs.kama.myfriends.app.service.handler;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.octo.android.robospice.networkstate.DefaultNetworkStateChecker;
import com.octo.android.robospice.networkstate.NetworkStateChecker;

import gs.kama.myfriends.app.api.network.service.UserApiService;
import gs.kama.myfriends.app.api.network.service.body.LocationBody;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.PermissionUtil;

import java.util.concurrent.TimeUnit;

public class LocationHandler extends ServiceHandler
        implements GoogleApiClient.ConnectionCallbacks, LocationListener {

    private static final String TAG = LocationHandler.class.getSimpleName();

    /**
     * What codes: 1 starts a one-shot location request, and 2 carries a Location, possibly null,
     * in msg.obj for upload.
     */
    private static final int ACTION_REQUEST_LOCATION = 1;
    private static final int ACTION_UPDATE_LOCATION = 2;

    private static final long LOCATION_UPDATE_INTERVAL = TimeUnit.MINUTES.toMillis(5);
    private static final long LOCATION_MIN_UPDATE_INTERVAL = TimeUnit.MINUTES.toMillis(2);
    private static final long LOCATION_REQUEST_INTERVAL = TimeUnit.MINUTES.toMillis(5);
    private final static long LOCATION_WAIT_TIME = TimeUnit.MINUTES.toMillis(1);
    /**
     * Ten seconds past the one-minute expiration of the one-shot request, so a fallback fires
     * after the request has had its full time.
     */
    private static final long LOCATION_WAIT_TIME_EXPIRED = TimeUnit.SECONDS.toMillis(70);

    /**
     * Wall-clock millis of the last accepted onLocationChanged call; its starting value of 0 lets
     * the first call through.
     */
    private long mLastUpdateTime;

    private GoogleApiClient mGoogleApiClient;

    private final Context mContext;
    private final UserApiService mUserService;
    private final NetworkStateChecker mNetworkStateChecker = new DefaultNetworkStateChecker();

    public LocationHandler(Looper looper, Context context, UserApiService userService) {
        super(looper);
        mContext = context;
        mUserService = userService;
        // The first request is scheduled before connecting. If permission is missing,
        // requestCurrentLocation still runs and reports null, so the cycle keeps going.
        waitAndSend();
        connectGoogleApiClient();
    }

    private void waitAndSend() {
        // Clearing every pending message and callback also cancels the 70-second fallback
        // runnable, so only one request cycle is ever queued.
        removeCallbacksAndMessages(null);
        sendEmptyMessageDelayed(ACTION_REQUEST_LOCATION, LOCATION_REQUEST_INTERVAL);
    }

    @Override
    public void destroy() {
        // Disconnecting before super.destroy() quits the looper.
        getGoogleApiClient().disconnect();
        super.destroy();
    }

    public void networkChanged() {
        // A null location makes onLocationChanged substitute the fused last known location when
        // the client is connected.
        onLocationChanged(null);
    }

    public void locationGranted(){
        connectGoogleApiClient();
    }

    private void connectGoogleApiClient() {
        // Connects only with location permission and when no connection exists or is in progress;
        // otherwise the call does nothing.
        if (PermissionUtil.isLocationGranted(mContext)
                && !getGoogleApiClient().isConnected()
                && !getGoogleApiClient().isConnecting()) {
            getGoogleApiClient().connect();
        }
    }

    private GoogleApiClient getGoogleApiClient() {
        // Built lazily with this handler as the connection callback. Building does not connect.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(this)
                    .addApi(com.google.android.gms.location.LocationServices.API)
                    .build();
        }
        return mGoogleApiClient;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        startLocationUpdates();
    }

    /**
     * Asks for updates about every 5 minutes, at most every 2 minutes, and only after 500 m of
     * movement, delivered to this object's onLocationChanged.
     */
    private void startLocationUpdates() {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(LOCATION_UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(LOCATION_MIN_UPDATE_INTERVAL);
        mLocationRequest.setSmallestDisplacement(500);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        if (PermissionUtil.isLocationGranted(mContext)) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        connectGoogleApiClient();
    }

    @Override
    protected void onMessage(Message msg) {
        if (msg.what == ACTION_REQUEST_LOCATION) {
            requestCurrentLocation();
        } else if (msg.what == ACTION_UPDATE_LOCATION) {
            updateLocation((Location) msg.obj);
        }
    }

    @Override
    public void onLocationChanged(@Nullable Location location) {
        // This is time elapsed since the last accepted call. Example: a call 90 s after the last
        // one gives 90000 < 120000 and is dropped; at 130 s it passes and resets the clock.
        long timeLeft = System.currentTimeMillis() - mLastUpdateTime;
        if (timeLeft >= LOCATION_MIN_UPDATE_INTERVAL) {
            mLastUpdateTime = System.currentTimeMillis();
            if (location == null) {
                GoogleApiClient googleApiClient = getGoogleApiClient();
                if (googleApiClient.isConnected()) {
                    location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                }
            }
            // The location may still be null if the client is not connected or has no last
            // location.
            sendMessage(Message.obtain(this, ACTION_UPDATE_LOCATION, location));
        }
    }

    private void updateLocation(@Nullable Location location) {
        // Exceptions from the network check or the service call are logged and not retried; the
        // next request cycle tries again.
        if (mContext == null || mUserService == null || mNetworkStateChecker == null) {
            return;
        }
        try {
            final boolean isNetworkAvailable = mNetworkStateChecker.isNetworkAvailable(mContext);
            if (isNetworkAvailable) {
                if (location == null) {
                    // A null location still reports to the service, using the overload that sends
                    // no coordinates.
                    mUserService.setLocation();
                } else {
                    LocationBody body = new LocationBody(location.getLatitude(), location.getLongitude());
                    mUserService.setLocation(body);
                }
                L.i("User location updated.");
            } else {
                Log.v(TAG, "Location recognition skipped, no network...");
            }
        } catch (Exception ex) {
            L.e("Cannot update location.", ex);
        }
    }

    /**
     * Shared by three paths: a real fix, the 70-second fallback, and the not-connected case. Each
     * one removes the request, schedules the next cycle and sends the location or null.
     */
    private final LocationListener mRequestLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            if (getGoogleApiClient().isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mRequestLocationListener);
            }
            // The update is sent after waitAndSend so that the clear inside it does not remove
            // this new message.
            waitAndSend();
            sendMessage(Message.obtain(LocationHandler.this, ACTION_UPDATE_LOCATION, location));
        }
    };

    private void requestCurrentLocation() {
        // Reads the field directly, so a client that was never built counts as not connected.
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
            Log.w(TAG, "Cannot request location, google api client is not connected.");
            mRequestLocationListener.onLocationChanged(null);
            return;
        }

        LocationRequest mLocationRequest = new LocationRequest();
        // A single update, given up after one minute. A high-accuracy fix is asked for only here,
        // not in the periodic stream.
        mLocationRequest.setNumUpdates(1);
        mLocationRequest.setExpirationDuration(LOCATION_WAIT_TIME);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        if (PermissionUtil.isLocationGranted(mContext)) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, mRequestLocationListener);
        }
        // Posted even without permission, so the listener still fires with null and reschedules. A
        // real fix that arrives first cancels this runnable through waitAndSend.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mRequestLocationListener.onLocationChanged(null);
            }
        }, LOCATION_WAIT_TIME_EXPIRED);
    }
}
