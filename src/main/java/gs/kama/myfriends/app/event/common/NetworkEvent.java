/*
 * Groups three plain event classes about networking: a connectivity flag, the progress of a
 * request identified by an arbitrary tag, and a user block with start and finish times and a type
 * string. Each one stores its constructor arguments and returns them through getters.
 * NetworkEventListener pairs one receiver interface with each class.
 */
package gs.kama.myfriends.app.event.common;

import android.support.annotation.Nullable;

import org.joda.time.DateTime;

public interface NetworkEvent {

    class NetworkChangeEvent {
        private final boolean mConnected;

        public NetworkChangeEvent(boolean connected) {
            mConnected = connected;
        }

        public boolean isConnected(){
            return mConnected;
        }
    }

    class RequestProgressEvent {
        private Object mProgressTag;
        private float mProgress;

        public RequestProgressEvent(Object progressTag, float progress) {
            mProgressTag = progressTag;
            mProgress = progress;
        }

        /**
         * The constructor accepts any Object as the tag, null included, so callers must check the
         * result before using it.
         */
        @Nullable
        public Object getProgressTag(){
            return mProgressTag;
        }

        public float getProgress(){
            return mProgress;
        }
    }

    class UserBlockedEvent {
        private final DateTime mStarted;
        private final DateTime mFinished;
        private final String mType;

        public UserBlockedEvent(DateTime started, DateTime finished, String blockType) {
            mStarted = started;
            mFinished = finished;
            mType = blockType;
        }

        public DateTime getStarted(){
            return mStarted;
        }

        public DateTime getFinished(){
            return mFinished;
        }

        public String getType(){
            return mType;
        }
    }
}
