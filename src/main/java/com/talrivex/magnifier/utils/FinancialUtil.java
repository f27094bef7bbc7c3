package com.talrivex.magnifier.utils;

import android.text.SpannableString;

import com.talrivex.magnifier.model.newmodel.Product;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Amounts, prices and ratios as the screens show them. Values are rounded half up; amounts are
 * grouped by thousands ("12,345.68"); large amounts are shown in 万 (ten thousand) or 亿 (hundred
 * million).
 */
public class FinancialUtil {

    private static final BigDecimal TEN_THOUSAND = BigDecimal.valueOf(10000);
    private static final BigDecimal HUNDRED_THOUSAND = BigDecimal.valueOf(100000);
    private static final BigDecimal MILLION = BigDecimal.valueOf(1000000);
    private static final BigDecimal HUNDRED_MILLION = BigDecimal.valueOf(100000000);

    /** Fee of a cash-commodity trade: 8 / 10000 of the traded amount. */
    private static final BigDecimal COMMODITY_FEE_RATE = new BigDecimal("0.0008");

    /**
     * A cash amount or price: 1234567.895 gives "1,234,567.90".
     */
    public static String formatWithThousandsSeparator(double number) {
        // BigDecimal.valueOf goes through Double.toString, so 2.675 rounds half up to "2.68"; new
        // BigDecimal(2.675) holds 2.67499… and would give "2.67".
        return formatWithThousandsSeparator(BigDecimal.valueOf(number));
    }

    public static String formatWithThousandsSeparator(BigDecimal number) {
        return format(number, "#,##0.00");
    }

    /**
     * A whole amount, as scores are: 12345.6 gives "12,346".
     */
    public static String formatWithThousandsSeparatorAndAccurate(double number) {
        return formatWithThousandsSeparatorAndAccurate(BigDecimal.valueOf(number));
    }

    public static String formatWithThousandsSeparatorAndAccurate(BigDecimal number) {
        return format(number, "#,##0");
    }

    /**
     * As formatWithThousandsSeparatorAndAccurate(BigDecimal) for a number sent as text; text that
     * is no number is returned as it is.
     */
    public static String formatWithThousandsSeparatorAndAccurate(String number) {
        if (number == null) {
            return null;
        }
        try {
            // Surrounding spaces are trimmed first, so " 1234 " gives "1,234". Exponent text such
            // as "1e3" also parses and gives "1,000".
            return formatWithThousandsSeparatorAndAccurate(new BigDecimal(number.trim()));
        } catch (NumberFormatException e) {
            return number;
        }
    }

    /**
     * @param scale the decimals shown: (65, 2) gives "65.00", (12345.6, 0) gives "12,346"
     */
    public static String formatWithThousandsSeparatorAndAccurate(double number, int scale) {
        // Scale 3 builds "#,##0.000". Scale 0 or below adds no point, so the result is whole.
        StringBuilder pattern = new StringBuilder("#,##0");
        if (scale > 0) {
            pattern.append('.');
            for (int i = 0; i < scale; i++) {
                pattern.append('0');
            }
        }
        return format(BigDecimal.valueOf(number), pattern.toString());
    }

    /**
     * An amount to the first decimal: 12345.67 gives "12,345.7".
     */
    public static String formatWithThousandsSeparatorAndAccurateTheFirst(double number) {
        return formatWithThousandsSeparatorAndAccurateTheFirst(BigDecimal.valueOf(number));
    }

    public static String formatWithThousandsSeparatorAndAccurateTheFirst(BigDecimal number) {
        return format(number, "#,##0.0");
    }

    /**
     * A price or change to two decimals, without grouping: 12.345 gives "12.35".
     */
    public static String accurateTheSecondDecimalPlace(double number) {
        return formatWithScale(number, 2);
    }

