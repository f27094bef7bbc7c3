/*
 * Drives the account tab's coupon screens against the test server: exchanging a code, paging the
 * usable list over to the used and expired one, and opening a trading screen from a coupon. Each
 * test seeds coupons through the server's coupon API before it opens the list. That order matters
 * because openCouponList waits until the app's usable-coupon count equals the server's. Rows are
 * read through bind, which binds a fresh holder at any position, so rows past the visible ones and
 * the trailing footer can be checked. The quote connection a test opens is stopped after each
 * test.
 */
package com.talrivex.magnifier.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.commodity.CommodityHoldingActivity;
import com.talrivex.magnifier.activity.account.finance.SignedInTestCase;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.netty.NettyClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.util.List;

import server.CouponApi;

/** The coupons of the account tab: the list, using one, and exchanging a code. */
public class CouponsTest extends SignedInTestCase {

    @Test
    public void aGoodCodeAddsItsCouponOnceAndOtherCodesShowTheServersMessage() throws Exception {
        // A code worth one coupon; the later exchanges check that it cannot be redeemed twice.
        server.getCouponApi().addCode("ABCD1234EFGH", "黄金10元券", 10, 1, "满100元可用", 7);
        CouponListActivity list = openCouponList();
        list.findViewById(R.id.title_bar_right).performClick();
        Intent started = awaitStarted();
        ExchangeCouponActivity exchange = open(started);
        // The code is typed in lower case, yet it still matches the one added in upper case.
        exchangeAndAwait(exchange, "abcd1234efgh", "兑换成功");
        assertTrue(exchange.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exchange).getResultCode());
        // Hands the exchange screen's OK result back to the list, which then shows two rows: the
        // new coupon and the footer.
        shadowOf(list).receiveResult(started, Activity.RESULT_OK, null);
        RecyclerView rows = list.findViewById(R.id.list_view);
        await(() -> rows.getAdapter().getItemCount() == 2 && row(rows, 0).contains("黄金10元券"));

        list.findViewById(R.id.title_bar_right).performClick();
        ExchangeCouponActivity again = awaitNext();
        // Spaces and upper case still find the same code, so the server reports it as already used
        // instead of unknown.
        exchangeAndAwait(again, "ABCD 1234 EFGH", "该优惠码已被使用");
        exchangeAndAwait(again, "ZZZZ0000", "优惠码不存在");
        // Blank input gets only a prompt; after these three refusals the screen stays open and the
        // user still holds just the one coupon.
        exchangeAndAwait(again, "   ", "请输入优惠码");
        assertFalse(again.isFinishing());
        assertEquals(1, user.coupons.size());
        assertEquals(CouponApi.STATUS_AVAILABLE, user.coupons.get(0).status);
    }

    @Test
    public void theAccountTabListsTheUsableCouponsTenAPageThenTheUsedAndExpiredOnes() throws Exception {
        CouponApi coupons = server.getCouponApi();
        LocalDateTime inAWeek = LocalDateTime.now().plusDays(7);
        // One used and one expired coupon, both of which must stay off the usable list.
        coupons.use(user, coupons.give(user, "已用券", 20, 4, "满200元可用", inAWeek).id);
        coupons.give(user, "过期券", 30, 4, "满300元可用", LocalDateTime.now().minusDays(1));
        for (int i = 1; i <= 11; i++) {
            coupons.give(user, "现货券" + i, 10, 4, "满100元可用", inAWeek);
        }
        CouponListActivity list = openCouponList();
        RecyclerView rows = list.findViewById(R.id.list_view);
        // Ten of the eleven usable coupons plus the footer row; coupon 11, given last, comes
        // first.
        await(() -> rows.getAdapter().getItemCount() == 11);
        assertTrue(row(rows, 0).containsAll(List.of("现货券11", "10", "￥", "满100元可用")));
        assertEquals(List.of("点击加载更多"), row(rows, 10));

        // Loading more adds the eleventh coupon, so 11 coupons and the footer make 12 rows, and
        // the footer now links to the used and expired coupons.
        footer(rows).findViewById(R.id.right).performClick();
        await(() -> rows.getAdapter().getItemCount() == 12);
        assertEquals(List.of("没有更多了", "查看已使用/已过期优惠券>>"), row(rows, 11));
        footer(rows).findViewById(R.id.right).performClick();
        // The used and expired list holds two coupons and a footer linking back, with the expired
        // one, given later, first.
        await(() -> rows.getAdapter().getItemCount() == 3);
        assertTrue(row(rows, 0).contains("过期券"));
        assertTrue(row(rows, 1).contains("已用券"));
        assertEquals(List.of("查看可用优惠券"), row(rows, 2));
    }

    @Test
    public void aUsableCouponOpensTheTradingScreenOfItsProductWithTheLiveQuotes() throws Exception {
        server.getCouponApi().give(user, "现货白银券", 50, 4, "现货白银可用", LocalDateTime.now().plusDays(7));
        // The hall (the first tab) has listed the products.
        View hall = open(MainActivity.class).getWindow().getDecorView();
        // Without the products the hall loaded, the coupon could not find its product.
        await(() -> visibleTexts(hall).contains("现货白银"));
        CouponListActivity list = openCouponList();
        RecyclerView rows = list.findViewById(R.id.list_view);
        // One coupon row and the footer.
        await(() -> rows.getAdapter().getItemCount() == 2);
        bind(rows, 0).performClick();
        CommodityHoldingActivity trading = awaitNext();
        assertEquals("AGT", ((Product) trading.getIntent().getSerializableExtra("product")).getInstrumentID());
        TextView price = trading.findViewById(R.id.tv_last_price);
        // The last price turns into digits only once quotes arrive over the live connection.
        await(() -> price.getText().toString().matches("\\d+"));
    }

    @After
    public void stopQuotes() {
        // Closes the quote connection that the app's singleton client keeps, so it does not carry
        // into the next test.
        NettyClient.getInstance().stop();
    }

    /** From the account tab, once it has counted the usable coupons. */
    private CouponListActivity openCouponList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Position 3 opens the main screen on the account tab.
        MainActivity main = screen(MainActivity.class, intent.putExtra("position", 3)).get();
        // The coupon entry is tapped only after the app's count of usable coupons equals the
        // server's, so the list opens on loaded data.
        await(() -> UserInfoManager.getInstance().getAvailableCouponCount() == user.usefulCouponCount);
        main.findViewById(R.id.layout_my_coupons).performClick();
        return awaitNext();
    }

    /** The row at the position as the list binds it. */
    private static View bind(RecyclerView rows, int position) {
        RecyclerView.Adapter adapter = rows.getAdapter();
        // The holder is created and bound directly, without layout, so any position works,
        // including ones never shown on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static List<String> row(RecyclerView rows, int position) {
        return visibleTexts(bind(rows, position));
    }

    private static View footer(RecyclerView rows) {
        // The footer is the last item the adapter reports.
        return bind(rows, rows.getAdapter().getItemCount() - 1);
    }

    private void exchangeAndAwait(ExchangeCouponActivity screen, String code, String message) throws Exception {
        // Clearing earlier toasts means the wait below sees only the toast that this exchange
        // raises.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.edit_text)).setText(code);
        screen.findViewById(R.id.confirm).performClick();
        await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }
}
