/*
 * Checks the stock screen: its quote, the amount buttons with the shares each would buy, the trend
 * and K-line charts, and the details screen. A separate test covers the index screen. openStock
 * reaches a stock through search, so the screen gets the same extras a user's tap gives. struck
 * tells whether an amount's text is drawn struck through, which marks an amount that cannot buy a
 * lot.
 */
package com.talrivex.magnifier.activity.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.StockDetailsActivity;
import com.talrivex.magnifier.activity.StockHoldingActivity;
import com.talrivex.magnifier.activity.StockMainActivity;
import com.talrivex.magnifier.activity.StockMarketExchangeActivity;
import com.talrivex.magnifier.activity.StockSearchActivity;
import com.wellebex.quote.model.Stock;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StockScreenTest extends StockTestCase {

    private StockMainActivity openStock(String code) throws Exception {
        StockSearchActivity search = click(openStockHall(), R.id.iv_search);
        ((EditText) search.findViewById(R.id.stockSearch_et)).setText(code);
        ListView results = (ListView) search.findViewById(R.id.stockShow_lv);
        // Both the count and the first code must match, so a hot-list row shown before the query
        // is answered is not clicked.
        await(() -> results.getCount() > 0 && code.equals(((Stock) results.getItemAtPosition(0)).getStockCode()));
        results.performItemClick(null, 0, 0);
        return next();
    }

    private static boolean struck(TextView amount) {
        // Tests only the strike-through bit, so other paint flags such as anti-aliasing don't
        // matter.
        return (amount.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    /** The quote, the charts, the amounts with the shares they buy (struck when not one lot), the details. */
    @Test
    public void theStockScreenShowsItsQuoteChartsAndAmounts() throws Exception {
        StockMainActivity stock = openStock("600000");
        await(() -> text(stock, R.id.tv_purchase_quantity).startsWith("可买"));
        // The price must be a plain number by now; a "--" placeholder would make parseDouble
        // throw.
        double price = Double.parseDouble(text(stock, R.id.tv_current_price));
        assertTrue(text(stock, R.id.tv_stock_price_change).contains("%"));
        assertFalse(text(stock, R.id.tv_open_price).equals("--"));
        assertTrue(text(stock, R.id.tv_total_volume).endsWith("亿"));

        // 10000 buys whole lots with 98% of it; 200000 is not open (struck)
        ViewGroup row1 = (ViewGroup) stock.findViewById(R.id.row1);
        ViewGroup row2 = (ViewGroup) stock.findViewById(R.id.row2);
        // Amounts are taken by child position, so reordering the layout's rows changes what these
        // lookups hit.
        TextView amount10000 = (TextView) row1.getChildAt(2);
        amount10000.performClick();
        // At a price of 10.0: 10000 x 0.98 / 10.0 = 980 shares, and the integer division by 100
        // and multiply cut that to 900, whole lots only.
        int shares = (int) (10000 * 0.98 / price) / 100 * 100;
        assertTrue(text(stock, R.id.tv_purchase_quantity).startsWith("可买" + shares + "股"));
        assertFalse(struck(amount10000));
        assertTrue(struck((TextView) row2.getChildAt(3)));

        // the charts: trend first, K-line on its tab
        ViewGroup charts = (ViewGroup) stock.findViewById(R.id.widget_quote);
        // Child 1 of the chart container is the trend chart, shown first; child 0 is the K-line.
        assertEquals(View.VISIBLE, charts.getChildAt(1).getVisibility());
        stock.findViewById(R.id.tv_kline).performClick();
        assertEquals(View.VISIBLE, charts.getChildAt(0).getVisibility());
        // The trend is hidden as INVISIBLE, not GONE, so the check must match exactly.
        assertEquals(View.INVISIBLE, charts.getChildAt(1).getVisibility());

        StockDetailsActivity details = click(stock, R.id.ll_title);
        // The details screen must repeat the open price of the screen that opened it.
        assertEquals(text(stock, R.id.tv_open_price), text(details, R.id.tv_open_price));
        assertFalse(text(details, R.id.tv_week_highest).equals("--"));
    }

    /** A stock with no quote yet (none cached): its details show its name and code, and "--" for the quote. */
    @Test
    public void theDetailsOfAStockWithoutAQuoteShowDashes() throws Exception {
        // Opened directly with extras rather than through search, so no quote has come in for this
        // code.
        StockMainActivity stock = open(new Intent(RuntimeEnvironment.getApplication(), StockMainActivity.class)
                .putExtra("stock_code", "600999").putExtra("stock_name", "招商证券"));
        StockDetailsActivity details = click(stock, R.id.ll_title);
        assertEquals("招商证券", text(details, R.id.tv_stock_name));
        assertEquals("600999", text(details, R.id.tv_stock_code));
        assertEquals("--", text(details, R.id.tv_open_price));
        assertEquals("--", text(details, R.id.tv_week_highest));
    }

    /** A stock a lot of which costs more than every amount: all amounts are struck through. */
    @Test
    public void amountsThatCantBuyOneLotAreStruck() throws Exception {
        StockMainActivity stock = openStock("600519");
        ViewGroup row1 = (ViewGroup) stock.findViewById(R.id.row1);
        // The wait also needs a real price, because the amounts could be struck before any quote
        // arrives, and the check would then pass without proving the rule.
        await(() -> !text(stock, R.id.tv_current_price).equals("--") && struck((TextView) row1.getChildAt(0)));
        // All four amounts in row1 fall short of one lot's cost.
        for (int i = 0; i < 4; i++) {
            assertTrue(struck((TextView) row1.getChildAt(i)));
        }
        // With no amount usable, the quantity line asks for an amount instead of showing shares.
        assertEquals("请选择配资金额", text(stock, R.id.tv_purchase_quantity));
    }

    /** My stocks, an index row: the index with its quote, trend and K-line. */
    @Test
    public void theIndexScreenShowsTheIndex() throws Exception {
        StockHoldingActivity holdings = click(openStockHall(), R.id.btn_my_stocks);
        StockMarketExchangeActivity index = click(holdings, R.id.ll_sz_stock);
        await(() -> !text(index, R.id.tv_stock_price).equals("--"));
        // Only prints the visible texts; nothing is asserted about them.
        System.out.println(visibleTexts(index.getWindow().getDecorView()));
        ViewGroup charts = (ViewGroup) index.findViewById(R.id.widget_quote);
        index.findViewById(R.id.tv_kline).performClick();
        assertEquals(View.VISIBLE, charts.getChildAt(0).getVisibility());
    }
}
