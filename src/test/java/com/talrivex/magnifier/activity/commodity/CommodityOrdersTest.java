/*
 * Places eleven market buys, one pending limit buy and one stop order on the server. It then opens
 * the orders screen from the trading screen and checks its three paged lists: fills, entrusts and
 * stop orders. In each pull-to-refresh list the adapter count includes a day header row, and a row
 * is read by asking the adapter for its view and collecting the visible texts. The test checks
 * that ten fills show first and the eleventh comes on pulling up. It also checks that the pending
 * entrust and the stop order each revoke from their own row.
 */
package com.talrivex.magnifier.activity.commodity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.presenter.CommodityPayPresent;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

public class CommodityOrdersTest extends CommodityTestCase {

    @Test
    public void fillsEntrustsAndStopOrdersShowByDayTenAPageAndThePendingOnesRevoke() throws Exception {
        for (int i = 0; i < 11; i++) {
            assertTrue(order(CommodityPayPresent.TRADE_TYPE_MARKET_PRICE, "B", 3911, 1, 0, 0));
        }
        assertTrue(order(CommodityPayPresent.TRADE_TYPE_LIMIT_PRICE, "B", 3800, 2, 0, 0));
        assertTrue(order(CommodityPayPresent.TRADE_TYPE_STOP_PRICE, "B", 0, 5, 4000, 3800));
        CommodityHoldingActivity trading = openCommodity();
        trading.findViewById(R.id.title_bar_right).performClick();
        CommodityOrdersActivity orders = awaitNext();
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"));

        // Fills: a day header over the ten newest, the eleventh on pulling up.
        await(() -> list(orders, 0).getRefreshableView().getAdapter().getCount() == 11);
        assertEquals(List.of(today), row(list(orders, 0), 0));
        assertTrue(row(list(orders, 0), 1).containsAll(List.of("多", NAME, "成交价：3911", "数量：1手")));
        list(orders, 0).pullAndRelease(Mode.PULL_FROM_END);
        // Pulling from the end loads the eleventh fill, making 12 rows.
        await(() -> list(orders, 0).getRefreshableView().getAdapter().getCount() == 12);

        // Entrusts: the pending limit order first, revoked from its row.
        await(() -> list(orders, 1).getRefreshableView().getAdapter().getCount() == 11);
        View pending = rowView(list(orders, 1), 1);
        // The prepayment of 760 is for 2 lots at 3800.
        assertTrue(visibleTexts(pending).containsAll(List.of("委托价：3800", "委托数量：2手", "预付款：760")));
        pending.findViewById(R.id.btn_revoke).performClick();
        await(() -> row(list(orders, 1), 1).contains("已撤销"));

        // Stop orders: on the third tab, revoked the same way.
        ((ViewPager) orders.findViewById(R.id.viewpager)).setCurrentItem(2);
        // The third page's fragment exists only once the pager has moved to it, so the wait checks
        // for three fragments before reading that list.
        await(() -> orders.getSupportFragmentManager().getFragments().size() == 3
                && list(orders, 2).getRefreshableView().getAdapter().getCount() == 2);
        View stop = rowView(list(orders, 2), 1);
        assertTrue(visibleTexts(stop).containsAll(List.of("止盈价：4000", "止损价：3800", "触发价：未触发")));
        stop.findViewById(R.id.btn_revoke).performClick();
        await(() -> row(list(orders, 2), 1).contains("已撤销"));
    }

    /**
     * The page lookup is inherited and takes the pager's page index, 0 to 2.
     */
    private static PullToRefreshListView list(CommodityOrdersActivity orders, int page) {
        return page(orders, page).findViewById(R.id.order_list);
    }

    private static View rowView(PullToRefreshListView list, int position) {
        ListView rows = list.getRefreshableView();
        // A fresh view with no recycled one is built from the adapter's current data, so rows off
        // screen can be read too.
        return rows.getAdapter().getView(position, null, rows);
    }

    private static List<String> row(PullToRefreshListView list, int position) {
        return visibleTexts(rowView(list, position));
    }
}
