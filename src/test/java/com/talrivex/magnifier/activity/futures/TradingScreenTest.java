/*
 * Two tests of the 沪金 trading screen. The first holds a profitable long and checks the
 * market-hours line, the profit line and the live P/L in the holdings row. The second checks that
 * the title-bar order button asks a logged-out user to log in. With the market closed, it also
 * checks that the next session's hours are shown and that a buy is refused; the order button then
 * starts OrderListActivity.
 */
package com.talrivex.magnifier.activity.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.utils.MarketTimes;

import org.junit.Test;

import java.util.List;

/** The trading screen of a product: buy page, holding page, order history, market hours. */
public class TradingScreenTest extends FuturesTestCase {

    @Test
    public void showsQuoteHoursAndProfitAndTheHoldingsWithLiveProfit() throws Exception {
        logInUser();
        // Bought long far below the market: in profit whatever the walk does.
        server.getFuturesApi().hold(user, "au1712", 1, 0, 270, 1, 50000, 50000);
        GoldHoldingActivity trading = openProduct(openHall("沪金"), "沪金");
        // Both labels fill from data that arrives later, so they are awaited rather than read
        // once.
        await(() -> text(trading, R.id.tv_market_information).startsWith("本时段持仓时间至"));
        await(() -> text(trading, R.id.tv_holding_profit).startsWith("持仓盈亏 +"));

        trading.switchToFragment(GoldHoldingActivity.TAB_HOLDING);
        ListView holdings = trading.findViewById(R.id.lv_holding);
        // The holdings list is filled only after the tab is switched, so the row count is awaited.
        await(() -> holdings.getChildCount() == 1);
        List<String> row = visibleTexts(holdings.getChildAt(0));
        assertTrue(row.toString(), row.contains("看多") && row.contains("平仓"));
        // (last bid - 270) x 1000 yuan, at least 10,000 for a price near 281
        assertTrue(row.toString(), row.stream().anyMatch(t -> t.matches("\\+1\\d,\\d{3}(\\.\\d+)?元")));
    }

    @Test
    public void theOrderListNeedsALoginAndAClosedMarketShowsItsHours() throws Exception {
        MainActivity main = openHall("沪金");
        GoldHoldingActivity trading = openProduct(main, "沪金");
        trading.findViewById(R.id.title_bar_right).performClick();
        assertTrue(dialogTexts().contains("您还没有登录，请先登录"));
        // The logged-out screen is finished so that the next openProduct builds a new one after
        // login.
        trading.finish();

        logInUser();
        server.getFuturesApi().setMarketOpen(1, false);
        GoldHoldingActivity closed = openProduct(main, "沪金");
        // The label is read only after the shared MarketTimes instance has its list, then the
        // label is awaited to read exactly "09:00-11:30".
        await(() -> MarketTimes.getInstance().getMarketInfoList() != null);
        await(() -> text(closed, R.id.tv_market_information).equals("下一交易时段 09:00-11:30"));
        closed.findViewById(R.id.btn_buy_long).performClick();
        assertTrue(dialogTexts().toString(), dialogTexts().contains("当前为非交易时间段"));
        assertTrue(dialogTexts().contains("09:00-11:30"));
        closed.findViewById(R.id.title_bar_right).performClick();
        // Once logged in, the same title-bar button starts the order list instead of the login
        // prompt.
        assertEquals(OrderListActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }
}
