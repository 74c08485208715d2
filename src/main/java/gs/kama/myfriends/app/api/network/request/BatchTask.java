/*
 * One call within a batch: its normalized URL, a name used as its key in the batch map, and its
 * expected result type, plus mutable slots for the result or error once the batch is processed.
 */
package gs.kama.myfriends.app.api.network.request;

/**
 * Batch task.
 *
 * @param <RESULT> result type
 */
public class BatchTask<RESULT> {
    private final String mName;
    private final String mUrl;
    private final Class<RESULT> mResultType;
    private RESULT mResult;
    private Throwable mThrowable;

    public BatchTask(String url, Class<RESULT> resultType) {
        // The default name is derived from the URL, so two tasks built from the same URL get the
        // same name.
        this(url, "task" + url.hashCode(), resultType);
    }

    public BatchTask(String url, String name, Class<RESULT> resultType) {
        // Prefixes relative paths: "users/1" becomes "/api/users/1", while "/api/users" is kept
        // unchanged.
        mUrl = url.startsWith("/api/") ? url : "/api/" + url;
        mName = name;
        mResultType = resultType;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getName() {
        return mName;
    }

    public Class<?> getResultType() {
        return mResultType;
    }

    public RESULT getResult() {
        return mResult;
    }

    public void setResult(RESULT result) {
        mResult = result;
    }

    public Throwable getThrowable() {
        return mThrowable;
    }

    public void setThrowable(Throwable throwable) {
        mThrowable = throwable;
    }
}
