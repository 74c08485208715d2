/*
 * Describes a post or photo action by its ids, author, subscription flag and personal flag;
 * subscription is the only state the interface lets callers change.
 */
package gs.kama.myfriends.app.api.model.feed;

import java.io.Serializable;

public interface PostAction extends Serializable {
    enum ActionType {
        POST,
        PHOTO;
    }

    long getActionId();

    String getAuthorId();

    long getPhotoId();

    long getStorageId();

    boolean isSubscribed();

    void setSubscribed(final boolean subscribe);

    boolean isPersonal();
}
