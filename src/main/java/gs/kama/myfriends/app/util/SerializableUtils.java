package gs.kama.myfriends.app.util;

import android.support.annotation.Nullable;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java serialization of objects to bytes (database blobs) and to Base64 strings (account data).
 */
public class SerializableUtils {

    /**
     * Reads an object from Java-serialized bytes; null when the bytes cannot be read.
     */
    @Nullable
    public static Object fromData(byte[] data) {
        if (data == null) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new ByteArrayInputStream(data));
            return in.readObject();
        } catch (Exception e) {
            L.e("Cannot deserialize object", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Java-serializes an object to bytes; null when it cannot be written.
     */
    @Nullable
    private static byte[] toData(Serializable object) {
        ObjectOutputStream out = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.flush();
            return bytes.toByteArray();
        } catch (Exception e) {
            L.e("Cannot serialize object", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Reads an object from a Base64 string made by {@link #toString(Serializable)}.
     */
    @Nullable
    public static Object fromString(String value) {
        if (value == null) {
            return null;
        }
        try {
            return fromData(Base64.decode(value, Base64.NO_WRAP));
        } catch (IllegalArgumentException e) {
            L.e("Cannot decode serialized object", e);
            return null;
        }
    }

    /**
     * Java-serializes an object into a Base64 string; null when it cannot be written.
     */
    @Nullable
    public static String toString(Serializable object) {
        byte[] data = toData(object);
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
