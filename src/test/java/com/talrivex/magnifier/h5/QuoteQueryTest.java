/*
 * Runs H5DataCenter's quote queries against the quote server replacement that QuoteTestCase
 * starts. Each query goes through ask, which waits for the Handler message, and data, which
 * unwraps its payload. The tests cover stock search by code, name and pinyin initials, and
 * realtime quotes for one stock and for a list mixing indices with a halted stock. They also cover
 * the day's trend, K-lines at several periods, industry ranking with paging, and the members of
 * one block sorted either way. Each answer's what code identifies the kind of query, and 0 marks a
 * search with no match.
 */
package com.talrivex.magnifier.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockKlineItem;
import com.wellebex.quote.model.StockRealtime;
import com.wellebex.quote.model.StockTrendData;

import org.junit.Test;

import java.util.ArrayList;

/** The quote queries of H5DataCenter, through the session, against the quote server replacement. */
public class QuoteQueryTest extends QuoteTestCase {

    /**
     * Joins the codes with single spaces, and trim drops the last one, so a whole order can be
     * compared as one string.
     */
    private static String codes(ArrayList<Stock> stocks) {
        StringBuilder codes = new StringBuilder();
        for (Stock stock : stocks) {
            codes.append(stock.getStockCode()).append(' ');
        }
        return codes.toString().trim();
    }

    @Test
    public void searchFindsStocksByCodeNameAndPinyinInitials() throws Exception {
        H5DataCenter center = H5DataCenter.getInstance();
        Message byCode = ask(h -> center.queryStocks("6000", 0, h, null));
        assertEquals(3002, byCode.what);
        // Every code listed starts with 6000; the order is the server's own, not sorted.
        assertEquals("600000 600036 600028 600050", codes(data(byCode)));
        ArrayList<Stock> byName = data(ask(h -> center.queryStocks("银行", 0, h, null)));
        assertEquals("600000 600036 601398 000001", codes(byName));
        // The Shenzhen bank 000001 carries its own code type, not the Shanghai one.
        assertEquals("XSHE.ESA.M", byName.get(3).getCodeType());
        ArrayList<Stock> byLetters = data(ask(h -> center.queryStocks("zg", 0, h, null)));
        // "zg" matches names whose pinyin initials begin with ZG, e.g. 中国平安 with letters ZGPA.
        assertEquals("601318 601628 600028 601857 600050", codes(byLetters));
        assertEquals("中国平安", byLetters.get(0).getStockName());
        assertEquals("ZGPA", byLetters.get(0).getStockLetter());
        assertTrue(byLetters.get(0).getPreClosePrice() > 0);
        // A search with no match answers with what 0 instead of 3002.
        assertEquals(0, ask(h -> center.queryStocks("XYZ", 0, h, null)).what);
    }

    @Test
    public void realtimeOfOneStockAndOfAListWithIndicesAndTheHaltedOne() throws Exception {
        H5DataCenter center = H5DataCenter.getInstance();
        Message one = ask(h -> center.loadRealtime(new Stock("600519", "XSHG.ESA.M"), h, null));
        assertEquals(3001, one.what);
        StockRealtime maotai = data(one);
        assertEquals("贵州茅台", maotai.getName());
        assertEquals(0, maotai.getTradeStatus());
        assertTrue(maotai.getLowPrice() <= maotai.getNewPrice() && maotai.getNewPrice() <= maotai.getHighPrice());
        // The change is kept as a fraction, new / preClose − 1: for example, 1650 over 1600 gives
        // 0.03125.
        assertEquals(maotai.getNewPrice() / maotai.getPreClosePrice() - 1, maotai.getPriceChangePrecent(), 1e-9);
        assertTrue(maotai.getTotalVolume() > 0 && maotai.getTurnoverRatio() > 0);
        assertTrue(maotai.get52WeekLowPrice() < maotai.get52WeekHighPrice());

        // Two index codes with MRI code types, plus one stock the server treats as halted.
        Stock[] list = { new Stock("1A0001", "XSHG.MRI"), new Stock("2A01", "XSHE.MRI"), new Stock("000002", "XSHE.ESA.M") };
        ArrayList<StockRealtime> rows = data(ask(h -> center.loadListRealtime(list, h, null)));
        assertEquals(3, rows.size());
        assertEquals("上证指数", rows.get(0).getName());
        assertEquals("XSHE.MRI", rows.get(1).getCodeType());
        StockRealtime halted = rows.get(2);
        assertEquals("XSHE.ESA.M", halted.getCodeType());
        // Trade status 7 marks the halted stock, and its new price stays at the previous close.
        assertEquals(7, halted.getTradeStatus());
        assertEquals(halted.getPreClosePrice(), halted.getNewPrice(), 0);
    }

