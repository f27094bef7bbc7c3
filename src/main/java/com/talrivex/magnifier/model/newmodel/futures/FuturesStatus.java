/*
 * Serializable description of a futures contract with its type, code, market and trading status,
 * and isSalable reduces that status to a yes or no; toString lists every field, including id, name
 * and the dates, which have no getters.
 */
package com.talrivex.magnifier.model.newmodel.futures;

import java.io.Serializable;

/**
 * 期货
 */
public class FuturesStatus implements Serializable {
    public static final int STATUS_MARKET_OPEN = 0;//开市
    public static final int STATUS_MARKET_CLOSED = 9;//休市

    /**
     * Fixed serialization id, so serialized forms stay compatible while it is unchanged.
     */
    private static final long serialVersionUID = 3332671433493513636L;

    private Integer id;//主键
    private String name;//合约名称
    private String type;// 合约类型（期指IF、国债期货TF、商品期货、外汇期货等）
    private String code;// 合约代码
    private Integer marketId;// 交易市场（“0：上海期货；2：上海能源；1：郑州商品；3：大连商品；4：中金所“）
    private Integer status; // 停牌状态（0：正常交易）
    private String createDate;// 创建时间
    private String modifyDate;//修改时间


    public Integer getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public boolean isSalable() {
        // A null status gives false; only 0 is open, so 9 (closed) or any other code is not
        // salable.
        return status != null ? status.equals(STATUS_MARKET_OPEN) : false;
    }

    public Integer getMarketId() {
        return marketId;
    }

    @Override
    public String toString() {
        return "FuturesStatus{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", code='" + code + '\'' +
                ", marketId=" + marketId +
                ", status=" + status +
                ", createDate='" + createDate + '\'' +
                ", modifyDate='" + modifyDate + '\'' +
                '}';
    }
}
