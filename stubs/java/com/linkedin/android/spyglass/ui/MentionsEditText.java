// Stand-in for com.linkedin.android.spyglass.ui.MentionsEditText (Spyglass library, not served by
// any registry): an EditText with @mentions.
package com.linkedin.android.spyglass.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.mentions.MentionsEditable;
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * EditText that turns typed words into mention queries and holds mentions as spans.
 * <ul>
 * <li>After each edit the word before the cursor is checked with the tokenizer: a valid one goes
 * to the {@link QueryTokenReceiver}, otherwise the suggestions are hidden.</li>
 * <li>{@link #insertMention(Mentionable)} replaces that word with the mention's full name (and a
 * space after it).</li>
 * <li>Deleting inside a mention removes all of it, or, for PARTIAL_NAME_DELETE mentions shown in
 * full, first shrinks it to its partial name. Typing inside a mention turns it into plain text.
 * Watchers hear of each added, partially deleted and deleted mention.</li>
 * </ul>
 */
public class MentionsEditText extends AppCompatEditText {

    private WordTokenizer mTokenizer;
    private QueryTokenReceiver mQueryTokenReceiver;
    private SuggestionsVisibilityManager mSuggestionsVisibilityManager;
    private final List<MentionWatcher> mMentionWatchers = new ArrayList<>();

    /** Set while this view changes its own text, so the change is not taken as typing. */
    private boolean mBlockCompletion;
    /** Mentions touched by the edit in progress, recorded before the text changes. */
    private final List<EditedMention> mEditedMentions = new ArrayList<>();

    public MentionsEditText(Context context) {
        super(context);
        init();
    }

