/*
 * Callbacks that ProfileAboutDetailHolder uses for taps: residence and gender rows have their own,
 * and all other rows share onCommonItemClick.
 */
package gs.kama.myfriends.app.adapter.profile;

public interface OnProfileAboutItemClickListener {
    public void onCommonItemClick(AbstractProfileDetailItemType detailItem);
    public void onResidenceItemClick(AbstractProfileDetailItemType detailItem);
    public void onGenderItemClick(AbstractProfileDetailItemType detailItem);
}
