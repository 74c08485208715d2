/*
 * A ProgressBar that listens on the default EventBus while attached and shows the progress of
 * whichever request carries the same tag as the one given to setProgressTag.
 */
package gs.kama.myfriends.app.ui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import de.greenrobot.event.EventBus;

import gs.kama.myfriends.app.event.common.NetworkEvent;
import gs.kama.myfriends.app.event.common.NetworkEventListener;

public class PhotoProgressBar extends ProgressBar implements NetworkEventListener.RequestProgressListener {
    private Object mProgressTag;

    public PhotoProgressBar(Context context) {
        super(context);
    }

    public PhotoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PhotoProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so detached bars receive no progress events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public void setProgressTag(Object progressTag) {
        mProgressTag = progressTag;
    }

    @Override
    public void onEventMainThread(NetworkEvent.RequestProgressEvent event) {
        // Events without a tag are ignored, and until a tag is set no event matches because the
        // event's tag is compared against null.
        if (event == null || event.getProgressTag() == null) {
            return;
        }
        if (!event.getProgressTag().equals(mProgressTag)) {
            return;
        }
        // The float is truncated toward zero, so 42.9 shows as 42; API 24 and later animate the
        // change.
        float progress = event.getProgress();
        if (Build.VERSION.SDK_INT >= 24) {
            setProgress((int)progress, true);
        } else {
            setProgress((int)progress);
        }
    }
}
