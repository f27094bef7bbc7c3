/*
 * Read-only holder pairing a futures order with today's cash and score profit or loss, both kept
 * as unparsed strings.
 */
package com.talrivex.magnifier.model.gson;

public class FuturePositionListModel {
    private String todayCashLossProfit;
    private String todayScoreLossProfit;
    private FuturesModel futuresOrder;

    public String getTodayCashLossProfit() {
        return todayCashLossProfit;
    }

    public String getTodayScoreLossProfit() {
        return todayScoreLossProfit;
    }

    public FuturesModel getFuturesOrder() {
        return futuresOrder;
    }
}
