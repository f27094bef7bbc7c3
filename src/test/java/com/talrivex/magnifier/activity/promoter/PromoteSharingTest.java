/*
 * Tests the promotion screen reached from the main screen's promotion item. Before each test,
 * signIn creates a user who has brought 12 friends, each trading 25 hands. It then logs that user
 * in, opens MainActivity at position 2 and waits until the account is activated. The first test
 * starts as a user who is not a promoter. That user reaches the screen through the web page's
 * AppJs bridge, copies and shares the link, claims the three rewards once each, and applies to
 * become a promoter. The second test makes the user a promoter and checks several things: the
 * commission, user count and lot count; the withdrawal intent; the two pages of brought users; and
 * the backstage web page.
 */
package com.talrivex.magnifier.activity.promoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.BackendTestCase;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.activity.web.WebZoomActivity;
import com.talrivex.magnifier.utils.Util;
import com.talrivex.magnifier.webviewjs.AppJs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import server.PromoterApi;
import server.User;

/** The promotion screen, reached from the found tab: the share rewards, or the promoter's commission and team. */
public class PromoteSharingTest extends BackendTestCase {

    /**
     * The account under test; signIn gives it the 12 brought friends that both tests rely on.
     */
    private User user;
    /**
     * The main screen opened at position 2; both tests start by clicking its promotion item.
     */
    private Activity main;

    @Before
    public void signIn() throws Exception {
        // The server stores the MD5 of the password, while logIn below is given the plain
        // "secret1".
        user = server.addUser("13812345678", Util.MD5("secret1"));
        for (int i = 1; i <= 12; i++) {
            // With 10 + i running from 11 to 22, the numbers are 13900000011 to 13900000022:
            // twelve distinct 11-digit phones.
            User friend = server.addUser("139000000" + (10 + i), Util.MD5("secret2"));
            PromoterApi.bring(user, friend);
            // 12 friends x 25 hands = 300 hands, the total the reward checks in the first test
            // rely on.
            PromoterApi.trade(friend, 25);
        }
        assertTrue(logIn(user.tele, "secret1"));
        main = screen(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("position", 2)).get();
        // The tests click only after the account reports itself activated.
        await(() -> com.talrivex.magnifier.controller.UserInfoManager.getInstance().hasActivatedCainiuAccount());
    }

