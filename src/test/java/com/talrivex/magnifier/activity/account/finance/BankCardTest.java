/*
 * Binds a card the way the withdraw checks open the card screen, choosing the bank from the
 * server's list. It then changes the card from the same screen in change mode. Each step is
 * checked on the server's user.
 */
package com.talrivex.magnifier.activity.account.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talrivex.magnifier.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BankCardTest extends SignedInTestCase {

    @Test
    public void aCardOfABankFromTheServersListIsBoundThenChanged() throws Exception {
        // With no card on the server, the screen opens in add mode.
        user.bankName = null;
        user.bankNum = null;
        // as the withdraw checks open it: add a card (status 0), then withdraw (action 0)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BankCardManagerActivity.class);
        // A copy, so the user action stays out of the base intent that the change screen reuses
        // below.
        BankCardManagerActivity add = open(new Intent(intent)
                .putExtra(BankCardManagerActivity.EXTRA_BANK_STATU, "0").putExtra("EXTRA_USER_ACTION", 0));
        // Waits until the real name from the server is shown.
        await(() -> text(add.findViewById(R.id.textview_realname)).equals("张三"));
        add.findViewById(R.id.tv_bank).performClick();
        Intent choose = awaitStarted();
        BankChooseActivity banks = open(choose);
        ListView list = banks.findViewById(R.id.listView);
        // The server lists fourteen banks, and the sixth row, position 5, is picked.
        await(() -> list.getAdapter().getCount() == 14);
        list.performItemClick(null, 5, 5);
        shadowOf(add).receiveResult(choose, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        // The chooser's result fills the bank field on the add screen.
        assertEquals("招商银行", text(add.findViewById(R.id.tv_bank)));

        EditText number = add.findViewById(R.id.edittext_bankcard);
        number.setText("622588000000123");
        // Fifteen digits keep the add button disabled; sixteen enable it.
        assertFalse(add.findViewById(R.id.btn_add).isEnabled());
        number.setText("6225880000001234");
        add.findViewById(R.id.btn_add).performClick();
        // With the withdraw action, binding leads on to the withdraw screen, and the server holds
        // the new number.
        assertEquals(WithdrawActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("6225880000001234", user.bankNum);

        // Status "2" opens the same screen to change the card, prefilled with the bound number.
        BankCardManagerActivity change = open(intent.putExtra(BankCardManagerActivity.EXTRA_BANK_STATU, "2"));
        EditText prefilled = change.findViewById(R.id.edittext_bankcard);
        assertEquals("6225880000001234", text(prefilled));
        // A bank name is delivered as the chooser's result without opening the chooser.
        shadowOf(change).receiveResult(choose, Activity.RESULT_OK,
                new Intent().putExtra(BankChooseActivity.KEY_BANK_NAME, "中国银行"));
        prefilled.setText("6217000000000000001");
        change.findViewById(R.id.btn_add).performClick();
        await(change::isFinishing);
        assertEquals("中国银行", user.bankName);
        assertEquals("6217000000000000001", user.bankNum);
    }
}
