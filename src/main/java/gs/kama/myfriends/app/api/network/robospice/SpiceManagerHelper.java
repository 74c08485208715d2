/*
 * Wraps one RoboSpice manager tied to a screen: it starts and stops the manager with the screen,
 * turns each request into a cached request with key, expiry and offline settings, and can show one
 * progress dialog while a request runs. Results pass through an inner listener. That listener
 * drops callbacks once a bound fragment is detached, closes the dialog, and sends unauthorized
 * failures to the splash screen instead of the caller. start() has to run before a request can
 * show the dialog, and stop() releases the manager and closes any dialog.
 */
package gs.kama.myfriends.app.api.network.robospice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.api.exception.ServiceNoAuthorizedException;
import gs.kama.myfriends.app.api.network.request.BaseCachedRequest;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.ui.activity.SplashActivity;
import gs.kama.myfriends.app.ui.activity.auth.util.AuthRouteUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.ExceptionFinder;
import gs.kama.myfriends.app.util.L;

/**
 * Being a cancel listener lets onCancel cancel the request recorded with the current progress
 * dialog.
 */
public class SpiceManagerHelper implements DialogInterface.OnCancelListener {

    private FragmentActivity mActivity;
    /**
     * Null when built from an activity; when set, callbacks are delivered only while this fragment
     * is added.
     */
    private Fragment mFragment;

    /**
     * The fragment's activity is read once, here, so an unattached fragment leaves it null until
     * setActivity supplies one.
     */
    public SpiceManagerHelper(Fragment fragment) {
        this.mFragment = fragment;
        this.mActivity = fragment.getActivity();
    }

    public SpiceManagerHelper(FragmentActivity activity) {
        this.mActivity = activity;
    }

    /**
     * Swaps the activity and, if the manager is already running, starts it again against the new
     * one; any exception from that call is dropped.
     */
    public void setActivity(FragmentActivity activity) {
        this.mActivity = activity;
        if (spiceManager != null && spiceManager.isStarted()) {
            try {
                spiceManager.start(activity);
            } catch (Exception e) {
            }
        }
    }

    private final DefaultSpiceManager spiceManager = new DefaultSpiceManager(NetworkService.class);
    /**
     * When false, start() and stop() leave the manager alone and the owner must call
     * startSpiceManager and stopSpiceManager itself.
     */
    private boolean mIsAutoStartSpiceManager = true;
    /**
     * Single dialog shared by every request that asks for progress; null when none is shown.
     */
    private DialogFragment mProgressDialog;
    /**
     * Request recorded when the dialog was last shown; onCancel cancels it and dismissProgress
     * clears it.
     */
    private CachedSpiceRequest mDialogProgressRequest;

    public boolean isAutoStartSpiceManager() {
        return mIsAutoStartSpiceManager;
    }

    public void setAutoStartSpiceManager(boolean isAutoStartSpiceManager) {
        this.mIsAutoStartSpiceManager = isAutoStartSpiceManager;
    }

    public SpiceManager getSpiceManager() {
        return spiceManager;
    }

    public void start() {
        if (isAutoStartSpiceManager()) {
            startSpiceManager();
        }
    }

    /**
     * The dialog is dismissed even with auto-start off, so no dialog outlives the screen.
     */
    public void stop() {
        if (isAutoStartSpiceManager()) {
            stopSpiceManager();
        }
        dismissProgress();
    }

    /**
     * Uses whichever activity is current at call time.
     */
    public void startSpiceManager() {
        if (!spiceManager.isStarted()) {
            spiceManager.start(mActivity);
        }
    }

