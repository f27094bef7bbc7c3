/*
 * Wraps BigDecimal arithmetic on boxed doubles so that sums, differences, products and quotients
 * avoid binary floating-point error. Each operand goes through BigDecimal.valueOf, which uses the
 * double's shortest decimal string, and a null argument throws on unboxing.
 */
package com.talrivex.magnifier.utils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/** 用于在计算之中，避免由float/double运算带来的截断误差 **/
public class BigDecimalUtil
{
    /**
     * 提供精确的减法运算。
     * @param v1 被减数
     * @param v2 减数
     * @return 两个参数的差
     */
    public static BigDecimal subtraction(Double v1,Double v2)
    {
        // E.g. subtraction(0.3, 0.1) gives 0.2, where plain double subtraction gives
        // 0.19999999999999998.
        BigDecimal b1 = BigDecimal.valueOf(v1.doubleValue());
        BigDecimal b2 = BigDecimal.valueOf(v2.doubleValue());
        return b1.subtract(b2);
    }

    public static BigDecimal divide(Double v1,Double v2,int scale,RoundingMode roundingMode)
    {
        BigDecimal b1 = BigDecimal.valueOf(v1);
        BigDecimal b2 = BigDecimal.valueOf(v2);

        // The result has exactly scale decimal places, e.g. divide(1.0, 3.0, 2, HALF_UP) gives
        // 0.33; a zero divisor throws ArithmeticException.
        return b1.divide(b2,scale,roundingMode);
    }

    public static BigDecimal divide(Double v1,Double v2)
    {
        BigDecimal b1 = BigDecimal.valueOf(v1);
        BigDecimal b2 = BigDecimal.valueOf(v2);

        // A quotient that does not terminate, e.g. 1 / 3, is rounded to 34 significant digits; a
        // zero divisor throws ArithmeticException.
        return b1.divide(b2, MathContext.DECIMAL128);
    }

    public static BigDecimal multiply(Double v1, Double v2)
    {
        BigDecimal b1 = BigDecimal.valueOf(v1);
        BigDecimal b2 = BigDecimal.valueOf(v2);
        return b1.multiply(b2);
    }

    public static BigDecimal multiply(Double v1, Double v2,int scale,RoundingMode roundingMode)
    {
        BigDecimal b1 = BigDecimal.valueOf(v1);
        BigDecimal b2 = BigDecimal.valueOf(v2);
        // Here scale is a precision in significant digits, not decimal places: multiply(1.25, 2.5,
        // 2, HALF_UP) rounds 3.125 to 3.1.
        return b1.multiply(b2,new MathContext(scale, roundingMode));
    }

    public static BigDecimal add(Double v1, Double v2)
    {
        BigDecimal b1 = BigDecimal.valueOf(v1);
        BigDecimal b2 = BigDecimal.valueOf(v2);
        return b1.add(b2);
    }

    public static boolean isPositiveNumber(BigDecimal b){
        // Zero also passes, so 0.00 returns true.
        return b.compareTo(BigDecimal.ZERO)>=0;
    }
}
