/*
 * Callback the chooser view calls with each phone code the user or caller selects.
 */
package gs.kama.myfriends.app.ui.view.countrychooser;

import gs.kama.myfriends.app.model.PhoneCode;

public interface OnCountrySelectedListener {
	void onCountrySelected(PhoneCode code);
}
