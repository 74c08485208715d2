/*
 * Base for Retrofit-backed RoboSpice requests, with shared recovery for rejected calls. RoboSpice
 * calls the final loadDataFromNetwork, which hands off to loadNetworkData; subclasses in this
 * package override that method and wrap their own steps around super, while loadData makes the
 * actual service call. When loadData fails with a "requestForbiddenError", the request retries
 * once. An expired CSRF token is retried directly; any other forbidden error first reopens the
 * session through the attached NetworkService. Each request also holds a soft reference to its
 * service, an offline flag, a converter and a NetworkRetryPolicy set in the constructor.
 */
package gs.kama.myfriends.app.api.network.request;

import android.support.annotation.Nullable;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import gs.kama.myfriends.app.api.exception.ServiceNoAuthorizedException;
import gs.kama.myfriends.app.api.network.model.Error;
import gs.kama.myfriends.app.api.network.robospice.NetworkService;
import gs.kama.myfriends.app.api.network.robospice.retry.NetworkRetryPolicy;
import gs.kama.myfriends.app.util.ExceptionFinder;
import gs.kama.myfriends.app.util.L;

import java.lang.ref.SoftReference;
import java.util.List;

import retrofit.converter.Converter;

/**
 * Base request to process (large) asynchronous operations.
 *
 * @param <T> result type
 * @param <R> service type
 */
public abstract class BaseRequest<T, R> extends RetrofitSpiceRequest<T, R> {

    /**
     * Matched in isCsrfExpiredError together with the "requestForbiddenError" message and a "csrf"
     * key in the error details.
     */
    private static final int CODE_EXPIRED = 10;

    /**
     * Only stored and returned by this class; nothing here reads it.
     */
    private boolean mOffline;
    /**
     * Held softly so that the request does not keep the service alive; getSpiceService returns
     * null if it was never set or has been cleared.
     */
    private SoftReference<SpiceService> mSpiceService;
    private Converter mConverter;

    public BaseRequest(Class<T> clazz, Class<R> service) {
        super(clazz, service);
        // Every request starts with this policy; a subclass or caller can replace it with
        // setRetryPolicy.
        setRetryPolicy(new NetworkRetryPolicy());
    }

    /**
     * Sets off-line state of the request.
     *
     * @param offline off-line state.
     */
    public void setOffline(boolean offline) {
        mOffline = offline;
    }

    public boolean isOffline() {
        return mOffline;
    }

    public Converter getConverter() {
        return mConverter;
    }

    public void setConverter(Converter converter) {
        mConverter = converter;
    }

    @Nullable
    protected SpiceService getSpiceService() {
        return mSpiceService == null ? null : mSpiceService.get();
    }

    public void setSpiceService(SpiceService spiceService) {
        // Each call wraps the service in a new soft reference; passing null gives a reference
        // whose get returns null.
        mSpiceService = new SoftReference<>(spiceService);
    }

    /**
     * Final, so subclasses cannot skip the error handling in loadNetworkData; they extend
     * behaviour by overriding loadNetworkData and calling super.
     */
    @Override
    public final T loadDataFromNetwork() throws Exception {
        return loadNetworkData();
    }

    /**
     * Each recovery path calls loadData exactly once more. An exception from that retry propagates
     * as is, with no second recovery attempt and no warning log.
     */
    T loadNetworkData() throws Exception {
        try {
            return loadData();
        } catch (Exception e) {
            // check forbidden error
            if (isRequestForbiddenError(e)) {
                // This is a narrower test than isRequestForbiddenError, so it is only reached for
                // forbidden errors that also have code 10 and a "csrf" detail.
                if (isCsrfExpiredError(e)) {
                    L.d("CSRF error, retry load data with new CSRF token.");
                    return loadData();
                } else {
                    NetworkService spiceService = (NetworkService) getSpiceService();
                    // With no service attached, control falls through and the original exception
                    // is rethrown.
                    if (spiceService != null) {
                        // try reopen session
                        if (spiceService.openSession()) {
                            L.d("Session reopened, retry load data.");
                            return loadData();
                        } else {
                            L.d("Can't open session, throwing ServiceNoAuthorizedException.");
                            // The original exception is replaced, so callers see only that
                            // authorization could not be restored.
                            throw new ServiceNoAuthorizedException();
                        }
                    }
                }
            }
            // Failures caused by NoNetworkException are rethrown without a warning log.
            if (!(e.getCause() instanceof NoNetworkException)) {
                L.w("Unhandled exception", e);
            }
            throw e;
        }
    }

    public abstract T loadData() throws Exception;

    /**
     * Returns false when ExceptionFinder finds no error list or no item carries this message.
     */
    private boolean isRequestForbiddenError(Throwable throwable) {
        boolean result = false;
        List<Error> errors = ExceptionFinder.getErrors(throwable);
        if (errors != null) {
            for (Error item : errors) {
                if ("requestForbiddenError".equals(item.getMessage())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private boolean isCsrfExpiredError(Throwable throwable) {
        boolean result = false;
        List<Error> errors = ExceptionFinder.getErrors(throwable);
        if (errors != null) {
            for (Error item : errors) {
                if ("requestForbiddenError".equals(item.getMessage()) &&
                        item.getCode() == CODE_EXPIRED &&
                        item.getDetails() != null &&
                        item.getDetails().containsKey("csrf")) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
