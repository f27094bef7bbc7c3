package com.talrivex.magnifier.activity.commodity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.presenter.CommodityPayPresent;
import com.talrivex.magnifier.widget.NumberEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

public class CommodityPayTest extends CommodityTestCase {

    @Test
    public void marketAndLimitOrdersTakeTheLotsTheAccountAllowsAndTheFiveLevelBookPicksAPrice() throws Exception {
        CommodityPayActivity pay = openPay(openCommodity());
        View market = page(pay, 0);
        // 100,000 pays margin and fee for 253 lots at 3911; the lots start at 100 at most.
        await(() -> text(market, R.id.tv_allow_buy_count).equals("可买253手"));
        NumberEditText lots = market.findViewById(R.id.zet_count);
        assertEquals(100, lots.getCurrentValue(), 0);
        type(lots, "300");
        assertEquals(253, lots.getCurrentValue(), 0);
        type(lots, "20");
        assertEquals("3911", text(pay, R.id.tv_buy_price));
        pay.findViewById(R.id.confirm_bt).performClick();
        await(() -> dialogTexts().contains("委托成功"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals(20, trader.position(WARE).lots);

        // A limit order below the ask waits; its margin and fee show as the price and lots are set.
        pay = openPay(openCommodity());
        View limit = page(pay, 1);
        ((View) pay.findViewById(R.id.tab_switcher)).findViewById(R.id.tab_right).performClick();
        await(() -> text(limit, R.id.tv_allow_buy_count).startsWith("可买"));
        // The limit price stays within the day's limits (previous close 3910 +-10%).
        NumberEditText price = limit.findViewById(R.id.zet_limit_price);
        type(price, "5000");
        assertEquals(4301, price.getCurrentValue(), 0);
        type(price, "3900");
        type(limit.findViewById(R.id.zet_count), "10");
        assertEquals("￥3900", text(limit, R.id.tv_earnest_funds));
        assertEquals("￥31", text(limit, R.id.tv_fee));
        pay.findViewById(R.id.confirm_bt).performClick();
        await(() -> dialogTexts().contains("委托成功"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        assertEquals(20, trader.position(WARE).lots);

        // The book: ask 5 to ask 1 above bid 1 to bid 5; buying at the picked ask 1 fills at once.
        pay = openPay(openCommodity());
        pay.view5LeverQuota(null);
        await(() -> dialogTexts().contains("卖一"));
        Dialog book = ShadowDialog.getLatestDialog();
        ListView asks = book.findViewById(R.id.lv_long_position);
        assertEquals(3911.0, (double) asks.getAdapter().getItem(4), 0);
        assertEquals("3911", text(book.findViewById(R.id.tv_chosen_price)));
        book.findViewById(R.id.btn_right).performClick();
        await(() -> trader.position(WARE).lots == 120 && dialogTexts().contains("委托成功"));
    }

    @Test
    public void theShortSideOffersTheLotsItMaySellWhenTheExchangeAnswersBeforeThePageIsMade() throws Exception {
        // Holding 30 long, a short sells those 30 first (MAXSQTY); buying would take 223 more.
        assertTrue(order(CommodityPayPresent.TRADE_TYPE_MARKET_PRICE, "B", 3911, 30, 0, 0));
        openCommodity().findViewById(R.id.btn_buy_short).performClick();
        Intent intent = awaitStarted();
        // The screen is made, and the exchange's answer (which the screen logs) comes, before its pages are laid out.
        ActivityController<CommodityPayActivity> screen = Robolectric.buildActivity(CommodityPayActivity.class, intent).create();
        try {
            await(() -> !ShadowLog.getLogsForTag("queryCommodityInfo#onRequestSuccess").isEmpty());
            screen.start().postCreate(null).resume().visible();
            assertEquals("可买30手", text(page(screen.get(), 0), R.id.tv_allow_buy_count));
        } finally {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void dismissingTheFiveLevelBookStopsItsPollingReopeningResumesItAndLeavingClosesIt() throws Exception {
        openCommodity().findViewById(R.id.btn_buy_long).performClick();
        ActivityController<CommodityPayActivity> screen = screen(CommodityPayActivity.class, awaitStarted());
        CommodityPayActivity pay = screen.get();
        pay.view5LeverQuota(null);
        await(() -> dialogTexts().contains("卖一"));
        Dialog book = ShadowDialog.getLatestDialog();
        book.findViewById(R.id.btn_left).performClick();
        assertFalse(book.isShowing());
        // The poll already due (every 500 ms) still goes out; none follows it.
        long polls = bookPolls();
        tick(20);
        assertEquals(polls + 1, bookPolls());

        // Reopened, the book follows the market again.
        feed.setPrice(WARE, 3950);
        pay.view5LeverQuota(null);
        ListView asks = book.findViewById(R.id.lv_long_position);
        for (int i = 0; i < 10 && (double) asks.getAdapter().getItem(4) != 3951.0; i++) {
            tick(1);
        }
        assertEquals(3951.0, (double) asks.getAdapter().getItem(4), 0);
        // Reopened while its next poll is still due, it keeps one loop: a poll each 500 ms.
        book.findViewById(R.id.btn_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pay.view5LeverQuota(null);
        polls = bookPolls();
        tick(10);
        assertTrue(bookPolls() - polls <= 11);

        // Left with the book open, the screen closes the book, and the polls end.
        pay.onBackPressed();
        screen.pause().stop().destroy();
        assertFalse(book.isShowing());
        polls = bookPolls();
        tick(4);
        assertTrue(bookPolls() - polls <= 1);

        // A book asked for just before leaving does not open on the closed screen.
        pay = openPay(openCommodity());
        pay.view5LeverQuota(null);
        pay.onBackPressed();
        awaitAnswers();
        assertFalse(dialogTexts().toString(), dialogTexts().contains("卖一"));
    }

    /** Lets the clock run on by 500 ms steps, the answers of each step arriving. */
    private void tick(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            waitFor(Duration.ofMillis(500));
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The five-level book's requests the app has sent. */
    private static long bookPolls() {
        return ShadowLog.getLogsForTag("RequestDebug").stream().filter(log -> log.msg.contains("getNewCotsData")).count();
    }

    @Test
    public void aClosedMarketTakesNoOrder() throws Exception {
        CommodityHoldingActivity trading = openCommodity();
        server.getFuturesApi().setMarketOpen(3, false);
        CommodityPayActivity pay = openPay(trading);
        TextView confirm = pay.findViewById(R.id.confirm_bt);
        await(() -> confirm.getText().toString().equals("休市中"));
        assertFalse(confirm.isEnabled());
        assertTrue(dialogTexts().toString(), dialogTexts().get(0).startsWith("当前休市"));
    }

    private CommodityPayActivity openPay(CommodityHoldingActivity trading) throws Exception {
        trading.findViewById(R.id.btn_buy_long).performClick();
        return awaitNext();
    }
}
