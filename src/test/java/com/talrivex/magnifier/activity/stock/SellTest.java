/*
 * Sells a holding through the screens: from my stocks to the sale screen, confirming the market
 * order, then reading the money records. The user starts with a balance of 10000 and the holding
 * is placed on the test server, so the final balance shows the profit to look for in the record
 * list.
 */
package com.talrivex.magnifier.activity.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ListView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.StockHallActivity;
import com.talrivex.magnifier.activity.StockHoldingActivity;
import com.talrivex.magnifier.activity.StockSaleActivity;
import com.talrivex.magnifier.activity.trade.TradeRecordActivity;
import com.talrivex.magnifier.view.ListViewLinearLayout;

import org.junit.Test;

import java.time.LocalDate;

import server.StockApi;
import server.User;

public class SellTest extends StockTestCase {

    /** My stocks, the holding, sell at market, confirm: the order is settled and in the records. */
    @Test
    public void aHoldingIsSoldAtTheMarketPriceAndSettled() throws Exception {
        User user = logInWithMoney(10000, 0);
        // Bought the day before, because a holding bought today cannot be sold; 200 shares at
        // 30.0.
        StockApi.Order order = server.stockApi.hold(user, "600036", 0, 30.0, 200, LocalDate.now().minusDays(1));
        StockHallActivity hall = openStockHall();
        StockHoldingActivity holdings = click(hall, R.id.btn_my_stocks);
        ListViewLinearLayout rows = (ListViewLinearLayout) holdings.findViewById(R.id.lv_orders);
        await(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        StockSaleActivity sale = next();
        Button sell = (Button) sale.findViewById(R.id.btn_sell);
        // The sell button is enabled only once the sale screen has its data.
        await(() -> sell.isEnabled());
        sell.performClick();
        // The sale goes through only after the confirm dialog is accepted.
        clickDialog("确认");
        await(() -> dialogTexts().contains("已申报成功"));
        assertEquals(6, (int) order.status);

        // the records show the sale: (sale - buy price) x count, and the margin came back with it
        TradeRecordActivity.showMoneyRecords(hall);
        TradeRecordActivity records = next();
        ListView list = (ListView) records.findViewById(R.id.listview_records);
        await(() -> list.getCount() == 1);
        // Subtracting the starting 10000 and the 3000 that came back with the sale leaves the
        // trade's profit; for example, a balance of 13120 gives +120.00.
        double profit = user.balance.doubleValue() - 10000 - 3000;
        // Formatted like the list: an explicit plus sign and two decimals.
        assertTrue(visibleTexts(list).contains(String.format("+%.2f", profit)));
    }
}
