/*
 * Callback receiving the tapped view and its photo's id.
 */
package gs.kama.myfriends.app.adapter.photo;

import android.view.View;

public interface OnPhotoClickListener {
    void onPhotoClick(View view, long photoId);
}
