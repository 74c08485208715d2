/*
 * Adds list formatting while Html.fromHtml walks the markup. ul and ol tags push and pop entries
 * on a stack. An opening li leaves a zero-length mark where the item's text will begin, and the
 * matching closing li swaps that mark for a margin span, plus a bullet span for unordered items,
 * over the item's text. The stack persists between calls, so the handler's state follows the
 * nesting of the markup being converted.
 */
package gs.kama.myfriends.app.util.htmltaghandler;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Html.TagHandler for lists, which {@link Html#fromHtml(String)} does not render on older
 * platforms: ul items get a bullet, ol items a number ("1. "), each item on its own line, nested
 * lists indented one step further.
 */
public class ListTagHandler implements Html.TagHandler {

    private static final String UL = "ul";
    private static final String OL = "ol";
    private static final String LI = "li";
    /**
     * Margin per nesting level and the gap between bullet and text, both in pixels as
     * LeadingMarginSpan.Standard and BulletSpan take them.
     */
    private static final int INDENT = 20;
    private static final int BULLET_GAP = 10;

    /** Open lists, innermost first: a counter for ol, -1 for ul. */
    private final Deque<int[]> mLists = new ArrayDeque<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (UL.equalsIgnoreCase(tag) || OL.equalsIgnoreCase(tag)) {
            if (opening) {
                // The ol counter starts at 0 and is raised before it is printed, so the first item
                // reads "1. ".
                mLists.push(new int[]{UL.equalsIgnoreCase(tag) ? -1 : 0});
            } else if (!mLists.isEmpty()) {
                mLists.pop();
            }
            // Lists begin and end on a new line; on empty output nothing is added, so a list at
            // the very start gets no blank line.
            ensureNewLine(output);
        } else if (LI.equalsIgnoreCase(tag)) {
            if (opening) {
                ensureNewLine(output);
                int[] list = mLists.peek();
                if (list != null && list[0] >= 0) {
                    // Example: the third li of an ol raises the counter from 2 to 3 and writes "3.
                    // ".
                    list[0]++;
                    output.append(String.valueOf(list[0])).append(". ");
                }
                // SPAN_MARK_MARK keeps the empty mark at this offset while text is appended after
                // it, so at the closing tag it still marks the item's start; for ol items it sits
                // after the number.
                output.setSpan(new ListItem(), output.length(), output.length(), Spannable.SPAN_MARK_MARK);
            } else {
                ensureNewLine(output);
                ListItem mark = getLast(output, ListItem.class);
                // The mark is removed once used, so only marks of items still open remain for
                // later closing tags.
                if (mark != null) {
                    int start = output.getSpanStart(mark);
                    output.removeSpan(mark);
                    int end = output.length();
                    // An item with no text gets no spans.
                    if (start != end) {
                        // Depth counts open lists, at least 1, so an li outside any list is
                        // treated as a top-level bullet item.
                        int depth = Math.max(mLists.size(), 1);
                        int[] list = mLists.peek();
                        boolean bullet = list == null || list[0] < 0;
                        // Bullet items get one level less margin because BulletSpan adds its own
                        // indent: a top-level ul item gets 0, a ul item nested one level deeper
                        // 20, a top-level ol item 20.
                        int margin = INDENT * (bullet ? depth - 1 : depth);
                        output.setSpan(new LeadingMarginSpan.Standard(margin), start, end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (bullet) {
                            output.setSpan(new BulletSpan(BULLET_GAP), start, end,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        }
    }

    private static void ensureNewLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append("\n");
        }
    }

    private static <T> T getLast(Editable text, Class<T> kind) {
        T[] spans = text.getSpans(0, text.length(), kind);
        return spans.length == 0 ? null : spans[spans.length - 1];
    }

    private static class ListItem {
    }
}
