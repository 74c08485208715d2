/*
 * Base for the single-choice profile dialogs. It builds an untitled, themed dialog holding a
 * title, a vertical RecyclerView and Cancel and Done buttons. Subclasses supply the adapter, the
 * title and the Done action. The Done action is wrapped in a Runnable and passed through a shared
 * protected click listener. Every click on Done or Cancel then closes the dialog.
 */
package gs.kama.myfriends.app.ui.dialog.profile;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.ui.dialog.BaseDialogFragment;
import gs.kama.myfriends.app.ui.listener.RunnableProtectedClickListener;

import org.jetbrains.annotations.NotNull;

public abstract class BaseAdvancedProfileDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public static final String EXTRA_KEY_SELECTED_ITEM = "EXTRA_KEY_SELECTED_ITEM";

    /**
     * The Done action is passed to this wrapper's performClick instead of being called directly.
     */
    protected final RunnableProtectedClickListener mProtectedActionListener = new RunnableProtectedClickListener();

    /**
     * The field is static and reassigned in every onCreate, so all subclasses share one value: the
     * simple name of the most recently created dialog.
     */
    public static String TAG;

    protected LinearLayoutManager mLayoutManager;

    protected RecyclerView mRecyclerView;

    protected TextView mTitleTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TAG = getClass().getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_advanced_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.cancelButton).setOnClickListener(this);
        view.findViewById(R.id.doneButton).setOnClickListener(this);
        mTitleTextView = (TextView) view.findViewById(R.id.titleTextView);
        // The title is read here, after the subclass's onCreate has loaded its arguments.
        mTitleTextView.setText(getTitleDialog());

        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // getAdapter is called twice, so subclasses must return the same instance each time, as
        // the lazy getters do. A null adapter leaves the list without one.
        if (getAdapter() != null) {
            mRecyclerView.setAdapter(getAdapter());
        }
    }

    /**
     * Subclasses that do not override this get an empty title.
     */
    protected String getTitleDialog() {
        return "";
    }

    @NotNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // request a window without the title
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_App_Dialog_SettingsActivity);
        // requestFeature must be called before any content is set on the window; this new dialog
        // has none yet.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onClick(final View view) {
        // Only Done has a case. Cancel, and any other view using this listener, falls straight
        // through to dismiss.
        switch (view.getId()) {
            case R.id.doneButton: {
                mProtectedActionListener.performClick(new Runnable() {
                    @Override
                    public void run() {
                        OnProtectedDoneButtonClick(view);
                    }
                });
                break;
            }
        }

        dismiss();
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps a retained dialog from closing itself when its view
        // is destroyed on a configuration change.
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Invoked from the Runnable that onClick hands to the protected listener, receiving the
     * clicked Done view.
     */
    protected abstract void OnProtectedDoneButtonClick(View view);

    protected abstract RecyclerView.Adapter getAdapter();
}
