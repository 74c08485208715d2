package gs.kama.myfriends.app.api.network.request;

/**
 * Base paging request.
 *
 * @param <T> request & result type
 * @param <R> service type
 * @param <P> paging object
 */
public abstract class BasePagingRequest<T, R, P> extends BaseRequest<T, R> {

    /**
     * Page size used until setCount() is called; setCount() does not check the value, so zero or
     * negative counts pass through.
     */
    private static final int DEFAULT_PAGE_COUNT = 50;
    private int mCount = DEFAULT_PAGE_COUNT;
    /**
     * Paging anchor, null until set, meaning the first page.
     */
    private P mFrom;

    public BasePagingRequest(Class<T> clazz, Class<R> service) {
        super(clazz, service);
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public P getFrom() {
        return mFrom;
    }

    public void setFrom(P from) {
        mFrom = from;
    }

}
