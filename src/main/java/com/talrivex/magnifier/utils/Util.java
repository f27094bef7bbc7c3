package com.talrivex.magnifier.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.talrivex.magnifier.config.ViewConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Small helpers shared by the screens.
 */
public class Util {

    /**
     * GB2312 orders its first-level characters by pinyin: a character whose position (row * 100
     * + column) is at or past PINYIN_BOUNDS[i] and before PINYIN_BOUNDS[i + 1] starts with
     * PINYIN_INITIALS[i].
     */
    private static final int[] PINYIN_BOUNDS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594,
            2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925,
            5249, 5590};
    /**
     * PINYIN_BOUNDS has one entry more than this array, so PINYIN_BOUNDS[j + 1] below stays in
     * range.
     */
    private static final char[] PINYIN_INITIALS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J',
            'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};

    /**
     * @return the length of the text where a character beyond one byte (a Chinese one, say)
     * counts 2 and any other 1.
     */
    public static int computeLenthByByte(String text) {
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            // Counts UTF-16 chars, so a character outside the Basic Multilingual Plane is two
            // chars and adds 4.
            length += text.charAt(i) > 0xff ? 2 : 1;
        }
        return length;
    }

    /**
     * @return the MD5 digest as 32 lower-case hex digits, as SecurityUtil.md5Encrypt; empty if
     * the platform has no MD5
     */
    public static String MD5(String text) {
        try {
            return SecurityUtil.md5Encrypt(text);
        } catch (NoSuchAlgorithmException e) {
            // Callers get "" and never an exception when the platform has no MD5.
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads one member of a JSON object: {"code":200,"data":{"nick":"a"}} with "code" gives "200"
     * and with "data" gives {"nick":"a"}, which can be read the same way in turn.
     *
     * @return the member as text, or null when the text is no JSON object or lacks the member
     */
    public static String parseJson(String json, String key) {
        // Null text gives null, the same as text that is no JSON object.
        if (json == null) {
            return null;
        }
        try {
            Object value = new JSONObject(json).opt(key);
            // A member that is missing or an explicit JSON null gives null. A number gives its
            // text (200 gives "200"). An object gives its JSON text.
            return value == null || value == JSONObject.NULL ? null : value.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text also serves as the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    /**
     * @return the logo of the bank in ViewConfig.NEW_BANKS, the first logo for a bank not listed
     * (as the bank list does)
     */
    public static int getNewBankLogoByName(String bankName) {
        // NEW_BANKS and NEW_BANKS_LOGO are read by the same index, so their orders must match. A
        // null name matches no bank and falls to the first logo.
        for (int i = 0; i < ViewConfig.NEW_BANKS.length; i++) {
            if (ViewConfig.NEW_BANKS[i].equals(bankName)) {
                return ViewConfig.NEW_BANKS_LOGO[i];
            }
        }
        return ViewConfig.NEW_BANKS_LOGO[0];
    }

    /**
     * @return the number with two decimals, rounded half up: 12.345 gives "12.35", 3 gives "3.00"
     */
    public static String getKeepDoubleString(double number) {
        // BigDecimal.valueOf goes through Double.toString, so 12.345 stays 12.345 and rounds to
        // 12.35. new BigDecimal(12.345) holds the binary value just below it and would give 12.34.
        return keepTwoDecimals(BigDecimal.valueOf(number));
    }

    /**
     * @param number a number as text, e.g. "12.345"
     * @return as getKeepDoubleString(double); text that is no number is returned as it is
     */
    public static String getKeepDoubleString(String number) {
        try {
            // number must not be null. Only a NumberFormatException is caught. Spaces around the
            // number are allowed.
            return keepTwoDecimals(new BigDecimal(number.trim()));
        } catch (NumberFormatException e) {
            return number;
        }
    }

    private static String keepTwoDecimals(BigDecimal number) {
        // HALF_UP rounds an exact half away from zero: 0.125 gives "0.13" and -0.125 gives
        // "-0.13".
        return number.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Groups the integer digits of a number in text by thousands and keeps its decimals as they
     * are: "-1234567.5" gives "-1,234,567.5".
     */
    public static String toThousandFormatString(String number) {
        if (number == null) {
            return null;
        }
        String text = number.trim();
        String sign = "";
        // The sign is split off first so it is not counted as a digit. Otherwise "-123" would come
        // out as "-,123".
        if (text.startsWith("-") || text.startsWith("+")) {
            sign = text.substring(0, 1);
            text = text.substring(1);
        }
        int point = text.indexOf('.');
        String integerPart = point < 0 ? text : text.substring(0, point);
        // decimalPart keeps the point itself, so it is appended as it stands.
        String decimalPart = point < 0 ? "" : text.substring(point);
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < integerPart.length(); i++) {
            // A comma goes before digit i when the digits left from i are a multiple of 3. For
            // "1234567" that is before i = 1 (6 left) and before i = 4 (3 left), giving
            // "1,234,567".
            if (i > 0 && (integerPart.length() - i) % 3 == 0) {
                grouped.append(',');
            }
            grouped.append(integerPart.charAt(i));
        }
        return sign + grouped + decimalPart;
    }

    /**
     * @return the amount in units of ten thousand (万) with at most two decimals, followed by the
     * unit: (25000, "元") gives "2.5万元"
     */
    public static String toTenThousandString(int amount, String unit) {
        // The quotient is rounded to two decimals here: 12345 gives 1.2345, which becomes 1.23.
        BigDecimal tenThousands = BigDecimal.valueOf(amount).divide(BigDecimal.valueOf(10000), 2, RoundingMode.HALF_UP);
        // "0.##" drops trailing zeros, so 25000 gives "2.5" and 30000 gives "3". Locale.US keeps
        // '.' as the separator whatever the device's locale.
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(tenThousands) + "万" + unit;
    }

    /**
     * @return whether the text starts with a Chinese character
     */
    public static boolean startWithChinese(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        char first = text.charAt(0);
        // Only the basic CJK block U+4E00 to U+9FA5 counts. Characters of the extension blocks do
        // not.
        return first >= '\u4e00' && first <= '\u9fa5';
    }

    /**
     * Replaces each common Chinese character by the upper-case first letter of its pinyin, as
     * stock names are searched by: "平安银行" gives "PAYX". Other characters are kept.
     */
    public static String getPinYinFirstChar(String text) {
        StringBuilder initials = new StringBuilder();
        Charset gb2312 = Charset.forName("GB2312");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            char initial = c;
            if (c >= '\u4e00' && c <= '\u9fa5') {
                // Only a two-byte GB2312 code has a row and a column. Any other result keeps the
                // character as it is.
                byte[] bytes = String.valueOf(c).getBytes(gb2312);
                if (bytes.length == 2) {
                    // Each byte minus 0xA0 gives the row and the column. Bytes 0xB0 0xA1 give 16 *
                    // 100 + 1 = 1601, the first bound, so 'A'.
                    int position = ((bytes[0] & 0xff) - 0xa0) * 100 + ((bytes[1] & 0xff) - 0xa0);
                    for (int j = 0; j < PINYIN_INITIALS.length; j++) {
                        // Positions below 1601 or from 5590 on fall in no range, and the character
                        // is kept.
                        if (position >= PINYIN_BOUNDS[j] && position < PINYIN_BOUNDS[j + 1]) {
                            initial = PINYIN_INITIALS[j];
                            break;
                        }
                    }
                }
            }
            initials.append(initial);
        }
        return initials.toString();
    }
}
