package gs.kama.myfriends.app.api.network.request;

import gs.kama.myfriends.app.api.network.service.SortOrder;

/**
 * Simple query db request.
 *
 * @param <T> result type
 * @param <R> service type
 */
public abstract class BaseQueryDbRequest<T, R> extends BaseDbRequest<T, R> {
    /**
     * Default object count limit.
     */
    private static final int DEFAULT_QUERY_LIMIT = 30;

    /**
     * Next page anchor, id object.
     */
    private Long mFrom;
    /**
     * Page limit.
     */
    private int mLimit = DEFAULT_QUERY_LIMIT;

    /**
     * Sort order by id.
     */
    private SortOrder mOrder = SortOrder.ASC;

    /**
     * Adds from, limit and order query parameters to a request whose results are saved to the
     * database.
     */
    public BaseQueryDbRequest(Class<T> clazz, Class<R> restClass) {
        super(clazz, restClass);
    }

    public Long getFrom() {
        return mFrom;
    }

    /**
     * Null means no anchor.
     */
    public void setFrom(Long from) {
        mFrom = from;
    }

    public int getLimit() {
        return mLimit;
    }

    /**
     * Not validated; any int, including zero or negative, is stored as given.
     */
    public void setLimit(int limit) {
        mLimit = limit;
    }

    public SortOrder getOrder() {
        return mOrder;
    }

    public void setOrder(SortOrder order) {
        mOrder = order;
    }
}
