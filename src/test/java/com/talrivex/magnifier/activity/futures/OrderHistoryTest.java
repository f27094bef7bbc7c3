/*
 * Seeds settled orders on the server by holding and then closing au1712 positions. It opens the
 * order list from the title bar of the trading screen and works on the settled page, which the
 * pager starts on at index 3. The first load shows ten rows, a pull from the end adds the rest,
 * and a pull from the start reloads the first page in place of all loaded rows. The list of the
 * settled page is found through the tag the pager's fragment adapter gives its fragments.
 */
package com.talrivex.magnifier.activity.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.view.ScrollableViewPager;
import com.talrivex.magnifier.widget.SlidingTabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The order history: settled orders paged, and an order's detail; only the settled tab is open. */
public class OrderHistoryTest extends FuturesTestCase {

    @Test
    public void listsTheSettledOrdersPagedAndShowsOne() throws Exception {
        logInUser();
        for (int i = 0; i < 12; i++) {
            // Even i hold a long and odd i a short; each closes at 280 + i, so the last one, i =
            // 11, is a short closed at 291.
            int id = server.getFuturesApi().hold(user, "au1712", 1, i % 2, 280, 1, 500, 1000);
            server.getFuturesApi().close(id, 280 + i);
        }
        OrderListActivity orders = openOrders();
        ScrollableViewPager pager = orders.findViewById(R.id.viewPager);
        assertEquals(3, pager.getCurrentItem());
        PullToRefreshListView list = settledList(orders);
        ListView rows = list.getRefreshableView();
        // Twelve orders: ten on the first page, two more after the pull from the end.
        await(() -> rows.getAdapter().getCount() == 10);
        list.pullAndRelease(PullToRefreshBase.Mode.PULL_FROM_END);
        await(() -> rows.getAdapter().getCount() == 12);

        // Newest first: the short one closed at 291, 11,000 lost.
        List<String> first = visibleTexts(rows.getChildAt(0));
        // The first row shows a short closed by the user, as the last order seeded was.
        assertTrue(first.toString(), first.contains("看空") && first.contains("用户平仓"));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        GoldOrderDetailActivity detail = awaitNext();
        assertEquals("au1712", text(detail, R.id.tv_trade_variety));
        assertEquals("291.00元", text(detail, R.id.tv_sale_price));
        // The id matches the twelfth order opened in this test.
        assertEquals("F00000000012", text(detail, R.id.tv_order_id));
    }

    @Test
    public void pullingDownLoadsTheFirstPageAgainInPlaceOfTheList() throws Exception {
        logInUser();
        for (int i = 0; i < 11; i++) {
            // Eleven longs closed at 281, one more than a page holds.
            server.getFuturesApi().close(server.getFuturesApi().hold(user, "au1712", 1, 0, 280, 1, 500, 1000), 281);
        }
        PullToRefreshListView list = settledList(openOrders());
        ListView rows = list.getRefreshableView();
        await(() -> rows.getAdapter().getCount() == 10);
        list.pullAndRelease(PullToRefreshBase.Mode.PULL_FROM_END);
        await(() -> rows.getAdapter().getCount() == 11);
        list.pullAndRelease(PullToRefreshBase.Mode.PULL_FROM_START);
        // The pull from the start replaces the eleven loaded rows with the first ten instead of
        // adding to them.
        await(() -> rows.getAdapter().getCount() == 10);
    }

    @Test
    public void anotherTabIsComingSoonAndTheSettledListStays() throws Exception {
        logInUser();
        OrderListActivity orders = openOrders();
        ScrollableViewPager pager = orders.findViewById(R.id.viewPager);
        SlidingTabLayout tabs = orders.findViewById(R.id.slidingTab);
        // Tab 1 is not open yet; tapping it only shows a toast.
        tabs.getChildAt(1).performClick();
        assertEquals("功能即将上线，敬请期待", ShadowToast.getTextOfLatestToast());
        assertEquals(3, pager.getCurrentItem());
        // The pager and the tab strip both stay on the settled page.
        assertTrue(tabs.getChildAt(3).isSelected());
    }

    private OrderListActivity openOrders() throws Exception {
        GoldHoldingActivity trading = openProduct(openHall("沪金"), "沪金");
        // The order list is reached through the right-hand button of the trading screen's title
        // bar.
        trading.findViewById(R.id.title_bar_right).performClick();
        return awaitNext();
    }

    /** The list of the settled page (tab 3). */
    private static PullToRefreshListView settledList(OrderListActivity orders) {
        // FragmentPagerAdapter tags each fragment "android:switcher:" followed by the pager's id
        // and the position; the root view of this fragment is the pull list itself.
        return (PullToRefreshListView) orders.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":3").getView();
    }
}
