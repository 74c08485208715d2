/*
 * Shows a centered row of image buttons for a set of social networks, as many as the row's width
 * allows. Buttons are built only once both a non-empty network set and a width are known,
 * whichever of setButtonsList and onSizeChanged comes last, and only while the row has no
 * children. Each button carries its network as a tag, and one shared click handler passes that tag
 * to the listener; when the networks don't all fit, the last slot becomes a "more" button with a
 * null tag.
 */
package gs.kama.myfriends.app.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.metadata.SocialNetworkType;
import gs.kama.myfriends.app.util.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SocialButtonsList extends LinearLayout {

    private final List<SocialNetworkType> mSocialNetworks = new ArrayList<>();
    private OnButtonClickListener mButtonClickListener;
    private LayoutInflater mLayoutInflater;
    /**
     * Every network handed to the row must have an icon here, because the lookup is unboxed to an
     * int when buttons are built.
     */
    private Map<SocialNetworkType, Integer> mSocialIcons = new HashMap<SocialNetworkType, Integer>() {
        {
            put(SocialNetworkType.ODNOKLASSNIKI, R.drawable.odnoklassniki_connect);
            put(SocialNetworkType.FACEBOOK, R.drawable.facebook_connect);
            put(SocialNetworkType.VK, R.drawable.vk_connect);
            put(SocialNetworkType.GOOGLE, R.drawable.googe_connect);
            put(SocialNetworkType.INSTAGRAM, R.drawable.instagram_connect);
            put(SocialNetworkType.TWITTER, R.drawable.twitter_connect);
            put(SocialNetworkType.LINKEDIN, R.drawable.linkedin_connect);
            put(SocialNetworkType.FOURSQUARE, R.drawable.foursquare_connect);
        }
    };
    /**
     * Clicks are ignored while the row is disabled; the "more" button reports null.
     */
    private View.OnClickListener mButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isEnabled() && mButtonClickListener != null) {
                mButtonClickListener.onButtonClick((SocialNetworkType) view.getTag());
            }
        }
    };
    private int mWidth;

    public SocialButtonsList(Context context) {
        this(context, null);
    }

    public SocialButtonsList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SocialButtonsList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SocialButtonsList(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        if (canInflateButtons()) {
            inflateButtons();
        }
    }

    /**
     * Requires no existing children, so a later setButtonsList call does not rebuild buttons
     * already shown.
     */
    private boolean canInflateButtons() {
        return getChildCount() == 0 && mWidth > 0 && !mSocialNetworks.isEmpty();
    }

    public void setOnButtonClickListener(final OnButtonClickListener listener) {
        mButtonClickListener = listener;
    }

    /**
     * Replaces the inflater and the network list; a null set leaves the list empty, so nothing is
     * built.
     */
    public void setButtonsList(final Context context, final Set<SocialNetworkType> networks) {
        mLayoutInflater = LayoutInflater.from(context);
        mSocialNetworks.clear();
        if (networks != null) {
            mSocialNetworks.addAll(networks);
        }
        if (canInflateButtons()) {
            inflateButtons();
        }
    }

    private void inflateButtons() {
        removeAllViews();
        if (mSocialNetworks.isEmpty()) {
            L.w("Social button is empty.");
        } else {
            ArrayList<SocialNetworkType> networkTypes = new ArrayList<>();
            networkTypes.addAll(mSocialNetworks);
            // The first network in the set's iteration order is dropped here, so only the
            // remaining ones compete for slots.
            networkTypes.remove(0);
            // This first inflation supplies the layout params used for measuring and is reused as
            // the first button.
            View mainButton = mLayoutInflater.inflate(R.layout.list_item_social_button, this, false);
            MarginLayoutParams layoutParams = (MarginLayoutParams) mainButton.getLayoutParams();
            if (layoutParams == null) {
                L.w("Cannot get layout params for social button.");
            } else {
                // Slots are the width divided by button width plus side margins: a 480 px row with
                // 48 px buttons and 8 px margins fits 7, and if 10 networks remain, the seventh
                // slot becomes the more button.
                int buttonWidth = layoutParams.width + layoutParams.leftMargin + layoutParams.rightMargin;
                int buttonsCount = mWidth / buttonWidth;
                buttonsCount = Math.min(buttonsCount, networkTypes.size());
                boolean hasMoreButton = networkTypes.size() > buttonsCount;
                for (int i = 0; i < buttonsCount; i++) {
                    ImageButton socialButton = i == 0 ?
                            (ImageButton) mainButton :
                            (ImageButton) mLayoutInflater.inflate(R.layout.list_item_social_button, this, false);
                    SocialNetworkType socialType = networkTypes.get(i);
                    socialButton.setTag(socialType);
                    int iconResId = mSocialIcons.get(socialType);
                    if (iconResId > 0) {
                        socialButton.setImageResource(iconResId);
                    }
                    // The last visible slot becomes a "more" button when not all networks fit
                    if (i + 1 == buttonsCount && hasMoreButton) {
                        socialButton.setTag(null);
                        socialButton.setImageResource(R.drawable.icon_more);
                    }
                    socialButton.setOnClickListener(mButtonListener);
                    addView(socialButton);
                }
                // Runs on a later turn of the message loop, after the buttons are added; the
                // callback gets the full stored list, including the network dropped above.
                post(new Runnable() {
                    @Override
                    public void run() {
                        requestLayout();
                        if (mButtonClickListener != null) {
                            mButtonClickListener.onButtonCreated(mSocialNetworks);
                        }
                    }
                });
            }
        }
    }

    public interface OnButtonClickListener {
        void onButtonClick(SocialNetworkType networkType);
        void onButtonCreated(List<SocialNetworkType> networkTypes);
    }

}
