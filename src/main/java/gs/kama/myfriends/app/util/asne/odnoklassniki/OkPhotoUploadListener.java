/*
 * Callback for a photo upload: success carries the commit result, failure carries no detail.
 */
package gs.kama.myfriends.app.util.asne.odnoklassniki;

public interface OkPhotoUploadListener {

    void onSuccess(OkPhotoCommitResult okPhotoCommitResult);

    void onError();

}
