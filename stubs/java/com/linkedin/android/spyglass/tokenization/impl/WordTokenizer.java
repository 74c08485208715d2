// Stand-in for com.linkedin.android.spyglass.tokenization.impl.WordTokenizer (Spyglass library,
// not served by any registry).
package com.linkedin.android.spyglass.tokenization.impl;

import android.text.Spanned;

import com.linkedin.android.spyglass.mentions.MentionSpan;

/**
 * Finds the word before the cursor. A word starting with an explicit character (at the start of
 * the text or after a word break) is a mention query at once; any other word becomes one when
 * it has at least the configured number of characters. Mentions already in the text end words.
 */
public class WordTokenizer {

    private final WordTokenizerConfig mConfig;

    public WordTokenizer() {
        this(new WordTokenizerConfig.Builder().build());
    }

    public WordTokenizer(WordTokenizerConfig config) {
        mConfig = config;
    }

    /**
     * @return the start of the word that ends at the cursor (the cursor itself when there is none)
     */
    public int findTokenStart(Spanned text, int cursor) {
        int start = cursor;
        while (start > 0) {
            char c = text.charAt(start - 1);
            if (isWordBreakingChar(c) || text.getSpans(start - 1, start, MentionSpan.class).length > 0) {
                break;
            }
            start--;
            if (isExplicitChar(c) && (start == 0 || isWordBreakingChar(text.charAt(start - 1)))) {
                break;
            }
        }
        return start;
    }

    /**
     * @return true when text[start, end) is a word to query mentions for
     */
    public boolean isValidMention(Spanned text, int start, int end) {
        if (start < 0 || end > text.length() || start >= end) {
            return false;
        }
        if (text.getSpans(start, end, MentionSpan.class).length > 0) {
            return false;
        }
        if (isExplicitChar(text.charAt(start))) {
            return start == 0 || isWordBreakingChar(text.charAt(start - 1));
        }
        return end - start >= mConfig.THRESHOLD;
    }

    public boolean isExplicitChar(char c) {
        return mConfig.EXPLICIT_CHARS.indexOf(c) >= 0;
    }

    public boolean isWordBreakingChar(char c) {
        return mConfig.WORD_BREAK_CHARS.indexOf(c) >= 0;
    }
}
