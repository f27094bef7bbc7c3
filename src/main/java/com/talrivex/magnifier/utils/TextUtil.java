package com.talrivex.magnifier.utils;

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
        String digits = phoneNumber.replace(" ", "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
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
}
