/*
 * Checks the trading screen's holdings panel against the backend replacement. The setup is a long
 * of 200 lots with a pending sell, and the panel must show the live profit, the risk rate and the
 * pending order. It also checks that the exchange login is renewed on entry and that the deposit
 * link opens. Prices move through feed.setPrice, and each check polls the panel's visible texts
 * until they match.
 */
package com.talrivex.magnifier.activity.commodity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityUser;
import com.talrivex.magnifier.presenter.CommodityPayPresent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class CommodityHoldingTest extends CommodityTestCase {

    @Test
    public void theHoldingsPanelShowsThePositionWithLiveProfitTheFundsAtRiskAndThePendingOrders() throws Exception {
        assertTrue(order(CommodityPayPresent.TRADE_TYPE_MARKET_PRICE, "B", 3911, 200, 0, 0));
        assertTrue(order(CommodityPayPresent.TRADE_TYPE_LIMIT_PRICE, "S", 3990, 50, 0, 0));
        // Bought 200 at 3911: at bid 3860 the long is 10200 down, the margin 87% of what is left.
        feed.setPrice(WARE, 3860);
        // The token is saved before the screen opens, so a changed token afterwards, equal to the
        // one stored for the user's secret, shows that the login was renewed.
        String savedToken = trader.getToken();
        CommodityHoldingActivity trading = openCommodity();
        // Saved long ago (never refreshed), the exchange login was renewed on the way in.
        await(() -> !trader.getToken().equals(savedToken)
                && trader.getToken().equals(CommodityUser.getUser(UserInfoManager.getInstance().getUserSecret()).getToken()));
        trading.switchToFragment(1);
        View panel = trading.findViewById(R.id.pull_refresh_scrollview);
        await(() -> visibleTexts(panel).containsAll(
                List.of("风险率：87%", "持仓：200手", "持仓均价：3911", "￥2.12万", "50手", "3990")));

        // At 3900 the long is 11 below its 3911 average; over 200 lots that is 2200 down.
        feed.setPrice(WARE, 3900);
        await(() -> visibleTexts(panel).containsAll(List.of("2200", "最新价：3900")));

        trading.findViewById(R.id.deposits).performClick();
        // The deposit page opens as a web activity whose extras carry the page path.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(web.getDataString() + web.getExtras(), String.valueOf(web.getExtras()).contains("/cashCommodity/moneyIn.html"));
    }
}
