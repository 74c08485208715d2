/*
 * Empty Serializable base type shared by the chat photo, gift and Giphy payloads.
 */
package gs.kama.myfriends.app.api.model;

import java.io.Serializable;

public class MessagePayload implements Serializable {}
