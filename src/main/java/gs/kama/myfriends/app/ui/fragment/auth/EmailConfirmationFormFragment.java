/*
 * Email variant of the confirmation form. After the base view setup, it sets the header and
 * description to localization keys and adds the email bottom layout.
 */
package gs.kama.myfriends.app.ui.fragment.auth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import gs.kama.myfriends.app.R;

public class EmailConfirmationFormFragment extends ConfirmationFormFragment {

	public static EmailConfirmationFormFragment newInstance() {
		return new EmailConfirmationFormFragment();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		getHeaderView().setText("$registrationForm.emailConfirmation.title");
		getHeaderDescriptionView().setText("$registrationForm.emailConfirmation.enterCode");
	}

	@Override
	protected int getBottomLayout() {
		return R.layout.layout_bottom_confirm_email;
	}
}
