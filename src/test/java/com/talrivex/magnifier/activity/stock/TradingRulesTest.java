/*
 * Covers buys and sales that the app or the server refuses: too little cash, cash trading turned
 * off, a halted stock, a closed market, and a holding that was bought today or is halted. payPage
 * opens the pay screen for a code with the protocol already agreed, and saleOf opens the sale
 * screen for a server order. The tests then read the button labels, the dialogs and the server's
 * order list.
 */
package com.talrivex.magnifier.activity.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.StockMainActivity;
import com.talrivex.magnifier.activity.StockSaleActivity;
import com.talrivex.magnifier.activity.trade.OrderPayActivity;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.entity.HoldingStock;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

import server.StockApi;
import server.User;

/** What can't be bought or sold, and what the server refuses. */
public class TradingRulesTest extends StockTestCase {

    /** The pay page of the stock, the protocol agreed before, with the first amount that buys a lot. */
    private OrderPayActivity payPage(String code) throws Exception {
        // Stores the agreement under the logged-in user's secret, so a login must come before this
        // call.
        AppPrefs.getInstance().setUserAgreeProtocol(UserInfoManager.getInstance().getUserSecret(), "hall_holding");
        StockMainActivity stock = open(new Intent(RuntimeEnvironment.getApplication(), StockMainActivity.class)
                .putExtra("stock_code", code).putExtra("stock_name", code));
        // The amount button leaves its placeholder once a quote has made an amount available.
        await(() -> !text(stock, R.id.btn_choose_trade_amounts).equals("选择配资金额"));
        OrderPayActivity pay = click(stock, R.id.btn_buy);
        // Earnest funds show "--" until the pay page has computed them.
        await(() -> !text(pay, R.id.earnest_funds_tv).equals("--"));
        ((CheckBox) pay.findViewById(R.id.agree_protocol_cb)).setChecked(true);
        return pay;
    }

    @Test
    public void notEnoughMoneyOrNoCashTradingShowTheirDialogs() throws Exception {
        User user = logInWithMoney(100, 0);
        OrderPayActivity pay = payPage("600000");
        pay.findViewById(R.id.confirm_bt).performClick();
        await(() -> dialogTexts().contains("您当前现金余额不足，请先充值"));
        // The refusal leaves no order recorded on the server.
        assertTrue(server.stockApi.orders(user).isEmpty());

        // Both the balance and the server's switch change before the retry, so the second refusal
        // can only come from cash trading being off.
        user.balance = java.math.BigDecimal.valueOf(100000);
        server.stockApi.cashTrading = false;
        // The first dialog is closed before the confirm button is pressed again.
        clickDialog("返回");
        pay.findViewById(R.id.confirm_bt).performClick();
        await(() -> dialogTexts().contains("抱歉，目前暂不支持现金交易！"));
        assertTrue(server.stockApi.orders(user).isEmpty());
    }

    @Test
    public void aHaltedStockOrAClosedMarketCantBeBought() throws Exception {
        logInWithMoney(100000, 0);
        // On the test server 000002 is halted, so its confirm button reads 停牌 and is disabled.
        OrderPayActivity halted = payPage("000002");
        assertEquals("停牌", text(halted, R.id.confirm_bt));
        assertFalse(halted.findViewById(R.id.confirm_bt).isEnabled());

        // With the market closed, even a stock that is trading shows 今日禁买.
        server.stockApi.marketOpen = false;
        OrderPayActivity closed = payPage("600000");
        assertEquals("今日禁买", text(closed, R.id.confirm_bt));
        assertFalse(closed.findViewById(R.id.confirm_bt).isEnabled());
    }

    private StockSaleActivity saleOf(StockApi.Order order) throws Exception {
        // A Gson round trip turns the server's order into the app's HoldingStock through their
        // shared JSON field names.
        HoldingStock holding = new Gson().fromJson(new Gson().toJson(order), HoldingStock.class);
        StockSaleActivity sale = open(new Intent(RuntimeEnvironment.getApplication(), StockSaleActivity.class)
                .putExtra("stock", holding).putExtra("buy_or_sell", "sell"));
        // The profit leaves "--" once the sale screen has its quote, so the button state is final
        // by then.
        await(() -> !text(sale, R.id.tv_profit).equals("--"));
        return sale;
    }

    @Test
    public void aStockBoughtTodayOrHaltedCantBeSold() throws Exception {
        User user = logInWithMoney(0, 0);
        // Bought today, so selling waits for the next trading day.
        StockSaleActivity today = saleOf(server.stockApi.hold(user, "600036", 0, 30.0, 200, LocalDate.now()));
        Button sell = (Button) today.findViewById(R.id.btn_sell);
        assertEquals("下一交易日可卖", sell.getText().toString());
        assertFalse(sell.isEnabled());

        // Bought the day before, so only the halt blocks this sale.
        StockSaleActivity halted = saleOf(server.stockApi.hold(user, "000002", 1, 9.0, 100, LocalDate.now().minusDays(1)));
        assertEquals("停牌", text(halted, R.id.btn_sell));
        assertFalse(halted.findViewById(R.id.btn_sell).isEnabled());
    }
}
