/*
 * Email variant of the confirmation dialog that only fills the title and header with the
 * email-confirmation text keys.
 */
package gs.kama.myfriends.app.ui.dialog.auth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

public class EmailConfirmationFormDialogFragment extends ConfirmationFormDialogFragment {

    public static EmailConfirmationFormDialogFragment newInstance() {
        return new EmailConfirmationFormDialogFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Must run first, because the base class binds the title and header views there and
        // getTitle and getHeader return null before that.
        super.onViewCreated(view, savedInstanceState);
        this.getTitle().setText("$registrationForm.emailConfirmation.title");
        this.getHeader().setText("$registrationForm.emailConfirmation.enterCode");
    }
}
