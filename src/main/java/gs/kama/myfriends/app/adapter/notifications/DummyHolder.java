/*
 * Bare view holder that wraps a view without binding any data.
 */
package gs.kama.myfriends.app.adapter.notifications;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DummyHolder extends RecyclerView.ViewHolder {

    public DummyHolder(View itemView) {
        super(itemView);
    }
}
