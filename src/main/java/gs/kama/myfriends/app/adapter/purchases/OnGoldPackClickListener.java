package gs.kama.myfriends.app.adapter.purchases;

import gs.kama.myfriends.app.api.model.purchase.GoldPack;

/**
 * Interface for gold pack list clicks
 * <p/>
 */
public interface OnGoldPackClickListener {

    /**
     * The position is the adapter position, including the header row when it is shown.
     */
    void onGoldPackClick(int position, GoldPack item);
}
