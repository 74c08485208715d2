/*
 * Base for the background handlers: it runs each message's onMessage while holding the handler's
 * monitor, and destroy clears the queue, interrupts the looper thread and quits the looper.
 */
package gs.kama.myfriends.app.service.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public abstract class ServiceHandler extends Handler {

    private final static String TAG = ServiceHandler.class.getSimpleName();

    public ServiceHandler(Looper looper) {
        super(looper);
    }

    public void destroy() {
        removeCallbacksAndMessages(null);
        // Queued work is removed before quitting, so no pending message runs during shutdown.
        stopThread();
    }

    private void stopThread() {
        final Looper looper = getLooper();
        if (looper != null) {
            try {
                Thread thread = looper.getThread();
                thread.interrupt();
            } catch (Exception ex) {
                Log.e(TAG, "Try to interrupt service thread...", ex);
            }
            looper.quit();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Holding the handler's monitor keeps onMessage from running at the same time as any other
        // code that locks this handler.
        synchronized (this) {
            onMessage(msg);
        }
    }

    protected abstract void onMessage(Message msg);
}
