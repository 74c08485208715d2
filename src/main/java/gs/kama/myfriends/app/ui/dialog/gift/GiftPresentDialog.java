/*
 * Hosts a gift-presenting child fragment in a dialog with its own theme, and closes itself once a
 * gift has been presented. The factory packs the gift, category and profile into arguments, and
 * onCreate passes them unchanged to BaseGiftPresentFragment. The dialog listens on the default
 * EventBus from onCreate until onDestroyView. A GiftPresentedEvent delivered on the main thread
 * dismisses it.
 */
package gs.kama.myfriends.app.ui.dialog.gift;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import de.greenrobot.event.EventBus;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.gift.Gift;
import gs.kama.myfriends.app.api.model.gift.GiftCategory;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.event.gifts.GiftEvent;
import gs.kama.myfriends.app.event.gifts.GiftEventListener;
import gs.kama.myfriends.app.ui.dialog.BaseDialogFragment;
import gs.kama.myfriends.app.ui.fragment.gifts.BaseGiftPresentFragment;

import org.jetbrains.annotations.NotNull;

public class GiftPresentDialog extends BaseDialogFragment implements GiftEventListener.GiftPresented{

    public static final String TAG = GiftPresentDialog.class.getSimpleName();

    public static GiftPresentDialog newInstance(Gift gift, GiftCategory giftCategory, Profile profile) {
        Bundle b = new Bundle();
        // The same Bundle is handed to the child fragment, so these three keys are what it
        // receives.
        b.putSerializable("gift", gift);
        b.putSerializable("category", giftCategory);
        b.putSerializable("profile", profile);
        GiftPresentDialog dialog = new GiftPresentDialog();
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    @NotNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the Dialog itself with the gift-present theme instead of calling the base class's
        // onCreateDialog.
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_App_Dialog_GiftPresent);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroyView, so events reach this fragment only
        // while it has a view.
        EventBus.getDefault().register(this);
        // Adds the child only when the child manager has not already restored its own child.
        if (getChildFragmentManager().findFragmentById(R.id.container) == null) {
            BaseGiftPresentFragment fragment = BaseGiftPresentFragment.newInstance(getArguments());
            getChildFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_frame_container, container, false);
    }

    /** EVENTS **/

    @Override
    @SuppressWarnings("unused")
    public void onEventMainThread(GiftEvent.GiftPresentedEvent event) {
        // Any GiftPresentedEvent on the bus closes the dialog, whichever gift it concerns.
        dismiss();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // Clearing the dismiss message means that dismissing the dialog while the view is being
        // torn down no longer delivers the dismiss callback to this fragment.
        if(getDialog() != null)
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}
