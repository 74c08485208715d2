/*
 * Builds styled and plain text for display: two-line messages with a bold, coloured, 16dp first
 * line, clickable link spans, a plural-form index, first-letter capitalisation, first-symbol
 * extraction and decimal rounding. Both message builders take their colours from
 * AppContext.getContext() and their heading text from Localization. Every method is static, and
 * the only shared state is the compiled pattern that getFirstSymbol reads.
 */
package gs.kama.myfriends.app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.blandware.android.atleap.AppContext;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.locale.Localization;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextFormatUtils {

    private static final String EMOJI_REGEX = "([\\u20a0-\\u32ff\\ud83c\\udc00-\\ud83d\\udeff\\udbb9\\udce5-\\udbb9\\udcee])";
    /**
     * Compiled once when the class loads and reused by every getFirstSymbol call.
     */
    private static final Pattern sEmojiPattern = Pattern.compile(EMOJI_REGEX);

    /**
     * The four spans cover only the heading. With SPAN_EXCLUSIVE_EXCLUSIVE they do not stretch
     * over text appended after it, so the newline and the localized description keep the view's
     * default style. color is a colour resource id, and the line spacing is 5dp converted to
     * pixels.
     */
    @NonNull
    public static SpannableStringBuilder getEmptyText(@ColorRes int color, String key, String descriptionKey) {
        Context context = AppContext.getContext();
        Spannable emptyLabel = new SpannableString(Localization.getString(key));
        emptyLabel.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), 0, emptyLabel.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyLabel.setSpan(new LineSpacingSpan(UIUtils.convertDpToPixels(context, 5)), 0, emptyLabel.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyLabel.setSpan(new AbsoluteSizeSpan(16, true), 0, emptyLabel.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, emptyLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(emptyLabel);
        builder.append("\n");
        builder.append(Localization.getString(descriptionKey));
        return builder;
    }

    /**
     * Uses the same layout as getEmptyText, but the heading key and the error_label colour are
     * fixed, and description is appended as given rather than looked up in Localization.
     */
    @NonNull
    public static SpannableStringBuilder getErrorText(String description) {
        Context context = AppContext.getContext();
        Spannable errorLabel = new SpannableString(Localization.getString("$popup.loading.failed"));
        errorLabel.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.error_label)), 0,
                errorLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        errorLabel.setSpan(new LineSpacingSpan(UIUtils.convertDpToPixels(context, 5)), 0, errorLabel.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        errorLabel.setSpan(new AbsoluteSizeSpan(16, true), 0, errorLabel.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        errorLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, errorLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(errorLabel);
        builder.append("\n");
        builder.append(description);
        return builder;
    }

    /**
     * Returns the plural-form index for count. It is 0 when the last digit is 1 except in 11 (1,
     * 21, 101), and 1 when the last digit is 2 to 4 outside the teens (2, 23, 104). Everything
     * else gets 2 (0, 5, 11, 12, 19). Negative counts give negative remainders in Java, so they
     * always land in form 2.
     */
    public static int getPlural(int count) {
        int multi;
        if (count % 10 == 1 && count % 100 != 11) {
            multi = 0;
        } else if (count % 10 >= 2 && count % 10 <= 4 && (count % 100 < 10 || count % 100 >= 20)) {
            multi = 1;
        } else {
            multi = 2;
        }
        return multi;
    }

    /**
     * Copies text and, for each URLSpan, adds a ClickableSpan over the same range that opens the
     * span's URL through AndroidUtils; the URLSpan itself stays in place. A null text returns
     * null.
     */
    public static SpannableStringBuilder getSetupSpannableString(final Context context, Spanned text) {
        SpannableStringBuilder stringBuilder = (text == null) ? null : new SpannableStringBuilder(text);
        if (stringBuilder != null) {
            URLSpan[] spans = stringBuilder.getSpans(0, stringBuilder.length(), URLSpan.class);
            for (final URLSpan span : spans) {
                int start = stringBuilder.getSpanStart(span);
                int end = stringBuilder.getSpanEnd(span);
                stringBuilder.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        AndroidUtils.openUrlInExternalBrowser(context, span.getURL());
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return stringBuilder;
    }

    /**
     * Null or empty text, and text starting with a non-letter, is returned unchanged.
     */
    public static String capitalizeFirstChar(String text) {
        // Capitalize first char
        if (!TextUtils.isEmpty(text) && Character.isLetter(text.toCharArray()[0])) {
            StringBuilder builder = new StringBuilder(text);
            builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));
            text = builder.toString();
        }
        return text;
    }

    /**
     * Returns "" for null or empty text, and the whole text when it is one char long.
     */
    public static String getFirstSymbol(String text) {
        String ret = "";
        if (!TextUtils.isEmpty(text) && text.length() == 1) {
            ret = text;
        } else if (!TextUtils.isEmpty(text) && text.length() > 1) {
            // emojis can have 2 or even 3 characters/chars. We need check it like String, not char.
            String inputString = text.substring(0, 2);
            // matches() must consume both chars, so the pair is kept only when together they form
            // one character of the class; otherwise "ab" yields "a". A symbol longer than two
            // chars is cut to its first two.
            Matcher emojiMatcher = sEmojiPattern.matcher(inputString);
            if (emojiMatcher.matches()) {
                ret = inputString;
            } else {
                ret = inputString.substring(0, 1);
            }
        }

        return ret;
    }

    /**
     * Going through Float.toString gives the short decimal form, so 1.005f becomes "1.005" and
     * rounds half-up to 1.01 at two places. Building the BigDecimal from the float itself would
     * see 1.00499… and give 1.00. The rounded value is turned back into a float, so it may again
     * be inexact.
     */
    public static float roundFloat(float floatNumber, int decimalPlace) {
        BigDecimal bigDecimal = new BigDecimal(Float.toString(floatNumber));
        bigDecimal = bigDecimal.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.floatValue();
    }
}