    @Test
    public void aUserWhoIsNoPromoterSharesTheLinkAndClaimsTheRewards() throws Exception {
        main.findViewById(R.id.promotion_share_found_item).performClick();
        WebActivity gift = awaitNext();
        // The share-for-gift page opens the promotion screen through the bridge.
        ((AppJs) shadowOf(gift.getWebView()).getJavascriptInterface("AppJs")).openPromoterActivity();
        PromoteSharingActivity sharing = next();
        TextView link = sharing.findViewById(R.id.tv_share_links);
        // The link comes from the server, so it is awaited until it carries "promoteId=".
        await(() -> link.getText().toString().contains("promoteId="));
        assertTrue(((ImageView) sharing.findViewById(R.id.iv_qrcode_share)).getDrawable() instanceof BitmapDrawable);
        sharing.findViewById(R.id.layout_share_links).performClick();
        ClipboardManager clipboard = (ClipboardManager) sharing.getSystemService(Context.CLIPBOARD_SERVICE);
        // Clicking the link area copies exactly the shown link text to the clipboard.
        assertEquals(link.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        sharing.findViewById(R.id.layout_share_friend).performClick();
        await(() -> ShadowToast.getLatestToast() != null);

        // 300 hands traded by the friends: all three rewards can be claimed, once each.
        ImageView ten = sharing.findViewById(R.id.iv_share_ten);
        await(ten::isEnabled);
        ten.performClick();
        await(() -> !ten.isEnabled());
        // The first reward credits 10 to the balance, which started at zero for this new user.
        assertEquals(0, new BigDecimal(10).compareTo(user.balance));
        sharing.findViewById(R.id.iv_share_ninety).performClick();
        sharing.findViewById(R.id.iv_share_five_hundred).performClick();
        // Three claimed tasks, one per reward; a second claim of the same reward would not raise
        // the count.
        await(() -> user.claimedTasks.size() == 3);
        await(() -> !sharing.findViewById(R.id.iv_share_ninety).isEnabled()
                && !sharing.findViewById(R.id.iv_share_five_hundred).isEnabled());
        // Score 590 is the other two rewards, 90 + 500; the 10 went to the balance instead.
        assertEquals(0, new BigDecimal(590).compareTo(user.score));

        // With every reward claimed the user may apply: a reason is needed, then the application waits for review.
        sharing.findViewById(R.id.title_bar_right).performClick();
        PromoterApplyActivity apply = next();
        Button partner = apply.findViewById(R.id.btn_promote_partner);
        await(partner::isEnabled);
        partner.performClick();
        // The reason screen is started for a result, so it is opened from the intent recorded for
        // it.
        PromoterApplyReasonActivity reason = open(shadowOf(apply).getNextStartedActivityForResult().intent);
        Button submit = reason.findViewById(R.id.btn_submit_comments);
        EditText edit = reason.findViewById(R.id.ed_apply_reason);
        // Spaces alone count as no reason, and submit stays disabled.
        edit.setText("   ");
        assertFalse(submit.isEnabled());
        edit.setText("朋友多，交易活跃");
        submit.performClick();
        await(() -> dialogTexts().contains("申请已提交，请等待审核"));
        assertEquals(PromoterApi.WAITING, user.promoteStatus);
        sharing.findViewById(R.id.title_bar_right).performClick();
        // Reopened after applying, the apply button reads "审核中" and stays disabled.
        Button waiting = ((PromoterApplyActivity) next()).findViewById(R.id.btn_promote_partner);
        await(() -> "审核中".contentEquals(waiting.getText()));
        assertFalse(waiting.isEnabled());
    }

    @Test
    public void aPromoterSeesCommissionTeamAndFlowAndTheBackstage() throws Exception {
        // The status is set on the server's user before trading, and one friend trades another 100
        // hands, making 12 x 25 + 100 = 400 lots.
        user.promoteStatus = PromoterApi.PROMOTER;
        PromoterApi.trade(user.broughtUsers.get(0), 100);
        main.findViewById(R.id.promotion_share_found_item).performClick();
        PromoteSharingActivity sharing = awaitNext();
        TextView commission = sharing.findViewById(R.id.tv_commission);
        // 200.00 is 100 hands x 2; the 300 hands traded in signIn, before the status was set, add
        // nothing, as these assertions expect.
        await(() -> "200.00".contentEquals(commission.getText()));
        assertEquals("12", ((TextView) sharing.findViewById(R.id.tv_registered_users)).getText().toString());
        assertEquals("400", ((TextView) sharing.findViewById(R.id.tv_number_of_lots_traded_sum)).getText().toString());

        sharing.findViewById(R.id.btn_transfers).performClick();
        Intent draw = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The withdrawal screen receives the commission as a double extra, 200.0.
        assertEquals(200.0, draw.getDoubleExtra(WithdrawalCommissionActivity.WITHDRAWAL_COMMISSION, 0), 0);

        sharing.findViewById(R.id.relayout_registered_user).performClick();
        RegisteredUsersPromotionActivity users = next();
        PullToRefreshListView pull = users.findViewById(R.id.pull_refresh);
        ListView list = pull.getRefreshableView();
        await(() -> list.getAdapter().getCount() == 10);
        pull.pullAndRelease(Mode.PULL_FROM_END);
        // The first page holds 10 of the 12 users, and pulling from the end loads the other 2.
        await(() -> list.getAdapter().getCount() == 12);

        users.findViewById(R.id.tv_official_website).performClick();
        WebZoomActivity backstage = next();
        WebView page = backstage.findViewById(R.id.webView1);
        assertEquals("http://" + backstage.getString(R.string.official_backstage_url), shadowOf(page).getLastLoadedUrl());
        assertNotNull(shadowOf(page).getJavascriptInterface("AppJs"));
    }
}
