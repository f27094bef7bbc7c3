package com.talrivex.magnifier.utils;

/**
 * Small helpers shared by the screens.
 */
public class Util {

    /**
     * @return the length of the text where a character beyond one byte (a Chinese one, say)
     * counts 2 and any other 1.
     */
    public static int computeLenthByByte(String text) {
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += text.charAt(i) > 0xff ? 2 : 1;
        }
        return length;
    }
}
