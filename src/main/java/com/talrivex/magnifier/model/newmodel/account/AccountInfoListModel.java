/*
 * Describes one trading account for display as read-only data. status and type are primitives, so
 * a missing value reads as 0, meaning not opened with a score balance.
 */
package com.talrivex.magnifier.model.newmodel.account;

/**
 * 用户的交易账户信息（/user/account/getAccountsInfo）
 */
public class AccountInfoListModel {
    /**
     * 账户代码：score 积分（仿真）账户，cainiu 实盘账户，nanjs、fangz 现货账户
     */
    private String code;
    /**
     * 开通状态：0 未开通，1 已开通
     */
    private int status;
    private String imgUrl; // 账户图标
    private String name; // 账户名称
    /**
     * The balance arrives as text, so any formatting from the server is kept as is.
     */
    private String amt; // 账户余额
    private Double floatAmt; // 持仓总浮动盈亏，无持仓时为空
    /**
     * 余额单位：0 积分（仿真币），1 人民币
     */
    private int type;
    private String url; // 账户详情页地址，为空时由客户端处理

    public String getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getName() {
        return name;
    }

    public String getAmt() {
        return amt;
    }

    public Double getFloatAmt() {
        return floatAmt;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
