/*
 * Account funds snapshot whose amounts arrive as strings; the getters convert on demand,
 * signalling a missing or unreadable amount with -1 or null rather than a default value.
 */
package com.talrivex.magnifier.model.newmodel.commodity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.talrivex.magnifier.utils.BigDecimalUtil;
import com.talrivex.magnifier.utils.FinancialUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Fund {
    /**
     * 账户客户号
     */
    private String FIRMID;

    /**
     * 日期
     */
    private String FDATE;

    /**
     * 可用资金
     */
    @SerializedName("ENABLEMONEY")
    private String availableMoney;

    /**
     * 冻结资金
     */
    @SerializedName("FREEZEMONEY")
    private String freezeMoney;

    /**
     * 货款价值
     */
    private String PICKGOODVALUE;

    /**
     * 账户总值
     */
    @SerializedName("ASSETTOTALVALUE")
    private String assetTotalValue;

    /**
     * 净值
     */
    @SerializedName("ASSETNETVALUE")
    private String assetNetValue;

    /**
     * 入金金额
     */
    private String INMONEY;

    /**
     * 出金金额
     */
    private String OUTMONEY;

    /**
     * 可出金
     */
    private String ENABLEOUTMONEY;

    /**
     * 融资
     */
    private String FINANCING;

    /**
     * 融资市值
     */
    private String FINANMARKETVAL;

    /**
     * 保证金比例
     */
    private String BAILMONEY;

    /**
     * 余额
     */
    @SerializedName("BALANCEMONEY")
    private String balanceMoney;

    /**
     * 总仓位
     */
    @SerializedName("SAFERATE")
    private String safeRate;

    /**
     * Returns -1 when the amount is null or not a number; the parse error is printed, not thrown.
     */
    public double getAvailableMoney() {
        if (availableMoney != null) {
            try {
                return Double.valueOf(availableMoney);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Same -1 fallback as getAvailableMoney, but a parse error is dropped silently.
     */
    public double getAssetNetValue() {
        double result = -1;
        if (assetNetValue != null) {
            try {
                result = Double.valueOf(assetNetValue);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    /**
     * 总仓位乘以100后向下取整
     */
    public Integer getSafeRate() {
        Integer rateInt;
        if (!TextUtils.isEmpty(safeRate)) {
            // Double.valueOf throws NumberFormatException on non-numeric text, which this method
            // passes on to the caller.
            BigDecimal saferateBD = BigDecimalUtil.multiply(Double.valueOf(safeRate), Double.valueOf(100.0));
            // Truncates toward zero: a product of 45.67 gives 45 and -12.3 gives -12.
            rateInt = saferateBD.setScale(0, RoundingMode.DOWN).intValue();
        } else {
            rateInt = null;
        }
        return rateInt;
    }

    /**
     * 资产总值
     */
    public String getAssetTotalValue() {
        // Returns null for a null or empty value; non-numeric text makes the BigDecimal
        // constructor throw NumberFormatException, and the unit formatting is left to
        // FinancialUtil.
        return !TextUtils.isEmpty(assetTotalValue) ? FinancialUtil.addUnitWhenBeyondTenThousand(new BigDecimal(assetTotalValue)) : null;
    }
}
