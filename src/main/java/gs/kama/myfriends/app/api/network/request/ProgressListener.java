package gs.kama.myfriends.app.api.network.request;

/**
 * Called with byte totals and progress; CountingFileRequestBody passes null data.
 */
public interface ProgressListener {
    /**
     * Transferred progress;
     *
     * @param totalSize       bytes
     * @param transferredSize bytes
     * @param data            optional data
     */
    void transferred(long totalSize, long transferredSize, Object data);
}
