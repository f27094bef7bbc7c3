/*
 * Walks registration and the password reset through their screens: a phone number, the SMS code
 * the test server's gateway recorded, then a password. enterCode reads that code from the gateway,
 * so a test calls it only after the code has been sent. Both flows end logged in on the main
 * screen.
 */
package com.talrivex.magnifier.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.talrivex.magnifier.BackendTestCase;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.utils.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.User;

/** Registration and the reset of a forgotten password, each by the SMS code the server sent. */
public class RegisterTest extends BackendTestCase {

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Types the SMS code into the code screen and goes on; returns the password screen. */
    private Activity enterCode(Activity validate, String phone) throws Exception {
        // The last code sent to the number is the right one.
        type(validate, R.id.et_verification_code, server.smsGateway.lastCode(phone));
        validate.findViewById(R.id.bt_next_step).performClick();
        return awaitNext();
    }

    @Test
    public void aNewUserRegistersBySmsCodeAndIsLoggedIn() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.change_account).performClick();
        Activity register = next();
        type(register, R.id.et_phone_number, "13912345678");
        // Next stays disabled until the agreement is checked.
        assertFalse(register.findViewById(R.id.bt_next_step).isEnabled());
        ((CheckBox) register.findViewById(R.id.cb_agreement)).setChecked(true);
        register.findViewById(R.id.bt_next_step).performClick();

        Activity validate = awaitNext();
        String code = server.smsGateway.lastCode("13912345678");
        // This picks whichever of "0000" and "1111" differs from the real code, so the entry is
        // always wrong.
        type(validate, R.id.et_verification_code, code.equals("0000") ? "1111" : "0000");
        validate.findViewById(R.id.bt_next_step).performClick();
        // A wrong code leaves the code screen open for the correct one.
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        Activity setPassword = enterCode(validate, "13912345678");
        type(setPassword, R.id.et_password, "secret1");
        setPassword.findViewById(R.id.confirm).performClick();

        Activity main = awaitNext();
        assertEquals(MainActivity.class, main.getClass());
        // The success dialog shows over the main screen, and the new number is the logged-in one.
        assertTrue(dialogTexts().contains("注册成功"));
        assertTrue(UserInfoManager.getInstance().isLogin());
        assertEquals("13912345678", UserInfoManager.getInstance().getTele());
        // The code screen gets the password screen's result and closes with it.
        shadowOf(validate).receiveResult(setPassword.getIntent(), shadowOf(setPassword).getResultCode(),
                shadowOf(setPassword).getResultIntent());
        assertTrue(validate.isFinishing());
    }

    @Test
    public void aForgottenPasswordIsResetBySmsCode() throws Exception {
        User user = server.addUser("13812345678", Util.MD5("secret1"));
        LoginActivity login = open(LoginActivity.class);
        // Fills in just the phone number, with no password, before asking to reset it.
        LoginTest.type(login, "13812345678", "");
        login.findViewById(R.id.forget_password).performClick();
        Activity verify = next();
        // The verify screen goes on with nothing typed into it, so it works from the number
        // entered on the login page.
        verify.findViewById(R.id.bt_next_step).performClick();
        Activity setPassword = enterCode(awaitNext(), "13812345678");
        type(setPassword, R.id.et_password, "newpass1");
        setPassword.findViewById(R.id.confirm).performClick();
        // The reset shows its success dialog; the dialog's left button goes on to the main screen.
        await(() -> dialogTexts().contains("重置成功，请妥善保管"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();

        // The reset logged the user in with the new password: the main screen shows the account
        // tab, and no login screen asks again.
        MainActivity main = next();
        // The main screen opens on the account tab.
        assertEquals(R.id.main_tab_account, ((RadioGroup) main.findViewById(R.id.main_tabs)).getCheckedRadioButtonId());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(UserInfoManager.getInstance().isLogin());
        // The server now holds the MD5 of the new password in place of the old one.
        assertEquals(Util.MD5("newpass1"), user.password);
    }
}
