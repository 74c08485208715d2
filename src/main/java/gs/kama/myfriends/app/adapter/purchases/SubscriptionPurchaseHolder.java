/*
 * Purchase row for one subscription. bind reads the item from the adapter, sets the months title,
 * the bonus text and the icon, then hands the matching store details to PurchaseHolder for the
 * price. A throttled click reports the stored position and item to the listener.
 */
package gs.kama.myfriends.app.adapter.purchases;

import android.view.View;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.purchase.SubscriptionPurchase;
import gs.kama.myfriends.app.util.TextFormatUtils;

public class SubscriptionPurchaseHolder extends PurchaseHolder {

    private final View mIcon;
    private final OnSubscriptionPurchaseClickListener mListener;
    private SubscriptionPurchase mItem;
    private int mPosition;

    public SubscriptionPurchaseHolder(View itemView, OnSubscriptionPurchaseClickListener listener) {
        super(itemView);
        mIcon = itemView.findViewById(R.id.icon);
        mListener = listener;
    }

    public void bind(SubscriptionPurchaseListAdapter adapter, int position) {
        // The position and item are kept for onClickItem, which can run long after bind.
        mPosition = position;
        mItem = adapter.getItem(position);
        String title = getTitle(mItem.getMonths());
        // The "{plural}" placeholder takes the month count, so 6 months puts "6" into the chosen
        // template.
        title = title.replace("{plural}", String.valueOf(mItem.getMonths()));
        amountText.setText(title);
        // Row 1 shows no bonus text; other rows use the localized "<code>.bonusMessage" key.
        salePriceText.setText(position == 1 ? "" : getLocalizedText(String.format("%s.bonusMessage", mItem.getCode())));
        if(mIcon != null) {
            mIcon.setVisibility(View.VISIBLE);
        }
        // The details are looked up by the item's external id. If the lookup returns null,
        // PurchaseHolder leaves the price placeholder empty.
        super.bind(position, adapter.getPurchaseDetails(mItem.getExternalId()));
    }

    private String getTitle(int months) {
        String localizedText;
        // Plural category 0 picks the plural0 text; every other category falls back to plural2.
        switch (TextFormatUtils.getPlural(months)) {
            case 0:
                localizedText = getLocalizedText("premium.subscriptionTypeMonths.plural0");
                break;
            default:
                localizedText = getLocalizedText("premium.subscriptionTypeMonths.plural2");
                break;
        }
        return localizedText;
    }

    @Override
    protected void onClickItem(View v) {
        mListener.onSubscriptionClick(mPosition, mItem);
    }

}
