/*
 * Tests the score-account products. The practice test opens SimulationPracticeActivity and waits
 * for 美原油 and 100,000 to appear. It then buys a long on the score account with the third stop loss
 * and checks that only the score went down. The holiday test first runs with no holiday, where the
 * game shows "未开始" and refuses a tap. It then turns the holiday on and adds a closed trade, and
 * checks the product name, the 1,000 profit, a moving price and a trading screen priced in score.
 */
package com.talrivex.magnifier.activity.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.futures.FuturesTestCase;
import com.talrivex.magnifier.activity.futures.GoldHoldingActivity;
import com.talrivex.magnifier.activity.futures.GoldPayActivity;

import org.junit.Test;

import java.math.BigDecimal;

/** Simulation practice (lobby 2) and the holiday game (lobby 3): score products traded on the score account. */
public class SimulationTest extends FuturesTestCase {

    @Test
    public void practiceBuysAScoreProductOnTheScoreAccount() throws Exception {
        logInUser();
        SimulationPracticeActivity practice = open(SimulationPracticeActivity.class);
        View screen = practice.getWindow().getDecorView();
        await(() -> visibleTexts(screen).contains("美原油"));
        await(() -> visibleTexts(screen).contains("100,000"));
        practice.findViewById(R.id.product_view_1).performClick();
        GoldHoldingActivity trading = awaitNext();
        // "— —" stays until the first quote arrives.
        await(() -> !text(trading, R.id.tv_last_price).equals("— —"));
        await(() -> text(trading, R.id.tv_balance).equals("可用余额 100,000.00积分"));
        awaitMarketStatus(trading);
        // The buy is tried only once the quote, the score balance, the market status and the
        // account are all ready.
        await(trading::isAvailableAccountActive);

        trading.findViewById(R.id.btn_buy_long).performClick();
        GoldPayActivity pay = awaitNext();
        LinearLayout stopLosses = pay.findViewById(R.id.ll_stop_losses);
        await(() -> stopLosses.getChildCount() == 3);
        // Stop losses are shown in score, the first one being -500.00.
        assertEquals("-500.00积分", visibleTexts(stopLosses).get(0));
        stopLosses.getChildAt(2).performClick();
        ((LinearLayout) pay.findViewById(R.id.ll_stop_profits)).getChildAt(0).performClick();
        ((CheckBox) pay.findViewById(R.id.agree_protocol_cb)).setChecked(true);
        pay.findViewById(R.id.confirm_bt).performClick();
        await(() -> dialogTexts().contains("已申报成功"));
        // 2,400 margin and 20 fee, in score; the money stays
        assertEquals(0, user.score.compareTo(new BigDecimal("97580")));
        // The cash balance stays at 100,000, while the score drops by 2,420 to 97,580.
        assertEquals(0, user.balance.compareTo(new BigDecimal("100000")));
    }

    @Test
    public void theHolidayGameShowsItsProductOnAHolidayOnly() throws Exception {
        logInUser();
        HolidayGameActivity closed = open(HolidayGameActivity.class);
        // An introduction dialog opens with the screen, before any product data.
        assertTrue(dialogTexts().contains("节日期间用积分交易节日产品，收益计入排行。"));
        await(() -> text(closed, R.id.tv_product_name).equals("未开始"));
        closed.findViewById(R.id.layout_product).performClick();
        // With no holiday set, tapping the product only shows this dialog and starts nothing.
        assertTrue(dialogTexts().contains("节日游戏只在节假日开放，敬请期待"));
        closed.finish();

        server.getFuturesApi().setHoliday(true);
        // A trade held at 280 and closed at 281 supplies the game's current profit, which is shown
        // as 1,000.
        int id = server.getFuturesApi().hold(user, "jr1712", 3, 0, 280, 1, 500, 1000);
        server.getFuturesApi().close(id, 281);
        HolidayGameActivity game = open(HolidayGameActivity.class);
        await(() -> text(game, R.id.tv_product_name).equals("节日沪金"));
        await(() -> text(game, R.id.tv_current_profit).equals("1,000"));
        // Five seconds pass so that the price has ticked before its format, 2xx.xx, is checked.
        waitFor(java.time.Duration.ofSeconds(5));
        await(() -> text(game, R.id.tv_last_price).matches("2\\d\\d\\.\\d\\d"));
        game.findViewById(R.id.layout_product).performClick();
        GoldHoldingActivity trading = awaitNext();
        // From the game, the trading screen quotes its balance in score.
        await(() -> text(trading, R.id.tv_balance).endsWith("积分"));
    }
}
