/*
 * Binds one gold pack row. It builds the amount text from the pack's coin count and a
 * plural-dependent title, shows a bonus message on every pack except the first, and passes the SKU
 * details from the adapter's inventory to the base PurchaseHolder bind. A click reports the stored
 * position and pack to the listener.
 */
package gs.kama.myfriends.app.adapter.purchases;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;

import gs.kama.myfriends.app.api.model.purchase.GoldPack;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.TextFormatUtils;
import gs.kama.myfriends.app.util.UIUtils;

public class GoldPackHolder extends PurchaseHolder {

    private final OnGoldPackClickListener mListener;

    private GoldPack mItem;
    private int mPosition;

    public GoldPackHolder(View itemView, OnGoldPackClickListener listener) {
        super(itemView);
        mListener = listener;
    }

    public void bind(GoldPackListAdapter adapter, int position, boolean showHeader) {
        mPosition = position;
        mItem = adapter.getItem(position);
        // The title template is picked by the plural form of the amount, and its {plural}
        // placeholder is removed before the HTML is parsed.
        String titleFormat = getTitle(mItem.getAmount());
        Spannable amount = getTitleSpannable(UIUtils.getFormattedAmount(mItem.getAmount()));
        SpannableStringBuilder showAmountText = new SpannableStringBuilder();
        showAmountText.append(amount);
        showAmountText.append(" ");
        showAmountText.append(Html.fromHtml(titleFormat.replace("{plural}", "")));

        // On tablets the text is flattened to a String, which drops the spans from the formatted
        // amount and the HTML.
        amountText.setText(AndroidUtils.isTablet() ? showAmountText.toString() : showAmountText);
        // The first pack is at position 1 when a header occupies position 0, and that row gets an
        // empty bonus message.
        int firstPosition = showHeader ? 1 : 0;
        salePriceText.setText(position == firstPosition ? "" : getLocalizedText(String.format("%s.bonusMessage", mItem.getCode())));

        super.bind(position, adapter.getPurchaseDetails(mItem.getExternalId()));
    }

    private String getTitle(int coins) {
        String titleFormat;
        // Plural forms 1 and 2 have their own keys; any other result uses plural0.
        switch (TextFormatUtils.getPlural(coins)) {
            case 1:
                titleFormat = getLocalizedText("coinsPacks.coinsAmount.plural1");
                break;
            case 2:
                titleFormat = getLocalizedText("coinsPacks.coinsAmount.plural2");
                break;
            default:
                titleFormat = getLocalizedText("coinsPacks.coinsAmount.plural0");
                break;
        }
        return titleFormat;
    }

    @Override
    protected void onClickItem(View view) {
        mListener.onGoldPackClick(mPosition, mItem);
    }
}
