package com.talrivex.magnifier.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests sent to the backend instead of plain texts.
 */
public class SecurityUtil {

    /**
     * @return the MD5 digest of the UTF-8 text as 32 lower-case hex digits, the form the backend
     * compares passwords and signatures in
     */
    public static String md5Encrypt(String text) throws NoSuchAlgorithmException {
        // Java platforms are required to provide MD5, so the exception does not occur in practice.
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] bytes = digest.digest(text.getBytes(Charset.forName("UTF-8")));
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The high nibble comes first. The & 0xf drops the sign of negative bytes, so every
            // byte gives exactly two digits: 0x0a gives "0a".
            hex.append(Character.forDigit((b >> 4) & 0xf, 16));
            hex.append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
