package gs.kama.myfriends.app.api.network.robospice;

import android.app.Application;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.j256.ormlite.table.DatabaseTable;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.ObjectPersister;
import com.octo.android.robospice.persistence.ObjectPersisterFactory;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.notifier.DefaultRequestListenerNotifier;
import com.octo.android.robospice.request.notifier.RequestListenerNotifier;
import com.octo.android.robospice.retrofit.RetrofitSpiceService;

import gs.kama.myfriends.app.Config;
import gs.kama.myfriends.app.api.exception.ServiceErrorException;
import gs.kama.myfriends.app.api.network.http.DefaultHttpClient;
import gs.kama.myfriends.app.api.network.model.Error;
import gs.kama.myfriends.app.api.network.model.Result;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.request.Session;
import gs.kama.myfriends.app.api.network.robospice.persister.OrmliteObjectPersister;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.joda.time.DateTime;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.Converter;
import retrofit.converter.JacksonConverter;

/**
 * The RoboSpice service that runs the app's requests: Retrofit over OkHttp against the API server,
 * JSON through Jackson, results cached in the ORMLite database. It reopens the session (metadata
 * and login again) when a request finds it expired.
 */
public class NetworkService extends RetrofitSpiceService {

    private static final int THREAD_COUNT = 3;

    /**
     * Turns an HTTP error whose body is a Result with errors into a {@link ServiceErrorException}
     * (as the cause of an unchecked exception, since the API methods declare none), so it reads
     * like an error sent in a successful reply.
     */
    private static final ErrorHandler SERVICE_ERROR_HANDLER = new ErrorHandler() {
        @Override
        public Throwable handleError(RetrofitError cause) {
            Throwable error = cause;
            if (cause.getKind() == RetrofitError.Kind.HTTP) {
                List<Error> errors = readErrors(cause);
                if (errors != null && !errors.isEmpty()) {
                    ServiceErrorException serviceError = new ServiceErrorException(errors);
                    serviceError.initCause(cause);
                    error = new RuntimeException(serviceError);
                }
            }
            return error;
        }
    };

    private final ObjectMapper mObjectMapper = createDefaultObjectMapper();
    private final Session mSession = new Session(this);

    private ExecutorService mRequestExecutor;
    private ExecutorService mSessionExecutor;

