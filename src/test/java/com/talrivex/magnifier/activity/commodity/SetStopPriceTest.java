/*
 * Buys 30 lots of the cash commodity at market, then sets a take-profit and stop-loss order on 20
 * of them from the holdings panel. It checks that a bid falling to the stop closes those 20 lots
 * and credits the trader. The limits of the stop screen show in its own number fields, which clamp
 * what is typed.
 */
package com.talrivex.magnifier.activity.commodity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.presenter.CommodityPayPresent;
import com.talrivex.magnifier.widget.NumberEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

public class SetStopPriceTest extends CommodityTestCase {

    @Test
    public void aStopOrderOnTheAvailableLotsWithPricesInRangeClosesThePositionWhenThePriceCrossesIt() throws Exception {
        // Market buy at the ask of 3911 with no up or down price; the panel below must then show
        // all 30 lots.
        assertTrue(order(CommodityPayPresent.TRADE_TYPE_MARKET_PRICE, "B", 3911, 30, 0, 0));
        View panel = openHoldings();
        await(() -> visibleTexts(panel).contains("持仓：30手"));
        panel.findViewById(R.id.tv_stop_loss_Profit).performClick();
        SetStopPriceActivity stop = awaitNext();
        View settings = page(stop, 0);
        // The first page of the stop screen offers as many lots as the position holds, so 20 of 30
        // leaves 10 open after the fill.
        await(() -> text(settings, R.id.tv_allow_buy_count).equals("可设置30手"));
        type(settings.findViewById(R.id.zet_count), "20");

        // Take profit above the bid up to the day's upper limit (4301), stop loss below it.
        ((CheckBox) settings.findViewById(R.id.cb_stop_profit)).setChecked(true);
        NumberEditText profit = settings.findViewById(R.id.zet_stop_profit);
        NumberEditText loss = settings.findViewById(R.id.zet_stop_loss);
        type(profit, "5000");
        // 5000 is above the limit, so once it is confirmed the field holds 4301.
        assertEquals(4301, profit.getCurrentValue(), 0);
        type(profit, "4000");
        type(loss, "3850");
        stop.findViewById(R.id.confirm_bt).performClick();
        await(() -> dialogTexts().contains("委托成功"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // Confirming the success dialog finishes the stop screen, so the panel is reached again
        // through openHoldings.
        assertTrue(stop.isFinishing());

        // The panel lists the stop order; at bid 3850 the panel's check fills it and the 20 lots close.
        View holdings = openHoldings();
        await(() -> visibleTexts(holdings).contains("4000/3850"));
        // The trader's money is read only after the stop shows on the panel, so the change
        // measures the fill alone.
        BigDecimal before = trader.money;
        feed.setPrice(WARE, 3850);
        await(() -> trader.position(WARE).lots == 10 && visibleTexts(holdings).contains("持仓：10手"));
        // Expected rise: 3911 × 2 = 7822, less 1220 and 61.60, gives 6540.40; compareTo ignores
        // the scale of the sum.
        assertEquals(0, before.add(new BigDecimal("3911").multiply(new BigDecimal("2")).subtract(new BigDecimal("1220")).subtract(new BigDecimal("61.60")))
                .compareTo(trader.money));
    }

}
