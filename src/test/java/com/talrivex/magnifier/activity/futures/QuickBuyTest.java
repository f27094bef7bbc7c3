/*
 * Checks quick ("lightning") ordering on the 沪金 trading screen against the test server. The first
 * test picks a coupon, trade count, stop loss and stop profit on the settings screen, agrees to
 * the protocol and confirms. It then buys with a single tap and checks the balance and the coupon,
 * then reopens the settings and turns quick ordering off. The same GoldHoldingActivity instance
 * stays open underneath throughout, and its button label is read only after
 * trading.onEndOfSchedule() has run. The second test opens the protocol from the settings screen
 * and looks for "协议" in the web page's title bar.
 */
package com.talrivex.magnifier.activity.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.web.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;

import server.CouponApi;

/** Quick buy: enabled with a saved template, one tap buys from the buy page; disabled again; its protocol. */
public class QuickBuyTest extends FuturesTestCase {

    @Test
    public void enableBuyWithOneTapAndDisable() throws Exception {
        logInUser();
        // A 50-yuan coupon for 沪金 that expires seven days from now, so it is still valid when the
        // one-tap buy spends it.
        CouponApi.Coupon coupon = server.getCouponApi().give(user, "沪金50元券", 50, 1, "沪金可用", LocalDateTime.now().plusDays(7));
        GoldHoldingActivity trading = openProduct(openHall("沪金"), "沪金");
        trading.findViewById(R.id.btn_lightning).performClick();
        QuickBuySettingActivity settings = awaitNext();
        LinearLayout stopLosses = settings.findViewById(R.id.ll_stop_losses);
        CheckBox useCoupon = settings.findViewById(R.id.cb_coupon);
        // The choices and the coupon box come from the server; clicking children before the three
        // stop-loss rows exist would make getChildAt(1) return null.
        await(() -> stopLosses.getChildCount() == 3 && useCoupon.getVisibility() == View.VISIBLE);
        useCoupon.setChecked(true);
        ((LinearLayout) settings.findViewById(R.id.ll_trade_counts)).getChildAt(1).performClick();
        ((LinearLayout) settings.findViewById(R.id.ll_stop_losses)).getChildAt(1).performClick();
        ((LinearLayout) settings.findViewById(R.id.ll_stop_profits)).getChildAt(0).performClick();
        ((CheckBox) settings.findViewById(R.id.agree_protocol_cb)).setChecked(true);
        settings.findViewById(R.id.ll_confirm_button).performClick();
        // The dialog confirms that quick ordering is on, which is free during the trial; "确定"
        // closes it and finishes the settings screen.
        assertTrue(dialogTexts().contains("您已成功开启快速下单\n(试用期间免费)"));
        clickDialog("确定");
        assertTrue(settings.isFinishing());

        // The label changes from "未开启" to "已开启" only after this call, so the assertion below
        // depends on it.
        trading.onEndOfSchedule();
        assertEquals("闪电下单：已开启", text(trading, R.id.btn_lightning));
        trading.findViewById(R.id.btn_buy_short).performClick();
        // The one-tap buy opens no pay page: a toast reporting success is the only sign on screen.
        await(() -> "闪电下单成功".equals(ShadowToast.getTextOfLatestToast()));
        // 2 lots on the 1,000-a-lot plan: 2 x (1,200 margin + 20 fee), less the coupon's 50
        assertEquals(0, user.balance.compareTo(new java.math.BigDecimal("97610")));
        // The coupon is checked on the server's own object, which the buy must have changed to
        // used.
        assertEquals(CouponApi.STATUS_USED, coupon.status);

        trading.findViewById(R.id.btn_lightning).performClick();
        QuickBuySettingActivity again = awaitNext();
        // While quick ordering is on, the settings screen offers "关闭", and a confirm with no new
        // choices turns it off.
        assertEquals("关闭", text(again, R.id.tv_quick_buy_state));
        again.findViewById(R.id.ll_confirm_button).performClick();
        assertTrue(dialogTexts().contains("您已成功关闭闪电下单"));
        trading.onEndOfSchedule();
        assertEquals("闪电下单：未开启", text(trading, R.id.btn_lightning));
    }

    @Test
    public void theProtocolOpensUnderAProtocolTitle() throws Exception {
        logInUser();
        GoldHoldingActivity trading = openProduct(openHall("沪金"), "沪金");
        trading.findViewById(R.id.btn_lightning).performClick();
        QuickBuySettingActivity settings = awaitNext();
        // The handler is called directly, with null in place of the clicked view.
        settings.viewProtocol(null);
        WebViewActivity protocol = awaitNext();
        // The title texts are the failure message, so a failing run shows what the title bar held.
        assertTrue(visibleTexts(protocol.findViewById(R.id.title_bar)).toString(),
                visibleTexts(protocol.findViewById(R.id.title_bar)).contains("协议"));
    }
}
