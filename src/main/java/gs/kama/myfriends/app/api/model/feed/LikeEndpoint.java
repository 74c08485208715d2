/*
 * Names the item kinds a Likeable reports through getLikeEndpoint.
 */
package gs.kama.myfriends.app.api.model.feed;

public enum LikeEndpoint {
    PHOTOS,
    WISHES,
    COMMENTS,
    POSTS,
    CHECKINS;
}
