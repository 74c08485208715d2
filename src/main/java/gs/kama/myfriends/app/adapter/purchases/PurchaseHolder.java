/*
 * Base view holder for a purchase row in a RecyclerView. The constructor finds the shared amount,
 * price and sale-price views and makes the holder the click listener for the whole row. Subclasses
 * fill in their own text and then call bind to set the price line. They also implement
 * onClickItem, which onClick reaches only after a throttle whose timestamp is static and therefore
 * shared by every holder instance.
 */
package gs.kama.myfriends.app.adapter.purchases;

import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.util.purchase.SkuDetails;

import java.util.Locale;

public abstract class PurchaseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private static final int DEFAULT_CLICK_DELAY = 1000;
    /**
     * Static, so an accepted click on any purchase row blocks clicks on every other row for the
     * delay. Starting at 0 lets the first click through once the device has been up longer than
     * the delay.
     */
    private static long mLastButtonClickTime = 0;

    LinearLayout amountPanel;
    TextView amountText;
    TextView priceText;
    TextView salePriceText;
    int mTitleColor;

    public PurchaseHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        amountPanel = (LinearLayout) itemView.findViewById(R.id.amount_panel);
        amountText = (TextView) itemView.findViewById(R.id.amount);
        priceText = (TextView) itemView.findViewById(R.id.price);
        salePriceText = (TextView) itemView.findViewById(R.id.sale_price);
        mTitleColor = Color.WHITE;
    }

    /**
     * Position 1 gets the green panel background. With details, micros are divided by one million
     * and formatted to two decimals followed by the currency code, so 4990000 micros in USD gives
     * "4.99 USD", using the default locale's decimal separator. Without details the "{price}"
     * placeholder is replaced by an empty string. The filled template is then upper-cased.
     */
    protected void bind(int position, SkuDetails details) {
        if(position == 1 && amountPanel != null) {
            amountPanel.setBackgroundResource(R.drawable.shape_purchase_item_green);
        }
        String price = "";
        if(details != null) {
            Double priceAmountMicros = Double.valueOf(details.getPriceAmountMicros()) / 1E06;
            price = String.format(Locale.getDefault(), "%.2f %s", priceAmountMicros, details.getPriceCurrencyCode());
        }
        String priceTemplate = getLocalizedText("pay.fixPrice");
        priceText.setText(priceTemplate.replace("{price}", price).toUpperCase());
    }

    /**
     * Lookup keys carry a leading "$", so "pay.fixPrice" is fetched as "$pay.fixPrice".
     */
    protected String getLocalizedText(String key) {
        return Localization.getString(String.format("$%s", key));
    }

    /**
     * Colour and a 24 dp size are spread over the whole string, end-exclusive on both sides.
     */
    protected Spannable getTitleSpannable(String value) {
        Spannable amount = new SpannableString(value);
        amount.setSpan(new ForegroundColorSpan(mTitleColor), 0, amount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        amount.setSpan(new AbsoluteSizeSpan(24, true), 0, amount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return amount;
    }

    @Override
    public void onClick(View v) {
        // The comparison is strictly greater. If the last accepted click was at 5000 ms, clicks at
        // 5800 or 6000 are dropped, while one at 6001 passes and becomes the new reference time.
        if (SystemClock.elapsedRealtime() - mLastButtonClickTime > DEFAULT_CLICK_DELAY) {
            mLastButtonClickTime = SystemClock.elapsedRealtime();
            onClickItem(v);
        }
    }

    protected abstract void onClickItem(View v);

}
