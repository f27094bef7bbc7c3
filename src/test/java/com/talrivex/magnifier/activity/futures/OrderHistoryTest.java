package com.talrivex.magnifier.activity.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.view.ScrollableViewPager;

import org.junit.Test;

import java.util.List;

/** The order history: settled orders paged, and an order's detail. */
public class OrderHistoryTest extends FuturesTestCase {

    @Test
    public void listsTheSettledOrdersPagedAndShowsOne() throws Exception {
        logInUser();
        for (int i = 0; i < 12; i++) {
            int id = server.getFuturesApi().hold(user, "au1712", 1, i % 2, 280, 1, 500, 1000);
            server.getFuturesApi().close(id, 280 + i);
        }
        GoldHoldingActivity trading = openProduct(openHall("沪金"), "沪金");
        trading.findViewById(R.id.title_bar_right).performClick();
        OrderListActivity orders = awaitNext();
        ScrollableViewPager pager = orders.findViewById(R.id.viewPager);
        assertEquals(3, pager.getCurrentItem());
        PullToRefreshListView list = (PullToRefreshListView) pager.getChildAt(pager.getChildCount() - 1);
        ListView rows = list.getRefreshableView();
        await(() -> rows.getAdapter().getCount() == 10);
        list.pullAndRelease(PullToRefreshBase.Mode.PULL_FROM_END);
        await(() -> rows.getAdapter().getCount() == 12);

        // Newest first: the short one closed at 291, 11,000 lost.
        List<String> first = visibleTexts(rows.getChildAt(0));
        assertTrue(first.toString(), first.contains("看空") && first.contains("用户平仓"));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        GoldOrderDetailActivity detail = awaitNext();
        assertEquals("au1712", text(detail, R.id.tv_trade_variety));
        assertEquals("291.00元", text(detail, R.id.tv_sale_price));
        assertEquals("F00000000012", text(detail, R.id.tv_order_id));
    }
}
