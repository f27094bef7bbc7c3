/*
 * Delivers custom push messages through PushAgent and opens the popup screen they start. The
 * message_type extra picks the target: "1" opens the system message named by messageId, and "2"
 * opens the trade reminders. The negative button opens the target, and in the reminder case the
 * positive button only closes the popup.
 */
package com.talrivex.magnifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talrivex.magnifier.BackendTestCase;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.found.SysMsgInfoActivity;
import com.talrivex.magnifier.activity.found.TradingToRemindActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A pushed message pops up; its button opens what the message tells of. */
public class PushPopupTest extends BackendTestCase {

    @Test
    public void aPushedSystemMessageOpensTheMessage() throws Exception {
        // The message is published on the server first, so the popup carries an id the server
        // knows.
        String id = server.getFoundApi().publish("维护通知", "今晚系统维护");
        Activity popup = push("1", id, "维护通知", "今晚系统维护");
        assertTrue(visibleTexts(popup.getWindow().getDecorView()).contains("今晚系统维护"));
        popup.findViewById(R.id.btn_negative).performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees only what the
        // last click started.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SysMsgInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("id"));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void aPushedTradeReminderOpensTheRemindersAndTheOtherButtonCloses() throws Exception {
        Activity popup = push("2", null, "成交提醒", "您的订单已成交");
        popup.findViewById(R.id.btn_negative).performClick();
        assertEquals(TradingToRemindActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        popup = push("2", null, "成交提醒", "您的订单已成交");
        popup.findViewById(R.id.btn_positive).performClick();
        // The first button's intent was already taken, so null here shows that the positive button
        // started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(popup.isFinishing());
    }

    /** Delivers a custom message as the push service would; the popup it opens. */
    private Activity push(String type, String messageId, String title, String text) throws Exception {
        UMessage message = new UMessage();
        message.display_type = UMessage.DISPLAY_TYPE_CUSTOM;
        message.title = title;
        message.text = text;
        message.extra.put("message_type", type);
        // A trade reminder carries no message id, so the extra is left out.
        if (messageId != null) {
            message.extra.put("messageId", messageId);
        }
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliver(message);
        // The popup starts after delivery, so awaitStarted runs the main looper until an intent
        // appears.
        Intent popup = awaitStarted();
        assertEquals(PushPopupActivity.class.getName(), popup.getComponent().getClassName());
        return open(popup);
    }
}
