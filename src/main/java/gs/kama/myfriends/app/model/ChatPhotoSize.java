/*
 * Picks a chat photo size variant for a required width; each constant pairs an id with a pixel
 * size, and SIZE_ORIGINAL uses -1 as its size.
 */
package gs.kama.myfriends.app.model;

public enum ChatPhotoSize {
    SIZE_ORIGINAL(0, -1),
    SIZE_960(1, 960),
    SIZE_480(2, 480);

    private int mId;
    private int mSize;

    ChatPhotoSize(int id, int size) {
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
     * wider one: 500 gives SIZE_960, 300 gives SIZE_480, and 960 or more gives SIZE_ORIGINAL.
     */
    public static ChatPhotoSize getPhotoSize(int minWidth) {
        ChatPhotoSize result = SIZE_ORIGINAL;
        for (ChatPhotoSize photoSize : values()) {
            if (photoSize.mSize > minWidth) {
                result = photoSize;
            }
        }
        return result;
    }
}
