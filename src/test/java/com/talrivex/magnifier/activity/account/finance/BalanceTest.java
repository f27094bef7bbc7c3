/*
 * Checks the balance screen's amounts against twelve seeded moves, and its pull-to-refresh paging
 * of the funds flow at ten entries a page.
 */
package com.talrivex.magnifier.activity.account.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.List;

import server.FinanceApi;

public class BalanceTest extends SignedInTestCase {

    @Test
    public void theBalanceShowsTheAmountsAndPagesTheFundsFlow() throws Exception {
        for (int i = 1; i <= 12; i++) {
            // Moves of 1 to 12 yuan add 78 to the 1000 that sign-in gave, so the withdrawable
            // amount reads 1,078.00.
            FinanceApi.move(user, new BigDecimal(i), "充值" + i);
        }
        user.frozen = new BigDecimal("20.5");
        BalanceActivity balance = open(BalanceActivity.class);
        PullToRefreshListView pull = balance.findViewById(R.id.listview);
        ListView list = pull.getRefreshableView();
        await(() -> list.getAdapter().getCount() == 10
                && "1,078.00".equals(text(balance.findViewById(R.id.allow_withdraw_amount))));
        assertEquals("20.50", text(balance.findViewById(R.id.freeze_amount)));
        // The newest move, 12, heads the list.
        assertTrue(visibleTexts(list.getAdapter().getView(0, null, list)).containsAll(List.of("充值12", "+12.00")));

        // Pulling up loads the last two of the twelve; pulling down below reloads the first page
        // of ten.
        pull.pullAndRelease(Mode.PULL_FROM_END);
        await(() -> list.getAdapter().getCount() == 12);
        assertTrue(visibleTexts(list.getAdapter().getView(11, null, list)).contains("充值1"));
        pull.pullAndRelease(Mode.PULL_FROM_START);
        await(() -> list.getAdapter().getCount() == 10);
    }
}
