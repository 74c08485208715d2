/*
 * Text view that turns reply markup, comment hashtag markup, plain hashtags and web URLs into
 * coloured, clickable spans each time text is set, and dispatches taps on them itself. initSpans
 * first rewrites the two markup forms in place, then marks tags and links without changing the
 * text. onTouchEvent maps a touch to a character offset and tracks whether the finger moved. On
 * release it clicks the first clickable span at that offset, which passes its tag or profile id to
 * the listener set on this view.
 */
package gs.kama.myfriends.app.ui.view;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;

import gs.kama.myfriends.app.Constants;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.feed.OnHashTagClickListener;
import gs.kama.myfriends.app.adapter.feed.OnProfileClickListener;
import gs.kama.myfriends.app.util.L;

import java.util.regex.Matcher;

import org.jetbrains.annotations.NotNull;

public class HashTagsTextView extends AppCompatTextView {

    /**
     * Minimum gap in milliseconds between two span clicks, measured from mLastClickTime.
     */
    private static final int DEFAULT_CLICK_DELAY = 1000;

    /**
     * Raw-pixel movement allowed on either axis between the down event and a later one before the
     * gesture stops counting as a click.
     */
    private static final int MAX_CLICK_DISTANCE = 50;

    private OnHashTagClickListener mHashTagClickListener;

    private OnProfileClickListener mProfileClickListener;

    /**
     * This field is static, so the one-second throttle is shared by every instance. A tap on one
     * view within a second of a tap on another view is ignored.
     */
    private static long mLastClickTime = 0;

    private boolean mWasMove;

    private float mDownRawX;

    private float mDownRawY;

    public HashTagsTextView(Context context) {
        this(context, null);
    }

