/*
 * Renders one help answer string as HTML in a TextView. A custom tag handler turns list items into
 * indented bullets and known link tags into clickable spans. Each link tag maps to one callback of
 * OnClickUserHelpLinkListener, and every click passes through a RunnableProtectedClickListener
 * before the callback runs. A new tag handler is created on each bind, so its list-item state and
 * listener belong to that one rendering.
 */
package gs.kama.myfriends.app.adapter.settings;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.ui.listener.RunnableProtectedClickListener;
import gs.kama.myfriends.app.ui.view.locale.TextView;

import org.xml.sax.XMLReader;

public class UserHelpChildViewHolder extends ChildViewHolder {
    private TextView mChildText;

    public UserHelpChildViewHolder(View itemView) {
        super(itemView);

        mChildText = (TextView) itemView.findViewById(R.id.child_item);
        // Without LinkMovementMethod, the ClickableSpans in the text would not receive taps.
        mChildText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * childListItem must be a String of HTML; any other type fails the cast.
     */
    public void bind(Object childListItem, OnClickUserHelpLinkListener listener) {
        String textChild = (String) childListItem;

        mChildText.setText(Html.fromHtml(textChild, null, new UserHelpTagHandler(listener)));
    }

    /**
     * Html.fromHtml calls handleTag only for tags it does not handle itself, once when a tag opens
     * and once when it closes.
     */
    private static class UserHelpTagHandler implements Html.TagHandler {
        /**
         * Flips on every li event regardless of the opening flag, so the first event of each pair,
         * normally the opening tag, adds the bullet and the next one resets the flag.
         */
        boolean first = true;
        private final RunnableProtectedClickListener mProtectedActionListener = new RunnableProtectedClickListener();
        private OnClickUserHelpLinkListener mClickLinkListener;

        public UserHelpTagHandler(OnClickUserHelpLinkListener listener) {
            mClickLinkListener = listener;
        }

        @Override
        public void handleTag(boolean opening, String tag, Editable output,
                              XMLReader xmlReader) {

            if (tag.equals("li")) {
                char lastChar = 0;
                if (output.length() > 0) {
                    lastChar = output.charAt(output.length() - 1);
                }
                if (first) {
                    // The bullet gets a leading newline only when the text so far does not already
                    // end in one, which avoids a blank line; empty output counts as not ending in
                    // one.
                    if (lastChar == '\n') {
                        output.append("\t•  ");
                    } else {
                        output.append("\n\t•  ");
                    }
                    first = false;
                } else {
                    first = true;
                }
            } else if (tag.contains("link")) {
                UserHelpLinkTags userHelpLinkTag = UserHelpLinkTags.detectLinkTag(tag);
                if (userHelpLinkTag != null) {
                    process(opening, output, userHelpLinkTag);
                }
            }
        }

        /**
         * On opening, a zero-length ClickableSpan flagged SPAN_MARK_MARK marks the start. On
         * closing, that marker is found and replaced by a real span over the text in between. For
         * example, opening at length 10 and closing at length 18 gives a span from 10 to 18, while
         * an empty link gets no span.
         */
        private void process(boolean opening, Editable output, final UserHelpLinkTags tag) {
            int len = output.length();
            if (opening) {
                output.setSpan(getClickableSpanByTag(tag), len, len, Spannable.SPAN_MARK_MARK);
            } else {
                Object obj = getLast(output, ClickableSpan.class);
                int where = output.getSpanStart(obj);

                output.removeSpan(obj);

                if (where != len) {
                    output.setSpan(getClickableSpanByTag(tag), where, len, Spanned
                            .SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        /**
         * Scans ClickableSpans from the end and returns the last one still flagged SPAN_MARK_MARK,
         * which is the open marker rather than a finished link span; returns null when there is
         * none.
         */
        private Object getLast(Editable text, Class kind) {
            Object[] objs = text.getSpans(0, text.length(), kind);

            if (objs.length == 0) {
                return null;
            }

            for (int i = objs.length; i > 0; i--) {
                if (text.getSpanFlags(objs[i - 1]) == Spannable.SPAN_MARK_MARK) {
                    return objs[i - 1];
                }
            }
            return null;
        }

        /**
         * Does nothing when no listener was supplied.
         */
        private void onClickByTag(UserHelpLinkTags tag) {
            if(null != mClickLinkListener) {
                switch (tag) {
                    case TOS:
                        mClickLinkListener.onClickTOS();
                        break;
                    case APP_IOS_PHONE:
                        mClickLinkListener.onClickAppIOSPhone();
                        break;
                    case APP_ANDROID_PHONE:
                        mClickLinkListener.onClickAppAndroidPhone();
                        break;
                    case BUY_PREMIUM:
                        mClickLinkListener.onClickBuyPremium();
                        break;
                    case BALANCE_RECHARGE:
                        mClickLinkListener.onClickBalanceRecharge();
                        break;
                    default:
                        break;
                }
            }
        }

        private ClickableSpan getClickableSpanByTag(final UserHelpLinkTags tag) {
            return new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The click is routed through the protected listener instead of calling
                    // onClickByTag directly.
                    mProtectedActionListener.performClick(new Runnable() {
                        @Override
                        public void run() {
                            onClickByTag(tag);
                        }
                    });
                }
            };
        }

        /**
         * Each constant holds the tag name as it appears in the help HTML; detectLinkTag compares
         * against these names.
         */
        private enum UserHelpLinkTags {
            TOS("linkTos"),
            APP_IOS_PHONE("linkAppIOSPhone"),
            APP_ANDROID_PHONE("linkAppAndroidPhone"),
            BUY_PREMIUM("linkBuyPremium"),
            BALANCE_RECHARGE("linkBalanceRecharge");

            private String mName;

            private UserHelpLinkTags(String name) {
                this.mName = name;
            }

            public String getName() {
                return mName;
            }

            public static UserHelpLinkTags detectLinkTag(String tagText) {
                for (UserHelpLinkTags tag : UserHelpLinkTags.values()) {
                    if (tagText.equalsIgnoreCase(tag.getName())) {
                        return tag;
                    }
                }
                return null;
            }
        }
    }

    public interface OnClickUserHelpLinkListener {
        void onClickTOS();

        void onClickAppIOSPhone();

        void onClickAppAndroidPhone();

        void onClickBuyPremium();

        void onClickBalanceRecharge();
    }
}
