/*
 * Names the kinds of content that can be liked.
 */
package gs.kama.myfriends.app.api.model;

public enum LikeContentType {
    POSTS, COMMENT, PHOTO;
}
