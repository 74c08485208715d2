/*
 * Serializable settings row tagged with a SettingsItemId. The only constructor passes true to the
 * base, so each instance is built as a divider carrying just its id.
 */
package gs.kama.myfriends.app.model.settings;

import java.io.Serializable;

public class SettingsItem extends BaseSettingsItem implements Serializable {

	private static final long serialVersionUID = 3488733349193697125L;
	private SettingsItemId mId;
	
	public enum SettingsItemId {
		PersonalData,
		Account,
		Confidential,
		TOS,
		FAQ,
		Help,
		Support,
		Notifications,
        Privacy,
		Divider
	}
	
	public SettingsItem(SettingsItemId id) {
		super(true);
		mId = id;
	}	
	
	public SettingsItemId getId() {
		return mId;
	}
	
}
