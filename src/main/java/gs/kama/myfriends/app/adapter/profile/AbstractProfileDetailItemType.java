/*
 * Contract for a profile detail row: a localization key for its title and a drawable resource id
 * for its icon.
 */
package gs.kama.myfriends.app.adapter.profile;

public interface AbstractProfileDetailItemType {
    public String getTitle();
    public int getIconResId();
}
