/*
 * An on-screen keyboard key drawn as an image. It reads its key code from the KeyView attributes
 * when built. On click it looks up whichever view holds focus in the window; if that is an
 * EditText, code -1 sends a delete key press and any other code replaces the field's text with
 * that character.
 */
package gs.kama.myfriends.app.ui.view.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import gs.kama.myfriends.app.R;

public class ImageKeyView extends ImageView implements View.OnClickListener {

    private int mKeyCode;

    public ImageKeyView(Context context) {
        this(context, null);
    }

    public ImageKeyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageKeyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.KeyView);
        // Integer.MAX_VALUE is the fallback when the layout gives no key code.
        mKeyCode = array.getInteger(0, Integer.MAX_VALUE);
        array.recycle();
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        View rootView = getRootView();
        // Searching from the root view finds the focused field anywhere in the window, so the key
        // needs no reference to its target.
        View focusedField = rootView.findFocus();
        if (focusedField instanceof EditText) {
            EditText editText = (EditText) focusedField;

            switch (mKeyCode) {
                // -1 acts as a backspace key
                case -1:
                    editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    break;
                default:
                    // This replaces the whole content rather than appending, so after a press the
                    // field holds just this one character.
                    editText.setText(String.valueOf(Character.toChars(mKeyCode)));
                    break;
            }
        }
    }
}
