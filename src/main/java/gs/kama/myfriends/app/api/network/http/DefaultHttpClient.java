package gs.kama.myfriends.app.api.network.http;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.http.HttpMethod;

import gs.kama.myfriends.app.Config;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit.client.Client;
import retrofit.client.OkClient;
import retrofit.mime.TypedByteArray;

/**
 * Builds the OkHttp clients of the app: API calls, photo uploads, image and GIF downloads. Every
 * client shares the cookie store of {@link CookieHelper}, so they all act in the same session.
 */
public final class DefaultHttpClient {

    private static final long CONNECT_TIMEOUT_SECONDS = 15;
    private static final long READ_TIMEOUT_SECONDS = 30;
    /**
     * Longer, so large photo uploads on slow networks can finish.
     */
    private static final long WRITE_TIMEOUT_SECONDS = 60;

    /**
     * Adds the user agent and, when the server has set one, the CSRF token to every request.
     */
    private static final Interceptor HEADERS_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder()
                    .header("User-Agent", Config.Api.USER_AGENT);
            String csrfToken = CookieHelper.getCsrfToken(request.httpUrl().uri());
            if (csrfToken != null) {
                builder.header(CookieHelper.CSRF_HEADER, csrfToken);
            }
            return chain.proceed(builder.build());
        }
    };

    private DefaultHttpClient() {
    }

    /**
     * The Retrofit client of the API: some calls (ping, location, ban, recover) are PUTs without a
     * body, which OkHttp refuses to build, so they are sent with an empty one.
     */
    public static Client newRetrofitClient() {
        final OkClient client = new OkClient(newInstance());
        return new Client() {
            @Override
            public retrofit.client.Response execute(retrofit.client.Request request) throws IOException {
                if (request.getBody() == null && HttpMethod.requiresRequestBody(request.getMethod())) {
                    request = new retrofit.client.Request(request.getMethod(), request.getUrl(), request.getHeaders(),
                            new TypedByteArray("application/json", new byte[0]));
                }
                return client.execute(request);
            }
        };
    }

    public static OkHttpClient newInstance() {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        client.setReadTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        client.setWriteTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        client.setCookieHandler(CookieHelper.getCookieManager());
        client.interceptors().add(HEADERS_INTERCEPTOR);
        return client;
    }
}
