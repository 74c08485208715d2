/*
 * Tablet registration form that replaces the parent's header text with a localized string. It
 * attaches the social sign-in fragment when the view is created and removes it when the view is
 * destroyed.
 */
package gs.kama.myfriends.app.ui.fragment.auth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import gs.kama.myfriends.app.locale.Localization;

public class SignUpTabletFragment extends SignUpFragment {

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getHeaderView().setText(Localization.getString("$registrationForm.registerButton"));

		applySocialFragment();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The removal runs after super, so the social fragment is removed along with each
		// destroyed view.
		destroySocialFragment();
	}
}
