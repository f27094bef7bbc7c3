package com.talrivex.magnifier.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;

/**
 * Formatting of texts shown to the user.
 */
public class TextUtil {

    /**
     * "13812345678" -> "138 1234 5678". Text of other lengths is grouped the same way as far as it
     * goes.
     */
    public static String formatPhoneNumberWithSpace(String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        // Spaces are dropped first, so text that is already formatted comes out the same.
        String digits = phoneNumber.replace(" ", "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // Gaps before positions 3 and 7 give 3 + 4 + 4 digits.
            if (i == 3 || i == 7) {
                formatted.append(' ');
            }
            formatted.append(digits.charAt(i));
        }
        return formatted.toString();
    }

    /**
     * "13812345678" -> "138****5678". A text too short to hide four digits is returned as it is.
     */
    public static String formatSecretPhoneNumber(String phoneNumber) {
        // Longer text keeps everything from position 7: "138123456789" gives "138****56789".
        if (phoneNumber == null || phoneNumber.length() < 11) {
            return phoneNumber;
        }
        return phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7);
    }

    /**
     * Puts the separator after every interval characters: ("ABCDEFGHI", 4, " ") -> "ABCD EFGH I".
     * Separators already in the text are dropped first, so formatted text is formatted anew.
     */
    public static String addSeparator(String text, int interval, String separator) {
        // interval must be positive; 0 makes i % interval throw ArithmeticException.
        String plain = text.replace(separator, "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < plain.length(); i++) {
            if (i > 0 && i % interval == 0) {
                formatted.append(separator);
            }
            formatted.append(plain.charAt(i));
        }
        return formatted.toString();
    }

    /**
     * "110101199001011234" -> "1101**********1234": the first and last four characters stay.
     */
    public static String formatSecretIdNumber(String idNumber) {
        return hideMiddle(idNumber, 4, 4);
    }

    /**
     * "6222021234567890123" -> "6222***********0123": the first and last four digits stay.
     */
    public static String formatSecretBankCardNumber(String cardNumber) {
        return hideMiddle(cardNumber, 4, 4);
    }

    private static String hideMiddle(String text, int head, int tail) {
        // Text of 8 or fewer characters is returned whole, since nothing would be hidden.
        if (text == null || text.length() <= head + tail) {
            return text;
        }
        StringBuilder hidden = new StringBuilder(text.substring(0, head));
        // One star per hidden character, so the length still shows: 18 characters give 10 stars.
        for (int i = head; i < text.length() - tail; i++) {
            hidden.append('*');
        }
        return hidden.append(text.substring(text.length() - tail)).toString();
    }

    /**
     * The string resource formatted with the arguments, as Context.getString(int, Object...).
     */
    public static String getFormatString(Context context, int resId, Object... args) {
        return context.getResources().getString(resId, args);
    }

    /**
     * The text followed by its unit, the unit drawn at the proportion of the text size:
     * ("12.50", 0.5f, "%") shows a half-size "%".
     */
    public static SpannableString mergeTextWithProportion(String text, float proportion, String unit) {
        SpannableString merged = new SpannableString(text + unit);
        // The span starts at text.length(), so only the unit is resized.
        merged.setSpan(new RelativeSizeSpan(proportion), text.length(), merged.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return merged;
    }

    /**
     * As mergeTextWithProportion, the unit also in its own colour.
     */
    public static SpannableString mergeTextWithProportionColor(String text, float proportion, int unitColor, String unit) {
        SpannableString merged = mergeTextWithProportion(text, proportion, unit);
        merged.setSpan(new ForegroundColorSpan(unitColor), text.length(), merged.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return merged;
    }

    /**
     * The text in the colour followed by its unit in the view's own colour.
     */
    public static SpannableString mergeTextWithColor(String text, int textColor, String unit) {
        SpannableString merged = new SpannableString(text + unit);
        // The unit gets no span and so keeps the view's colour.
        merged.setSpan(new ForegroundColorSpan(textColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return merged;
    }

    /**
     * An amount (or score) at its own size (sp) and colour, followed by its unit in another
     * colour.
     */
    public static SpannableString formatScoreOrAmountText(String amount, String unit, int amountSizeSp,
                                                          int amountColor, int unitColor) {
        SpannableString merged = new SpannableString(amount + unit);
        // true makes the size density-independent rather than pixels.
        merged.setSpan(new AbsoluteSizeSpan(amountSizeSp, true), 0, amount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        merged.setSpan(new ForegroundColorSpan(amountColor), 0, amount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        merged.setSpan(new ForegroundColorSpan(unitColor), amount.length(), merged.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return merged;
    }

    /**
     * Brings out the figures of a text: the numbers (with their decimal points) in the highlight
     * colour and size, the rest in the normal ones; sizes in sp. "已邀请 12 人" shows a large
     * red 12.
     */
    public static SpannableStringBuilder formatPromoteText(String text, int normalColor, int highlightColor,
                                                           int normalSizeSp, int highlightSizeSp) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int i = 0;
        while (i < text.length()) {
            int end = i;
            // Runs of figures and of other text alternate. A point between digits always joins the
            // digit run before it, so every run has at least one character and the loop ends:
            // "3.5%" highlights "3.5".
            boolean figure = Character.isDigit(text.charAt(i));
            while (end < text.length() && isFigurePart(text, end) == figure) {
                end++;
            }
            builder.setSpan(new ForegroundColorSpan(figure ? highlightColor : normalColor), i, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(figure ? highlightSizeSp : normalSizeSp, true), i, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            i = end;
        }
        return builder;
    }

    /**
     * @return whether the character belongs to a number: a digit, or a point between digits
     */
    private static boolean isFigurePart(String text, int index) {
        char c = text.charAt(index);
        if (Character.isDigit(c)) {
            return true;
        }
        // A point at either end or next to a non-digit stays normal: in "v1.2." only "1.2" is
        // highlighted.
        return c == '.' && index > 0 && index + 1 < text.length()
                && Character.isDigit(text.charAt(index - 1)) && Character.isDigit(text.charAt(index + 1));
    }

    /**
     * The withheld tax as "actual nominal": the actual amount stays, the nominal amount after the
     * first space is struck through ("0.00 30.00" shows that 30.00 is not withheld).
     */
    public static SpannableString formatWithdrawalText(String text) {
        SpannableString formatted = new SpannableString(text);
        int space = text.indexOf(' ');
        // Text without a space is shown with nothing struck through.
        if (space >= 0) {
            formatted.setSpan(new StrikethroughSpan(), space + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return formatted;
    }

    /**
     * A question or answer of the feedback record: the label up to the first colon ("问:",
     * "答:") in the label colour, the words after it in the content colour.
     */
    public static SpannableString formatReplyRecordText(String text, int contentColor, int labelColor) {
        SpannableString formatted = new SpannableString(text);
        // The ASCII colon is looked for first, then the full-width one. With neither, labelEnd
        // stays 0 and the whole text takes the content colour.
        int labelEnd = text.indexOf(':') + 1;
        if (labelEnd == 0) {
            labelEnd = text.indexOf('\uff1a') + 1;
        }
        formatted.setSpan(new ForegroundColorSpan(labelColor), 0, labelEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        formatted.setSpan(new ForegroundColorSpan(contentColor), labelEnd, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return formatted;
    }

    /**
     * Turns full-width letters, digits, punctuation and spaces into their half-width forms, so
     * that text typed on a Chinese keyboard wraps evenly in a TextView: "ＡＢＣ１２３" gives
     * "ABC123". Chinese characters are kept.
     */
    public static String angleOfCharacter(String text) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The ideographic space lies outside the range below, so it is mapped on its own.
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] >= '\uff01' && chars[i] <= '\uff5e') {
                // U+FF01 to U+FF5E map to U+0021 to U+007E by subtracting 0xFEE0: "Ａ" (U+FF21)
                // becomes "A" (U+0041).
                chars[i] = (char) (chars[i] - 0xfee0);
            }
        }
        return new String(chars);
    }
}