    @Test
    public void trendOfTheDayAndDayWeekAndMinuteKlinesByCount() throws Exception {
        H5DataCenter center = H5DataCenter.getInstance();
        Stock stock = new Stock("600036", "XSHG.ESA.M");
        Message trendAnswer = ask(h -> center.loadTrends(stock, h, null));
        assertEquals(6001, trendAnswer.what);
        StockTrendData trend = data(trendAnswer);
        StockRealtime realtime = data(ask(h -> center.loadRealtime(stock, h, null)));
        assertEquals(realtime.getPreClosePrice(), trend.getPreClosePrice(), 0);
        assertTrue(trend.getPoints().size() > 180);
        // Trend times are HHMM. Points 0 to 119 cover the morning, 931 through 1130, and point 120
        // opens the afternoon at 1301.
        assertEquals(931, trend.getPoints().get(0).time);
        assertEquals(1130, trend.getPoints().get(119).time);
        assertEquals(1301, trend.getPoints().get(120).time);

        // Period 6 with count 100 returns the last 100 day bars, and the two long arguments are
        // left at zero.
        Message dayAnswer = ask(h -> center.loadKline(stock, 0L, 0L, 6, 100, h, null));
        assertEquals(6002, dayAnswer.what);
        ArrayList<StockKlineItem> days = data(dayAnswer);
        assertEquals(100, days.size());
        StockKlineItem today = days.get(99);
        // The last day bar is today: it carries the trend's date and opens at the trend's first
        // price.
        assertEquals(trend.getDate(), today.time);
        assertTrue(days.get(98).time < today.time);
        assertEquals(trend.getPoints().get(0).price, today.openPrice, 0);

        // Period 7 gives week bars, and the last week closes at today's close to within a cent.
        ArrayList<StockKlineItem> weeks = data(ask(h -> center.loadKline(stock, 0L, 0L, 7, 20, h, null)));
        assertEquals(20, weeks.size());
        assertEquals(today.closePrice, weeks.get(19).closePrice, 0.01);
        assertTrue(weeks.get(18).highPrice >= Math.max(weeks.get(18).openPrice, weeks.get(18).closePrice));

        ArrayList<StockKlineItem> fiveMinutes = data(ask(h -> center.loadKline(stock, 0L, 0L, 2, 60, h, null)));
        assertEquals(60, fiveMinutes.size());
        // Period 2 gives five-minute bars stamped date*10000+HHMM. With n trend points, today has
        // (n+4)/5 of them, which is n/5 rounded up, so today's first bar, 935, sits at index 60
        // minus that. For example, n = 241 gives 49 bars, with the first at index 11.
        assertEquals(today.time * 10000 + 935, fiveMinutes.get(60 - (trend.getPoints().size() + 4) / 5).time);
    }

    @Test
    public void industriesRankedAndPagedAndTheMembersOfOneBlockBothWays() throws Exception {
        H5DataCenter center = H5DataCenter.getInstance();
        // The ranking is paged by offset and count, 0,5 and then 5,5; the second page holds the
        // remaining 3 of 8 blocks.
        Message first = ask(h -> center.queryRankingStocksData(0, 5, h, null));
        assertEquals(5001, first.what);
        ArrayList<StockRealtime> blocks = data(first);
        ArrayList<StockRealtime> rest = data(ask(h -> center.queryRankingStocksData(5, 5, h, null)));
        assertEquals(5, blocks.size());
        assertEquals(3, rest.size());
        blocks.addAll(rest);
        for (int i = 1; i < blocks.size(); i++) {
            // Across both pages, blocks come in descending order of change.
            assertTrue(blocks.get(i - 1).getPriceChangePrecent() >= blocks.get(i).getPriceChangePrecent());
        }
        StockRealtime banks = null;
        for (StockRealtime block : blocks) {
            banks = "银行".equals(block.getName()) ? block : banks;
        }
        // TotalStocks is the block's member count: four banks.
        assertEquals(4, banks.TotalStocks);
        assertEquals("XBHS.HY", banks.getCodeType());

        StockRealtime bank = banks;
        // The arguments after the code type are direction, offset and count: 1 sorts members by
        // change descending, 0 ascending.
        Message risers = ask(h -> center.queryBlockStocks(bank.getCode(), "XBHS.HY", 1, 0, 10, h, null));
        assertEquals(8001, risers.what);
        ArrayList<StockRealtime> rising = data(risers);
        assertEquals(4, rising.size());
        int up = 0;
        int down = 0;
        for (int i = 0; i < rising.size(); i++) {
            up += rising.get(i).getPriceChangePrecent() > 0 ? 1 : 0;
            down += rising.get(i).getPriceChangePrecent() < 0 ? 1 : 0;
            assertTrue(i == 0 || rising.get(i - 1).getPriceChangePrecent() >= rising.get(i).getPriceChangePrecent());
        }
        // The block's rise and fall counts match its members with strictly positive and strictly
        // negative change; flat members count in neither.
        assertEquals(up, bank.RiseCount);
        assertEquals(down, bank.FallCount);
        assertEquals(rising.get(0).getCode(), bank.RiseLeadingStocks.get(0).getCode());
        // In ascending order the four run rising[3], rising[2], rising[1], rising[0]; skipping one
        // and taking two gives rising[2] and then rising[1].
        ArrayList<StockRealtime> falling = data(ask(h -> center.queryBlockStocks(bank.getCode(), "XBHS.HY", 0, 1, 2, h, null)));
        assertEquals(2, falling.size());
        assertEquals(rising.get(2).getCode(), falling.get(0).getCode());
        assertEquals(rising.get(1).getCode(), falling.get(1).getCode());
    }
}
