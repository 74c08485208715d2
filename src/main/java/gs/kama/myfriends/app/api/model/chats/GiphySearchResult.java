package gs.kama.myfriends.app.api.model.chats;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.GiphyPayload;

import java.util.List;

/**
 * Response of a Giphy search; gifs come from "data" and paging from "pagination". Either may be
 * null if absent.
 */
public class GiphySearchResult {

    @JsonProperty(value = "data")
    private List<GiphyPayload> mGifs;

    @JsonProperty(value = "pagination")
    private Pagination mPagination;

    /**
     * A list of Gifs objects
     *
     * @return A list of Gifs objects
     */
    public List<GiphyPayload> getGifs() {
        return mGifs;
    }

    /**
     * Gets Giphy's pagination object.
     *
     * @return Giphy's pagination object.
     */
    public Pagination getPagination() {
        return mPagination;
    }

    @Override
    public String toString() {
        return "GiphySearchResult{" +
                "mGifs=" + mGifs +
                ", mPagination=" + mPagination +
                '}';
    }

    /**
     * Pagination object
     */
    public static class Pagination {

        /**
         * The total number of results available.
         */
        @JsonProperty(value = "total_count")
        private int mTotalCount;

        /**
         * The number of results returned, limited by the limit parameter in the request.
         */
        @JsonProperty(value = "count")
        private int mCount;

        /**
         * The starting position of the results, as defined by the offset parameter in the request.
         */
        @JsonProperty(value = "offset")
        private int mOffset;

        /**
         * Total number of results available.
         *
         * @return Total number of results available.
         */
        public int getTotalCount() {
            return mTotalCount;
        }

        /**
         * Number of results returned, limited by the limit parameter in the request.
         *
         * @return Number of results returned, limited by the limit parameter in the request.
         */
        public int getCount() {
            return mCount;
        }

        /**
         * Start position of the results, as defined by the offset parameter in the request.
         *
         * @return Start position of the results, as defined by the offset parameter in the request.
         */
        public int getOffset() {
            return mOffset;
        }

        @Override
        public String toString() {
            return "Pagination{" +
                    "mTotalCount=" + mTotalCount +
                    ", mCount=" + mCount +
                    ", mOffset=" + mOffset +
                    '}';
        }
    }
}
