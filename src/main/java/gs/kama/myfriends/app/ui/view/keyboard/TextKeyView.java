/*
 * An on-screen keyboard key drawn as text. Its label is the view's own text, optionally followed
 * by a secondary caption that has its own colour and size and is placed either below the label or
 * beside it. Keys without a key code only display text. Other keys act on the focused EditText as
 * the image key does: -1 deletes, and any other code replaces the text with that character and
 * moves the cursor to the end.
 */
package gs.kama.myfriends.app.ui.view.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.ui.view.locale.TextView;

public class TextKeyView extends TextView implements View.OnClickListener {

    /**
     * Values of the position attribute (index 2); only POSITION_BOTTOM puts the caption on a new
     * line, and every other value separates it with a space.
     */
    private static final int POSITION_RIGHT = 1;
    private static final int POSITION_BOTTOM = 0;

    private int mKeyCode;

    public TextKeyView(Context context) {
        this(context, null);
    }

    public TextKeyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextKeyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.KeyView);
        // Integer.MAX_VALUE marks a key with no code, and onClick ignores such keys.
        mKeyCode = array.getInteger(0, Integer.MAX_VALUE);

        SpannableStringBuilder mainString = new SpannableStringBuilder();
        String text = array.getString(1);
        if (!TextUtils.isEmpty(text)) {
            final int position = array.getInt(2, POSITION_BOTTOM);
            // Opaque white is used when no caption colour is set.
            final int color = array.getColor(3, 0xFFFFFFFF);
            // AbsoluteSizeSpan below is built with dip=false, so this dimension is applied as
            // pixels; it falls back to 12 when unset.
            final float textSize = array.getDimension(4, 12L);

            // The spans are set before appending, so they cover only the caption; the main label
            // keeps the view's own style.
            Spannable spannableText = new SpannableString(text);
            spannableText.setSpan(new ForegroundColorSpan(color), 0, spannableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableText.setSpan(new AbsoluteSizeSpan((int)textSize, false), 0, spannableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // getText() still returns the android:text that the superclass constructor applied, so
            // the caption is added after it.
            mainString.append(getText());
            mainString.append(position == POSITION_BOTTOM ? "\n" : " ");
            mainString.append(spannableText);
        } else {
            mainString.append(getText());
        }

        // Recycle only after all five attributes have been read.
        array.recycle();
        setText(mainString);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (mKeyCode == Integer.MAX_VALUE) {
            return;
        }

        View rootView = getRootView();
        View focusedField = rootView.findFocus();
        if (focusedField instanceof EditText) {
            EditText editText = (EditText) focusedField;

            switch (mKeyCode) {
                // -1 acts as a backspace key
                case -1:
                    editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    break;
                default:
                    editText.setText(String.valueOf(Character.toChars(mKeyCode)));
                    // Places the cursor after the inserted character, so it does not stay at the
                    // start of the field.
                    editText.setSelection(editText.getText().length());
                    break;
            }
        }
    }
}
