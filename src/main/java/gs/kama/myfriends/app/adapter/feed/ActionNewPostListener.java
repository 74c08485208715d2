/*
 * Callbacks for picking a new post's image from the camera or the gallery.
 */
package gs.kama.myfriends.app.adapter.feed;

public interface ActionNewPostListener {

    void onCameraClick();
    void onGalleryClick();

}
