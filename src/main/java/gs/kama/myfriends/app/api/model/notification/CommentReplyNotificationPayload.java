/*
 * Separate type for COMMENT_REPLY notifications, with exactly the fields of the comment payload.
 */
package gs.kama.myfriends.app.api.model.notification;

public class CommentReplyNotificationPayload extends CommentNotificationPayload {
}
