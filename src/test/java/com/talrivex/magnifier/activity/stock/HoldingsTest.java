package com.talrivex.magnifier.activity.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.StockHallActivity;
import com.talrivex.magnifier.activity.StockHoldingActivity;
import com.talrivex.magnifier.utils.Util;
import com.talrivex.magnifier.view.ListViewLinearLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

import server.User;

public class HoldingsTest extends StockTestCase {

    /** No holdings: cash, score, the profit made for users, who made how much, the indices. */
    @Test
    public void withoutHoldingsTheAccountAndTheTickerShow() throws Exception {
        User trader = server.addUser("13900139000", Util.MD5("secret2"));
        trader.nick = "老王";
        // Sold at 31.5 after buying 200 at 30: (31.5 - 30) x 200 = 300.00 made for users.
        server.stockApi.sell(server.stockApi.hold(trader, "600036", 0, 30.0, 200, LocalDate.now().minusDays(2)), 31.5);
        // 5,000 cash and 800 score, with no holdings.
        logInWithMoney(5000, 800);
        StockHallActivity hall = openStockHall();
        StockHoldingActivity holdings = click(hall, R.id.btn_my_stocks);
        await(() -> text(holdings, R.id.tv_accumulated_profits).equals("300.00元"));
        await(() -> text(holdings, R.id.tv_available_amount).equals("5,000.00元"));
        await(() -> text(holdings, R.id.tv_available_score).equals("800"));
        await(() -> !text(holdings, R.id.tv_sh_index).equals("--"));
        // every third second the ticker shows who made how much
        View ticker = holdings.findViewById(R.id.vs_top_profits);
        tickUntil(holdings, () -> visibleTexts(ticker).contains("老王 赚了"));
        assertTrue(visibleTexts(ticker).contains("300.00元"));

        // "去买入": back to the follow-buy page of the hall
        holdings.findViewById(R.id.tv_to_buy).performClick();
        // The hall takes the result itself, so no new screen is started.
        assertTrue(holdings.isFinishing());
        deliverResult(holdings, hall);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Holdings on cash and score: each order with its buy and current price and P/L, the totals. */
    @Test
    public void holdingsShowTheirProfitAndTheTotals() throws Exception {
        User user = logInWithMoney(5000, 800);
        // Both orders were bought a day ago.
        server.stockApi.hold(user, "600036", 0, 30.0, 200, LocalDate.now().minusDays(1));
        server.stockApi.hold(user, "000002", 1, 9.0, 100, LocalDate.now().minusDays(1));
        StockHoldingActivity holdings = click(openStockHall(), R.id.btn_my_stocks);
        ListViewLinearLayout orders = (ListViewLinearLayout) holdings.findViewById(R.id.lv_orders);
        // Rows appear before their quotes; the price reads 0.00 until one is taken.
        await(() -> orders.getChildCount() == 2);
        // the quotes come in, and the list takes them on the clock's next ticks
        tickUntil(holdings, () -> !text(orders.getChildAt(0), R.id.tv_cur_price).equals("0.00"));
        double price = Double.parseDouble(text(orders.getChildAt(0), R.id.tv_cur_price));
        assertEquals("30.00/", text(orders.getChildAt(0), R.id.buy_price_tv));
        double profit = Double.parseDouble(text(orders.getChildAt(0), R.id.tv_statistics));
        // the price shows to the cent: 200 shares make at most 1 yuan of difference
        assertEquals((price - 30.0) * 200, profit, 1.01);
        // 万科A is halted
        assertEquals("停牌", text(orders.getChildAt(1), R.id.tv_statistics));
        // With holdings, the holdings view is the one shown.
        assertEquals(View.VISIBLE, holdings.findViewById(R.id.sv_my_stocks).getVisibility());
    }
}
