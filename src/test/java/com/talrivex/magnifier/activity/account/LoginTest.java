/*
 * Tests the login screen against the test server. One test logs in, hands over to the main screen
 * and registers the device for pushes; the other covers the refusals for empty fields, a wrong
 * password and an unknown number. type and logIn fill the form of whichever page the pager shows,
 * and other tests reuse them.
 */
package com.talrivex.magnifier.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.talrivex.magnifier.BackendTestCase;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.guide.SplashActivity;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.utils.Util;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.User;

public class LoginTest extends BackendTestCase {

    /**
     * Types into the login form the pager shows: the phone number (null on the saved account's
     * page, which hides it) and the password; returns its "登录" button.
     */
    static View type(LoginActivity login, String phone, String password) {
        ViewPager pager = (ViewPager) login.findViewById(R.id.pager);
        // FragmentPagerAdapter tags each page's fragment "android:switcher:<pager id>:<position>",
        // so the current item's tag finds the form on screen.
        View page = login.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem()).getView();
        if (phone != null) {
            ((EditText) page.findViewById(R.id.et_phone_number)).setText(phone);
        }
        ((EditText) page.findViewById(R.id.et_password)).setText(password);
        return page.findViewById(R.id.login);
    }

    /** Types and taps "登录", which a user can do only while the screen enables it. */
    static void logIn(LoginActivity login, String phone, String password) {
        View button = type(login, phone, password);
        // performClick runs the listener even on a disabled button, so this check keeps the test
        // to what a user could do.
        assertTrue(button.isEnabled());
        button.performClick();
    }

    @Test
    public void aUserLogsInAndTheMainScreenFollows() throws Exception {
        User user = server.addUser("13812345678", Util.MD5("secret1"));
        // The splash asks for a login first when the saved one has expired.
        LoginActivity.enter(Robolectric.buildActivity(SplashActivity.class).create().get(), false, true);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<LoginActivity> screen = screen(LoginActivity.class, intent);
        logIn(screen.get(), "13812345678", "secret1");
        // The system stops the finished screen at once, before the account list (on its way) arrives.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs queued main-thread tasks one at a time, so the loop stops as soon as the screen is
        // finishing and nothing queued after that has run yet; it fails after ten seconds.
        for (long end = System.currentTimeMillis() + 10000; !screen.get().isFinishing(); Thread.sleep(1)) {
            assertTrue(System.currentTimeMillis() < end);
            looper.runOneTask();
        }
        // Stops and destroys the screen as the system would, before the rest of the queue runs.
        screen.pause().stop().destroy();

        assertTrue(UserInfoManager.getInstance().isLogin());
        assertEquals("13812345678", UserInfoManager.getInstance().getTele());
        Activity main = next();
        assertEquals(MainActivity.class, main.getClass());
        // The main screen opens on the first tab, position 0.
        assertEquals(0, main.getIntent().getIntExtra("position", -1));
        // The account list requested after login arrives later, while the main screen is up.
        await(() -> UserInfoManager.getInstance().getAccountInfoList() != null);
        // Pushes to the user reach this device.
        await(() -> PushAgent.getInstance(main).getRegistrationId().equals(user.deviceId));
    }

    @Test
    public void theScreenRefusesEmptyFieldsAWrongPasswordAndOffersRegistration() throws Exception {
        server.addUser("13812345678", Util.MD5("secret1"));
        LoginActivity login = open(LoginActivity.class);
        // The button stays disabled while either field is empty.
        assertFalse(type(login, "13812345678", "").isEnabled());
        assertFalse(type(login, "", "secret1").isEnabled());

        logIn(login, "13812345678", "wrong12");
        // The server counts the failed attempt, and the user stays logged out.
        await(() -> dialogTexts().contains("密码错误，已输错1次"));
        assertFalse(UserInfoManager.getInstance().isLogin());

        logIn(login, "13900000000", "secret1");
        await(() -> dialogTexts().contains(login.getString(R.string.phone_num_not_exist)));
        // The dialog's right button goes to registration with the unknown number filled in.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        Intent register = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("13900000000", register.getStringExtra("PHONE_NUMBER"));
    }
}
