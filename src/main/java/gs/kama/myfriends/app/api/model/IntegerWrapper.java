package gs.kama.myfriends.app.api.model;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import gs.kama.myfriends.app.api.provider.DefaultContract;

/**
 * A single integer reply (such as a photo count) kept in the request cache, one row per cache key.
 */
@DatabaseTable(tableName = DefaultContract.IntegerWrapper.TABLE)
public class IntegerWrapper {

    @DatabaseField(id = true, columnName = BaseColumns._ID, canBeNull = false)
    private String mKey;

    @DatabaseField(columnName = DefaultContract.IntegerWrapper.VALUE)
    private int mValue;

    /**
     * No-arg constructor used by ORMLite when reading rows.
     */
    public IntegerWrapper() {
    }

    public IntegerWrapper(String key, int value) {
        mKey = key;
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return "IntegerWrapper{" +
                "key='" + mKey + '\'' +
                ", value=" + mValue +
                '}';
    }
}
