/*
 * Holds one quote pushed over the quote socket, parsed from a JSON line. It is serializable so it
 * can be passed on as a whole.
 */
package com.talrivex.magnifier.model.newmodel.futures;

import java.io.Serializable;

/**
 * 期货实时行情：行情 socket 推送的一条报价（一行 JSON）
 */
public class FuturesQuotaData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * NettyClient drops quotes without this field and matches the subscribed type against it,
     * ignoring case.
     */
    private String instrumentID; // 合约代码，如au1712
    /**
     * Boxed like the other numbers, so a missing value stays null; NettyClient drops quotes whose
     * last price is null.
     */
    private Double lastPrice; // 最新价
    private Double preClosePrice; // 昨收价
    private Double askPrice1; // 卖一价，没有时为null
    private Integer askVolume1; // 卖一量
    private Double bidPrice1; // 买一价，没有时为null
    private Integer bidVolume1; // 买一量

    public String getInstrumentID() {
        return instrumentID;
    }

    public Double getLastPrice() {
        return lastPrice;
    }

    public Double getPreClosePrice() {
        return preClosePrice;
    }

    public Double getAskPrice1() {
        return askPrice1;
    }

    public Integer getAskVolume1() {
        return askVolume1;
    }

    public Double getBidPrice1() {
        return bidPrice1;
    }

    public Integer getBidVolume1() {
        return bidVolume1;
    }
}
