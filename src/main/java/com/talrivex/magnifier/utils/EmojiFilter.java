package com.talrivex.magnifier.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops emoji from what is typed or pasted, since the backend does not store them.
 */
public class EmojiFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Stays null until the first emoji, so input without emoji is not copied.
        StringBuilder kept = null;
        int i = start;
        while (i < end) {
            // Steps by code point, so a surrogate pair is judged and dropped whole.
            int codePoint = Character.codePointAt(source, i);
            int length = Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                if (kept == null) {
                    // Copies everything before the first emoji, then appends only kept code
                    // points. Input made only of emoji ends as an empty builder, so nothing is
                    // inserted.
                    kept = new StringBuilder(source.subSequence(start, i));
                }
            } else if (kept != null) {
                kept.appendCodePoint(codePoint);
            }
            i += length;
        }
        // null keeps the input as it is
        return kept;
    }

    /**
     * Emoji are the pictograph blocks beyond the basic plane (faces, symbols, flags...), the
     * symbol and dingbat blocks they also use, and the joiners and selectors that combine them.
     */
    private static boolean isEmoji(int codePoint) {
        // The joiner 0x200D and the selectors 0xFE00 to 0xFE0F go too, but the base digit of a
        // keycap (0x20E3) sequence is kept.
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || (codePoint >= 0x2300 && codePoint <= 0x23FF)
                || codePoint == 0x200D
                || codePoint == 0x20E3
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F);
    }
}
