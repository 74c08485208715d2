/*
 * Pauses Picasso requests carrying the given tag while the list is dragged or settling, and
 * resumes them once scrolling stops, so images load only while the list is idle.
 */
package gs.kama.myfriends.app.ui.listener;

import android.support.v7.widget.RecyclerView;

import gs.kama.myfriends.app.App;

public class PicassoRecyclerViewListener extends RecyclerView.OnScrollListener {

    private final Object mTag;

    public PicassoRecyclerViewListener(Object tag) {
        mTag = tag;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            App.getPicasso().resumeTag(mTag);
        } else {
            App.getPicasso().pauseTag(mTag);
        }
    }

}
