package gs.kama.myfriends.app.util.purchase;

import android.text.TextUtils;

import java.util.Currency;
import java.util.Locale;

/**
 * Reads store prices for analytics.
 */
public class GoogleIabUtils {

    /**
     * Turns a store's formatted price ("$4.99", "4,99 €", "1 299,00 руб.") into micros of its
     * currency (4990000, 4990000, 1299000000); 0 when it holds no number.
     */
    public static long getPriceAmountMicros(String price) {
        if (TextUtils.isEmpty(price)) {
            return 0;
        }
        String number = price.replaceAll("[^0-9.,]", "");
        // Trailing separators (as in "руб.") are not part of the number.
        number = number.replaceAll("[.,]+$", "").replaceAll("^[.,]+", "");
        if (number.isEmpty()) {
            return 0;
        }
        String whole = number;
        String fraction = "";
        int last = Math.max(number.lastIndexOf('.'), number.lastIndexOf(','));
        // The last separator is a decimal point only when one or two digits follow it; otherwise
        // (as in "1,299") it groups thousands.
        if (last >= 0 && number.length() - last - 1 <= 2) {
            whole = number.substring(0, last);
            fraction = number.substring(last + 1);
        }
        whole = whole.replaceAll("[.,]", "");
        long micros = (whole.isEmpty() ? 0 : Long.parseLong(whole)) * 1_000_000L;
        if (!fraction.isEmpty()) {
            micros += Long.parseLong((fraction + "000000").substring(0, 6));
        }
        return micros;
    }

    /**
     * @return the ISO 4217 code of the currency (upper-cased), or null when it is no known currency
     */
    public static String getCurrencyCode(String currencyCode) {
        if (TextUtils.isEmpty(currencyCode)) {
            return null;
        }
        String code = currencyCode.trim().toUpperCase(Locale.US);
        try {
            return Currency.getInstance(code).getCurrencyCode();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
