/*
 * Four-box PIN entry that reports changes over the event bus. One shared text watcher handles
 * typing: a typed digit is shown in plain text and focus moves right, then after 250 ms the digit
 * is masked and recoloured and a PinCodeEnteredEvent is posted. Emptying a box unmasks it and
 * posts at once. A key listener on boxes 1 to 3 makes backspace in an empty box clear the previous
 * box and focus it. Done on the last box posts PinCodeSaveEvent, and hosts read getPinCode and may
 * call clearInputFields, setDescription or hideKeyboard after the view exists.
 */
package gs.kama.myfriends.app.ui.fragment.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.event.settings.SettingsEvent;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.view.locale.MaterialEditText;
import gs.kama.myfriends.app.util.KeyboardUtils;
import gs.kama.myfriends.app.util.simple.SimpleTextWatcher;

import org.jetbrains.annotations.NotNull;

public class SettingsPinCodeFragment extends BaseFragment {

    private static final String EXTRA_KEY_DESCRIPTION = "EXTRA_KEY_DESCRIPTION";
    /**
     * Set in onViewCreated; both listeners search it for focus and neighbouring boxes, so they
     * rely on the view having been created.
     */
    private View mRootView;
    private MaterialEditText mConfirmationCode0;
    private MaterialEditText mConfirmationCode1;
    private MaterialEditText mConfirmationCode2;
    private MaterialEditText mConfirmationCode3;
    private TextView mDescription;


