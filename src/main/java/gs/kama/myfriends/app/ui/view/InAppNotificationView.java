/*
 * Notification card that fills its child views from a profile and a chat message, and lets the
 * user tap it or swipe it away sideways. init() picks an icon and a text for the message type and
 * the sender's gender. onTouchEvent records the gesture in the fields below. Once the finger
 * passes a small horizontal threshold, the view follows it and fades. On release it either slides
 * out and removes itself from its parent, or animates back. A quick, short tap with no sideways
 * drag calls performClick().
 */
package gs.kama.myfriends.app.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.chats.ChatMessage;
import gs.kama.myfriends.app.api.model.chats.GiftChatMessage;
import gs.kama.myfriends.app.api.model.chats.GiphyChatMessage;
import gs.kama.myfriends.app.api.model.chats.PhotoChatMessage;
import gs.kama.myfriends.app.api.model.chats.WishChatMessage;
import gs.kama.myfriends.app.api.model.profile.Gender;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.util.PicassoUtils;
import gs.kama.myfriends.app.util.UIUtils;

import org.joda.time.DateTimeZone;

public class InAppNotificationView extends RelativeLayout {

    private static final long ANIMATE_DURATION = 200;

    /**
     * In ACTION_MOVE this limit is compared with raw pixels for the drag threshold. On release it
     * is compared with the result of distance() for the tap test.
     */
    private static final int MAX_CLICK_DISTANCE = 15;

    private static final int MAX_CLICK_DURATION = 500;

    private long mStartClickTime;

    private float mDownX;

    private float mDownY;

    /**
     * The view's X at touch down. It is the reference both for the fade and for deciding whether
     * the release closes the card.
     */
    private float mStartX;

    /**
     * Reset to UNKNOWN on every down event and kept there until a horizontal drag passes the
     * threshold. While it is unknown, moves are not consumed and the view stays put.
     */
    private ScrollDirection mScrollDirection;

    public InAppNotificationView(Context context) {
        this(context, null);
    }

