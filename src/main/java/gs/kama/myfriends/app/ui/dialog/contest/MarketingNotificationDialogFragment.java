/*
 * Wraps a MarketingDetailsFragment inside a dialog with no title. The factory stores the
 * MarketingNotificationMessage and marks the fragment as retained. onCreate hands the message to a
 * new child fragment and adds it to the container of the inflated dialog_marketing_notification
 * layout.
 */
package gs.kama.myfriends.app.ui.dialog.contest;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.comet.message.MarketingNotificationMessage;
import gs.kama.myfriends.app.ui.dialog.BaseDialogFragment;
import gs.kama.myfriends.app.ui.fragment.contest.MarketingDetailsFragment;

public class MarketingNotificationDialogFragment extends BaseDialogFragment {

    private static final String EXTRA_KEY_MESSAGE = "EXTRA_KEY_MESSAGE";
    public static final String TAG = MarketingNotificationDialogFragment.class.getSimpleName();

    public static MarketingNotificationDialogFragment newInstance(MarketingNotificationMessage message) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_KEY_MESSAGE, message);
        MarketingNotificationDialogFragment fragment = new MarketingNotificationDialogFragment();
        fragment.setArguments(args);
        // A retained instance keeps this fragment and its arguments across configuration changes,
        // so onCreate is not repeated on a rotation.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MarketingNotificationMessage message = (MarketingNotificationMessage) getArguments().getSerializable(EXTRA_KEY_MESSAGE);
        MarketingDetailsFragment fragment = MarketingDetailsFragment.newInstance(message);
        // The child is added before the view exists. Its view is attached once onCreateView has
        // supplied a layout containing R.id.container.
        getChildFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_marketing_notification, container, false);
    }
}
