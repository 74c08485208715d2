package gs.kama.myfriends.app.api.network.robospice.persister;

import android.content.ContentResolver;

/**
 * Implemented by cached objects that must announce a change once they are saved.
 */
public interface OrmliteNotification {
    // it is away to notify, that object is changed.
    public void saved(ContentResolver contentResolver);
}
