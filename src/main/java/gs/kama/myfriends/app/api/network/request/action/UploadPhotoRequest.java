/*
 * Creates an action around a photo in two steps. First the file is posted as a multipart JPEG to
 * the upload URL from Config, and its JSON reply yields a storage id. Then the action body,
 * created empty if none was set, is sent with that id to the action service. The storage id is
 * kept on the instance, so a repeated loadData after a successful upload skips the upload and only
 * retries creating the action.
 */
package gs.kama.myfriends.app.api.network.request.action;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import gs.kama.myfriends.app.Config;
import gs.kama.myfriends.app.api.model.Id;
import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.api.model.feed.ActionWrapper;
import gs.kama.myfriends.app.api.network.http.DefaultHttpClient;
import gs.kama.myfriends.app.api.network.model.BatchResult;
import gs.kama.myfriends.app.api.network.model.Result;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.ActionApiService;
import gs.kama.myfriends.app.api.network.service.body.ActionBody;
import gs.kama.myfriends.app.api.util.TypeUtils;
import gs.kama.myfriends.app.util.L;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

import retrofit.converter.Converter;

public class UploadPhotoRequest extends BaseRequest<Action, ActionApiService> {

    public static final String ERROR_PHOTO_INVALID_SIZE = "photoInvalidSize";

    private File mUploadFile;
    private long mStorageId;
    private ActionBody.Action mAction;

    public UploadPhotoRequest(File uploadFile) {
        super(Action.class, ActionApiService.class);
        mUploadFile = uploadFile;
        mStorageId = 0;
    }

    public ActionBody.Action getAction() {
        return mAction;
    }

    public void setAction(ActionBody.Action action) {
        mAction = action;
    }

    @Override
    public Action loadData() throws Exception {
        // Zero means no upload has succeeded yet; a failed upload throws before mStorageId
        // changes.
        if (mStorageId == 0 && mUploadFile != null) {
            //upload file first
            mStorageId = uploadFile(mUploadFile, getConverter());
        }
        // Still zero when no file was given, or when the server's reply carried id zero.
        if (mStorageId == 0) {
            throw new IOException("Cannot upload file, no storage id.");
        }
        if (mAction == null) {
            mAction = new ActionBody.Action();
        }
        mAction.setStorageId(mStorageId);
        // Two get calls unwrap the nested results down to the created Action.
        return getService().createAction(mAction).get().get();
    }

    /**
     * Runs synchronously on a new client from DefaultHttpClient and needs the caller's Retrofit
     * converter to parse the reply.
     */
    public static long uploadFile(File file, Converter converter) throws Exception {
        OkHttpClient client = DefaultHttpClient.newInstance();

        String uploadUrl = Config.Api.PUBLIC_PHOTO_UPLOAD_URL;
        RequestBody requestBody = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"file\"; filename=\"user_photo.jpg\""),
                        RequestBody.create(MediaType.parse("image/jpeg"), file))
                .build();

        Request request = new Request.Builder()
                .url(uploadUrl)
                .post(requestBody)
                .build();

        Response response = client.newCall(request).execute();
        // Any response outside the 2xx range throws an IOException that carries the response
        // description.
        if (!response.isSuccessful()) {
            throw new IOException("Uploading avatar failed: " + response);
        }

        String resultBody = response.body().string();
        L.d("Uploading result: " + resultBody);

        // The raw body is wrapped as a typed JSON string so the Retrofit converter can parse it as
        // Result<Id> with the parameterized type built next. The id inside that result is the
        // storage id.
        BatchResult.TypedJsonString body = new BatchResult.TypedJsonString(resultBody);
        Type type = TypeUtils.parameterize(Result.class, Id.class);
        Result<Id> result = (Result<Id>) converter.fromBody(body, type);
        return result.get().getId();
    }
}
