package com.talrivex.magnifier.h5;

import android.os.Handler;

import com.wellebex.quote.model.Stock;

/**
 * The quote queries. Each answers the handler with a Message whose what is the function number
 * (or 0 for no match, -1 for a failure with its reason as a String) and whose obj is a
 * DataCenterMessage holding the payload.
 */
public interface IDataCenter {

    /** Stocks whose code, name or pinyin initials start with the key: 3002 with ArrayList&lt;Stock&gt;. */
    void queryStocks(String key, int type, Handler handler, Object extra);

    /** 3001 with a StockRealtime. */
    void loadRealtime(Stock stock, Handler handler, Object extra);

    /** 3001 with an ArrayList&lt;StockRealtime&gt; in the order asked. */
    void loadListRealtime(Stock[] stocks, Handler handler, Object extra);

    /** 6001 with the day's StockTrendData. */
    void loadTrends(Stock stock, Handler handler, Object extra);

    /** 6002 with ArrayList&lt;StockKlineItem&gt;, oldest first; period per QiiStockUtils.H5_PEROID. */
    void loadKline(Stock stock, long begin, long end, int period, int count, Handler handler, Object extra);

    /** 5001 with the industry blocks ranked by change, from start, count of them. */
    void queryRankingStocksData(int start, int count, Handler handler, Object extra);

    /** 8001 with the members of a block, order 1 rising first, 0 falling first, paged. */
    void queryBlockStocks(String blockCode, String codeType, int order, int start, int count,
                          Handler handler, Object extra);
}
