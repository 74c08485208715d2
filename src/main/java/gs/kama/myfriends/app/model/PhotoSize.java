/*
 * Maps a required width to one of the listed photo size variants, each pairing an id with a pixel
 * size; SIZE_ORIGINAL has size -1.
 */
package gs.kama.myfriends.app.model;

public enum PhotoSize {
    SIZE_ORIGINAL(0, -1),
    SIZE_600(1, 600),
    SIZE_362(2, 362),
    SIZE_300(3, 300),
    SIZE_160(4, 160),
    SIZE_142(5, 142),
    SIZE_120(6, 120),
    SIZE_100(7, 100),
    SIZE_54(8, 54),
    SIZE_40(9, 40);

    private int mId;
    private int mSize;

    PhotoSize(int id, int size) {
        mId = id;
        mSize = size;
    }

    public int getId() {
        return mId;
    }

    public int getSize() {
        return mSize;
    }

    /**
     * There is no break, so the last match wins, and because sizes descend that is the smallest
     * size wider than minWidth: 130 gives SIZE_142, 40 gives SIZE_54, and 600 or more gives
     * SIZE_ORIGINAL.
     */
    public static PhotoSize getPhotoSize(int minWidth) {
        PhotoSize result = SIZE_ORIGINAL;
        for (PhotoSize photoSize : values()) {
            if (photoSize.mSize > minWidth) {
                result = photoSize;
            }
        }
        return result;
    }
}
