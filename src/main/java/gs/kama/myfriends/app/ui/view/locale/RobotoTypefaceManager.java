/*
 * Maps text views onto bundled Roboto typefaces and caches them process-wide. initTypeface reads
 * android:textStyle and android:fontFamily from the view's attributes and default style, and
 * getTypefaceValue turns them into one of sixteen constants. obtainTypeface looks the constant up
 * in a static SparseArray under its lock; on a miss it loads the asset at the same index in
 * ASSET_PATHS, or a platform family if loading throws. setUpTypeface then applies the result with
 * the subpixel flag.
 */
package gs.kama.myfriends.app.ui.view.locale;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.TextView;

import gs.kama.myfriends.app.util.L;

/**
 * Loads the Roboto typefaces from the app assets (fonts/Roboto-*.ttf) and keeps one instance of
 * each. Typefaces are chosen by the int constants below; views pick theirs from the standard
 * android:fontFamily and android:textStyle attributes.
 */
public abstract class RobotoTypefaceManager {

    /**
     * Values double as indexes into ASSET_PATHS, and getFallbackTypeface relies on parity: below
     * ROBOTO_CONDENSED every odd value is italic.
     */
    public static final int ROBOTO_THIN = 0;
    public static final int ROBOTO_THIN_ITALIC = 1;
    public static final int ROBOTO_LIGHT = 2;
    public static final int ROBOTO_LIGHT_ITALIC = 3;
    public static final int ROBOTO_REGULAR = 4;
    public static final int ROBOTO_ITALIC = 5;
    public static final int ROBOTO_MEDIUM = 6;
    public static final int ROBOTO_MEDIUM_ITALIC = 7;
    public static final int ROBOTO_BOLD = 8;
    public static final int ROBOTO_BOLD_ITALIC = 9;
    public static final int ROBOTO_BLACK = 10;
    public static final int ROBOTO_BLACK_ITALIC = 11;
    /**
     * getFallbackTypeface treats this value and every one above it as condensed.
     */
    public static final int ROBOTO_CONDENSED = 12;
    public static final int ROBOTO_CONDENSED_ITALIC = 13;
    public static final int ROBOTO_CONDENSED_BOLD = 14;
    public static final int ROBOTO_CONDENSED_BOLD_ITALIC = 15;

    /**
     * Asset paths indexed by the typeface constants.
     */
    private static final String[] ASSET_PATHS = {
            "fonts/Roboto-Thin.ttf",
            "fonts/Roboto-ThinItalic.ttf",
            "fonts/Roboto-Light.ttf",
            "fonts/Roboto-LightItalic.ttf",
            "fonts/Roboto-Regular.ttf",
            "fonts/Roboto-Italic.ttf",
            "fonts/Roboto-Medium.ttf",
            "fonts/Roboto-MediumItalic.ttf",
            "fonts/Roboto-Bold.ttf",
            "fonts/Roboto-BoldItalic.ttf",
            "fonts/Roboto-Black.ttf",
            "fonts/Roboto-BlackItalic.ttf",
            "fonts/RobotoCondensed-Regular.ttf",
            "fonts/RobotoCondensed-Italic.ttf",
            "fonts/RobotoCondensed-Bold.ttf",
            "fonts/RobotoCondensed-BoldItalic.ttf",
    };

    /**
     * Must stay sorted by attribute id, as obtainStyledAttributes requires.
     */
    private static final int[] TYPEFACE_ATTRS = {android.R.attr.textStyle, android.R.attr.fontFamily};
    /**
     * Positions in TYPEFACE_ATTRS, used as TypedArray indexes.
     */
    private static final int ATTR_TEXT_STYLE = 0;
    private static final int ATTR_FONT_FAMILY = 1;

    /**
     * Keyed by typeface constant; a fallback typeface is cached too, so a failed asset is not
     * loaded again.
     */
    private static final SparseArray<Typeface> sTypefaces = new SparseArray<>();

    /**
     * Returns the typeface for a constant, loading it from assets on first use. A missing asset
     * falls back to the closest platform typeface, so text is still drawn.
     */
    public static Typeface obtainTypeface(Context context, int typefaceValue) {
        // Holding the lock across create and put means concurrent callers make only one instance
        // per constant.
        synchronized (sTypefaces) {
            Typeface typeface = sTypefaces.get(typefaceValue);
            if (typeface == null) {
                typeface = createTypeface(context, typefaceValue);
                sTypefaces.put(typefaceValue, typeface);
            }
            return typeface;
        }
    }

