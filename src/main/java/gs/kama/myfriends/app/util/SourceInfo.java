/*
 * Serializable record of where a screen was opened from: a tab index, the source class and a
 * free-form key/value map. FEED_TYPE and USER_ID are the shared key names for that map.
 */
package gs.kama.myfriends.app.util;

import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SourceInfo implements Serializable {

    public static final String FEED_TYPE = "feed_type";
    public static final String USER_ID = "user_id";

    /**
     * Entries must themselves be Serializable for a SourceInfo to serialize.
     */
    private final Map<String, Object> mData = new HashMap<>();

    private Class<?> mSourceClass;

    private int mTabIndex;

    public SourceInfo(final int tabIndex, final Class<?> sourceClass) {
        mTabIndex = tabIndex;
        mSourceClass = sourceClass;
    }

    public int getTabIndex() {
        return mTabIndex;
    }

    public Class<?> getSourceClass() {
        return mSourceClass;
    }

    /**
     * Putting an existing key replaces the value stored under it.
     */
    public void putData(final String key, final Object object) {
        mData.put(key, object);
    }

    @Nullable
    public Object getData(final String key) {
        return mData.get(key);
    }
}
