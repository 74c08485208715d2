package gs.kama.myfriends.app.api.network.request;

import gs.kama.myfriends.app.api.network.service.SortOrder;

/**
 * Base request for query as "from", "limit", "order".
 *
 * @param <T> result type
 * @param <R> service type
 */
public abstract class BaseQueryRequest<T, R> extends BaseRequest<T, R> {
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
     * Holds from, limit and order query parameters with no database saving.
     */
    public BaseQueryRequest(Class<T> clazz, Class<R> networkService) {
        super(clazz, networkService);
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
