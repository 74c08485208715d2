/*
 * Holds PostAction values: the constructor sets every field, and only the subscription flag can
 * change afterwards. It also keeps a user comment that the interface does not expose, so that
 * comment is readable only through getUserComment on this class.
 */
package gs.kama.myfriends.app.api.model.feed;

public class PostActionImpl implements PostAction {
    private static final long serialVersionUID = -5464807618954576077L;

    private long mActionId;
    private long mPhotoId;
    private long mStorageId;
    private String mAuthorId;
    private boolean mSubscribed;
    private String mUserComment;
    private boolean mIsPersonal;


    /**
     * Arguments come in the order action, photo, storage, author, comment, subscribed, personal,
     * which differs from the field order; several neighbouring parameters share a type, so swapped
     * long or String arguments still compile.
     */
    public PostActionImpl(final long actionId, final long photoId, final long storageId, final String photoAuthorId, final String userComment, final boolean subscribe, final boolean isPersonal) {
        super();

        mActionId = actionId;
        mPhotoId = photoId;
        mStorageId = storageId;
        mAuthorId = photoAuthorId;
        mSubscribed = subscribe;
        mUserComment = userComment;
        mIsPersonal = isPersonal;
    }

    @Override
    public long getActionId() {
        return mActionId;
    }

    @Override
    public String getAuthorId() {
        return mAuthorId;
    }

    @Override
    public long getPhotoId() {
        return mPhotoId;
    }

    @Override
    public long getStorageId() {
        return mStorageId;
    }

    @Override
    public boolean isSubscribed() {
        return mSubscribed;
    }

    @Override
    public void setSubscribed(final boolean subscribe) {
        mSubscribed = subscribe;
    }

    public String getUserComment() {
        return mUserComment;
    }

    @Override
    public boolean isPersonal() {
        return mIsPersonal;
    }

    @Override
    public String toString() {
        return "PostActionImpl{" +
                "mActionId=" + mActionId +
                ", mPhotoId=" + mPhotoId +
                ", mAuthorId='" + mAuthorId + '\'' +
                ", mSubscribed=" + mSubscribed +
                ", mUserComment='" + mUserComment + '\'' +
                ", mIsPersonal=" + mIsPersonal +
                '}';
    }
}
