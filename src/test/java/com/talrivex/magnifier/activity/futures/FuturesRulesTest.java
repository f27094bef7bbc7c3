/*
 * Checks plain rules without any screen: a position's profit from bid and ask, which market
 * session is current and which is shown, and how many decimals a price gets. The models come from
 * Gson with unquoted keys, which its lenient reading accepts. Only the fields a rule reads are
 * set.
 */
package com.talrivex.magnifier.activity.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.gson.Gson;
import com.talrivex.magnifier.model.gson.FuturesModel;
import com.talrivex.magnifier.model.newmodel.MarketInfo;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.MarketTimes;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/** The rules the trading screens rest on: P/L of a tick, market hours, price scales. */
public class FuturesRulesTest {

    private final Gson gson = new Gson();

    @Test
    public void aLongGainsAtTheBidAndAShortAtTheAsk() {
        // tradeType 0 is the long and 1 the short, both 2 lots bought at 281.35.
        FuturesModel bought = gson.fromJson("{id:1,tradeType:0,count:2,buyPrice:281.35}", FuturesModel.class);
        FuturesModel sold = gson.fromJson("{id:2,tradeType:1,count:2,buyPrice:281.35}", FuturesModel.class);
        BigDecimal multiple = BigDecimal.valueOf(1000);
        // one tick of 0.05 up at the bid, 0.15 up at the ask, 2 lots of 1,000
        assertEquals(0, bought.getGoldEarnings(281.40, 281.50, multiple).compareTo(new BigDecimal("100")));
        // The long gains (281.40 − 281.35) × 2 × 1000 = 100 at the bid, while the short loses
        // (281.35 − 281.50) × 2 × 1000 = −300 at the ask.
        assertEquals(0, sold.getGoldEarnings(281.40, 281.50, multiple).compareTo(new BigDecimal("-300")));
        // Each side is valued at its own price: the bid for the long, the ask for the short.
        assertEquals(281.40, bought.getLastPrice(281.40, 281.50), 0);
        assertEquals(281.50, sold.getLastPrice(281.40, 281.50), 0);
    }

    @Test
    public void aClosingOnlySessionShowsTheNextTradingOneAndAPastEndTimeIsDropped() {
        // The sessions are built around the current time, so the middle one always contains now.
        long now = System.currentTimeMillis();
        long hour = 3600000;
        // The middle session is marked invalid; it is still the current one, but the display moves
        // on to the next session.
        List<MarketInfo> sessions = Arrays.asList(session(now - 2 * hour, now - hour, false),
                session(now - hour, now + hour, true), session(now + hour, now + 2 * hour, false));
        MarketTimes.getInstance().init(sessions, gson.fromJson("{id:1}", Product.class));
        assertSame(sessions.get(1), MarketTimes.getInstance().getCurrentMarketInfo());
        assertSame(sessions.get(2), MarketTimes.getInstance().getDisplayMarketInfo());
        // An end time that has already passed is not kept, so getEndTime gives null.
        MarketTimes.getInstance().setEndTime(now - 1000);
        assertNull(MarketTimes.getInstance().getEndTime());
        // MarketTimes is a singleton, so its sessions are cleared for the tests that run after
        // this one.
        MarketTimes.getInstance().clear();
    }

    @Test
    public void pricesShowTheProductsDecimals() {
        // 281.347 becomes 281.35 at scale 2 and 3899.6 becomes 3900 at scale 0, so the last digit
        // is rounded, not cut off.
        assertEquals("281.35", FinancialUtil.formatPriceBasedOnFuturesType(281.347, gson.fromJson("{priceScale:2}", Product.class)));
        assertEquals("3900", FinancialUtil.formatPriceBasedOnFuturesType(3899.6, gson.fromJson("{priceScale:0}", Product.class)));
    }

    private MarketInfo session(long start, long end, boolean invalid) {
        // The times are epoch milliseconds, written into the JSON as bare numbers.
        return gson.fromJson("{startTime:" + start + ",endTime:" + end + ",invalid:" + invalid + "}", MarketInfo.class);
    }
}
