/*
 * Tests withdrawing from the balance: the checks that run in turn before the withdraw screen
 * opens, a withdrawal that moves money from the balance to frozen, and the limits on the amount
 * field. openBalance waits until the app holds the user's card, real name and bound phone, so each
 * test starts from loaded data.
 */
package com.talrivex.magnifier.activity.account.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.RegisterActivity;
import com.talrivex.magnifier.activity.account.profile.VerifyRealnameActivity;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.utils.WithDrawChecker;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

public class WithdrawTest extends SignedInTestCase {

    /** Types the login password into the dialog that asks for it, and confirms. */
    private static void enterPassword(String password) {
        // The latest dialog is the password prompt that the withdraw check just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_pwd)).setText(password);
        dialog.findViewById(R.id.btn_right).performClick();
    }

    /** Opens the balance, which asks for the user's phone, name and card first. */
    private ActivityController<BalanceActivity> openBalance() throws Exception {
        ActivityController<BalanceActivity> screen = screen(BalanceActivity.class, null);
        await(() -> UserInfoManager.getInstance().getBankCardInfo() != null
                && UserInfoManager.getInstance().getRealNameInfo() != null
                && UserInfoManager.getInstance().getBindTelInfo() != null);
        return screen;
    }

    @Test
    public void aUserWithdrawsToTheCardAndTheBalanceGoesDown() throws Exception {
        ActivityController<BalanceActivity> screen = openBalance();
        BalanceActivity balance = screen.get();
        await(() -> text(balance.findViewById(R.id.allow_withdraw_amount)).equals("1,000.00"));
        // Runs the same checks as the withdraw button, starting with the password prompt.
        new WithDrawChecker(balance).checkWithdraw();
        enterPassword("secret1");
        WithdrawActivity withdraw = open(awaitStarted());
        assertEquals("6225880000001234", text(withdraw.findViewById(R.id.bank_card_number)));
        ((EditText) withdraw.findViewById(R.id.withdraw_amount)).setText("100.5");
        withdraw.findViewById(R.id.confirm).performClick();

        WithdrawResultActivity result = open(awaitStarted());
        // The result screen shows 100.5 with two decimals.
        assertEquals("100.50", text(result.findViewById(R.id.receive_amount)));
        assertEquals("张三", text(result.findViewById(R.id.name)));
        // Asks for the expected arrival time, which comes back in a dialog starting with "预计".
        result.fetchIntoTime(null);
        await(() -> dialogTexts().stream().anyMatch(line -> line.startsWith("预计")));
        // 1000 minus 100.5 leaves 899.5, with the one decimal place that BigDecimal equals
        // compares; the 100.5 moves to frozen.
        assertEquals(new BigDecimal("899.5"), user.balance);
        assertEquals(new BigDecimal("100.5"), user.frozen);

        // Waits for the app's cached finances to hold the new amount, then cycles the balance
        // screen through a restart so that it shows them.
        await(() -> UserInfoManager.getInstance().getUserFinances().getCurDrawAmt() == 899.5);
        screen.pause().stop().restart().start().resume();
        await(() -> text(balance.findViewById(R.id.allow_withdraw_amount)).equals("899.50"));
        assertEquals("100.50", text(balance.findViewById(R.id.freeze_amount)));
    }

    @Test
    public void theChecksGoPasswordPhoneRealNameCardInTurnAndAMissingStepOpensItsScreen() throws Exception {
        // No bound phone, real name or card, so each check after the password can fail in turn.
        user.bindTele = null;
        user.realName = null;
        user.bankNum = null;
        BalanceActivity balance = openBalance().get();

        balance.findViewById(R.id.withdraw).performClick();
        enterPassword("wrong12");
        // A wrong password stops the checks at the first step.
        await(() -> dialogTexts().contains("密码错误，已输错1次"));

        balance.findViewById(R.id.withdraw).performClick();
        enterPassword("secret1");
        // Without a bound phone, the checks open registration's screen.
        assertEquals(RegisterActivity.class.getName(), awaitStarted().getComponent().getClassName());

        // Each fix on the server lets the next tap pass one more check.
        user.bindTele = user.tele;
        balance.findViewById(R.id.withdraw).performClick();
        enterPassword("secret1");
        assertEquals(VerifyRealnameActivity.class.getName(), awaitStarted().getComponent().getClassName());

        user.realName = "张三";
        balance.findViewById(R.id.withdraw).performClick();
        enterPassword("secret1");
        Intent bind = awaitStarted();
        assertEquals(BankCardManagerActivity.class.getName(), bind.getComponent().getClassName());
        // Status "0" opens the card screen in add mode.
        assertEquals("0", bind.getStringExtra(BankCardManagerActivity.EXTRA_BANK_STATU));
    }

    @Test
    public void theAmountKeepsTwoDecimalsAndTheRefusalsAreShown() throws Exception {
        WithdrawActivity withdraw = open(WithdrawActivity.class);
        EditText amount = withdraw.findViewById(R.id.withdraw_amount);
        amount.setText("1000.25");
        // A third decimal is refused, so the field keeps two.
        amount.append("9");
        assertEquals("1000.25", text(amount));
        withdraw.findViewById(R.id.confirm).performClick();
        // 1000.25 is over the 1000 available.
        await(() -> dialogTexts().contains("提现金额超过可提现金额"));

        // Two withdrawals timed now, after which the server refuses any more today.
        user.withdrawTimes.add(System.currentTimeMillis());
        user.withdrawTimes.add(System.currentTimeMillis());
        withdraw.findViewById(R.id.confirm).performClick();
        await(() -> dialogTexts().contains("今天提现已经到达上限"));
        // Neither refused attempt created a withdrawal.
        assertTrue(user.withdrawals.isEmpty());
    }
}
