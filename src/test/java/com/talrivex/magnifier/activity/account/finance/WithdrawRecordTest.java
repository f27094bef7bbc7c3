/*
 * Lists a user's pending withdrawals newest first. It cancels one from its list row and the other
 * from its detail screen, and each cancellation returns the frozen money to the balance.
 */
package com.talrivex.magnifier.activity.account.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.List;

import server.FinanceApi;

public class WithdrawRecordTest extends SignedInTestCase {

    @Test
    public void pendingWithdrawalsAreListedDetailedAndCancelledAndTheMoneyComesBack() throws Exception {
        // Two pending withdrawals, 300 and then 200; the later one heads the list.
        FinanceApi.withdraw(user, new BigDecimal("300"));
        FinanceApi.withdraw(user, new BigDecimal("200"));
        WithdrawRecordActivity records = open(WithdrawRecordActivity.class);
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.pull_withdrawals_record)).getRefreshableView();
        await(() -> list.getAdapter().getCount() == 2);
        View newest = list.getAdapter().getView(0, null, list);
        assertTrue(visibleTexts(newest).containsAll(List.of("200.00元", "审核中")));
        newest.findViewById(R.id.iv_withdraw).performClick();
        // withdrawals.get(1) is the 200 withdrawal, the second one made, which the first row
        // showed.
        await(() -> user.withdrawals.get(1).status == FinanceApi.Withdrawal.CANCELLED);
        await(() -> visibleTexts(list.getAdapter().getView(0, null, list)).contains("已撤回"));

        // Position 1 is the 300 withdrawal, opened in its detail screen.
        list.performItemClick(null, 1, 1);
        WithdrawDetailActivity detail = open(awaitStarted());
        View cancel = detail.findViewById(R.id.iv_withdraw);
        await(() -> text(detail.findViewById(R.id.tv_withdrawals_money)).equals("300.00元"));
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        await(() -> text(detail.findViewById(R.id.tv_withdrawals_result_status)).equals("已撤回"));
        // Once the withdrawal is cancelled, the detail screen hides its cancel button.
        assertEquals(View.GONE, cancel.getVisibility());
        // With both cancelled, the balance is 1000 again and nothing is frozen; compareTo ignores
        // the scale that equals would compare.
        assertEquals(0, user.balance.compareTo(new BigDecimal("1000")));
        assertEquals(0, user.frozen.signum());
    }
}
