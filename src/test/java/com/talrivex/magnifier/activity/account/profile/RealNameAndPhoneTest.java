/*
 * Walks the profile's verification paths against the backend replacement: real-name verification,
 * then adding a bank card, then binding a phone by SMS code. The first test shows the order the
 * screens enforce: tapping the bank card row before verifying leads through a dialog to the
 * real-name screen. Each step changes the status rows and the safety level once backToProfile
 * makes the profile query again. The ID test checks confirm's length gate and the server's
 * refusals. The phone test reads the code from the fake SMS gateway and returns to the profile
 * through a new intent.
 */
package com.talrivex.magnifier.activity.account.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.RegisterActivity;
import com.talrivex.magnifier.activity.account.SetPasswordActivity;
import com.talrivex.magnifier.activity.account.ValidateCodeActivity;
import com.talrivex.magnifier.activity.account.finance.BankCardManagerActivity;
import com.talrivex.magnifier.activity.account.finance.BankChooseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The real name and the bank card, then the bound phone, as the profile leads to them. */
public class RealNameAndPhoneTest extends ProfileTestCase {

    /**
     * A well-formed 18-character ID; its first 17 characters make the too-short case below.
     */
    private static final String ID = "11010519491231002X";

    @Test
    public void theRealNameThenTheBankCardRaiseTheSafetyLevel() throws Exception {
        logIn(PASSWORD);
        ProfileActivity screen = openProfile();
        // A fresh user starts with an unfilled real name and the low safety level.
        assertTrue(shown(screen).containsAll(Arrays.asList("未填写", "低")));

        // The bank card wants the real name first: the screen offers to verify it.
        screen.findViewById(R.id.bankcard).performClick();
        // The dialog's positive button accepts the offer to verify the real name first.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        VerifyRealnameActivity verify = next();
        ((EditText) verify.findViewById(R.id.edittext_realname)).setText("王小明");
        ((EditText) verify.findViewById(R.id.edittext_id)).setText(ID);
        tap(verify.findViewById(R.id.btn_confirm));
        await(verify::isFinishing);
        // Once the verify screen finishes, the server record holds the ID, not just the screen.
        assertEquals(ID, user.idCardNum);
        backToProfile();
        await(() -> shown(screen).contains("已认证"));

        screen.findViewById(R.id.bankcard).performClick();
        BankCardManagerActivity bankCard = next();
        bankCard.findViewById(R.id.tv_bank).performClick();
        Intent choose = shadowOf(bankCard).getNextStartedActivity();
        // The bank chooser's answer is fed back by hand, carrying the bank name under
        // BankChooseActivity.KEY_BANK_NAME.
        shadowOf(bankCard).receiveResult(choose, Activity.RESULT_OK,
                new Intent().putExtra(BankChooseActivity.KEY_BANK_NAME, "中国银行"));
        ((EditText) bankCard.findViewById(R.id.edittext_bankcard)).setText("6216610100001234567");
        tap(bankCard.findViewById(R.id.btn_add));
        await(bankCard::isFinishing);
        backToProfile();
        await(() -> shown(screen).contains("已绑定"));
        // With both the real name and the bank card in place, the level moves from low to high.
        assertTrue(shown(screen).contains("高"));
        assertFalse(shown(screen).contains("低"));
    }

    @Test
    public void theIdTakes18CharactersOfAValidNumber() throws Exception {
        logIn(PASSWORD);
        VerifyRealnameActivity screen = open(VerifyRealnameActivity.class);
        EditText id = screen.findViewById(R.id.edittext_id);
        View confirm = screen.findViewById(R.id.btn_confirm);
        ((EditText) screen.findViewById(R.id.edittext_realname)).setText("王小明");
        // Seventeen characters keep confirm disabled, so no request is made.
        id.setText(ID.substring(0, 17));
        assertFalse(confirm.isEnabled());
        // 18 characters, but the check character is wrong, or the birth date is no date.
        for (String wrong : new String[] {"110105194912310021", "11010519491331002X"}) {
            id.setText(wrong);
            tap(confirm);
            awaitToast("身份证号码有误");
            // Clearing the toast makes the next pass wait for a new toast rather than match the
            // one left from this pass.
            ShadowToast.reset();
        }
        // Neither refused ID set a real name on the record.
        assertNull(user.realName);
        // A user verifies once.
        user.realName = "王小明";
        id.setText(ID);
        tap(confirm);
        awaitToast("已完成实名认证");
    }

    @Test
    public void aPhoneIsBoundByItsSmsCode() throws Exception {
        // Clearing the bound phone on the server makes the phone row show its unbound text.
        user.bindTele = null;
        logIn(PASSWORD);
        ProfileActivity screen = openProfile();
        assertTrue(shown(screen).contains("未绑定"));

        // The phone row reuses the registration screens: the number, then the SMS code, then a
        // password.
        screen.findViewById(R.id.phone).performClick();
        RegisterActivity register = next();
        ((EditText) register.findViewById(R.id.et_phone_number)).setText("13900001111");
        tap(register.findViewById(R.id.bt_next_step));
        // awaitNext is needed here because each step starts the next screen only after its request
        // is answered.
        ValidateCodeActivity validate = awaitNext();
        ((EditText) validate.findViewById(R.id.et_verification_code))
                .setText(server.smsGateway.lastCode("13900001111"));
        tap(validate.findViewById(R.id.bt_next_step));
        SetPasswordActivity password = awaitNext();
        ((EditText) password.findViewById(R.id.et_password)).setText("secret2");
        tap(password.findViewById(R.id.confirm));

        // The profile is brought back to the front and asks for the phone again.
        await(() -> shadowOf(password).peekNextStartedActivity() != null);
        // Delivering the started intent as a new intent brings the existing profile forward, and
        // the profile then asks for the phone again.
        profile.newIntent(shadowOf(password).getNextStartedActivity());
        await(() -> shown(screen).contains("13900001111"));
        assertEquals("13900001111", user.bindTele);

        screen.findViewById(R.id.phone).performClick();
        // The phone row now opens a screen that shows the bound number.
        assertTrue(shown(next()).contains("13900001111"));
    }
}
