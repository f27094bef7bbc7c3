/*
 * Tests a promoter's commission. signIn creates and logs in a user. The first test earns 250 of
 * commission and checks the withdrawal screen's amount rules. It then draws 150 into the balance
 * and sees the server refuse a second 150. The second test checks that 12 trades give 12 flow
 * rows, shown 10 to a page, with the newest first.
 */
package com.talrivex.magnifier.activity.promoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.BackendTestCase;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import server.PromoterApi;
import server.User;

/** A promoter's commission: drawn into the balance, and its flow. */
public class PromoterTest extends BackendTestCase {

    private User user;

    @Before
    public void signIn() throws Exception {
        user = server.addUser("13812345678", Util.MD5("secret1"));
        assertTrue(logIn(user.tele, "secret1"));
    }

    @Test
    public void theCommissionIsDrawnFromHundredUpToWhatCanBeDrawnIntoTheBalance() throws Exception {
        User friend = server.addUser("13900000001", Util.MD5("secret2"));
        PromoterApi.bring(user, friend);
        user.promoteStatus = PromoterApi.PROMOTER;
        PromoterApi.trade(friend, 125);
        // The status is set before the friend trades, so all 125 hands count: 125 x 2 = 250.
        assertEquals(0, new BigDecimal(250).compareTo(user.commission));

        // The screen learns the drawable amount only from this extra, 250.0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawalCommissionActivity.class)
                .putExtra(WithdrawalCommissionActivity.WITHDRAWAL_COMMISSION, 250.0);
        WithdrawalCommissionActivity draw = screen(WithdrawalCommissionActivity.class, intent).get();
        EditText amount = draw.findViewById(R.id.tv_withdrawal_amount);
        Button confirm = draw.findViewById(R.id.btn_confirm);
        // The button is enabled only from 100 up to the 250 passed in: 99.5 and 250.01 are
        // refused, and 150 is accepted.
        amount.setText("99.5");
        assertFalse(confirm.isEnabled());
        amount.setText("250.01");
        assertFalse(confirm.isEnabled());
        amount.setText("150");
        assertTrue(confirm.isEnabled());
        // A lone "." is no number and disables the button.
        amount.setText(".");
        assertFalse(confirm.isEnabled());
        amount.setText("150");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        await(() -> dialogTexts().contains("佣金已转入账户余额"));
        // 150 moves from the commission to the balance, leaving 250 - 150 = 100.
        assertEquals(0, new BigDecimal(150).compareTo(user.balance));
        assertEquals(0, new BigDecimal(100).compareTo(user.commission));

        // The screen still offers 250: the server refuses more than is left.
        ShadowDialog.getLatestDialog().dismiss();
        // The field still holds 150, but only 100 is left, so the server refuses and the balance
        // stays 150.
        confirm.performClick();
        await(() -> dialogTexts().contains("提现金额超过可提现佣金"));
        assertEquals(0, new BigDecimal(150).compareTo(user.balance));
    }

    @Test
    public void theCommissionFlowPages() throws Exception {
        user.promoteStatus = PromoterApi.PROMOTER;
        User friend = server.addUser("13900000001", Util.MD5("secret2"));
        PromoterApi.bring(user, friend);
        for (int i = 1; i <= 12; i++) {
            // Trade i gives i x 2 of commission, from 2.00 for the first trade to 24.00 for the
            // twelfth.
            PromoterApi.trade(friend, i);
        }
        WaterCommissionActivity water = open(WaterCommissionActivity.class);
        PullToRefreshListView pull = water.findViewById(R.id.pull_refresh);
        ListView list = pull.getRefreshableView();
        await(() -> list.getAdapter().getCount() == 10);
        // The first row is built straight from the adapter; "+24.00" comes from the twelfth trade,
        // so the newest shows first.
        assertTrue(visibleTexts(list.getAdapter().getView(0, null, list)).contains("+24.00"));
        pull.pullAndRelease(Mode.PULL_FROM_END);
        await(() -> list.getAdapter().getCount() == 12);
    }
}
