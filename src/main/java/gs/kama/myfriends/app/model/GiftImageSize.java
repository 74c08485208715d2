package gs.kama.myfriends.app.model;

public enum GiftImageSize {
    SIZE_ORIGINAL(0),
    SIZE_48(48),
    SIZE_64(64),
    SIZE_96(96),
    SIZE_128(128),
    SIZE_192(192),
    SIZE_256(256),
    SIZE_384(384),
    SIZE_512(512);

    private int mSize;

    GiftImageSize(int size) {
        mSize = size;
    }

    public int getSize() {
        return mSize;
    }

    /**
     * Takes the first size in declaration order that is wider than minWidth. Values are ascending,
     * so that is the smallest wider one: 50 gives SIZE_64, and 512 or more gives SIZE_ORIGINAL.
     */
    public static GiftImageSize getGiftImageSize(int minWidth) {
        GiftImageSize result = SIZE_ORIGINAL;
        for (GiftImageSize imageSize : values()) {
            if (imageSize.mSize > minWidth) {
                result = imageSize;
                break;
            }
        }

        return result;
    }
}
