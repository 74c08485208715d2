// Stand-in for com.linkedin.android.spyglass.mentions.MentionSpan (Spyglass library, not served
// by any registry).
package com.linkedin.android.spyglass.mentions;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Marks the text of one mention and draws it in the link color.
 */
public class MentionSpan extends CharacterStyle implements UpdateAppearance {

    private final Mentionable mMention;
    private Mentionable.MentionDisplayMode mDisplayMode = Mentionable.MentionDisplayMode.FULL;

    public MentionSpan(Mentionable mention) {
        mMention = mention;
    }

    public Mentionable getMention() {
        return mMention;
    }

    public Mentionable.MentionDisplayMode getDisplayMode() {
        return mDisplayMode;
    }

    public void setDisplayMode(Mentionable.MentionDisplayMode displayMode) {
        mDisplayMode = displayMode;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        if (tp.linkColor != 0) {
            tp.setColor(tp.linkColor);
        }
    }
}
