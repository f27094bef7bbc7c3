/*
 * Serializable description of a tradable product with its contract, market, currency and pricing
 * details, plus two derived checks: isForex reads the currency sign and isCashCommodity reads the
 * semicolon-separated account codes. Neither check changes state or caches its answer.
 */
package com.talrivex.magnifier.model.newmodel;

import java.io.Serializable;

/**
 * 期货/现货产品（品种）
 */
public class Product implements Serializable {
    /** 人民币计价产品的货币符号 */
    public static final String CURRENCY_SIGN_RMB = "￥";

    /** 现货（牛商）交易所的账户代码，见账户列表 AccountInfoListModel.code */
    private static final String[] CASH_COMMODITY_ACCOUNT_CODES = {"nanjs", "fangz"};

    /**
     * Fixed so serialized copies stay readable after fields are added; removing or retyping a
     * field still breaks them.
     */
    private static final long serialVersionUID = 4818391627380591204L;

    private Integer id; // 产品id，和优惠券的variety对应
    private String instrumentCode; // 品种代码，如AU
    private String instrumentID; // 合约代码，如au1712
    private String commodityName; // 产品名称
    /**
     * 大厅类型：1 实盘（现金），2 积分（模拟），3 节日游戏（积分）
     */
    private int loddyType;
    private String accountCode; // 可交易的账户代码，多个用";"分隔，如"score;cainiu"
    private Integer marketId; // 交易市场
    private Integer marketStatus; // 市场状态：1 开市，0 休市
    private boolean specificMarket; // 交易时段中含无效时段的特定市场
    private String currencyUnit; // 货币单位，如"元"、"美元"
    private String currencySign; // 货币符号，如"￥"、"$"
    /**
     * Boxed, so null when the product data carries no multiple; check before unboxing.
     */
    private Double multiple; // 合约乘数：每手价格变动一个单位的盈亏
    private int priceScale; // 价格小数位数

    public Integer getId() {
        return id;
    }

    public String getInstrumentCode() {
        return instrumentCode;
    }

    public String getInstrumentID() {
        return instrumentID;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public int getLoddyType() {
        return loddyType;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public Integer getMarketId() {
        return marketId;
    }

    public Integer getMarketStatus() {
        return marketStatus;
    }

    public boolean isSpecificMarket() {
        return specificMarket;
    }

    public String getCurrencyUnit() {
        return currencyUnit;
    }

    public String getCurrencySign() {
        return currencySign;
    }

    public Double getMultiple() {
        return multiple;
    }

    public int getPriceScale() {
        return priceScale;
    }

    /**
     * 外汇（外币计价）产品：货币符号不是人民币的，盈亏要按汇率换算成人民币显示。
     */
    public boolean isForex() {
        // Null or blank signs count as not forex, and the sign is trimmed first, so " ￥ " is RMB
        // while "$" is forex.
        return currencySign != null && !currencySign.trim().isEmpty()
                && !CURRENCY_SIGN_RMB.equals(currencySign.trim());
    }

    /**
     * 现货产品：账户代码中含现货交易所的账户（nanjs、fangz，用牛商交易账户登录），
     * 在现货大厅 CommodityHoldingActivity 交易；其余产品是期货。
     */
    public boolean isCashCommodity() {
        if (accountCode == null) {
            return false;
        }
        // Each code is trimmed and compared ignoring case, so "score; NANJS" matches on its second
        // part; a list with no match returns false.
        for (String code : accountCode.split(";")) {
            for (String cashCode : CASH_COMMODITY_ACCOUNT_CODES) {
                if (cashCode.equalsIgnoreCase(code.trim())) {
                    return true;
                }
            }
        }
        return false;
    }
}
