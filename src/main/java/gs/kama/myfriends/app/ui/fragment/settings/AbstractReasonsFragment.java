/*
 * Base fragment for a form in which the user picks a reason from a spinner and types a comment.
 * onCreate asks the subclass for its adapter early, and onViewCreated wires the error text, the
 * comment field and the spinner to it. The spinner's selection and touch listeners keep the
 * adapter's selected state up to date and call the subclass hooks onReasonSelected and
 * onTouchSpinner. These listeners read state that earlier getAdapter() calls wrote, so getAdapter
 * is expected to return the same instance every time. updateReasonValidationStyle switches the
 * error look, and resetInputValue puts the spinner back on its first item.
 */
package gs.kama.myfriends.app.ui.fragment.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.AbstractReasonsAdapter;
import gs.kama.myfriends.app.adapter.IReasonName;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.view.locale.MaterialEditText;
import gs.kama.myfriends.app.ui.view.validation.NonEmptyValidator;
import gs.kama.myfriends.app.util.KeyboardUtils;

public abstract class AbstractReasonsFragment extends PageFragment {

    /**
     * Set in onViewCreated, so it is null before the view exists.
     */
    private Spinner mReasonsSpinner;

    /**
     * Protected so that subclasses can read and validate the comment when they submit.
     */
    protected MaterialEditText mCommentEditText;

    /**
     * Error text under the spinner; it is visible only after updateReasonValidationStyle(false).
     */
    private View mReasonValidationText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAdapter(); // init adapter
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater,
                                       @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mReasonValidationText = view.findViewById(R.id.reason_validation_text);
        // Starts hidden so that a fresh form shows no reason error.
        mReasonValidationText.setVisibility(View.GONE);

        mCommentEditText = (MaterialEditText) view.findViewById(R.id.commentEditText);
        // The comment field gets a non-empty rule carrying this message key.
        mCommentEditText.addValidator(new NonEmptyValidator("$supportError.problemText.fieldIsRequired"));

        mReasonsSpinner = (Spinner) view.findViewById(R.id.reasons);
        mReasonsSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any selection, even one that does not count as a problem, clears the error style
                // first.
                updateReasonValidationStyle(true);
                getAdapter().setSelectedPosition(position);
                // The hook runs only when the adapter, after taking the new position, reports that
                // a problem is selected; otherwise only the style changes.
                if (getAdapter().isProblemSelected()) {
                    onReasonSelected((IReasonName) getAdapter().getItem(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                updateReasonValidationStyle(true);
            }
        });

        mReasonsSpinner.setAdapter(getAdapter());
        // Touch handling: the keyboard is always hidden, and on a touch while no problem is
        // selected the adapter is marked selected. The error is cleared and onTouchSpinner is
        // called only if the spinner already has child views. Returning false lets the Spinner
        // still handle the touch and open its dropdown.
        mReasonsSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideKeyboard();

                if (!getAdapter().isProblemSelected()) {
                    getAdapter().setSelected(true);
                    if (mReasonsSpinner.getChildCount() != 0) {
                        updateReasonValidationStyle(true);
                        onTouchSpinner();
                    }
                }
                return false;
            }
        });
    }

    /**
     * true hides the error text and uses the normal background; false shows the text and uses the
     * error background.
     */
    protected void updateReasonValidationStyle(boolean isValidated) {
        mReasonValidationText.setVisibility(isValidated ? View.GONE : View.VISIBLE);
        mReasonsSpinner.setBackgroundResource(isValidated ?
                R.drawable.selector_spinner_slim_background :
                R.drawable.selector_spinner_error_background);
    }

    protected void hideKeyboard() {
        // getView() is null before the view is created or after it is destroyed, and then nothing
        // is hidden.
        if (getView() != null) {
            View focus = getView().findFocus();
            KeyboardUtils.hide(focus);
        }
    }

    /**
     * Hides the keyboard, then shows the localized text for the given key in a short snackbar.
     */
    protected void showSnackBar(String key) {
        hideKeyboard();
        Snackbar.make(getSnackbarView(), Localization.getString(key), Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Both the spinner position and the adapter's own selection state are reset, so they stay in
     * agreement.
     */
    protected void resetInputValue() {
        mReasonsSpinner.setSelection(0);
        getAdapter().resetSelection();
    }

    protected abstract AbstractReasonsAdapter getAdapter();

    protected abstract void onReasonSelected(IReasonName reasonName);

    protected abstract void onTouchSpinner();

    protected abstract int getLayoutResId();
}
