/*
 * Tablet variant of the sign-in form that keeps all of the parent's behavior and only replaces the
 * header text after the parent has set it, using a localized string lookup.
 */
package gs.kama.myfriends.app.ui.fragment.auth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import gs.kama.myfriends.app.locale.Localization;

public class SignInTabletFragment extends SignInFragment {

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getHeaderView().setText(Localization.getString("$layoutAuth.headerSignIn"));
	}
}
