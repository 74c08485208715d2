/*
 * Binds one gift row, showing its image at the adapter's size and its formatted price, and passes
 * taps on the whole row to an optional listener. The bound gift is kept so that a click reports
 * the row's current item.
 */
package gs.kama.myfriends.app.adapter.gifts;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.gift.Gift;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.util.PicassoUtils;
import gs.kama.myfriends.app.util.UIUtils;

public class GiftHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final OnGiftClickListener mGiftClickListener;
    private final ImageView mGiftImageView;
    private final TextView mCoinsCountTextView;
    /**
     * This is replaced on every bind, because recycled holders show different gifts over time.
     */
    private Gift mItem;

    public GiftHolder(View itemView, OnGiftClickListener giftClickListener) {
        super(itemView);
        mGiftClickListener = giftClickListener;
        mGiftImageView = (ImageView) itemView.findViewById(R.id.giftImageView);
        mCoinsCountTextView = (TextView) itemView.findViewById(R.id.coinsCountTextView);

        itemView.setOnClickListener(this);
    }

    public void bind(GiftAdapter giftAdapter, int position) {
        mItem = giftAdapter.getItem(position);

        updateView(giftAdapter);
    }

    private void updateView(GiftAdapter adapter) {
        PicassoUtils.loadGiftImageByStorageId(mGiftImageView, adapter.getImageGiftSize(), mItem.getStorageId(), GiftAdapter.TAG);

        mCoinsCountTextView.setText(UIUtils.getFormattedAmount(mItem.getPrice()));
    }

    @Override
    public void onClick(View v) {
        // A null listener makes taps do nothing. A tap before the first bind would pass a null
        // gift.
        if (mGiftClickListener != null) {
            mGiftClickListener.onGiftClick(mItem);
        }
    }

}
