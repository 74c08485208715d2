// Stand-in for mbanje.kurt.fabbutton.FabButton (FabButton library, not served by any registry):
// a round button that shows an icon or a spinning progress ring.
package mbanje.kurt.fabbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * A clickable frame with a centered icon and an indeterminate progress ring over it.
 */
public class FabButton extends FrameLayout {

    private ImageView mIcon;
    private ProgressBar mProgress;

    public FabButton(Context context) {
        super(context);
        init(context);
    }

    public FabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FabButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mIcon = new ImageView(context);
        mIcon.setScaleType(ImageView.ScaleType.CENTER);
        addView(mIcon, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mProgress = new ProgressBar(context);
        mProgress.setIndeterminate(true);
        mProgress.setVisibility(GONE);
        addView(mProgress, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        setClickable(true);
    }

    /**
     * Shows or hides the spinning ring.
     */
    public void showProgress(boolean show) {
        mProgress.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * @param resource        icon shown in the middle, 0 for none
     * @param endIconResource icon of a completed determinate progress, which this button does not
     *                        show (its progress is indeterminate only)
     */
    public void setIcon(int resource, int endIconResource) {
        if (resource == 0) {
            mIcon.setImageDrawable(null);
        } else {
            mIcon.setImageResource(resource);
        }
    }
}
