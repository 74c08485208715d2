/*
 * Shows a list of complaint reasons for one feed action and sends the chosen reason to the server
 * as a complaint. The action travels in the fragment arguments. Tapping a row maps the row index
 * to a Complaint.Reason and runs complainRequest. That request runs on a helper started in
 * onCreate. The outcome is reported through the event bus and the analytics sender rather than to
 * the caller. mRequestInProgress links onDestroy and the request callbacks, and between them they
 * stop the helper exactly once.
 */
package gs.kama.myfriends.app.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.ComplaintsAdapter;
import gs.kama.myfriends.app.analytics.google.GoogleAnalyticsEventSender;
import gs.kama.myfriends.app.api.model.Complaint;
import gs.kama.myfriends.app.api.model.feed.PostAction;
import gs.kama.myfriends.app.api.network.request.complaint.ComplaintRequest;
import gs.kama.myfriends.app.api.network.robospice.SpiceManagerHelper;
import gs.kama.myfriends.app.event.SnackbarEvent;
import gs.kama.myfriends.app.event.feed.ActionEvent;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.util.DialogUtils;

public class ComplainDialogFragment extends DialogFragment {

    private static final String EXTRA_KEY_POST_ACTION = "EXTRA_KEY_POST_ACTION";
    public static final String TAG = ComplainDialogFragment.class.getSimpleName();
    private PostAction mPostAction;
    private boolean mRequestInProgress;
    private SpiceManagerHelper mSpiceManagerHelper;

    /**
     * Stores the action as a Serializable argument so it is restored with the fragment after
     * recreation; onCreate reads it back without a null check, so this factory is the expected way
     * to build the fragment.
     */
    public static ComplainDialogFragment newInstance(PostAction action) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_KEY_POST_ACTION, action);
        ComplainDialogFragment f = new ComplainDialogFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSpiceManagerHelper = new SpiceManagerHelper(getActivity());
        // Started in onCreate rather than onStart so a running request can outlive the dialog; it
        // is stopped in onDestroy or when the request finishes.
        mSpiceManagerHelper.start();
        Bundle args = getArguments();
        mPostAction = (PostAction) args.getSerializable(EXTRA_KEY_POST_ACTION);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(Localization.getString("$complain.specifyTheReason"))
                .setAdapter(new ComplaintsAdapter(getActivity(), R.layout.list_item_popup),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row index is used directly as an index into the Reason enum,
                                // so the adapter's rows must be in the same order as
                                // Complaint.Reason.values(); for example, row 2 sends the third
                                // declared reason.
                                complainRequest(Complaint.Reason.values()[which]);
                            }
                        }
                );
        return builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With a request still running, stopping is left to the request callbacks so its result is
        // still delivered.
        if (!mRequestInProgress) {
            mSpiceManagerHelper.stop();
        }
    }

    private void complainRequest(Complaint.Reason reason) {
        // The complaint always targets the activities type, with the action id turned into a
        // string as the object id, for example 42 becomes "42".
        final Complaint.Type type = Complaint.Type.activities;
        final String objectId = String.valueOf(mPostAction.getActionId());
        final Complaint complaint = new Complaint(reason);
        final ComplaintRequest request = new ComplaintRequest(type, objectId, complaint);
        mSpiceManagerHelper.executeRequest(request, new RequestListener<Boolean>() {
            @Override
            public void onRequestSuccess(Boolean resultOK) {
                GoogleAnalyticsEventSender.getInstance().postComplain();
                EventBus.getDefault().post(new ActionEvent.ActionComplained());
                EventBus.getDefault().post(new SnackbarEvent.Complaint("$complaint.accepted"));
                mRequestInProgress = false;
                mSpiceManagerHelper.stop();
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                // Failure shows both a snackbar event with the failure key and an error dialog
                // built from the exception, using whatever activity is attached at that moment.
                EventBus.getDefault().post(new SnackbarEvent.Complaint("$complaint.failed"));
                DialogUtils.showError(getActivity(), e);
                mRequestInProgress = false;
                mSpiceManagerHelper.stop();
            }
        });
        // Set after executeRequest returns; from then on onDestroy leaves the helper running, and
        // one of the two callbacks clears the flag and stops it.
        mRequestInProgress = true;
    }
}
