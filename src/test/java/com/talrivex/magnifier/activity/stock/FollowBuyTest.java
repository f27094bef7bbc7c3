/*
 * Checks the path from the stock hall's earnings ranking to a user's holdings and then to the
 * follow-buy page. The trader 老王 holds 600036 and 000001, opened one and two days ago, and no one
 * is logged in. The first ranking row below the list's headers opens RankPersonHoldingActivity,
 * which shows the nickname and two holdings. Clicking the first holding opens StockSaleActivity in
 * "follow_buy" mode with its buy buttons visible.
 */
package com.talrivex.magnifier.activity.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.RankPersonHoldingActivity;
import com.talrivex.magnifier.activity.StockHallActivity;
import com.talrivex.magnifier.activity.StockSaleActivity;
import com.talrivex.magnifier.utils.Util;

import org.junit.Test;

import java.time.LocalDate;

import server.User;

public class FollowBuyTest extends StockTestCase {

    /** The follow-buy page: the top industries, the earnings ranking; a user's holdings; follow-buy. */
    @Test
    public void theRankingLeadsToAUsersHoldingsAndTheFollowBuyPage() throws Exception {
        // The trader is never logged in; the ranking is read by a user who has not signed in.
        User trader = server.addUser("13900139000", Util.MD5("secret2"));
        trader.nick = "老王";
        server.stockApi.hold(trader, "600036", 0, 30.0, 200, LocalDate.now().minusDays(2));
        server.stockApi.hold(trader, "000001", 0, 12.0, 300, LocalDate.now().minusDays(1));
        StockHallActivity hall = openStockHall();
        // The ranking is ready once the nickname shows anywhere on the hall.
        await(() -> visibleTexts(hall.getWindow().getDecorView()).contains("老王"));
        // The ranking's ListView is the android.R.id.list inside the earnings-rank container.
        ListView ranking = (ListView) hall.findViewById(R.id.lv_latest_earnings_rank).findViewById(android.R.id.list);
        // the earnings from the live quotes: (price - buy) x count over the margins, in %
        await(() -> text(ranking.getChildAt(ranking.getHeaderViewsCount()), R.id.tv_earning_ratio).endsWith("%"));

        // Header rows take the first positions, so the first trader's row sits at the header
        // count, as both view and position.
        int row = ranking.getHeaderViewsCount();
        ranking.performItemClick(ranking.getChildAt(row), row, row);
        RankPersonHoldingActivity person = next();
        assertEquals("老王", text(person, R.id.tv_nickname));
        await(() -> !text(person, R.id.tv_profit_percent).equals("--"));
        ViewGroup holdings = (ViewGroup) person.findViewById(R.id.ll_earnings_rank);
        // One row for each of the two holdings added above.
        assertEquals(2, holdings.getChildCount());
        // containsAll ignores the order, so either holding may come first.
        assertTrue(visibleTexts(holdings).containsAll(java.util.List.of("平安银行", "招商银行")));
        holdings.getChildAt(0).performClick();
        StockSaleActivity follow = next();
        assertEquals("follow_buy", follow.getIntent().getStringExtra("buy_or_sell"));
        await(() -> text(follow, R.id.tv_profit).endsWith("%"));
        assertEquals(View.VISIBLE, follow.findViewById(R.id.layout_buy_buttons).getVisibility());
    }
}
