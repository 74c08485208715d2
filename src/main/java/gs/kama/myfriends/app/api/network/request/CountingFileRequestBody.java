/*
 * Request body that streams a file to OkHttp and reports progress after each chunk. The total
 * reported to the listener is the file length captured at construction.
 */
package gs.kama.myfriends.app.api.network.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.internal.Util;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * File upload request body that reports transfer progress.
 */
public class CountingFileRequestBody extends RequestBody {

    private static final int SEGMENT_SIZE = 2048;

    private final File mFile;
    private final ProgressListener mProgressListener;
    private final MediaType mContentType;
    private final long mTotalSize;

    public CountingFileRequestBody(@NonNull MediaType contentType, @NonNull File file, @Nullable ProgressListener listener) {
        mContentType = contentType;
        mFile = file;
        mProgressListener = listener;
        // Fixed here for progress reporting, while contentLength reads the file length again on
        // each call.
        mTotalSize = mFile.length();
    }

    @Override
    public long contentLength() {
        return mFile.length();
    }

    @Override
    public MediaType contentType() {
        return mContentType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(mFile);
            long bytesWritten = 0L;
            // Each read moves at most SEGMENT_SIZE bytes into the sink's buffer. Reading stops
            // when the source returns -1 at end of file.
            for (long read; (read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1; ) {
                bytesWritten += read;
                // Flushing after every chunk pushes it onward, so the reported count tracks bytes
                // handed to the sink. For example, a 5000-byte file read in full chunks reports
                // 2048, 4096, then 5000.
                sink.flush();
                if (mProgressListener != null) {
                    // The data argument is always null for this body.
                    mProgressListener.transferred(mTotalSize, bytesWritten, null);
                }
            }
        } finally {
            Util.closeQuietly(source);
        }
    }
}
