package com.talrivex.magnifier.utils;

import java.util.regex.Pattern;

/**
 * Checks of user input.
 */
public class Validator {

    /**
     * Java's \d matches only the ASCII digits 0 to 9, so full-width digits are refused.
     */
    private static final Pattern MOBILE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * @return whether the text is a mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isMobileNumber(String text) {
        // Null is refused without reaching the matcher.
        return text != null && MOBILE_NUMBER.matcher(text).matches();
    }
}
