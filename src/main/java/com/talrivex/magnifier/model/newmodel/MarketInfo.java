/*
 * One trading session window in millisecond timestamps, with formatting helpers and a market
 * status. The formatted getters pass through DateUtil and return null when a time is unset.
 */
package com.talrivex.magnifier.model.newmodel;

import com.talrivex.magnifier.utils.DateUtil;

/**
 * 交易时段：起止时间（毫秒时间戳），invalid 为不可开仓的时段（如收盘前的只平仓时段）
 */
public class MarketInfo {
    private Long startTime;
    private Long endTime;
    private boolean invalid;
    /** 股市状态：1 开市，2 只可卖出，0 休市；没有取到状态时按开市 */
    private Integer marketStatus = 1;
    private String marketDesc;

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public String getFormattedStartTime() {
        return startTime == null ? null : DateUtil.getFormattedTimestamp(startTime);
    }

    public String getFormattedEndTime() {
        return endTime == null ? null : DateUtil.getFormattedTimestamp(endTime);
    }

    public Integer getMarketStatus() {
        return marketStatus;
    }

    public String getMarketDesc() {
        return marketDesc;
    }

    /** 开市时才可买入 */
    public boolean allowSell() {
        // True only for status 1; status 2 and 0 both give false, and the field starts at 1, so an
        // object never given a status counts as open.
        return marketStatus == 1;
    }
}
