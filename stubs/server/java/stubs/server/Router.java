/*
 * Part of the stand-in of the app's server (see StubServer): maps a method and a path such as
 * "/profiles/{id}" to the handler of one call.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Router {

    /**
     * Answers one call. The returned object is the "result" of the Result envelope (maps, lists,
     * strings, numbers, booleans or null), or a {@link Call.Raw} reply sent as it is. Errors are
     * thrown as {@link ApiError}.
     */
    interface Handler {
        Object handle(Call call);
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = split(pattern);
            this.handler = handler;
        }

        /** The path parameters if the path fits this route, else null. */
        Map<String, String> match(String method, List<String> path) {
            if (!this.method.equals(method) || path.size() != segments.length) {
                return null;
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < segments.length; i++) {
                String segment = segments[i];
                if (segment.startsWith("{") && segment.endsWith("}")) {
                    params.put(segment.substring(1, segment.length() - 1), path.get(i));
                } else if (!segment.equals(path.get(i))) {
                    return null;
                }
            }
            return params;
        }
    }

    private final List<Route> mRoutes = new ArrayList<>();

    void add(String method, String pattern, Handler handler) {
        mRoutes.add(new Route(method, pattern, handler));
    }

    /**
     * Runs the handler of the first route that fits; fixed routes are added before the ones with
     * parameters where both could fit (e.g. "/profiles/base" before "/profiles/{id}").
     */
    Object dispatch(Call call) {
        for (Route route : mRoutes) {
            Map<String, String> params = route.match(call.method, call.path);
            if (params != null) {
                call.params = params;
                return route.handler.handle(call);
            }
        }
        throw ApiError.notFound();
    }

    private static String[] split(String pattern) {
        String trimmed = pattern.startsWith("/") ? pattern.substring(1) : pattern;
        if (trimmed.endsWith("/")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/");
    }
}
