/*
 * Tests the score screens of a signed-in user: the score balance with its flow, newest first;
 * paging the flow by pulling up and reloading it by pulling down; and the link to the order
 * records, with a finished order's detail. Data is placed on the test server's trade API first.
 * The screens are then opened, and their adapters' rows are rendered to read the visible texts.
 */
package com.talrivex.magnifier.activity.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.TradeRecordDetailActivity;
import com.talrivex.magnifier.activity.TradeRecordListActivity;
import com.talrivex.magnifier.activity.account.finance.SignedInTestCase;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.presenter.FinancesQuerier;
import com.talrivex.magnifier.view.PullToRefreshView;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.List;

import server.TradeApi;

public class ScoreDetailTest extends SignedInTestCase {

    @Test
    public void scoreDetailShowsTheScoreAccountAndItsFlowNewestFirst() throws Exception {
        server.getTradeApi().addScore(user, "注册赠送", new BigDecimal("1500"));
        server.getTradeApi().addScore(user, "兑换现金", new BigDecimal("-200"));
        // The total is checked right after the screen opens, without waiting, so the finances are
        // loaded and awaited first.
        new FinancesQuerier().query(null);
        await(() -> UserInfoManager.getInstance().getUserFinances() != null);

        ScoreDetailActivity score = open(ScoreDetailActivity.class);
        // 1500 - 200 = 1300, shown with a thousands separator and two decimals.
        assertEquals("1,300.00", ((TextView) score.findViewById(R.id.textview_score)).getText().toString());
        ListView list = (ListView) score.findViewById(R.id.listview_score);
        await(() -> list.getAdapter().getCount() == 2);
        // Newest first: the -200 entry added last sits at position 0.
        assertTrue(visibleTexts(list.getAdapter().getView(0, null, list)).containsAll(List.of("兑换现金", "-200.00")));
        assertTrue(visibleTexts(list.getAdapter().getView(1, null, list)).containsAll(List.of("注册赠送", "+1,500.00")));
    }

    @Test
    public void pullingUpAddsTheNextPageAndPullingDownReloadsTheFirst() throws Exception {
        // Eleven entries are one more than the first page of ten, so the next page holds only one.
        for (int i = 1; i <= 11; i++) {
            server.getTradeApi().addScore(user, "签到" + i, BigDecimal.ONE);
        }
        ScoreDetailActivity score = open(ScoreDetailActivity.class);
        ListView list = (ListView) score.findViewById(R.id.listview_score);
        PullToRefreshView pull = (PullToRefreshView) score.findViewById(R.id.pull_re_view_score);
        await(() -> list.getAdapter().getCount() == 10);
        // The refresh callbacks are called directly rather than by dragging the view.
        score.onFooterRefresh(pull);
        await(() -> list.getAdapter().getCount() == 11);
        // The oldest entry, 签到1, comes last at position 10.
        assertTrue(visibleTexts(list.getAdapter().getView(10, null, list)).contains("签到1"));
        score.onHeaderRefresh(pull);
        // A header refresh replaces the list with the first page alone, newest entry 签到11 first.
        await(() -> list.getAdapter().getCount() == 10);
        assertTrue(visibleTexts(list.getAdapter().getView(0, null, list)).contains("签到11"));
    }

    @Test
    public void orderRecordsListTheServersScoreOrdersAndOpenTheirDetail() throws Exception {
        // Each field the detail screen shows is set: (11.00 - 10.50) x 5000 = 2500, less the 30
        // fee and the 20 interest, matches the lossProfit of 2450.
        TradeApi.Order order = new TradeApi.Order();
        order.stockName = "平安银行";
        order.multiple = 5f;
        order.financyAllocation = 50000d;
        order.cashFund = 10000d;
        order.counterFee = 30d;
        order.totalInterest = 20d;
        order.warnAmt = 54000d;
        order.maxLoss = 3000d;
        order.buyPrice = 10.5d;
        order.factBuyCount = 5000;
        order.buyDate = "2026-12-01 10:00:00";
        order.salePrice = 11d;
        order.factSaleCount = 5000;
        order.saleDate = "2026-12-03 14:30:00";
        order.lossProfit = 2450d;
        order.sysSetSaleDate = "2026-12-08";
        // Only the order passed with 1 is expected in the list; the empty order passed with 0 is
        // not.
        server.getTradeApi().finishOrder(user, 1, order);
        server.getTradeApi().finishOrder(user, 0, new TradeApi.Order());

        open(ScoreDetailActivity.class).findViewById(R.id.textview_order).performClick();
        TradeRecordListActivity records = next();
        assertTrue(visibleTexts(records.getWindow().getDecorView()).contains("订单记录"));
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.listview)).getRefreshableView();
        await(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(visibleTexts(row).containsAll(List.of("平安银行", "+2450.00")));

        list.performItemClick(row, 0, 0);
        TradeRecordDetailActivity detail = next();
        // displayId is never set by the test; it is read from the order after finishOrder and must
        // appear on the detail screen.
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).containsAll(List.of("+2,450", "积分", "平安银行",
                "1:5", "50,000积分", "10,000积分", "10.50元", "5000股", "11.00元", "2026-12-03 14:30:00", order.displayId)));
    }
}
