/*
 * Drives MainActivity opened on its account tab against the backend replacement from
 * BackendTestCase. Logged in, the test seeds a user on the server and waits for the account list
 * to fill. It then checks the nickname and formatted balances, opens the score account from its
 * row, and confirms the list now shows that account. Logged out, it checks that the header and
 * list are hidden and that each entry starts the login or registration screen. The helpers read
 * the list through its adapter and check which activity was started next.
 */
package com.talrivex.magnifier.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.talrivex.magnifier.BackendTestCase;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.RegisterActivity;
import com.talrivex.magnifier.activity.account.profile.ProfileActivity;
import com.talrivex.magnifier.activity.trade.ScoreDetailActivity;
import com.talrivex.magnifier.dialog.ActiveDialog;
import com.talrivex.magnifier.utils.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import server.User;

/** The account tab of the main screen. */
public class AccountFragmentTest extends BackendTestCase {

    /**
     * Kept so a test can pause and resume the screen, which makes the tab load its accounts again.
     */
    private ActivityController<MainActivity> main;

    @Test
    public void showsTheUserAndTheAccountsTheServerHoldsAndOpensTheirScreens() throws Exception {
        // The server holds the password as its MD5, matching the "secret1" that logIn sends below.
        User user = server.addUser("13812345678", Util.MD5("secret1"));
        user.nick = "小明";
        user.balance = new BigDecimal("1234.5");
        user.score = new BigDecimal("100000");
        assertTrue(logIn("13812345678", "secret1"));
        Activity screen = openTab();
        ListView accounts = screen.findViewById(R.id.listview_account);
        // The list fills asynchronously, so wait for the cash account row before checking the
        // rest. A balance of 1234.5 shows as "1,234.50", with grouped thousands and two decimals.
        await(() -> rows(accounts).contains("现金账户"));
        assertTrue(visibleTexts(screen.getWindow().getDecorView()).contains("小明"));
        assertTrue(rows(accounts).contains("1,234.50"));
        assertFalse(rows(accounts).contains("模拟账户"));

        // The score account is not open yet: its row offers to open it.
        screen.findViewById(R.id.layout_open_mock).performClick();
        // The click shows ActiveDialog, and the server then marks the user's score account as
        // opened.
        assertEquals(ActiveDialog.class.getName(), awaitStarted().getComponent().getClassName());
        assertTrue(user.scoreOpened);
        // Pausing and resuming makes the tab fetch again, and the list now includes the score
        // account, with 100000 shown as "100,000.00".
        main.pause().resume();
        await(() -> rows(accounts).contains("模拟账户"));
        assertTrue(rows(accounts).contains("100,000.00"));
        // Once the score account is open, the row offering to open it is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_open_mock).getVisibility());
        // The server lists the score account first.
        accounts.performItemClick(null, 0, 0);
        assertStarted(ScoreDetailActivity.class);

        screen.findViewById(R.id.tv_nickname).performClick();
        assertStarted(ProfileActivity.class);
    }

    @Test
    public void loggedOutItOffersLoginAndRegistration() throws Exception {
        Activity screen = openTab();
        assertEquals(View.GONE, screen.findViewById(R.id.layout_header_logined).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.listview_account).getVisibility());
        screen.findViewById(R.id.btn_login).performClick();
        assertStarted(LoginActivity.class);
        screen.findViewById(R.id.btn_register).performClick();
        assertStarted(RegisterActivity.class);
        // Opening the score account asks for a login first.
        screen.findViewById(R.id.layout_open_mock).performClick();
        assertStarted(LoginActivity.class);
    }

    private Activity openTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The "position" extra 3 selects the account tab, and the controller is kept in main for
        // later pause and resume.
        main = screen(MainActivity.class, intent.putExtra("position", 3));
        return main.get();
    }

    /** The texts of the list's rows, as its adapter shows them. */
    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter inflates each row fresh, with no recycled view, so the texts do not
            // depend on which rows the ListView has laid out.
            texts.addAll(visibleTexts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    private static void assertStarted(Class<? extends Activity> screen) {
        // Takes one started intent off Robolectric's record, so each call checks and consumes one
        // activity start.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }
}
