// Stand-in for com.linkedin.android.spyglass.mentions.MentionsEditable (Spyglass library, not
// served by any registry).
package com.linkedin.android.spyglass.mentions;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Editable text with mentions in it.
 */
public class MentionsEditable extends SpannableStringBuilder {

    /**
     * Copies the text together with its spans.
     */
    public MentionsEditable(CharSequence text) {
        super(text);
    }

    /**
     * @return the mention spans, in text order
     */
    public List<MentionSpan> getMentionSpans() {
        List<MentionSpan> spans = new ArrayList<>(Arrays.asList(getSpans(0, length(), MentionSpan.class)));
        final Spanned text = this;
        Collections.sort(spans, new Comparator<MentionSpan>() {
            @Override
            public int compare(MentionSpan a, MentionSpan b) {
                return text.getSpanStart(a) - text.getSpanStart(b);
            }
        });
        return spans;
    }
}
