/*
 * Adapter with exactly one row: an empty FrameLayout that fills the width and wraps its content in
 * height. Creating its holder posts an ActionHeaderCreated event carrying that layout on the
 * default EventBus, so subscribers receive the container as soon as it exists. Binding does
 * nothing.
 */
package gs.kama.myfriends.app.adapter.profile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.greenrobot.event.EventBus;

import gs.kama.myfriends.app.event.feed.ActionEvent;

public class ProfileAboutBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;

    public ProfileAboutBaseAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.setLayoutParams(layoutParams);
        return new ProfileViewHolder(frameLayout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    private static class ProfileViewHolder extends RecyclerView.ViewHolder {

        ProfileViewHolder(View itemView) {
            super(itemView);
            // The event is posted from the constructor, so it fires each time RecyclerView creates
            // a holder, not on each bind.
            EventBus.getDefault().post(new ActionEvent.ActionHeaderCreated(itemView));
        }
    }
}
