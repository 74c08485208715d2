/*
 * Sends a photo chat message in two steps. First the image file is uploaded as a multipart form to
 * the private photo upload URL, with access limited to the opponent and the current user. The
 * returned storage id is then put into the payload before the message is sent through the chat
 * service. The storage id is cached in the instance, so once an upload has succeeded a repeated
 * load skips it. Upload byte progress is forwarded to an optional listener.
 */
package gs.kama.myfriends.app.api.network.request.chats;

import android.os.SystemClock;
import android.text.TextUtils;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import gs.kama.myfriends.app.Config;
import gs.kama.myfriends.app.api.model.Id;
import gs.kama.myfriends.app.api.model.chats.ChatOutgoingPhotoMessagePayload;
import gs.kama.myfriends.app.api.network.http.DefaultHttpClient;
import gs.kama.myfriends.app.api.network.model.BatchResult;
import gs.kama.myfriends.app.api.network.model.Result;
import gs.kama.myfriends.app.api.network.request.CountingFileRequestBody;
import gs.kama.myfriends.app.api.network.request.ProgressListener;
import gs.kama.myfriends.app.api.network.service.ChatsApiService;
import gs.kama.myfriends.app.api.util.TypeUtils;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.L;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Arrays;

import retrofit.converter.Converter;

public class ChatOutgoingPhotoMessage extends ChatOutgoingMessage implements ProgressListener {
    private final File mUploadFile;
    /**
     * 0 means not uploaded yet; set from the id in the upload response.
     */
    private long mStorageId;
    private ProgressListener mProgressListener;

    public ChatOutgoingPhotoMessage(String opponentId, ChatOutgoingPhotoMessagePayload message, File uploadFile) {
        super(opponentId, message);
        mUploadFile = uploadFile;
        mStorageId = 0L;
    }

    @Override
    public Long getMessageId() throws Exception {
        // Upload only if no id is cached; a null file with no cached id leads to the IOException
        // below.
        if (mStorageId == 0L && mUploadFile != null) {
            mStorageId = uploadFile(mUploadFile, getConverter());
        }

        if (mStorageId == 0L) {
            throw new IOException("Cannot upload file, no storage id.");
        }

        ChatOutgoingPhotoMessagePayload messagePayload = (ChatOutgoingPhotoMessagePayload) mMessagePayload;
        messagePayload.setStorageId(mStorageId);

        return getService().sendPhotoMessage(mOpponentId, messagePayload).get();
    }

    @Override
    public void transferred(long num, long total, Object tag) {
        if (mProgressListener != null) {
            mProgressListener.transferred(num, total, tag);
        }
    }

    private long uploadFile(File file, Converter converter) throws Exception {
        L.i("Uploading file: " + file.getAbsolutePath() + ", size: " + file.length());
        OkHttpClient client = DefaultHttpClient.newInstance();

        String url = Config.Api.PRIVATE_PHOTO_UPLOAD_URL;

        // Both the opponent and the current user are sent, comma-joined, as the users allowed to
        // see the photo.
        String[] userIds = {mOpponentId, AccountUtils.getCurrentUserId()};
        L.i("Photo allowed users: " + Arrays.toString(userIds));

        // The file part is always named file, with filename user_photo.jpg and type image/jpeg,
        // whatever the file on disk is called.
        RequestBody requestBody = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"file\"; filename=\"user_photo.jpg\""),
                        new CountingFileRequestBody(MediaType.parse("image/jpeg"), file, this))
                .addFormDataPart("userIds", TextUtils.join(",", userIds))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        long start = SystemClock.elapsedRealtimeNanos();
        Response response = client.newCall(request).execute();
        long end = SystemClock.elapsedRealtimeNanos();

        L.i("Upload time: " + (end - start) + " ns");

        // A non-successful HTTP response fails the send before any message is posted.
        if (!response.isSuccessful()) {
            throw new IOException("Uploading photo failed: " + response);
        }

        String body = response.body().string();
        L.d("Uploading result: " + body);
        // The raw JSON is wrapped and decoded by the request's converter as Result<Id>, whose id
        // becomes the storage id.
        BatchResult.TypedJsonString string = new BatchResult.TypedJsonString(body);
        Type resultType = TypeUtils.parameterize(Result.class, Id.class);

        Result<Id> result = (Result<Id>) converter.fromBody(string, resultType);
        return result.get().getId();
    }

    public void setProgressListener(ProgressListener progressListener) {
        mProgressListener = progressListener;
    }
}