    public MentionsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MentionsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new MentionTextWatcher());
    }

    public void setTokenizer(WordTokenizer tokenizer) {
        mTokenizer = tokenizer;
    }

    public void setQueryTokenReceiver(QueryTokenReceiver queryTokenReceiver) {
        mQueryTokenReceiver = queryTokenReceiver;
    }

    public void setSuggestionsVisibilityManager(SuggestionsVisibilityManager suggestionsVisibilityManager) {
        mSuggestionsVisibilityManager = suggestionsVisibilityManager;
    }

    public void addMentionWatcher(MentionWatcher watcher) {
        if (!mMentionWatchers.contains(watcher)) {
            mMentionWatchers.add(watcher);
        }
    }

    /**
     * @return a copy of the text with its mention spans
     */
    public MentionsEditable getMentionsText() {
        return new MentionsEditable(getText());
    }

    /**
     * Replaces the word being typed before the cursor with the mention. Does nothing when no word
     * is being typed.
     */
    public void insertMention(Mentionable mention) {
        if (mTokenizer == null) {
            return;
        }
        Editable text = getText();
        int cursor = getSelectionStart();
        if (cursor < 0) {
            return;
        }
        int start = mTokenizer.findTokenStart(text, cursor);
        if (start >= cursor) {
            return;
        }
        insertMentionInternal(mention, text, start, cursor);
    }

    /**
     * Inserts the mention at the cursor.
     */
    public void insertMentionWithoutToken(Mentionable mention) {
        Editable text = getText();
        int index = Math.max(getSelectionStart(), 0);
        insertMentionInternal(mention, text, index, index);
    }

    private void insertMentionInternal(Mentionable mention, Editable text, int start, int end) {
        String name = mention.getTextForDisplayMode(Mentionable.MentionDisplayMode.FULL);
        int nameEnd = start + name.length();
        mBlockCompletion = true;
        try {
            text.replace(start, end, name);
            text.setSpan(new MentionSpan(mention), start, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (nameEnd >= text.length() || text.charAt(nameEnd) != ' ') {
                text.insert(nameEnd, " ");
            }
            setSelection(Math.min(nameEnd + 1, text.length()));
        } finally {
            mBlockCompletion = false;
        }
        for (MentionWatcher watcher : new ArrayList<>(mMentionWatchers)) {
            watcher.onMentionAdded(mention, name, start, nameEnd);
        }
        if (mSuggestionsVisibilityManager != null) {
            mSuggestionsVisibilityManager.displaySuggestions(false);
        }
    }

    private void handleEditedMentions(Editable text) {
        List<EditedMention> edited = new ArrayList<>(mEditedMentions);
        mEditedMentions.clear();
        for (EditedMention item : edited) {
            MentionSpan span = item.span;
            Mentionable mention = span.getMention();
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            if (start < 0) {
                // The mention's whole text went with the edit.
                notifyDeleted(mention, item.text, item.start, item.end);
                continue;
            }
            mBlockCompletion = true;
            try {
                text.removeSpan(span);
                if (item.insertion) {
                    // Typing inside a mention keeps the text, without the mention.
                    notifyDeleted(mention, item.text, start, end);
                    continue;
                }
                text.delete(start, end);
                String partial = mention.getTextForDisplayMode(Mentionable.MentionDisplayMode.PARTIAL);
                if (mention.getDeleteStyle() == Mentionable.MentionDeleteStyle.PARTIAL_NAME_DELETE
                        && item.mode == Mentionable.MentionDisplayMode.FULL
                        && partial != null && partial.length() > 0) {
                    MentionSpan partialSpan = new MentionSpan(mention);
                    partialSpan.setDisplayMode(Mentionable.MentionDisplayMode.PARTIAL);
                    text.insert(start, partial);
                    text.setSpan(partialSpan, start, start + partial.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    setSelection(start + partial.length());
                    for (MentionWatcher watcher : new ArrayList<>(mMentionWatchers)) {
                        watcher.onMentionPartiallyDeleted(mention, partial, start, start + partial.length());
                    }
                } else {
                    setSelection(start);
                    notifyDeleted(mention, item.text, item.start, item.end);
                }
            } finally {
                mBlockCompletion = false;
            }
        }
    }

    private void notifyDeleted(Mentionable mention, String text, int start, int end) {
        for (MentionWatcher watcher : new ArrayList<>(mMentionWatchers)) {
            watcher.onMentionDeleted(mention, text, start, end);
        }
    }

    /**
     * Sends the word before the cursor as a query when it is one, otherwise hides the suggestions.
     */
    private void updateQuery(Editable text) {
        if (mTokenizer == null) {
            return;
        }
        int cursor = getSelectionStart();
        int start = cursor >= 0 ? mTokenizer.findTokenStart(text, cursor) : -1;
        if (start >= 0 && mTokenizer.isValidMention(text, start, cursor)) {
            String tokenString = text.subSequence(start, cursor).toString();
            char first = tokenString.charAt(0);
            QueryToken queryToken = mTokenizer.isExplicitChar(first)
                    ? new QueryToken(tokenString, first)
                    : new QueryToken(tokenString);
            if (mQueryTokenReceiver != null) {
                mQueryTokenReceiver.onQueryReceived(queryToken);
            }
        } else if (mSuggestionsVisibilityManager != null) {
            mSuggestionsVisibilityManager.displaySuggestions(false);
        }
    }

    private class MentionTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (mBlockCompletion || !(s instanceof Spanned)) {
                return;
            }
            mEditedMentions.clear();
            Spanned spanned = (Spanned) s;
            for (MentionSpan span : spanned.getSpans(start, start + count, MentionSpan.class)) {
                int spanStart = spanned.getSpanStart(span);
                int spanEnd = spanned.getSpanEnd(span);
                boolean touched = count > 0
                        ? spanStart < start + count && spanEnd > start
                        : spanStart < start && spanEnd > start;
                if (touched) {
                    mEditedMentions.add(new EditedMention(span, spanStart, spanEnd,
                            spanned.subSequence(spanStart, spanEnd).toString(), count == 0));
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mBlockCompletion) {
                return;
            }
            if (!mEditedMentions.isEmpty()) {
                handleEditedMentions(s);
            }
            updateQuery(s);
        }
    }

    private static class EditedMention {
        final MentionSpan span;
        final Mentionable.MentionDisplayMode mode;
        final int start;
        final int end;
        final String text;
        final boolean insertion;

        EditedMention(MentionSpan span, int start, int end, String text, boolean insertion) {
            this.span = span;
            this.mode = span.getDisplayMode();
            this.start = start;
            this.end = end;
            this.text = text;
            this.insertion = insertion;
        }
    }

    /**
     * Hears of mentions added to and removed from the text.
     */
    public interface MentionWatcher {

        void onMentionAdded(Mentionable mention, String text, int start, int end);

        void onMentionPartiallyDeleted(Mentionable mention, String text, int start, int end);

        void onMentionDeleted(Mentionable mention, String text, int start, int end);
    }
}
