/*
 * Seeds an au1712 position on the server, opens it from the holdings tab of the trading screen and
 * reads its detail screen. It then moves the feed to check the shown profit, a close at market,
 * and a stop that closes the position by itself. openDetail waits for exactly one row in the
 * holdings list, so a test opens a second position only after the first has closed. Stopping the
 * app's quote stream lets the server's price move while the screen keeps the old one, which makes
 * the close ask first.
 */
package com.talrivex.magnifier.activity.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.greendao.DaoManager;
import com.talrivex.magnifier.greendao.KlineModelDao;
import com.talrivex.magnifier.netty.NettyClient;

import org.junit.Test;

import java.math.BigDecimal;

/** A position's detail: live P/L and charts, closing it, and a stop closing it at the market. */
public class PositionDetailTest extends FuturesTestCase {

    private GoldHoldingDetailActivity openDetail() throws Exception {
        GoldHoldingActivity trading = openProduct(openHall("沪金"), "沪金");
        trading.switchToFragment(GoldHoldingActivity.TAB_HOLDING);
        ListView holdings = trading.findViewById(R.id.lv_holding);
        // The wait ends only when the list shows exactly one open position.
        await(() -> holdings.getChildCount() == 1);
        holdings.performItemClick(holdings.getChildAt(0), 0, 0);
        GoldHoldingDetailActivity detail = awaitNext();
        // The profit text fills once the detail has a quote, so later reads see live values.
        await(() -> !text(detail, R.id.tv_profit_text).isEmpty());
        return detail;
    }

    @Test
    public void showsLiveProfitAndClosesAtTheMarket() throws Exception {
        logInUser();
        server.getFuturesApi().hold(user, "au1712", 1, 0, 270, 1, 50000, 50000);
        GoldHoldingDetailActivity detail = openDetail();
        assertEquals("+", text(detail, R.id.tv_profit_status));
        // The live feed puts au1712 near 281, so the change reads from the 270.00 entry to a price
        // of 281.
        assertTrue(text(detail, R.id.tv_price_change).startsWith("270.00→281"));
        await(() -> text(detail, R.id.tv_market_information).startsWith("本时段持仓时间至"));
        // The day's minutes from the trend text are kept as K-lines of the contract.
        KlineModelDao klines = DaoManager.getInstance().getKlineModelDao();
        // The K-lines are stored in the app's greenDAO database under the instrument id.
        await(() -> klines.queryBuilder().where(KlineModelDao.Properties.InstrumentID.eq("au1712")).count() > 0);

        server.getFuturesApi().getFeed().setMoving(false);
        server.getFuturesApi().getFeed().setPrice("au1712", 280);
        // At 280 the long bought at 270 shows a profit of 10,000, grouped with a comma.
        await(() -> text(detail, R.id.tv_profit_text).equals("10,000"));
        detail.findViewById(R.id.btn_close_position).performClick();
        await(() -> dialogTexts().contains("提交成功"));
        // The 60,000 margin comes back with the 10,000 profit.
        assertEquals(0, user.balance.compareTo(new BigDecimal("170000")));
    }

    @Test
    public void aStopLossClosesTheOrderAndAMovedPriceAsksFirst() throws Exception {
        logInUser();
        // The feed stands still before the position opens, so only the price set below can reach
        // the stop.
        server.getFuturesApi().getFeed().setMoving(false);
        server.getFuturesApi().hold(user, "au1712", 1, 0, 281.35, 1, 2000, 50000);
        GoldHoldingDetailActivity detail = openDetail();
        // At 279 the price passes the stop, and the app reports the close in a dialog.
        server.getFuturesApi().getFeed().setPrice("au1712", 279);
        await(() -> dialogTexts().contains("您的订单已触发止损，已平仓"));
        // Closed at 279: of the 2,400 margin, 50 is left after the 2,350 loss.
        assertEquals(0, user.balance.compareTo(new BigDecimal("100050")));

        server.getFuturesApi().hold(user, "au1712", 1, 1, 280, 1, 50000, 50000);
        // The first detail screen is finished and the next one is opened from the hall; the
        // stopped order has left the list, so only the short is listed.
        detail.finish();
        GoldHoldingDetailActivity shortDetail = openDetail();
        // With the quote stream stopped, the screen keeps the old price while the feed moves to
        // 284, against the short.
        NettyClient.getInstance().stop();
        server.getFuturesApi().getFeed().setPrice("au1712", 284);
        shortDetail.findViewById(R.id.btn_close_position).performClick();
        await(() -> dialogTexts().contains("行情波动较大，是否按市价平仓？"));
        // Confirming the dialog closes the position at the market price anyway.
        clickDialog("继续平仓");
        await(() -> dialogTexts().contains("提交成功"));
    }
}
