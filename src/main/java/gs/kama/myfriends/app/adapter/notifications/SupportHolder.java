/*
 * Base holder whose whole row sends clicks to the holder's own onClick, without avatar or profile
 * views.
 */
package gs.kama.myfriends.app.adapter.notifications;

import android.view.View;

public abstract class SupportHolder extends AbstractNotificationHolder {

    public SupportHolder(View itemView) {
        super(itemView);

        itemView.setOnClickListener(this);
    }
}
