/*
 * Tests the recharge ways: the pay page opened for a card recharge, a bank transfer recorded from
 * the bound card, and refusal of small or malformed amounts before anything reaches the server.
 * chooseWay opens the list of ways and returns the intent of the screen the tapped row starts.
 * Each test then opens that screen itself.
 */
package com.talrivex.magnifier.activity.account.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.web.WebViewActivity;
import com.talrivex.magnifier.controller.UserInfoManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

public class RechargeTest extends SignedInTestCase {

    /** Opens the recharge ways and taps the row: 0 Alipay, 1 bank card, 2 bank transfer. */
    private Intent chooseWay(int row) throws Exception {
        ListView ways = open(RechargeWayActivity.class).findViewById(R.id.list_view);
        ways.performItemClick(null, row, row);
        return awaitStarted();
    }

    @Test
    public void aRechargeOpensThePayPageAndUnpaidAsksWhetherItSucceeded() throws Exception {
        // Row 1, the bank card way, leads to the recharge screen.
        Intent intent = chooseWay(1);
        RechargeActivity recharge = open(intent);
        ((EditText) recharge.findViewById(R.id.recharge_amount)).setText("100");
        ((CheckBox) recharge.findViewById(R.id.cb_agreement)).setChecked(true);
        recharge.findViewById(R.id.confirm).performClick();

        Intent payPage = awaitStarted();
        assertEquals(WebViewActivity.class.getName(), payPage.getComponent().getClassName());
        // The pay page's HTML arrives as an intent extra and carries the order's unpaid status.
        assertTrue(payPage.getStringExtra("HTML").contains("未支付"));
        // The order of 100 is already on the server when the pay page opens.
        assertEquals(new BigDecimal("100"), user.payOrders.get(0).amt);
        // A cancelled result from the pay page makes the recharge screen ask whether the payment
        // went through.
        shadowOf(recharge).receiveResult(payPage, Activity.RESULT_CANCELED, null);
        assertTrue(dialogTexts().contains("是否充值成功？"));
        // Nothing was paid, so the balance stays at the 1000 that sign-in gave.
        assertEquals(new BigDecimal("1000"), user.balance);
    }

    @Test
    public void aBankTransferIsRecordedFromThePrefilledCard() throws Exception {
        TransferActivity transfer = open(chooseWay(2));
        EditText account = transfer.findViewById(R.id.et_transfer_account);
        // The account field is filled from the bound card once the transfer accounts load.
        await(() -> text(account).equals("6225880000001234"));
        ((EditText) transfer.findViewById(R.id.recharge_amount)).setText("200");
        transfer.findViewById(R.id.bt_next_step).performClick();
        assertEquals(BankTransferIntroActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // The server records a bank transfer from the prefilled card.
        assertEquals("bank", user.transfers.get(0).type);
        assertEquals("6225880000001234", user.transfers.get(0).account);
    }

    @Test
    public void amountsBelowFiftyAreRefusedOnTheScreen() throws Exception {
        // 49.99 is just below the minimum of 50 on the recharge screen, and 20 is well below it on
        // the transfer screen.
        assertRefusedOnBothScreens("49.99", "20");
    }

    @Test
    public void aLoneDecimalPointIsRefusedLikeAnAmountBelowFifty() throws Exception {
        // A lone point must not pass as an amount, and it gets the same dialog as an amount below
        // 50.
        assertRefusedOnBothScreens(".", ".");
    }

    /** The recharge and the Alipay transfer screen each refuse their amount with the under-50 dialog. */
    private void assertRefusedOnBothScreens(String rechargeAmount, String transferAmount) throws Exception {
        RechargeActivity recharge = open(RechargeActivity.class);
        ((EditText) recharge.findViewById(R.id.recharge_amount)).setText(rechargeAmount);
        ((CheckBox) recharge.findViewById(R.id.cb_agreement)).setChecked(true);
        recharge.findViewById(R.id.confirm).performClick();
        assertTrue(dialogTexts().contains(recharge.getString(R.string.recharge_amount_least)));
        // Dismissed so that it is no longer showing when the transfer screen's dialog is checked.
        ShadowDialog.getLatestDialog().dismiss();

        // Row 0 opens the transfer screen of the first way.
        TransferActivity transfer = open(chooseWay(0));
        // Typing waits until the transfer accounts have loaded.
        await(() -> UserInfoManager.getInstance().getTransferAccounts() != null);
        ((EditText) transfer.findViewById(R.id.et_transfer_account)).setText("payer@example.com");
        ((EditText) transfer.findViewById(R.id.recharge_amount)).setText(transferAmount);
        transfer.findViewById(R.id.bt_next_step).performClick();
        assertTrue(dialogTexts().contains(recharge.getString(R.string.recharge_amount_least)));
        // Both refusals happened on the screens, so the server has no pay order and no transfer.
        assertTrue(user.payOrders.isEmpty() && user.transfers.isEmpty());
    }
}
