/*
 * Callback handing the tapped Album to the code that handles it.
 */
package gs.kama.myfriends.app.adapter.photo;

import gs.kama.myfriends.app.api.model.Album;

public interface OnAlbumClickListener {
    void onAlbumClick(Album album);
}
