/*
 * Header row of the gold pack list, showing one fixed localized line.
 */
package gs.kama.myfriends.app.adapter.purchases;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.locale.Localization;

/**
 * Header in gold pack list
 * <p/>
 */
public class GoldPackHeaderHolder extends RecyclerView.ViewHolder {

    TextView goldPackText;

    public GoldPackHeaderHolder(View itemView) {
        super(itemView);
        goldPackText = (TextView) itemView.findViewById(R.id.gold_pack_text);
    }

    public void bind(BasePurchaseAdapter adapter, int position) {
        // The adapter and position are not used; every header shows the same text.
        goldPackText.setText(Localization.getString("$purchase.rechargeAccountTitleSecondLine"));
    }
}
