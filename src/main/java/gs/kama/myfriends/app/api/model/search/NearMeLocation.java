/*
 * A Residence whose getName always returns a fixed "$"-prefixed string rather than any stored
 * name.
 */
package gs.kama.myfriends.app.api.model.search;

import gs.kama.myfriends.app.api.model.profile.Residence;

public class NearMeLocation extends Residence {

	@Override
	public String getName() {
		return "$peLocation.nearMe";
	}
}
