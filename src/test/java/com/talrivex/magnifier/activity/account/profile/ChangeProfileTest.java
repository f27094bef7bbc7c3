/*
 * Drives the profile's edit screens against the backend replacement and checks both what the
 * screens show and what the server's user record holds. Each test logs in first, so the screens
 * act for a live session. The nick and signature test opens each edit screen from the profile,
 * then calls backToProfile so the rows query the server again. The password tests check that
 * confirm is gated on the new password's length and that a wrong old password leaves the session
 * and the old password working. They also check that a right old password ends the session, after
 * which only the new password logs in.
 */
package com.talrivex.magnifier.activity.account.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.controller.UserInfoManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The nick, the signature and the login password, changed from the profile. */
public class ChangeProfileTest extends ProfileTestCase {

    @Test
    public void aNewNickAndSignatureShowOnReturn() throws Exception {
        logIn(PASSWORD);
        ProfileActivity screen = openProfile();

        screen.findViewById(R.id.nickname).performClick();
        ChangeNicknameActivity nick = next();
        ((EditText) nick.findViewById(R.id.editText_nick)).setText("小明ab");
        tap(nick.findViewById(R.id.btn_save));
        // Unlike the signature screen, the nick screen shows a tip dialog after saving, and the
        // click on that dialog's single button is what finishes the activity.
        await(() -> nick.mDialogTip.isShowing());
        nick.mDialogTip.findViewById(R.id.dialog_tip_TextView_single).performClick();
        assertTrue(nick.isFinishing());

        screen.findViewById(R.id.signature).performClick();
        ChangeSignatureActivity sign = next();
        ((EditText) sign.findViewById(R.id.editText_signature)).setText("长期持有");
        tap(sign.findViewById(R.id.btn_save));
        // The signature screen finishes by itself once the save is answered, so the test waits on
        // isFinishing with no dialog in between.
        await(sign::isFinishing);

        // The edit screens changed only the server, so the profile must be paused and resumed to
        // re-query before its rows can show the new values.
        backToProfile();
        assertTrue(shown(screen).contains("小明ab"));
        assertTrue(shown(screen).contains("长期持有"));
        // Checking the server record as well as the screen catches a value that was shown without
        // ever being saved.
        assertEquals("小明ab", user.nick);
        assertEquals("长期持有", user.personSign);
    }

    @Test
    public void theNickTakesFourToSixteenBytesAndOneChange() throws Exception {
        logIn(PASSWORD);
        ChangeNicknameActivity screen = open(ChangeNicknameActivity.class);
        EditText nick = screen.findViewById(R.id.editText_nick);
        View save = screen.findViewById(R.id.btn_save);
        nick.setText("abc");
        // Three ASCII bytes fall below the four-byte minimum, so save is disabled and nothing can
        // be sent.
        assertFalse(save.isEnabled());
        // A Chinese character counts two bytes; no more than 16 are taken.
        nick.setText("一二三四五六七八九");
        // Nine characters make 18 bytes, so the field keeps only the first eight, which make 16
        // bytes.
        assertEquals("一二三四五六七八", nick.getText().toString());
        // Spaces count while typing but are not sent: the server refuses the 2 bytes left.
        nick.setText(" ab ");
        tap(save);
        awaitToast("昵称应为4-16个字符");
        // The refused nick never reached the record, which stays null.
        assertNull(user.nick);
        // Changed elsewhere meanwhile: the server refuses a second change.
        user.nickStatus = 1;
        nick.setText("abcd");
        tap(save);
        awaitToast("昵称只能修改一次");
        // Once the app knows, the screen shows no form.
        logIn(PASSWORD);
        screen = open(ChangeNicknameActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_warning).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.layout_change).getVisibility());
    }

    @Test
    public void aNewPasswordAsksForANewLoginAndOnlyItLogsIn() throws Exception {
        logIn(PASSWORD);
        ProfileActivity screen = openProfile();
        screen.findViewById(R.id.modify_password).performClick();
        ChangePwdActivity change = next();
        ((EditText) change.findViewById(R.id.edittext_old_pwd)).setText(PASSWORD);
        ((EditText) change.findViewById(R.id.edittext_new_pwd)).setText("secret2");
        tap(change.findViewById(R.id.btn_confirm));
        await(change::isFinishing);
        // The profile closes too, and the login screen opens.
        shadowOf(screen).receiveResult(change.getIntent(), shadowOf(change).getResultCode(), null);
        assertTrue(screen.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        // The local session is cleared as well, not only the server's.
        assertFalse(UserInfoManager.getInstance().isLogin());
        assertFalse(logIn(PASSWORD));
        assertTrue(logIn("secret2"));
    }

    @Test
    public void theOldPasswordMustBeRightAndTheNewOneSixLong() throws Exception {
        logIn(PASSWORD);
        ChangePwdActivity screen = open(ChangePwdActivity.class);
        EditText oldPassword = screen.findViewById(R.id.edittext_old_pwd);
        EditText newPassword = screen.findViewById(R.id.edittext_new_pwd);
        View confirm = screen.findViewById(R.id.btn_confirm);
        oldPassword.setText("secret9");
        newPassword.setText("short");
        // Five characters are one short of six, so confirm stays disabled even before the wrong
        // old password is checked.
        assertFalse(confirm.isEnabled());
        newPassword.setText("secret2");
        tap(confirm);
        awaitToast("原密码错误");
        // A wrong old password leaves confirm enabled for a retry and keeps the screen open, the
        // session alive and the old password valid.
        assertTrue(confirm.isEnabled());
        assertFalse(screen.isFinishing());
        assertTrue(UserInfoManager.getInstance().isLogin());
        assertTrue(logIn(PASSWORD));
    }
}