    /**
     * @return the number with exactly the given decimals, without grouping: (6.5, 2) gives "6.50"
     */
    public static String formatWithScale(double number, int scale) {
        // setScale pads as well as rounds (6.5 gives "6.50"). toPlainString keeps tiny values out
        // of exponent form such as "1.2E-7".
        return BigDecimal.valueOf(number).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * A price with the decimals of the product's quotes (its price scale).
     */
    public static String formatPriceBasedOnFuturesType(double price, Product product) {
        // The product must not be null.
        return formatWithScale(price, product.getPriceScale());
    }

    /**
     * A ratio given as a fraction, as a percentage with two decimals: 0.0123 gives "1.23%".
     */
    public static String formatToPercentage(double fraction) {
        // movePointRight shifts the decimal exactly, with no multiplication in double: 0.0123
        // becomes 1.23 before rounding.
        return BigDecimal.valueOf(fraction).movePointRight(2).setScale(2, RoundingMode.HALF_UP).toPlainString() + "%";
    }

    /**
     * @return the double as the float nearest to its decimal value, null for null
     */
    public static Float accurateToFloat(Double number) {
        // The float is rounded from the double's shortest decimal form, as Double.toString prints
        // it.
        return number == null ? null : BigDecimal.valueOf(number).floatValue();
    }

    /**
     * @return the fee of trading count lots of a cash commodity at the price: price x count x
     * 0.0008, e.g. 350 x 20 gives 5.6
     */
    public static BigDecimal formatCommodityFee(double price, int count) {
        // The result is not rounded. Its scale is the sum of the factors' scales, so 350 x 20
        // comes out as 5.60000 and callers format it.
        return BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(count)).multiply(COMMODITY_FEE_RATE);
    }

    /**
     * From 10,000 on in 万: 25000 gives "2.50万", 9999 gives "9,999.00".
     */
    public static String addUnitWhenBeyondTenThousand(BigDecimal amount) {
        return addTenThousandUnitFrom(amount, TEN_THOUSAND);
    }

    /**
     * As addUnitWhenBeyondTenThousand; "--" for no amount.
     */
    public static String addUnitWhenLargerThanTenThousand(Double amount) {
        return amount == null ? "--" : addTenThousandUnitFrom(BigDecimal.valueOf(amount), TEN_THOUSAND);
    }

    /**
     * From 100,000 on in 万: 123456 gives "12.35万", 99999 gives "99,999.00".
     */
    public static String addUnitWhenBeyondHundredThousand(BigDecimal amount) {
        return addTenThousandUnitFrom(amount, HUNDRED_THOUSAND);
    }

    public static String addUnitWhenLargerThanHundredThousand(double amount) {
        return addTenThousandUnitFrom(BigDecimal.valueOf(amount), HUNDRED_THOUSAND);
    }

    /**
     * From 1,000,000 on in 万: 1234567 gives "123.46万".
     */
    public static String addUnitWhenBeyondMillion(double amount) {
        return addTenThousandUnitFrom(BigDecimal.valueOf(amount), MILLION);
    }

    /**
     * A volume: from 100,000,000 on in 亿, from 10,000 on in 万, else whole: 123456789 gives
     * "1.23亿", 56789 gives "5.68万", 5678 gives "5,678".
     */
    public static String addUnitOfHundredMillion(double volume) {
        BigDecimal value = BigDecimal.valueOf(volume);
        // abs() lets negative amounts switch units at the same size: -123456789 gives "-1.23亿".
        if (value.abs().compareTo(HUNDRED_MILLION) >= 0) {
            // Dividing by a power of ten always ends, so divide without a scale never throws here.
            return format(value.divide(HUNDRED_MILLION), "#,##0.00") + "亿";
        } else if (value.abs().compareTo(TEN_THOUSAND) >= 0) {
            return format(value.divide(TEN_THOUSAND), "#,##0.00") + "万";
        }
        return format(value, "#,##0");
    }

    /**
     * The text followed by its unit at the proportion of the text size, as
     * TextUtil.mergeTextWithProportion: ("1,234.00", 0.24f, "元").
     */
    public static SpannableString scaleUnitFontSize(String text, float proportion, String unit) {
        return TextUtil.mergeTextWithProportion(text, proportion, unit);
    }

    private static String addTenThousandUnitFrom(BigDecimal amount, BigDecimal threshold) {
        // The threshold counts as reached: exactly 10000 gives "1.00万".
        if (amount.abs().compareTo(threshold) >= 0) {
            return format(amount.divide(TEN_THOUSAND), "#,##0.00") + "万";
        }
        return format(amount, "#,##0.00");
    }

    private static String format(BigDecimal number, String pattern) {
        // US symbols keep "." and "," whatever the device locale; a German locale would otherwise
        // show "1.234,57".
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        // DecimalFormat rounds half even by default, which would show 0.125 as "0.12" instead of
        // "0.13".
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(number);
    }
}
