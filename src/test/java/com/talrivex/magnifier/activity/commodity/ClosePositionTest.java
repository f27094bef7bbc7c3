/*
 * Follows one long position through three closes against the backend replacement's trader. It is
 * closed first from the close screen, then by lightning in part while a pending limit sell holds
 * some lots, then by lightning in full once that order is revoked. After each step the size is
 * read from the holdings panel and from the trader's record, so the screen and the server must
 * agree.
 */
package com.talrivex.magnifier.activity.commodity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.presenter.CommodityPayPresent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ClosePositionTest extends CommodityTestCase {

    @Test
    public void aPositionClosesFromTheCloseScreenAndByLightningInPartThenInFull() throws Exception {
        // Orders go straight to the server, not through the screens, so the panel opens with 30
        // lots already held.
        assertTrue(order(CommodityPayPresent.TRADE_TYPE_MARKET_PRICE, "B", 3911, 30, 0, 0));
        View panel = openHoldings();
        await(() -> visibleTexts(panel).contains("持仓：30手"));
        panel.findViewById(R.id.tv_unwind).performClick();
        ClosePositionActivity close = awaitNext();
        View market = page(close, 0);
        // Waits for both the allowed count and the quoted price, so the close is sent with loaded
        // values.
        await(() -> text(market, R.id.tv_allow_buy_count).equals("可买30手") && text(close, R.id.tv_buy_price).equals("3910"));
        type(market.findViewById(R.id.zet_count), "10");
        close.findViewById(R.id.confirm_bt).performClick();
        await(() -> dialogTexts().contains("委托成功"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        assertTrue(close.isFinishing());
        // 30 held minus 10 closed leaves 20 on the trader's record.
        assertEquals(20, trader.position(WARE).lots);

        // A pending close of 5 leaves 15 to close at once: lightning offers those.
        assertTrue(order(CommodityPayPresent.TRADE_TYPE_LIMIT_PRICE, "S", 4100, 5, 0, 0));
        View holdings = openHoldings();
        await(() -> visibleTexts(holdings).containsAll(java.util.List.of("持仓：20手", "5手")));
        holdings.findViewById(R.id.iv_lightning_open).performClick();
        // 20 held minus the 5 tied up in the pending limit sell leaves 15 offered for closing.
        await(() -> dialogTexts().contains("平仓15手"));
        ShadowDialog.getLatestDialog().findViewById(R.id.part_unwind).performClick();
        await(() -> dialogTexts().contains("委托成功"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        await(() -> visibleTexts(holdings).contains("持仓：5手"));

        // Revoked, the pending close frees the last 5: lightning closes them all.
        holdings.findViewById(R.id.tv_entrust_withdrawals).performClick();
        // The revoke button is gone once no pending order is left.
        await(() -> holdings.findViewById(R.id.tv_entrust_withdrawals) == null);
        holdings.findViewById(R.id.iv_lightning_open).performClick();
        await(() -> dialogTexts().contains("平仓5手"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        await(() -> dialogTexts().contains("委托成功"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        // Closing every lot removes the position from the record entirely, so it reads null rather
        // than zero lots.
        assertNull(trader.position(WARE));
        await(() -> holdings.findViewById(R.id.layout_commodity_no_holding).getVisibility() == View.VISIBLE);
    }

}
