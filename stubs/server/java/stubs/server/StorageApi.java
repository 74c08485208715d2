/*
 * Part of the stand-in of the app's server (see StubServer): the photo storage - the public
 * upload (Config.Api.PUBLIC_PHOTO_UPLOAD_URL) that keeps a photo and answers its storage id, and
 * the storage address (/metadata's "mdfs.public.url") that serves it back in every size.
 */
package stubs.server;

import java.util.LinkedHashMap;
import java.util.Map;

final class StorageApi {

    /** A stored file and who uploaded it. */
    static final class File {
        final long id;
        final String userId;
        final byte[] bytes;
        final String contentType;

        File(long id, String userId, byte[] bytes, String contentType) {
            this.id = id;
            this.userId = userId;
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    /** Uploaded files by storage id. */
    final Map<Long, File> files = new LinkedHashMap<>();
    private long mLastId = 70000;

    StorageApi(State state, Router router) {
        state.storage = this;
        router.add("POST", "/upload/photo/public", this::uploadPublic);
        router.add("GET", "/storage/public/{id}/{size}", this::serve);
    }

    /** Keeps the bytes and returns the new storage id. */
    long put(String userId, byte[] bytes) {
        File file = new File(++mLastId, userId, bytes, isPng(bytes) ? "image/png" : "image/jpeg");
        files.put(file.id, file);
        return file.id;
    }

    /** The multipart field "file" holds the photo: {"id": storageId}. */
    private Object uploadPublic(Call call) {
        State.User user = call.requireUser();
        byte[] photo = Multipart.parts(call).get("file");
        if (photo == null || photo.length == 0) {
            throw ApiError.invalid("uploadError", "file", "photoInvalidSize");
        }
        return Json.map("id", put(user.id, photo));
    }

    /** The stored photo; the size part of the address picks no other file (one size is kept). */
    private Object serve(Call call) {
        File file;
        try {
            file = files.get(Long.parseLong(call.param("id")));
        } catch (NumberFormatException e) {
            file = null;
        }
        if (file == null) {
            return new Call.Raw(404, "text/plain; charset=UTF-8", new byte[0]);
        }
        return new Call.Raw(200, file.contentType, file.bytes);
    }

    private static boolean isPng(byte[] bytes) {
        return bytes.length > 4 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
    }
}