    public void stopSpiceManager() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
    }

    /**
     * Reads the stored value for the request's key and result type without running the request;
     * the expiry argument is fixed at 0L.
     */
    public void getFromCache(BaseCachedRequest request, RequestListener requestListener) {
        getSpiceManager().getFromCache(request.getResultType(), request.getCacheKey(),
                0L, requestListener);
    }

    public <T> void putInCache(BaseCachedRequest request, T data) {
        getSpiceManager().putInCache(request.getCacheKey(), data);
    }

    /**
     * Logging happens here for the outside caller; the forwarded call is not logged again because
     * its caller is this class.
     */
    public void executeRequest(SpiceRequest request) {
        logRequestExecution(request);
        executeRequest(request, null, false);
    }

    public void executeRequest(SpiceRequest request, RequestListener requestListener) {
        logRequestExecution(request);
        executeRequest(request, requestListener, false);
    }

    /**
     * Example: a plain SpiceRequest gets key null, duration 0 and no dirty cache. A
     * BaseCachedRequest with cache on, duration 60000 and load-from-cache-first on gets its key,
     * 60000 and dirty cache accepted; with cache off it gets duration -1 and dirty cache off,
     * whatever it asked for.
     */
    public void executeRequest(SpiceRequest request,
                               RequestListener requestListener,
                               boolean showProgress) {
        logRequestExecution(request);
        boolean acceptingDirtyCache = false;
        String cacheKey = null;
        long cacheDuration = 0L;
        if (request instanceof BaseCachedRequest) {
            BaseCachedRequest cachedRequest = (BaseCachedRequest) request;
            cacheKey = cachedRequest.getCacheKey();
            cacheDuration = cachedRequest.getCacheDuration();
            acceptingDirtyCache = cachedRequest.isLoadFromCacheFirstEnabled();

            if (!cachedRequest.isCacheEnabled()) {
                cacheDuration = -1L;
                acceptingDirtyCache = false;
            }
        }
        CachedSpiceRequest spiceRequest = new DefaultCachedSpiceRequest<>(request, cacheKey, cacheDuration);
        spiceRequest.setAcceptingDirtyCache(acceptingDirtyCache);

        // Reachable only when the cache is on but getCacheDuration itself returned -1; the request
        // still runs.
        if (acceptingDirtyCache && cacheDuration == -1L) {
            L.w("AcceptingDirtyCache don't work for current request, " +
                    "because wrong duration!");
        }

        // The offline flag is copied only from BaseRequest subclasses.
        if (request instanceof BaseRequest) {
            BaseRequest baseRequest = (BaseRequest) request;
            spiceRequest.setOffline(baseRequest.isOffline());
        }

        // No dialog while the manager is stopped; the recorded request replaces any earlier one,
        // so onCancel cancels only the latest.
        if (getSpiceManager().isStarted() && showProgress) {
            showProgress();
            mDialogProgressRequest = spiceRequest;
        }

        // The caller's listener is always wrapped, so detach checks, dialog dismissal and the
        // unauthorized redirect run first.
        getSpiceManager().execute(spiceRequest, new SpiceRequestListener(requestListener, showProgress));
    }

    private class SpiceRequestListener implements RequestListener {

        private final RequestListener mRequestListener;
        private final boolean mShowProgressDialog;

        public SpiceRequestListener(final RequestListener requestListener, final boolean showProgressDialog) {
            this.mRequestListener = requestListener;
            this.mShowProgressDialog = showProgressDialog;
        }

        @Override
        public void onRequestSuccess(Object o) {
            // With the fragment no longer added, the result is dropped entirely, dismissal
            // included.
            if (mFragment == null || mFragment.isAdded()) {
                // Any finishing progress request closes the shared dialog, even while another is
                // still running.
                if (mShowProgressDialog) {
                    dismissProgress();
                }

                if (mRequestListener != null) {
                    mRequestListener.onRequestSuccess(o);
                }
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if (mFragment == null || mFragment.isAdded()) {
                if (mShowProgressDialog) {
                    dismissProgress();
                }

                // On an unauthorized failure the caller's listener gets nothing; on the splash
                // screen itself the failure goes to the listener, so that screen is not routed to
                // itself.
                if (isNoAuthorizedException(spiceException) && !(mActivity instanceof SplashActivity)) {
                    AuthRouteUtils.toSplashActivity(mActivity);
                } else {
                    if (mRequestListener != null) {
                        mRequestListener.onRequestFailure(spiceException);
                    }
                }
            }
        }

        private boolean isNoAuthorizedException(final SpiceException spiceException) {
            return ExceptionFinder.getException(spiceException, ServiceNoAuthorizedException.class) != null;
        }
    }

    @SuppressLint("DefaultLocale")
    private void logRequestExecution(SpiceRequest request) {
        Throwable throwable = new Throwable();
        StackTraceElement[] elements = throwable.getStackTrace();
        // The source file name stands in for the class, so inner classes report their outer file's
        // name.
        String callerClassName = elements[2].getFileName().replace(".java", "");
        // log only if SpiceManageHelper user is not this class
        if (!callerClassName.equalsIgnoreCase(getClass().getSimpleName())) {
            String callerMethodName = elements[2].getMethodName();
            int callerLineNumber = elements[2].getLineNumber();
            L.d(String.format("%s executed from %s.%s(%d)",
                    request.getClass().getSimpleName(),
                    callerClassName,
                    callerMethodName,
                    callerLineNumber));
        }
    }

    private void showProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = DialogUtils.showProgress(mActivity);
        }
    }

    /**
     * Clearing the request first makes a later onCancel do nothing.
     */
    private void dismissProgress() {
        mDialogProgressRequest = null;
        if (mProgressDialog != null) {
            // The screen may already have saved its state (it is being stopped or destroyed).
            mProgressDialog.dismissAllowingStateLoss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mDialogProgressRequest != null) {
            mDialogProgressRequest.cancel();
        }
    }

    public Context getActivity() {
        return mActivity;
    }
}
