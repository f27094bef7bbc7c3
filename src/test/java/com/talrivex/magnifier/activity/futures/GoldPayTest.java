/*
 * Drives the pay screen from the hall. openPay picks one lot, the first stop loss and the second
 * stop profit, and ticks the protocol box; each test then confirms and reads the dialog that
 * answers. The server's user balance, trade count and coupon status show what a buy charged, or
 * that a refused buy charged nothing. The price-move checks stop the app's quote stream so the
 * screen keeps the old price while the server's feed moves.
 */
package com.talrivex.magnifier.activity.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.web.WebViewActivity;
import com.talrivex.magnifier.netty.NettyClient;

import org.junit.Test;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import server.CouponApi;

/** Buying long or short on the pay screen, and the answers that refuse a buy. */
public class GoldPayTest extends FuturesTestCase {

    /**
     * Defaults to 沪金, whose contract in the feed is au1712.
     */
    private GoldPayActivity openPay(int button) throws Exception {
        return openPay("沪金", button);
    }

    private GoldPayActivity openPay(String product, int button) throws Exception {
        GoldHoldingActivity trading = openProduct(openHall(product), product);
        trading.findViewById(button).performClick();
        GoldPayActivity pay = awaitNext();
        LinearLayout stopLosses = pay.findViewById(R.id.ll_stop_losses);
        // The stop-loss choices come with the product's data; three of them mean the page is ready
        // to be tapped.
        await(() -> stopLosses.getChildCount() == 3);
        // one lot (the screen offers the last choice again)
        ((LinearLayout) pay.findViewById(R.id.ll_trade_counts)).getChildAt(0).performClick();
        // For one lot the first stop loss is 500 yuan.
        assertEquals("-500.00元", visibleTexts(stopLosses).get(0));
        stopLosses.getChildAt(0).performClick();
        ((LinearLayout) pay.findViewById(R.id.ll_stop_profits)).getChildAt(1).performClick();
        ((CheckBox) pay.findViewById(R.id.agree_protocol_cb)).setChecked(true);
        return pay;
    }

    /**
     * A long buy's pay page of 沪银 with the coupon box ticked, once the page offers the user's coupons:
     * its quotes are ag1712's, not those of 现货白银 (AGT), nor is the order booked.
     */
    private GoldPayActivity openPayWithCoupon() throws Exception {
        GoldPayActivity pay = openPay("沪银", R.id.btn_buy_long);
        CheckBox useCoupon = pay.findViewById(R.id.cb_coupon);
        // The coupon box shows only once the page has the user's usable coupons, so the test waits
        // for it before ticking it.
        await(() -> useCoupon.getVisibility() == View.VISIBLE);
        useCoupon.setChecked(true);
        return pay;
    }

    /** A usable 50 yuan coupon of 沪银 (product 2). */
    private CouponApi.Coupon giveCoupon() {
        // The coupon expires seven days from now, so it stays usable while the test runs.
        return server.getCouponApi().give(user, "沪银50元券", 50, 2, "沪银可用", LocalDateTime.now().plusDays(7));
    }

    private void confirm(Activity pay) {
        pay.findViewById(R.id.confirm_bt).performClick();
    }

    @Test
    public void buysLongAndShortOnTheCashAccount() throws Exception {
        logInUser();
        GoldPayActivity pay = openPay(R.id.btn_buy_long);
        assertEquals("看多价", text(pay, R.id.tv_buy_price_orientation));
        assertTrue(text(pay, R.id.tv_margin).equals("保证金 600.00元"));
        // With a null view the protocol link still opens the web screen.
        pay.viewProtocol(null);
        Intent protocol = awaitStarted();
        assertEquals(WebViewActivity.class.getName(), protocol.getComponent().getClassName());
        confirm(pay);
        // Balance after the buy: 100000 − 600 − 20 = 99380. stripTrailingZeros and setScale(1)
        // give it the scale of the expected value, which BigDecimal equals needs.
        await(() -> dialogTexts().contains("已申报成功"));
        // 600 margin and 20 fee for one lot
        assertEquals(new BigDecimal("99380.0"), user.balance.stripTrailingZeros().setScale(1));
        clickDialog("确定");
        assertTrue(pay.isFinishing());
        // The pay screen ends with RESULT_OK for the screen that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

        GoldPayActivity shortPay = openPay(R.id.btn_buy_short);
        assertEquals("看空价", text(shortPay, R.id.tv_buy_price_orientation));
        confirm(shortPay);
        await(() -> dialogTexts().contains("已申报成功"));
        // The long and the short buys both went through, so the trade count is 2.
        assertEquals(2, user.tradeCount);
    }

    @Test
    public void aLowBalanceALimitMoveAndAMovedPriceRefuseTheBuy() throws Exception {
        // Ten yuan cannot cover the 620 that one lot costs here.
        logInUser().balance = BigDecimal.TEN;
        GoldPayActivity pay = openPay(R.id.btn_buy_long);
        confirm(pay);
        await(() -> dialogTexts().contains("您的余额不足，请先充值"));

        // The balance is restored on the server's user object, and the same pay screen is
        // confirmed again.
        user.balance = new BigDecimal("100000");
        // The app's quote stops while the market jumps past the day's limit.
        NettyClient.getInstance().stop();
        server.getFuturesApi().getFeed().setMoving(false);
        // At 330 the server answers with the limit dialog, not with a charge.
        server.getFuturesApi().getFeed().setPrice("au1712", 330);
        confirm(pay);
        await(() -> dialogTexts().contains("申报失败，超过涨跌幅限制"));

        // The price is back inside the limit but far from the one the screen shows, so the buy is
        // refused as a moved price; the dialog quotes 290.05, not the 290 set on the feed.
        server.getFuturesApi().getFeed().setPrice("au1712", 290);
        confirm(pay);
        await(() -> dialogTexts().contains("行情波动较大，申报失败"));
        assertTrue(dialogTexts().contains("当前价格 290.05"));
        // None of the three refusals touched the balance.
        assertEquals(new BigDecimal("100000"), user.balance);
    }

    @Test
    public void aTickedCouponIsUsedAndTakenOffTheCharge() throws Exception {
        logInUser();
        CouponApi.Coupon coupon = giveCoupon();
        confirm(openPayWithCoupon());
        await(() -> dialogTexts().contains("已申报成功"));
        // 600 margin and 20 fee for one lot, less the coupon's 50
        assertEquals(new BigDecimal("99430.0"), user.balance.stripTrailingZeros().setScale(1));
        // The coupon is marked used once the buy goes through; the balance is 100000 − 620 + 50 =
        // 99430.
        assertEquals(CouponApi.STATUS_USED, coupon.status);
    }

    @Test
    public void aCouponUsedMeanwhileRefusesTheBuy() throws Exception {
        logInUser();
        CouponApi.Coupon coupon = giveCoupon();
        GoldPayActivity pay = openPayWithCoupon();
        // used on another device meanwhile
        server.getCouponApi().use(user, coupon.id);
        // The screen still shows the coupon as ticked, so only the server can see that it has been
        // used.
        confirm(pay);
        await(() -> dialogTexts().contains("优惠券不可用"));
        assertEquals(new BigDecimal("100000"), user.balance);
        // The refused buy is neither charged nor counted.
        assertEquals(0, user.tradeCount);
    }
}
