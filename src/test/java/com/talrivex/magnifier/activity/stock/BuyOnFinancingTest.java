package com.talrivex.magnifier.activity.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.StockHallActivity;
import com.talrivex.magnifier.activity.StockMainActivity;
import com.talrivex.magnifier.activity.StockProtocolActivity;
import com.talrivex.magnifier.activity.StockSearchActivity;
import com.talrivex.magnifier.activity.trade.OrderPayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.StockApi;
import server.User;

public class BuyOnFinancingTest extends StockTestCase {

    /** Search, the stock, Buy, the protocol, the pay page: the order is bought and held. */
    @Test
    public void aStockIsBoughtOnFinancingAndHeld() throws Exception {
        // 100,000 in cash and no score.
        User user = logInWithMoney(100000, 0);
        serveHotStocksHere();
        StockHallActivity hall = openStockHall();
        StockSearchActivity search = click(hall, R.id.iv_search);
        ListView results = (ListView) search.findViewById(R.id.stockShow_lv);
        // the hot stocks first, as the user sees them: a later answer would take the search's place
        await(() -> results.getCount() > 0);
        ((EditText) search.findViewById(R.id.stockSearch_et)).setText("600036");
        // The first row must be 600036 itself; waiting for any row would also accept the hot
        // stocks.
        await(() -> results.getCount() > 0 && "600036".equals(text(results.getChildAt(0), R.id.tv_stock_code)));
        results.performItemClick(results.getChildAt(0), 0, 0);
        StockMainActivity stock = next();

        // Buying waits until the buyable amount has loaded.
        await(() -> text(stock, R.id.tv_purchase_quantity).startsWith("可买"));
        StockProtocolActivity protocol = click(stock, R.id.btn_buy);
        protocol.findViewById(R.id.btn_stock_agree).performClick();
        // Agreeing sends a result back to the stock page, which then opens the pay page.
        deliverResult(protocol, stock);
        OrderPayActivity pay = next();
        // The pay page is complete only once its earnest money has loaded.
        await(() -> !text(pay, R.id.earnest_funds_tv).equals("--"));
        ((CheckBox) pay.findViewById(R.id.agree_protocol_cb)).setChecked(true);
        pay.findViewById(R.id.confirm_bt).performClick();
        await(() -> dialogTexts().contains("提交成功"));
        List<StockApi.Order> orders = server.stockApi.orders(user);
        assertEquals(1, orders.size());
        assertEquals(3, (int) orders.get(0).status);
        // margin 5000 / 2 and the fee, twice the interest of 5000 x 0.0005
        assertEquals(100000 - 2500 - 5, user.balance.doubleValue(), 0.001);

        // back to the holdings: the result goes up the screens to the stock hall
        clickDialog("确定");
        deliverResult(pay, stock);
        deliverResult(stock, search);
        deliverResult(search, hall);
        Activity holdings = next();
        await(() -> visibleTexts(holdings.getWindow().getDecorView()).contains("招商银行"));
        System.out.println(visibleTexts(holdings.getWindow().getDecorView()));
    }
}
