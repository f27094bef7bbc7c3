package com.talrivex.magnifier.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.finance.SignedInTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.CouponApi;

/** The coupons of the account tab: the list, using one, and exchanging a code. */
public class CouponsTest extends SignedInTestCase {

    @Test
    public void aGoodCodeAddsItsCouponOnceAndOtherCodesShowTheServersMessage() throws Exception {
        server.getCouponApi().addCode("ABCD1234EFGH", "黄金10元券", 10, 1, "满100元可用", 7);
        ExchangeCouponActivity exchange = open(ExchangeCouponActivity.class);
        exchangeAndAwait(exchange, "abcd1234efgh", "兑换成功");
        assertTrue(exchange.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exchange).getResultCode());
        assertEquals(1, user.usefulCouponCount);
        assertEquals("黄金10元券", user.coupons.get(0).couponName);

        ExchangeCouponActivity again = open(ExchangeCouponActivity.class);
        exchangeAndAwait(again, "ABCD 1234 EFGH", "该优惠码已被使用");
        exchangeAndAwait(again, "ZZZZ0000", "优惠码不存在");
        exchangeAndAwait(again, "   ", "请输入优惠码");
        assertFalse(again.isFinishing());
        assertEquals(1, user.coupons.size());
        assertEquals(CouponApi.STATUS_AVAILABLE, user.coupons.get(0).status);
    }

    private void exchangeAndAwait(ExchangeCouponActivity screen, String code, String message) throws Exception {
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.edit_text)).setText(code);
        screen.findViewById(R.id.confirm).performClick();
        await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }
}