    public InAppNotificationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InAppNotificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InAppNotificationView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mScrollDirection = ScrollDirection.UNKNOWN;
                mStartClickTime = System.currentTimeMillis();
                mDownX = event.getX();
                mDownY = event.getY();
                mStartX = getX();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float diffX = mDownX - event.getX();
                if (Math.abs(diffX) > MAX_CLICK_DISTANCE) {
                    // A finger moving right makes diffX negative, giving RIGHT. Every move past
                    // the threshold sets the direction again, so the last one decides which side
                    // the card leaves toward.
                    mScrollDirection = (diffX < 0) ? ScrollDirection.RIGHT : ScrollDirection.LEFT;
                }
                if (mScrollDirection == ScrollDirection.UNKNOWN) {
                    return false;
                }
                // The view shifts by the finger's offset from the down point, then fades by the
                // distance it has travelled.
                float diff = event.getX() - mDownX;
                int x = (int) (getX() + diff);
                setX(x);
                updateBackground();
                break;
            }
            case MotionEvent.ACTION_UP:
                // A tap needs all three conditions: under 500 ms, a short distance, and no drag
                // direction set.
                if (System.currentTimeMillis() - mStartClickTime < MAX_CLICK_DURATION
                        && distance(mDownX, mDownY, event.getX(), event.getY())
                        <= MAX_CLICK_DISTANCE
                        && mScrollDirection == ScrollDirection.UNKNOWN) {
                    performClick();
                }
                // falls through
            case MotionEvent.ACTION_CANCEL: {
                // After any release or cancel, the card closes if it travelled more than a quarter
                // of its width, and returns otherwise. With a width of 400, getWidth()/4 is 100 by
                // integer division, so 120 px closes the card and 80 px brings it back.
                float diff = mStartX - getX();

                if (Math.abs(diff) > getWidth() / 4) {
                    closeWithAnimation();
                } else {
                    returnToInitialState();
                }
            }
        }

        // Consuming every event keeps the whole gesture on this view.
        return true;
    }

    public void init(Profile profile, ChatMessage chatMessage) {
        // The author_avatar, type, title, time and message ids are looked up among this view's
        // children, so those children must exist before init() is called.
        final ImageView avatarImageView = (ImageView) findViewById(R.id.author_avatar);
        PicassoUtils
                .updateProfileAvatar(avatarImageView,
                        getResources().getDimensionPixelSize(R.dimen.notification_avatar), profile);

        final String title = String.format("%s %s", profile.getName(), profile.getSurName());
        @DrawableRes int typeIconResId;
        String message;
        if (chatMessage instanceof WishChatMessage) {
            typeIconResId = R.drawable.ic_notification_wish;
            // Any gender other than MALE, null included, takes the female key. The same holds in
            // every branch below.
            String localizationKey = profile.getGender() == Gender.MALE ?
                    "$push.in.app.wishes.male" : "$push.in.app.wishes.female";
            message = Localization.getString(localizationKey);
        } else if (chatMessage instanceof GiftChatMessage) {
            typeIconResId = R.drawable.ic_notification_gift;
            String localizationKey = profile.getGender() == Gender.MALE ?
                    "$push.in.app.gifts.male" : "$push.in.app.gifts.female";
            message = Localization.getString(localizationKey);
        } else if (chatMessage instanceof PhotoChatMessage) {
            typeIconResId = R.drawable.ic_notification_message;
            String localizationKey = profile.getGender() == Gender.MALE ?
                    "$push.in.app.photos.male" : "$push.in.app.photos.female";
            message = Localization.getString(localizationKey);
        } else if (chatMessage instanceof GiphyChatMessage) {
            typeIconResId = R.drawable.ic_notification_message;
            String localizationKey = profile.getGender() == Gender.MALE ?
                    "$push.in.app.gifs.male" : "$push.in.app.gifs.female";
            message = Localization.getString(localizationKey);
        } else {
            typeIconResId = R.drawable.ic_notification_message;
            ProfileWrapper profileWrapper = ProfileWrapper.current();
            // A plain message shows its own text unless the current user's properties turn message
            // text off for pushes. With no current profile or no properties, the text is shown.
            if (profileWrapper != null && profileWrapper.getProfile() != null
                    && profileWrapper.getProfile().getProperties() != null
                    && !profileWrapper.getProfile().getProperties()
                    .isPushDeviceChatMessageText()) {
                String localizationKey = profile.getGender() == Gender.MALE ?
                        "$push.in.app.chats.male" : "$push.in.app.chats.female";
                message = Localization.getString(localizationKey);
            } else {
                message = chatMessage.getMessage();
            }
        }

        final ImageView typeImageView = (ImageView) findViewById(R.id.type);
        typeImageView.setImageResource(typeIconResId);

        final TextView titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText(title);

        final TextView timeTextView = (TextView) findViewById(R.id.time);
        // The creation date is shifted to the device's default zone. In Joda's pattern, "hh" is
        // the 1 to 12 hour of the half-day, so 14:05 shows as 02:05.
        timeTextView.setText(chatMessage.getCreationDate().withZone(DateTimeZone.getDefault())
                .toString("hh:mm"));

        final TextView messageTextView = (TextView) findViewById(R.id.message);
        messageTextView.setText(message);
    }

    private void updateBackground() {
        // The fade grows with the distance from the start position. A 100 px move on a 400 px card
        // gives alpha 0.75.
        float percent = Math.abs(mStartX - getX()) / getWidth();
        setAlpha(1 - percent);
    }

    private void returnToInitialState() {
        animateClose(mStartX, false);
    }

    private void closeWithAnimation() {
        // LEFT exits one width past the left side. RIGHT, or UNKNOWN, exits one width to the
        // right.
        float x = mScrollDirection == ScrollDirection.LEFT ? -getWidth() : getWidth();
        animateClose(x, true);
    }

    private void animateClose(float x, final boolean close) {
        animate().translationX(x).alpha(close ? 0f : 1f).setDuration(ANIMATE_DURATION)
                .withEndAction(new Runnable() {

                    @Override
                    public void run() {
                        // In both cases the end action restores full alpha and zero translation.
                        // When closing, it also removes this view from its parent if that parent
                        // is a ViewGroup.
                        setAlpha(1);
                        setTranslationX(0);
                        if (close) {
                            ViewParent parent = getParent();
                            if (parent instanceof ViewGroup) {
                                ((ViewGroup) parent).removeView(InAppNotificationView.this);
                            }

                        }
                    }
                }).start();
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        // The Euclidean distance in pixels is truncated to an int, then passed through
        // UIUtils.convertPixelsToDp before the tap test compares it with MAX_CLICK_DISTANCE.
        int distanceInPx = (int) Math.sqrt(dx * dx + dy * dy);
        return UIUtils.convertPixelsToDp(getContext(), distanceInPx);
    }

    private enum ScrollDirection {
        UNKNOWN,
        LEFT,
        RIGHT
    }
}
