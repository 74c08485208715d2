/*
 * Base holder for rows showing a sender. It registers itself as the click listener on both the row
 * and the avatar, so subclasses tell them apart by view id. Its views stay package-visible so the
 * adapter can fill them.
 */
package gs.kama.myfriends.app.adapter.notifications;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import gs.kama.myfriends.app.R;

abstract class ProfileHolder extends AbstractNotificationHolder {

    ImageView avatarImage;
    TextView nameText;
    View onlineIndicator;

    public ProfileHolder(View view) {
        super(view);

        view.setOnClickListener(this);

        avatarImage = (ImageView) view.findViewById(R.id.avatar);
        avatarImage.setOnClickListener(this);

        nameText = (TextView) view.findViewById(R.id.name);
        onlineIndicator = view.findViewById(R.id.online_indicator);
    }
}