    public HashTagsTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HashTagsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // TextView routes every setText overload through this one, so spans are rebuilt on each
        // text update.
        super.setText(initSpans(text), type);
    }

    private CharSequence initSpans(CharSequence text) {
        // Null or empty text is returned unchanged.
        if (!TextUtils.isEmpty(text)) {
            final SpannableStringBuilder result = new SpannableStringBuilder(text);

            // reply
            while (true) {
                // Each pass matches against a fresh string because the previous replace shifted
                // every later offset. The loop ends only when the pattern finds nothing more, so
                // the inserted text must not match it again.
                Matcher replyMatcher =
                        Constants.PATTERN_COMMENT_REPLY.matcher(result.toString());
                if (!replyMatcher.find()) {
                    break;
                }
                int start = replyMatcher.start();
                int end = replyMatcher.end();
                // Group 1 carries the profile id for the click span, and group 2 is the name shown
                // in place of the whole match. Both spans cover exactly the inserted name.
                final String profileId = replyMatcher.group(1);
                final String userName = replyMatcher.group(2);
                result.replace(start, end, userName);
                result.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.text_tag)),
                        start, start + userName.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                result.setSpan(new ProfileClickableSpan(profileId), start,
                        start + userName.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // comment tags
            while (true) {
                Matcher hashtagMatcher =
                        Constants.PATTERN_COMMENT_HASHTAG.matcher(result.toString());
                if (!hashtagMatcher.find()) {
                    break;
                }
                int start = hashtagMatcher.start();
                int end = hashtagMatcher.end();
                // The visible text becomes # plus group 1, while the click span carries group 1
                // without the #.
                String tagText = String.format("#%s", hashtagMatcher.group(1));
                result.replace(start, end, tagText);
                result.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.text_tag)),
                        start, start + tagText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                result.setSpan(new HashTagClickableSpan(hashtagMatcher.group(1)), start,
                        start + tagText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // tags
            Matcher matcher =
                    Constants.PATTERN_HASHTAG.matcher(result.toString());
            // Plain tags and links are only marked, never replaced, so one matcher over a single
            // snapshot string keeps its offsets valid for the builder.
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                // A match may start before its '#', so the span start moves to the first '#'
                // inside it. For example, a match of " #cats" at 4 to 10 becomes 5 to 10 with the
                // name cats. If the match has no '#', the start stays put and the name drops the
                // match's first character.
                for (int i = start; i < end; i++) {
                    final CharSequence subSequence = result.subSequence(i, i + 1);
                    if (subSequence.toString().equals("#")) {
                        start = i;
                        break;
                    }
                }

                final String hashTagName = String.valueOf(result.subSequence(start + 1, end));
                result.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.text_tag)),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                result.setSpan(new HashTagClickableSpan(hashTagName), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


            // links
            matcher =
                    Patterns.WEB_URL.matcher(result.toString());
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                final String url = String.valueOf(result.subSequence(start, end));
                result.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.text_tag)),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The matched text itself becomes the URL of the click span.
                result.setSpan(new URLSpanNoUnderline(url), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            text = result;
        }
        return text;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onTouchEvent(@NotNull MotionEvent event) {
        int action = event.getAction();

        int x = (int) event.getX();
        int y = (int) event.getY();

        // Removing the padding and adding the scroll puts the touch in the layout's coordinates.
        // The layout then gives the line and the character offset nearest to it.
        x -= getTotalPaddingLeft();
        y -= getTotalPaddingTop();

        x += getScrollX();
        y += getScrollY();

        Layout layout = getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        try {
            // Empty text goes to default handling. Text that is not Spanned also does: the cast
            // below throws, and the catch logs it.
            if (TextUtils.isEmpty(getText())) {
                return super.onTouchEvent(event);
            }
            final Spanned spanned = (Spanned) getText();
            // An empty range at the offset returns the spans covering it. A touch outside every
            // span skips all the logic below.
            ClickableSpan[] links = spanned.getSpans(off, off, ClickableSpan.class);
            if (links.length != 0) {
                final View parent = (View) getParent();
                if (parent != null) {
                    final View view = (View) parent.getParent();
                    // When the grandparent is a SlidingPaneLayout, each event over a span is also
                    // passed to its onTouch.
                    if (view instanceof SlidingPaneLayout) {
                        final SlidingPaneLayout slidingView = (SlidingPaneLayout) view;
                        slidingView.onTouch(HashTagsTextView.this, event);
                    }
                }
                if (action == MotionEvent.ACTION_DOWN) {
                    mWasMove = false;
                    mDownRawX = event.getRawX();
                    mDownRawY = event.getRawY();
                    // Returning true on the down event keeps the rest of the gesture coming to
                    // this view.
                    return true;
                } else if (action == MotionEvent.ACTION_UP) {
                    long durationMills = SystemClock.elapsedRealtime() - mLastClickTime;
                    // A click needs more than DEFAULT_CLICK_DELAY since the last click on any
                    // instance, and a finger that never strayed. Only the first span at the offset
                    // gets the click.
                    if (durationMills > DEFAULT_CLICK_DELAY && !mWasMove) {
                        mLastClickTime = SystemClock.elapsedRealtime();

                        links[0].onClick(HashTagsTextView.this);
                    }
                    return super.onTouchEvent(event);

                } else {
                    // Any other action, such as a move, marks the gesture as moved once the raw
                    // distance from the down point passes MAX_CLICK_DISTANCE on either axis. The
                    // mark stays until the next down event.
                    double diffX = mDownRawX - event.getRawX();
                    double diffY = mDownRawY - event.getRawY();
                    if (Math.abs(diffX) > MAX_CLICK_DISTANCE
                            || Math.abs(diffY) > MAX_CLICK_DISTANCE) {
                        mWasMove = true;

                    }
                    return super.onTouchEvent(event);
                }
            }
        } catch (Exception e) {
            L.e("Error handling on hash tag click event", e);
        }
        return super.onTouchEvent(event);
    }

    public void setHashTagClickListener(OnHashTagClickListener hashTagClickListener) {
        mHashTagClickListener = hashTagClickListener;
    }

    public void setProfileClickListener(OnProfileClickListener profileClickListener) {
        this.mProfileClickListener = profileClickListener;
    }

    private class HashTagClickableSpan extends ClickableSpan {

        private final String mHashTag;

        private HashTagClickableSpan(String hashTag) {
            this.mHashTag = hashTag;
        }

        @Override
        public void onClick(View widget) {
            // isEnabled() here is the outer view's, so a disabled view ignores tag clicks, and
            // nothing happens when no listener is set.
            if (mHashTagClickListener != null && isEnabled()) {
                mHashTagClickListener.onHashTagClick(mHashTag);
            }
        }

        @Override
        public void updateDrawState(@NotNull TextPaint ds) {
            // Skipping super leaves the paint colour alone, so the tag colour comes only from the
            // ForegroundColorSpan set next to this span.
            ds.setUnderlineText(false);
        }
    }

    private class ProfileClickableSpan extends ClickableSpan {

        private final String mProfileId;

        private ProfileClickableSpan(String profileId) {
            this.mProfileId = profileId;
        }

        @Override
        public void onClick(View widget) {
            // As with tags, the outer view must be enabled and a listener set. The id is the one
            // taken from group 1 of the reply markup.
            if (mProfileClickListener != null && isEnabled()) {
                mProfileClickListener.onProfileClick(mProfileId);
            }
        }

        @Override
        public void updateDrawState(@NotNull TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

}
