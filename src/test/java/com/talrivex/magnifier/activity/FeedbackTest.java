/*
 * Signed in, sends feedback from the feedback screen and checks that the server stored it, then
 * has the server reply. It follows the reply record from a fresh feedback screen to the reply
 * list, and ends when the unread dot hides after the server marks the reply read.
 */
package com.talrivex.magnifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.finance.SignedInTestCase;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class FeedbackTest extends SignedInTestCase {

    @Test
    public void feedbackIsSentAndTheReplyIsListedAndMarkedRead() throws Exception {
        FeedbackActivity feedback = open(FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.ed_feedback)).setText("提现几天到账？");
        feedback.findViewById(R.id.btn_submit_comments).performClick();
        // The success notice appears in a dialog, so the test waits on the dialog's texts.
        await(() -> dialogTexts().contains(feedback.getString(R.string.feedback_succes)));
        assertEquals("提现几天到账？", server.getShellApi().getFeedbacks(user.tele).get(0).content);

        server.getShellApi().reply(user.tele, "下一个工作日到账");
        // The second screen is kept as a controller so it can be paused and resumed later to load
        // again.
        ActivityController<FeedbackActivity> screen = screen(FeedbackActivity.class, null);
        View replies = screen.get().findViewById(R.id.reply_record_layout);
        View dot = screen.get().findViewById(R.id.iv_found_feedback_round);
        // Both the reply row and the unread dot become visible only after the server's answers
        // arrive.
        await(() -> replies.getVisibility() == View.VISIBLE && dot.getVisibility() == View.VISIBLE);
        replies.performClick();
        ReplyRecordActivity record = open(awaitStarted());
        ListView list = ((PullToRefreshListView) record.findViewById(R.id.pulllist_reply_record)).getRefreshableView();
        await(() -> list.getAdapter().getCount() == 1);
        assertTrue(visibleTexts(list.getAdapter().getView(0, null, list)).contains("答:下一个工作日到账"));

        // Opening the record marks the reply read on the server; waiting for that prevents a
        // resume from loading the old unread state.
        await(() -> server.getShellApi().getFeedbacks(user.tele).get(0).replyRead);
        // Pausing and resuming makes the screen ask the server again, which hides the dot.
        screen.pause().resume();
        await(() -> dot.getVisibility() == View.INVISIBLE);
    }
}
