/*
 * Checks that a score order already closed on the test server shows up in three places: the score
 * order list, its detail screen and the account's records. The holding is bought and sold directly
 * on the server, so the screens only read finished data.
 */
package com.talrivex.magnifier.activity.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.TradeRecordListActivity;
import com.talrivex.magnifier.activity.trade.OrderDetailActivity;
import com.talrivex.magnifier.activity.trade.ScoreOrderListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

import server.User;

public class RecordsTest extends StockTestCase {

    /** A sold score order: the score orders list, its detail with (sale - buy) x count, the account's records. */
    @Test
    public void finishedOrdersAreListedWithTheirProfit() throws Exception {
        User user = logInWithMoney(0, 5000);
        // Bought at 10.0 for 300 shares three days back and sold at 10.6, which gives the profit
        // of 180 checked below.
        server.stockApi.sell(server.stockApi.hold(user, "600000", 1, 10.0, 300, LocalDate.now().minusDays(3)), 10.6);
        ScoreOrderListActivity orders = open(new Intent(RuntimeEnvironment.getApplication(), ScoreOrderListActivity.class));
        ListView list = (ListView) orders.findViewById(R.id.listview_records);
        await(() -> list.getCount() == 1);
        // The list shows the profit signed and with two decimals, while the detail below shows one
        // decimal.
        assertTrue(visibleTexts(list).contains("+180.00"));
        list.performItemClick(null, 0, 0);
        OrderDetailActivity detail = next();
        // (10.60 - 10.00) x 300
        assertEquals("+180.0", text(detail, R.id.tv_profit_text));
        assertEquals("浦发银行", text(detail, R.id.tv_stock_name));
        assertEquals("10.6元", text(detail, R.id.display_id_tv));

        // Opens the records from the detail screen; next() then returns the screen it started.
        TradeRecordListActivity.showScoreRecords(detail);
        TradeRecordListActivity records = next();
        await(() -> visibleTexts(records.getWindow().getDecorView()).contains("浦发银行"));
    }
}