    /**
     * Applies the Roboto typeface matching the view's android:fontFamily and android:textStyle,
     * read from its attributes and default style.
     */
    public static void initTypeface(TextView textView, AttributeSet attrs, int defStyle) {
        String fontFamily = null;
        int textStyle = Typeface.NORMAL;
        // defStyle is passed as the default style attribute, with no default style resource.
        final TypedArray a = textView.getContext().obtainStyledAttributes(attrs, TYPEFACE_ATTRS, defStyle, 0);
        try {
            // Missing attributes fall back to NORMAL and a null family.
            textStyle = a.getInt(ATTR_TEXT_STYLE, Typeface.NORMAL);
            fontFamily = a.getString(ATTR_FONT_FAMILY);
        } finally {
            a.recycle();
        }
        setUpTypeface(textView, obtainTypeface(textView.getContext(), getTypefaceValue(fontFamily, textStyle)));
    }

    /**
     * Maps a platform font family name ("sans-serif-light", "sans-serif-medium", ...) and a text
     * style to a typeface constant; anything unknown counts as regular Roboto.
     */
    private static int getTypefaceValue(String fontFamily, int textStyle) {
        // textStyle is a bitmask: BOLD_ITALIC sets both flags.
        final boolean bold = (textStyle & Typeface.BOLD) != 0;
        final boolean italic = (textStyle & Typeface.ITALIC) != 0;
        final String family = fontFamily == null ? "" : fontFamily.toLowerCase();
        // Order matters: "sans-serif-condensed-light" matches condensed first, and the thin,
        // light, medium and black branches ignore bold, so "sans-serif-light" in bold still gives
        // ROBOTO_LIGHT. A null family with bold and italic falls through to ROBOTO_BOLD_ITALIC.
        if (family.contains("condensed")) {
            if (bold) {
                return italic ? ROBOTO_CONDENSED_BOLD_ITALIC : ROBOTO_CONDENSED_BOLD;
            }
            return italic ? ROBOTO_CONDENSED_ITALIC : ROBOTO_CONDENSED;
        } else if (family.contains("thin")) {
            return italic ? ROBOTO_THIN_ITALIC : ROBOTO_THIN;
        } else if (family.contains("light")) {
            return italic ? ROBOTO_LIGHT_ITALIC : ROBOTO_LIGHT;
        } else if (family.contains("medium")) {
            return italic ? ROBOTO_MEDIUM_ITALIC : ROBOTO_MEDIUM;
        } else if (family.contains("black")) {
            return italic ? ROBOTO_BLACK_ITALIC : ROBOTO_BLACK;
        } else if (bold) {
            return italic ? ROBOTO_BOLD_ITALIC : ROBOTO_BOLD;
        }
        return italic ? ROBOTO_ITALIC : ROBOTO_REGULAR;
    }

    private static Typeface createTypeface(Context context, int typefaceValue) {
        // A value outside 0..15 throws here and is never cached.
        if (typefaceValue < 0 || typefaceValue >= ASSET_PATHS.length) {
            throw new IllegalArgumentException("Unknown typeface value: " + typefaceValue);
        }
        final String path = ASSET_PATHS[typefaceValue];
        try {
            return Typeface.createFromAsset(context.getAssets(), path);
        } catch (RuntimeException e) {
            L.w("Font asset not loaded: " + path, e);
            return getFallbackTypeface(typefaceValue);
        }
    }

    private static Typeface getFallbackTypeface(int typefaceValue) {
        // Example: 9 is odd and below 12, so it is italic, and it is in the bold list, giving
        // BOLD_ITALIC in sans-serif. The condensed range is checked by value because 13 and 15 do
        // not follow the lower pattern.
        final boolean italic = typefaceValue % 2 == 1 && typefaceValue < ROBOTO_CONDENSED
                || typefaceValue == ROBOTO_CONDENSED_ITALIC || typefaceValue == ROBOTO_CONDENSED_BOLD_ITALIC;
        final boolean bold = typefaceValue == ROBOTO_BOLD || typefaceValue == ROBOTO_BOLD_ITALIC
                || typefaceValue == ROBOTO_BLACK || typefaceValue == ROBOTO_BLACK_ITALIC
                || typefaceValue == ROBOTO_CONDENSED_BOLD || typefaceValue == ROBOTO_CONDENSED_BOLD_ITALIC;
        final int style = bold ? (italic ? Typeface.BOLD_ITALIC : Typeface.BOLD) : (italic ? Typeface.ITALIC : Typeface.NORMAL);
        final String family = typefaceValue >= ROBOTO_CONDENSED ? "sans-serif-condensed" : "sans-serif";
        return Typeface.create(family, style);
    }

    private static void setUpTypeface(TextView textView, Typeface typeface) {
        // A null typeface leaves the view's current typeface and flags unchanged.
        if (typeface != null) {
            // Subpixel positioning keeps the custom glyphs evenly spaced.
            textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            textView.setTypeface(typeface);
        }
    }
}