    /**
     * Shared by all four boxes. It acts on whichever box currently has focus, not on the Editable
     * it is given.
     */
    private SimpleTextWatcher mTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            final View focus = mRootView.findFocus();
            if (focus == null || !(focus instanceof MaterialEditText)) {
                return;
            }
            final MaterialEditText editText = (MaterialEditText) focus;
            if (s.length() > 0) {
                // Remove text change listener for preventing recursion
                editText.removeTextChangedListener(mTextWatcher);
                // Shows the digit just typed without masking.
                editText.setTransformationMethod(null);
                // Install text change listener back
                editText.addTextChangedListener(mTextWatcher);
                // After 250 ms the digit is masked unless the box is no longer shown. The watcher
                // is removed around the change, as above, so it does not fire again.
                editText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (editText.isShown()) {
                            editText.removeTextChangedListener(mTextWatcher);
                            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            editText.addTextChangedListener(mTextWatcher);
                            editText.setTextColor(getResources().getColor(R.color.settings_pin));
                            if (editText.isFocused()) {
                                // The caret is put back after the digit only if the box still has
                                // focus.
                                editText.setSelection(editText.getText().length());
                            }
                            // Posted after masking, so subscribers get one event per typed digit,
                            // 250 ms late.
                            notifyPinCodeChange();
                        }
                    }
                }, 250);

                // The right-hand neighbour comes from the layout's nextFocusRight id; if that is
                // not a MaterialEditText, as for the last box, focus stays put.
                final int nextFocusForwardId = focus.getNextFocusRightId();
                final View nextView = mRootView.findViewById(nextFocusForwardId);
                if (nextView instanceof MaterialEditText) {
                    MaterialEditText nextEditText = (MaterialEditText) nextView;
                    nextEditText.requestFocus();
                    nextEditText.setSelection(nextEditText.getText().length());
                }
            } else {
                // An emptied box is unmasked, gets the focus colour and is reported at once, with
                // no delay.
                editText.setTransformationMethod(null);
                editText.setTextColor(getColorById(R.color.settings_pin_focus));
                notifyPinCodeChange();
            }
        }
    };

    /**
     * Attached only to boxes 1 to 3, since box 0 has no box to its left.
     */
    private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (v instanceof MaterialEditText) {
                    final MaterialEditText editText = (MaterialEditText) v;
                    // Only backspace in a box that is already empty moves back; deleting a digit
                    // inside a box goes through the watcher's empty-text branch.
                    if (keyCode == KeyEvent.KEYCODE_DEL && editText.getText().length() <= 0) {
                        final int nextFocusLeftId = v.getNextFocusLeftId();
                        final View prevView = mRootView.findViewById(nextFocusLeftId);
                        if (prevView instanceof MaterialEditText) {
                            MaterialEditText prevEditText = (MaterialEditText) prevView;
                            // The clear fires the watcher while focus is still on the current
                            // empty box, so its empty branch acts on that box; the previous box is
                            // unmasked here directly.
                            prevEditText.getText().clear();
                            prevEditText.setTransformationMethod(null);
                            prevEditText.requestFocus();
                        }
                    }
                }
            }
            // Returns false so the key still gets its default handling.
            return false;
        }
    };


    /**
     * The description travels in the arguments bundle, which Android keeps when the fragment is
     * re-created.
     */
    public static SettingsPinCodeFragment newInstance(String description) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_KEY_DESCRIPTION, description);
        SettingsPinCodeFragment fragment = new SettingsPinCodeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pin_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        mDescription = (TextView) view.findViewById(R.id.description);
        mDescription.setText(getArguments().getString(EXTRA_KEY_DESCRIPTION));
        mConfirmationCode0 = (MaterialEditText) view.findViewById(R.id.code_edit_0);
        mConfirmationCode0.addTextChangedListener(mTextWatcher);
        // Focus and the soft keyboard start on the first box.
        mConfirmationCode0.requestFocus();
        mConfirmationCode1 = (MaterialEditText) view.findViewById(R.id.code_edit_1);
        mConfirmationCode1.setOnKeyListener(mKeyListener);
        mConfirmationCode1.addTextChangedListener(mTextWatcher);
        mConfirmationCode2 = (MaterialEditText) view.findViewById(R.id.code_edit_2);
        mConfirmationCode2.setOnKeyListener(mKeyListener);
        mConfirmationCode2.addTextChangedListener(mTextWatcher);
        mConfirmationCode3 = (MaterialEditText) view.findViewById(R.id.code_edit_3);
        mConfirmationCode3.setOnKeyListener(mKeyListener);
        mConfirmationCode3.addTextChangedListener(mTextWatcher);
        // Only the last box reacts to the IME Done action.
        mConfirmationCode3.setOnEditorActionListener(new EditorActionListener());
        KeyboardUtils.show(mConfirmationCode0);
    }

    protected void notifyPinCodeChange() {
        getEventBus().post(new SettingsEvent.PinCodeEnteredEvent());
    }

    @NotNull
    public String getPinCode() {
        // The leading "" forces string concatenation of the four Editables. Empty boxes add
        // nothing, so the result can be shorter than four characters.
        return "" + mConfirmationCode0.getText() + mConfirmationCode1.getText() + mConfirmationCode2.getText() + mConfirmationCode3.getText();
    }

    /**
     * Ignored before onViewCreated, while mDescription is still null; the first text comes from
     * the arguments.
     */
    public void setDescription(String description) {
        if (mDescription != null) {
            mDescription.setText(description);
        }
    }

    /**
     * Each clear fires the watcher for the box that has focus. Focus ends on the first box, and
     * the view must already exist.
     */
    public void clearInputFields() {
        mConfirmationCode0.getText().clear();
        mConfirmationCode0.setTransformationMethod(null);
        mConfirmationCode0.setTextColor(getResources().getColor(R.color.settings_pin_focus));
        mConfirmationCode1.getText().clear();
        mConfirmationCode1.setTransformationMethod(null);
        mConfirmationCode1.setTextColor(getResources().getColor(R.color.settings_pin_focus));
        mConfirmationCode2.getText().clear();
        mConfirmationCode2.setTransformationMethod(null);
        mConfirmationCode2.setTextColor(getResources().getColor(R.color.settings_pin_focus));
        mConfirmationCode3.getText().clear();
        mConfirmationCode3.setTransformationMethod(null);
        mConfirmationCode3.setTextColor(getResources().getColor(R.color.settings_pin_focus));
        mConfirmationCode0.requestFocus();
    }

    public void hideKeyboard() {
        KeyboardUtils.hide(mConfirmationCode0);
        KeyboardUtils.hide(mConfirmationCode1);
        KeyboardUtils.hide(mConfirmationCode2);
        KeyboardUtils.hide(mConfirmationCode3);
    }

    private class EditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The action id is masked with IME_MASK_ACTION so extra flag bits do not stop a Done
            // match; returning true consumes the action.
            if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                getEventBus().post(new SettingsEvent.PinCodeSaveEvent());
                return true;
            }
            return false;
        }
    }
}
