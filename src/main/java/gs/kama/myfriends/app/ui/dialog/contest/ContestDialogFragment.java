/*
 * Shows a contest popup whose HTML text comes from a ContestNotificationMessage passed in as an
 * argument. Creating the view records a Google Analytics screen view. The more and close buttons
 * each report a click tagged with the message's task type id, then either open the contest link or
 * dismiss the dialog.
 */
package gs.kama.myfriends.app.ui.dialog.contest;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.analytics.google.GoogleAnalyticsEventSender;
import gs.kama.myfriends.app.api.model.comet.message.ContestNotificationMessage;
import gs.kama.myfriends.app.ui.dialog.BaseDialogFragment;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.util.ExternalLinkHandler;
import gs.kama.myfriends.app.util.L;

import org.jetbrains.annotations.NotNull;

public class ContestDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private static final String EXTRA_KEY_MESSAGE = "EXTRA_KEY_MESSAGE";
    public static final String TAG = ContestDialogFragment.class.getSimpleName();

    private ContestNotificationMessage mMessage;

    public static ContestDialogFragment newInstance(ContestNotificationMessage contestMessage) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_KEY_MESSAGE, contestMessage);
        ContestDialogFragment fragment = new ContestDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument is logged and the dialog is dismissed. onViewCreated and onClick then
        // read mMessage directly.
        mMessage = (ContestNotificationMessage) getArguments().getSerializable(EXTRA_KEY_MESSAGE);
        if (mMessage == null) {
            L.w("ContestNotificationMessage not found!");
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This is sent every time the view is inflated, so a recreated dialog counts as another
        // screen view.
        GoogleAnalyticsEventSender.getInstance().sendScreenView("Contest popup Screen");
        return inflater.inflate(R.layout.dialog_contest, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView messageTextView = (TextView) view.findViewById(R.id.text_message);
        messageTextView.setText(Html.fromHtml(mMessage.getFormattedMessage()));
        // Both buttons share this fragment as their listener, and onClick tells them apart by view
        // id.
        view.findViewById(R.id.button_more).setOnClickListener(this);
        view.findViewById(R.id.button_close).setOnClickListener(this);
    }

    @Override
    @NotNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_more:
                // The click is reported even when the app metadata has no contest. In that case
                // nothing opens and the dialog stays open.
                GoogleAnalyticsEventSender.getInstance().contestPopupOpenClick(mMessage.getTaskTypeId());
                // The URL comes from the app-wide metadata rather than from the message, and the
                // contest is fetched again for the call.
                if (App.getMetadata().getContest() != null) {
                    ExternalLinkHandler.openExternalLink(
			    getContext(), getSpiceHelper(), App.getMetadata().getContest().getContestUrl());
                }
                break;
            case R.id.button_close:
                GoogleAnalyticsEventSender.getInstance().contestPopupCloseClick(mMessage.getTaskTypeId());
                dismiss();
                break;
        }
    }
}
