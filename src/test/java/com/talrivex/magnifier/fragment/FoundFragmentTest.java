/*
 * Drives MainActivity on its found tab against the backend replacement. Logged in, the user has
 * one unread trade reminder. Once the account list shows the cash account is active, a pause and
 * resume lets the tab show the reminder badge. Opening the reminders clears the count on the
 * server and, after another resume, the badge on screen. The test then checks which screen or web
 * page each entry starts, and that the promotion entry follows the user's promoter status. Logged
 * out, entries that need an account show the not-logged-in dialog, while the others still open.
 */
package com.talrivex.magnifier.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.talrivex.magnifier.BackendTestCase;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.found.SystemMessageActivity;
import com.talrivex.magnifier.activity.found.TradingToRemindActivity;
import com.talrivex.magnifier.activity.promoter.PromoteSharingActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.activity.web.WebViewActivity;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.utils.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.FoundApi;
import server.PromoterApi;
import server.User;

/** The found tab of the main screen. */
public class FoundFragmentTest extends BackendTestCase {

    /**
     * Held so the test can pause and resume the screen, which makes the tab refresh.
     */
    private ActivityController<MainActivity> main;

    @Test
    public void loggedInItMarksUnreadRemindersAndOpensEachEntry() throws Exception {
        User user = server.addUser("13812345678", Util.MD5("secret1"));
        // One unread reminder for this user on the server, which the badge should reflect.
        server.getFoundApi().remind(user, "成交提醒", "您的订单已成交");
        assertTrue(logIn(user.tele, "secret1"));
        Activity screen = openTab();
        // The account list, which tells that the cash account is active, comes with the account tab.
        await(() -> UserInfoManager.getInstance().hasActivatedCainiuAccount());
        // Resuming after the account is known to be active makes the tab fetch again, so the badge
        // can appear.
        main.pause().resume();
        View badge = screen.findViewById(R.id.trading_to_remind_found_item).findViewById(R.id.found_item_img_right);
        await(() -> badge.getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.trading_to_remind_found_item).performClick();
        // The started intent is passed to open, and the test then waits until the server counts no
        // unread reminders for this user.
        open(assertStarted(TradingToRemindActivity.class));
        await(() -> FoundApi.unread(user) == 0);
        main.pause().resume();
        // After another resume the badge becomes INVISIBLE, not GONE, the same state as when
        // logged out.
        await(() -> badge.getVisibility() == View.INVISIBLE);

        screen.findViewById(R.id.message_found_item).performClick();
        assertStarted(SystemMessageActivity.class);
        screen.findViewById(R.id.task_center_found_item).performClick();
        // Task centre and activity centre open different web screens, WebActivity and
        // WebViewActivity; only the page path at the end of each URL is checked.
        assertTrue(assertStarted(WebActivity.class).getStringExtra("URL").endsWith("/activity/taskCenter.html"));
        screen.findViewById(R.id.activity_center_found_item).performClick();
        assertTrue(assertStarted(WebViewActivity.class).getStringExtra("URL").endsWith("/activity/hdCenter.html"));

        // Promotion: a user who is no promoter gets the share-for-gift page, a promoter the promoter's screen.
        screen.findViewById(R.id.promotion_share_found_item).performClick();
        assertTrue(awaitStarted().getStringExtra("URL").endsWith("/activity/shareForGift.html"));
        // The promoter status is changed on the server between the two clicks, and the second
        // click follows the change: it starts PromoteSharingActivity and passes the status as
        // "isPromote".
        user.promoteStatus = PromoterApi.PROMOTER;
        screen.findViewById(R.id.promotion_share_found_item).performClick();
        Intent sharing = awaitStarted();
        assertEquals(PromoteSharingActivity.class.getName(), sharing.getComponent().getClassName());
        assertEquals(PromoterApi.PROMOTER, sharing.getIntExtra("isPromote", 0));
    }

    @Test
    public void loggedOutTheEntriesThatNeedAnAccountAskForALogin() throws Exception {
        Activity screen = openTab();
        // Logged out, the reminder badge starts out invisible.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.trading_to_remind_found_item)
                .findViewById(R.id.found_item_img_right).getVisibility());
        screen.findViewById(R.id.trading_to_remind_found_item).performClick();
        // No screen starts; the not-logged-in tip appears in a dialog instead.
        assertTrue(dialogTexts().contains(screen.getString(R.string.not_login_tip)));
        screen.findViewById(R.id.customer_service_found_item).performClick();
        assertTrue(assertStarted(WebActivity.class).getStringExtra("URL").endsWith("/activity/service.html"));
        screen.findViewById(R.id.message_found_item).performClick();
        assertStarted(SystemMessageActivity.class);
    }

    private Activity openTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        main = screen(MainActivity.class, intent.putExtra("position", 2));
        return main.get();
    }

    private static Intent assertStarted(Class<? extends Activity> screen) {
        // Consumes one recorded start, checks its class and returns the intent so the caller can
        // read its extras.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
