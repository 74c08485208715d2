/*
 * Message row callbacks keyed by message id: a retry that carries the message type, a long press,
 * and a photo tap that carries the tapped view.
 */
package gs.kama.myfriends.app.adapter.chats;

import android.view.View;

import gs.kama.myfriends.app.api.model.chats.MessageType;

public interface OnMessageActionClickListener {

  void onRetryClick(long messageId, MessageType type);
  void onLongClick(View view, long messageId);
  void onPhotoClick(View view, long messageId);

}
