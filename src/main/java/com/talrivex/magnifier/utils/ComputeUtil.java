package com.talrivex.magnifier.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 交易页的计算：涨跌幅、默认止盈止损价、止盈止损价的范围
 */
public class ComputeUtil {

    /** 默认止盈、止损价离买入价的比例 */
    private static final BigDecimal DEFAULT_STOP_RATE = new BigDecimal("0.05");

    /**
     * @return the change from one price to the other as a fraction, to scale + 2 decimals (a
     * percentage with scale decimals): (100, 101.5, 2) gives 0.015; 0 when from is 0
     */
    public static double computeQuotaChangeRatio(double from, double to, int scale) {
        if (from == 0) {
            return 0;
        }
        // BigDecimal.valueOf uses the double's shortest text form, so 101.5 - 100 is exactly 1.5.
        // That divided by 100 to 4 places gives 0.0150.
        return BigDecimal.valueOf(to).subtract(BigDecimal.valueOf(from))
                .divide(BigDecimal.valueOf(from), scale + 2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * @return 5% above the price, to two decimals
     */
    public static double computeDefaultStopProfitPrice(double price) {
        // Always two decimals, whatever the scale: 10.01 × 1.05 = 10.5105, which rounds to 10.51.
        return BigDecimal.valueOf(price).multiply(BigDecimal.ONE.add(DEFAULT_STOP_RATE))
                .setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * @return 5% below the price, to scale decimals
     */
    public static double computeDefaultStopLossPrice(double price, int scale) {
        // Rounded to the instrument's scale: 10.01 × 0.95 = 9.5095, which at scale 2 rounds to
        // 9.51.
        return BigDecimal.valueOf(price).multiply(BigDecimal.ONE.subtract(DEFAULT_STOP_RATE))
                .setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * @return {lowest, highest} stop-loss price below the price: from the day's lower limit to one
     * price step (10^-scale) under the price
     */
    public static double[] getStopLossRange(double price, double limitDown, int scale) {
        // Price 100 at scale 2 gives {limitDown, 99.99}.
        return new double[]{limitDown, BigDecimal.valueOf(price).subtract(step(scale)).doubleValue()};
    }

    /**
     * @return {lowest, highest} take-profit price above the price: from one price step over the
     * price to the day's upper limit
     */
    public static double[] getStopProfitRange(double price, double limitUp, int scale) {
        // Price 100 at scale 2 gives {100.01, limitUp}.
        return new double[]{BigDecimal.valueOf(price).add(step(scale)).doubleValue(), limitUp};
    }

    private static BigDecimal step(int scale) {
        // Scale 2 gives 0.01, and scale 0 gives 1.
        return BigDecimal.ONE.movePointLeft(scale);
    }
}
