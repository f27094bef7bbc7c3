/*
 * Fills the server with system notices or trade reminders, opens their list screens and pulls from
 * the end to load the second page. This checks the page size, the newest-first order and what
 * opening a row shows. The reminder test also checks on the server that the user has nothing
 * unread once both pages have shown.
 */
package com.talrivex.magnifier.activity.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.BackendTestCase;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.utils.Util;

import org.junit.Test;

import server.FoundApi;
import server.User;

/** System messages with their detail, and the user's trade reminders. */
public class MessagesTest extends BackendTestCase {

    @Test
    public void systemMessagesPageAndOpenTheirDetail() throws Exception {
        for (int i = 1; i <= 11; i++) {
            server.getFoundApi().publish("公告" + i, "内容" + i);
        }
        SystemMessageActivity messages = open(SystemMessageActivity.class);
        PullToRefreshListView pull = messages.findViewById(R.id.pulllist_system_message);
        ListView list = pull.getRefreshableView();
        // Eleven notices give a first page of ten; the pull from the end loads the eleventh.
        await(() -> list.getAdapter().getCount() == 10);
        pull.pullAndRelease(Mode.PULL_FROM_END);
        await(() -> list.getAdapter().getCount() == 11);
        // Row 10 holds 公告1, the oldest notice, so the list runs newest first.
        assertTrue(visibleTexts(list.getAdapter().getView(10, null, list)).contains("公告1"));

        // Row 0 is therefore 公告11, whose detail must show its content 内容11.
        list.performItemClick(null, 0, 0);
        Activity detail = next();
        await(() -> visibleTexts(detail.getWindow().getDecorView()).contains("内容11"));
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).contains("公告11"));
    }

    @Test
    public void tradeRemindersPageAndAreReadOnceShown() throws Exception {
        User user = server.addUser("13812345678", Util.MD5("secret1"));
        for (int i = 1; i <= 12; i++) {
            server.getFoundApi().remind(user, "成交提醒" + i, "您的订单已成交");
        }
        assertTrue(logIn(user.tele, "secret1"));
        TradingToRemindActivity reminders = open(TradingToRemindActivity.class);
        PullToRefreshListView pull = reminders.findViewById(R.id.listview);
        ListView list = pull.getRefreshableView();
        await(() -> list.getAdapter().getCount() == 10);
        // The newest reminder, 成交提醒12, heads the first page of ten.
        assertTrue(visibleTexts(list.getAdapter().getView(0, null, list)).contains("成交提醒12"));
        pull.pullAndRelease(Mode.PULL_FROM_END);
        await(() -> list.getAdapter().getCount() == 12);
        // Both pages have been loaded and shown, and the server then counts no reminder as unread.
        assertEquals(0, FoundApi.unread(user));
    }
}
