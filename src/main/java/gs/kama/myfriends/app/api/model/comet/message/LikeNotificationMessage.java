/*
 * Like notification whose payload stays a raw JSON tree until asked for; the content type decides
 * whether it becomes an Action or a CommentNotificationMessage. The mapper and converted results
 * are transient and cached on first use. Custom writeObject/readObject store the tree as JSON text
 * so the object survives Java serialization.
 */
package gs.kama.myfriends.app.api.model.comet.message;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import gs.kama.myfriends.app.api.model.LikeContentType;
import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.api.network.robospice.NetworkService;
import gs.kama.myfriends.app.util.L;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * Comet message with like notification information.
 */
@SuppressWarnings("unused")
public class LikeNotificationMessage implements Serializable {
    @JsonProperty("type") private LikeContentType mType;
    @JsonProperty("created") private DateTime mCreated;
    @JsonProperty("payload") private JsonNode mPayload;

    private transient ObjectMapper mObjectMapper;
    private transient Action mPostPayload;
    private transient CommentNotificationMessage mCommentPayload;

    /**
     * Update payload data using the given object mapper.
     *
     * @param objectMapper suitable object mapper.
     */
    public void updatePayload(ObjectMapper objectMapper) {
        // Storing the mapper first makes the conversions below use it instead of a default one,
        // and calling the getters now converts and caches the payload eagerly.
        mObjectMapper = objectMapper;
        if (mType == LikeContentType.POSTS) {
            getPostPayload();
        }
        if (mType == LikeContentType.COMMENT) {
            getCommentPayload();
        }
    }

    /**
     * Get post payload. It can be null if payload is not an action.
     *
     * @return post payload.
     */
    public @Nullable Action getPostPayload() {
        Action payload;
        // Any type other than COMMENT, including null, is treated as a post payload.
        if (mType == LikeContentType.COMMENT) {
            payload = null;
        } else {
            // A cached result is reused; a failed conversion leaves the cache null, so the next
            // call tries again.
            if (mPostPayload == null) {
                try {
                    mPostPayload = getObjectMapper().treeToValue(mPayload, Action.class);
                } catch (JsonProcessingException e) {
                    L.e("Cannot convert payload as action for like notification.", e);
                } catch (Exception e) {
                    L.e("There is no payload at all.", e);
                }
            }
            payload = mPostPayload;
        }
        return payload;
    }

    /**
     * Get comment payload. It can be null if payload is not comment.
     *
     * @return comment payload.
     */
    public @Nullable CommentNotificationMessage getCommentPayload() {
        CommentNotificationMessage payload;

        if (mType != LikeContentType.COMMENT) {
            payload = null;
        } else {
            // Only JsonProcessingException is caught here, unlike getPostPayload, so other
            // exceptions reach the caller.
            if (mCommentPayload == null) {
                try {
                    mCommentPayload = getObjectMapper().treeToValue(mPayload, CommentNotificationMessage.class);
                } catch (JsonProcessingException e) {
                    L.e("Cannot convert payload as comment for like notification.", e);
                }
            }
            payload = mCommentPayload;
        }

        return payload;
    }

    private @NonNull ObjectMapper getObjectMapper() {
        // Falls back to the default network mapper when none was given through updatePayload,
        // including after deserialization, which leaves this transient field null.
        if (mObjectMapper == null) {
            mObjectMapper = NetworkService.createDefaultObjectMapper();
        }
        return mObjectMapper;
    }

    public LikeContentType getType() {
        return mType;
    }

    public DateTime getCreated() {
        return mCreated;
    }

    private void writeObject(ObjectOutputStream o) throws IOException {
        // The tree is written as its JSON text, and the order payload, type, created must match
        // readObject exactly.
        o.writeObject(mPayload == null ? null : mPayload.toString());
        o.writeObject(mType);
        o.writeObject(mCreated);
    }

    private void readObject(ObjectInputStream o) throws IOException, ClassNotFoundException {
        String payload = (String) o.readObject();
        // Parsed with the default mapper, since the transient mapper is null at this point; cached
        // conversions are not restored and are rebuilt on the next getter call.
        mPayload = payload == null ? null : getObjectMapper().readTree(payload);
        mType = (LikeContentType) o.readObject();
        mCreated = (DateTime) o.readObject();
    }

    @Override
    public String toString() {
        return "LikeNotificationMessage{" +
                "type=" + mType +
                ", created=" + mCreated +
                '}';
    }
}
