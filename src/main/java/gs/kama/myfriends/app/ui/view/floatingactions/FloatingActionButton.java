package gs.kama.myfriends.app.ui.view.floatingactions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import gs.kama.myfriends.app.util.UIUtils;

/**
 * Floating action button of a {@link FloatingActionsMenu}: the library button with a size, an icon
 * and a title that the menu shows as a label beside it.
 */
public class FloatingActionButton extends com.melnykov.fab.FloatingActionButton {

    public static final int SIZE_NORMAL = 0;
    public static final int SIZE_MINI = 1;

    /**
     * Brightness factor of the pressed color relative to the normal one.
     */
    private static final float PRESSED_COLOR_FACTOR = 0.85f;

    private String mTitle;
    private TextView mLabelView;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param size {@link #SIZE_NORMAL} or {@link #SIZE_MINI}
     */
    public void setSize(int size) {
        setType(size == SIZE_MINI ? TYPE_MINI : TYPE_NORMAL);
    }

    public void setIconDrawable(Drawable iconDrawable) {
        setImageDrawable(iconDrawable);
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The title is shown by the menu in a label next to the button; a label already shown is
     * updated at once.
     */
    public void setTitle(String title) {
        mTitle = title;
        if (mLabelView != null) {
            mLabelView.setText(title);
        }
    }

    /**
     * Sets the normal color from a resource and derives a darker pressed color from it.
     */
    @Override
    public void setColorNormalResId(int colorResId) {
        super.setColorNormalResId(colorResId);
        setColorPressed(UIUtils.makeColorDarker(PRESSED_COLOR_FACTOR, getColorNormal()));
    }

    TextView getLabelView() {
        return mLabelView;
    }

    void setLabelView(TextView labelView) {
        mLabelView = labelView;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (mLabelView != null) {
            mLabelView.setVisibility(visibility);
        }
    }
}