    public static ObjectMapper createDefaultObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        mapper.registerModule(createJodaModule());
        return mapper;
    }

    public static RestAdapter createDefaultRestAdapter() {
        return createDefaultRestAdapter(new JacksonConverter(createDefaultObjectMapper()));
    }

    public static RestAdapter createDefaultRestAdapter(Converter converter) {
        return createApiRestAdapterBuilder(Config.Api.BASE_URL, converter).build();
    }

    /**
     * For servers other than the app's own (e.g. Giphy): their replies are not Result envelopes.
     */
    public static RestAdapter createThirdPartyRestAdapter(String url) {
        return createRestAdapterBuilder(url, new JacksonConverter(createDefaultObjectMapper())).build();
    }

    private static RestAdapter.Builder createApiRestAdapterBuilder(String url, Converter converter) {
        return createRestAdapterBuilder(url, converter)
                .setErrorHandler(SERVICE_ERROR_HANDLER);
    }

    private static RestAdapter.Builder createRestAdapterBuilder(String url, Converter converter) {
        return new RestAdapter.Builder()
                .setEndpoint(url)
                .setClient(DefaultHttpClient.newRetrofitClient())
                .setConverter(converter)
                .setLogLevel(RestAdapter.LogLevel.BASIC);
    }

    private static List<Error> readErrors(RetrofitError cause) {
        List<Error> errors;
        try {
            Result<?> result = (Result<?>) cause.getBodyAs(Result.class);
            errors = result == null ? null : result.getErrors();
        } catch (RuntimeException notResult) {
            errors = null;
        }
        return errors;
    }

    /**
     * Joda DateTime as epoch milliseconds; read from milliseconds or an ISO-8601 string.
     */
    private static SimpleModule createJodaModule() {
        SimpleModule module = new SimpleModule("JodaTime");
        module.addSerializer(DateTime.class, new StdSerializer<DateTime>(DateTime.class) {
            @Override
            public void serialize(DateTime value, JsonGenerator gen, SerializerProvider provider) throws IOException {
                gen.writeNumber(value.getMillis());
            }
        });
        module.addDeserializer(DateTime.class, new StdDeserializer<DateTime>(DateTime.class) {
            @Override
            public DateTime deserialize(JsonParser p, DeserializationContext context) throws IOException {
                DateTime value;
                JsonToken token = p.getCurrentToken();
                if (token == JsonToken.VALUE_NUMBER_INT) {
                    value = new DateTime(p.getLongValue());
                } else if (token == JsonToken.VALUE_STRING) {
                    String text = p.getText().trim();
                    value = text.isEmpty() ? null : new DateTime(text);
                } else {
                    value = (DateTime) context.handleUnexpectedToken(DateTime.class, p);
                }
                return value;
            }
        });
        return module;
    }

    @Override
    protected String getServerUrl() {
        return Config.Api.BASE_URL;
    }

    @Override
    protected Converter createConverter() {
        return new JacksonConverter(mObjectMapper);
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        return createApiRestAdapterBuilder(getServerUrl(), getConverter());
    }

    @Override
    public CacheManager createCacheManager(Application application) {
        CacheManager cacheManager = new CacheManager();
        cacheManager.addPersister(new OrmlitePersisterFactory(application, DefaultDatabaseHelper.getInstance(application)));
        return cacheManager;
    }

    @Override
    public int getThreadCount() {
        return THREAD_COUNT;
    }

    /**
     * Gives app requests this service and its converter before they run.
     */
    @Override
    public void addRequest(CachedSpiceRequest<?> request, Set<RequestListener<?>> listRequestListener) {
        SpiceRequest<?> spiceRequest = request.getSpiceRequest();
        if (spiceRequest instanceof BaseRequest) {
            BaseRequest<?, ?> baseRequest = (BaseRequest<?, ?>) spiceRequest;
            baseRequest.setSpiceService(this);
            baseRequest.setConverter(getConverter());
        }
        super.addRequest(request, listRequestListener);
    }

    /**
     * Answers wait on the main thread under their request's cache key, and a screen that stops
     * clears those of its requests. An uncached request has no key, and clearing "no key" would
     * drop every answer waiting there, also those of the other screens; for it, taking the stopped
     * screen's listeners off the request (which the service does as well) is enough.
     */
    @Override
    protected RequestListenerNotifier createRequestRequestListenerNotifier() {
        return new DefaultRequestListenerNotifier() {
            @Override
            public <T> void clearNotificationsForRequest(CachedSpiceRequest<T> request, Set<RequestListener<?>> listeners) {
                if (request.getRequestCacheKey() != null) {
                    super.clearNotificationsForRequest(request, listeners);
                }
            }
        };
    }

    @Override
    public <T> T getRetrofitService(Class<T> serviceClass) {
        synchronized (this) {
            return super.getRetrofitService(serviceClass);
        }
    }

    /**
     * SpiceService builds a new pool on each call. The first call (from onCreate) gets the pool
     * that runs requests; later calls (Session) share a second pool, so a session opened from a
     * request thread never waits for a free request thread.
     */
    @Override
    public synchronized ExecutorService getExecutorService() {
        ExecutorService executorService;
        if (mRequestExecutor == null) {
            mRequestExecutor = super.getExecutorService();
            executorService = mRequestExecutor;
        } else {
            if (mSessionExecutor == null) {
                mSessionExecutor = super.getExecutorService();
            }
            executorService = mSessionExecutor;
        }
        return executorService;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (this) {
            if (mSessionExecutor != null) {
                mSessionExecutor.shutdown();
                mSessionExecutor = null;
            }
        }
    }

    /**
     * Loads metadata and logs in again with the stored account.
     *
     * @return true if the session is open again
     */
    public boolean openSession() {
        return mSession.open();
    }

    public ObjectMapper getObjectMapper() {
        return mObjectMapper;
    }

    /**
     * Keeps every {@link DatabaseTable} class in its table of the app database.
     */
    private static class OrmlitePersisterFactory extends ObjectPersisterFactory {

        private final DefaultDatabaseHelper mDatabaseHelper;

        OrmlitePersisterFactory(Application application, DefaultDatabaseHelper databaseHelper) {
            super(application);
            mDatabaseHelper = databaseHelper;
        }

        @Override
        public boolean canHandleClass(Class<?> clazz) {
            return clazz.isAnnotationPresent(DatabaseTable.class);
        }

        @Override
        public <DATA> ObjectPersister<DATA> createObjectPersister(Class<DATA> clazz) {
            return new OrmliteObjectPersister<DATA, Object>(getApplication(), mDatabaseHelper, clazz);
        }
    }
}
