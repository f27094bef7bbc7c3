/*
 * Exercises the AppJs bridge that the web screens register. Each test signs in a prepared user and
 * opens a web screen. It then takes the bridge object the WebView holds under the name AppJs,
 * calls its methods directly, and checks which activity started, with which extras, or what stored
 * state changed. Started activities are read in order from Robolectric's queue. A screen that is
 * not a WebActivity is expected to start nothing.
 */
package com.talrivex.magnifier.webviewjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.BackendTestCase;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.account.CouponListActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.finance.RechargeActivity;
import com.talrivex.magnifier.activity.account.finance.TransferActivity;
import com.talrivex.magnifier.activity.account.finance.WithdrawActivity;
import com.talrivex.magnifier.activity.account.profile.ProfileActivity;
import com.talrivex.magnifier.activity.promoter.PromoterApplyReasonActivity;
import com.talrivex.magnifier.activity.simulation.SimulationPracticeActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.activity.web.WebViewActivity;
import com.talrivex.magnifier.activity.web.WebZoomActivity;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.model.newmodel.account.AccountInfoListModel;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityUser;
import com.talrivex.magnifier.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import server.User;

/** The web pages' JS bridge: Robolectric's WebView runs no script, so the tests call it as a page would. */
public class AppJsTest extends BackendTestCase {

    private User user;

    @Before
    public void signIn() throws Exception {
        user = server.addUser("13812345678", Util.MD5("secret1"));
        user.realName = "张三";
        user.idCardNum = "110101199001011234";
        user.bankName = "招商银行";
        user.bankNum = "6225880000001234";
        user.balance = new BigDecimal("1000");
        // Every test starts from this logged-in user; the assertTrue stops a test here if login
        // fails, rather than at a later step.
        assertTrue(logIn(user.tele, "secret1"));
    }

    @Test
    public void theCashAccountPageReachesTheMoneyScreens() throws Exception {
        Activity main = screen(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("position", 3)).get();
        ListView accounts = main.findViewById(R.id.listview_account);
        // The list fills asynchronously, so the click waits until cashRow finds the cash account
        // row.
        await(() -> cashRow(accounts) >= 0);
        // performItemClick with a null view still calls the list's item-click listener for that
        // position.
        accounts.performItemClick(null, cashRow(accounts), 0);
        WebActivity page = next();
        assertTrue(shadowOf(page.getWebView()).getLastLoadedUrl().endsWith("/activity/cashAccount.html"));
        AppJs bridge = bridge(page.getWebView());
        assertEquals(UserInfoManager.getInstance().getToken(), bridge.getToken());

        bridge.openTopUpActivity();
        assertStarted(RechargeActivity.class);
        bridge.openTransferActivity();
        assertStarted(TransferActivity.class);
        // Withdrawal first asks for the login password in a dialog. WithdrawActivity starts only
        // after the password is entered and confirmed, and not at once, hence awaitStarted.
        bridge.openWithDrawActivity();
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.edit_pwd)).setText("secret1");
        password.findViewById(R.id.btn_right).performClick();
        assertEquals(WithdrawActivity.class.getName(), awaitStarted().getComponent().getClassName());
        bridge.gotoHall();
        // gotoHall returns to MainActivity at position 0 and finishes the web page.
        assertEquals(0, assertStarted(MainActivity.class).getIntExtra("position", -1));
        assertTrue(page.isFinishing());
    }

    @Test
    public void thePagesOpenTheAppsScreensAndPages() throws Exception {
        WebActivity page = openPage();
        AppJs bridge = bridge(page.getWebView());
        bridge.gotoCouponListActivity();
        assertStarted(CouponListActivity.class);
        bridge.openUserProfilePage();
        assertStarted(ProfileActivity.class);
        bridge.openSimulationPracticeActivity();
        assertStarted(SimulationPracticeActivity.class);
        bridge.login();
        assertStarted(LoginActivity.class);
        bridge.applyForPartner();
        // applyForPartner starts its screen for a result, and the test pins the request code.
        assertEquals(4352, shadowOf(page).getNextStartedActivityForResult().requestCode);
        bridge.callService("4008001234");
        assertEquals("tel:4008001234", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString());
        bridge.gotoActivity("活动", "/activity/a.html");
        // gotoActivity puts the backend's host and port before the path and appends version and
        // token query parameters.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/activity/a.html?version=7&token=" + bridge.getToken(),
                assertStarted(WebViewActivity.class).getStringExtra("URL"));
        bridge.openNewWebActivityNoHost("/activity/b.html", false);
        assertTrue(assertStarted(WebActivity.class).getStringExtra("URL").endsWith(":" + server.getPort() + "/activity/b.html"));
        bridge.shareForH5("标题", "内容", "http://127.0.0.1/share");
        // The share result shows up later as a toast, so the test polls for it.
        await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        bridge.finishWebAndSwitchToAccount();
        // The protocol test below expects the same result code from openStockActivity.
        assertEquals(90008, shadowOf(page).getResultCode());
    }

    @Test
    public void theCashCommodityPagesKeepTheCommodityUser() throws Exception {
        WebActivity page = openPage();
        AppJs bridge = bridge(page.getWebView());
        // CommodityUser entries are keyed by the logged-in user's secret, so each check reads the
        // entry the bridge wrote.
        String secret = UserInfoManager.getInstance().getUserSecret();
        bridge.postCashCommodityLogin("T1001", "tk", "httpTk", "pw1");
        assertEquals("T1001", CommodityUser.getUser(secret).getTraderId());
        bridge.postCashCommodityPasswordModity("T1001", "pw2");
        assertEquals("pw2", CommodityUser.getUser(secret).getPassword());
        bridge.openCashCommodity();
        assertTrue(assertStarted(WebActivity.class).getStringExtra("URL").endsWith("/cashCommodity/profile.html"));
        bridge.doCashCommodityLogout();
        assertTrue(CommodityUser.getUser(secret).isEmpty());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aProtocolPageAgreesAndAPageThatIsNoWebActivityRefusesTheWebOnlyCalls() throws Exception {
        Activity caller = screen(Activity.class, null).get();
        WebViewActivity.openWeb(caller, "协议", "http://127.0.0.1:" + server.getPort() + "/rule/protocol.html");
        WebViewActivity protocol = next();
        bridge(protocol.getWebView()).openStockActivity();
        // On a protocol page, openStockActivity records the user's agreement under hall_holding
        // and ends the page with the same result code as finishWebAndSwitchToAccount.
        assertTrue(AppPrefs.getInstance().isUserAgreeProtocol(UserInfoManager.getInstance().getUserSecret(), "hall_holding"));
        assertEquals(90008, shadowOf(protocol).getResultCode());

        WebZoomActivity.openWeb(caller, "后台", "http://127.0.0.1:" + server.getPort() + "/backstage.html");
        WebZoomActivity zoom = next();
        AppJs bridge = bridge((WebView) zoom.findViewById(R.id.webView1));
        bridge.openTopUpActivity();
        bridge.callService("4008001234");
        bridge.applyForPartner();
        // None of the three calls starts anything from WebZoomActivity, because these bridge
        // methods act only when the page is a WebActivity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Opens the task-center page from a bare Activity and returns the WebActivity it started.
     */
    private WebActivity openPage() throws Exception {
        WebActivity.openTaskCenter(screen(Activity.class, null).get());
        return next();
    }

    /** The place of the cash account in the account list, -1 before the list is there. */
    private static int cashRow(ListView accounts) {
        // The adapter check sits in the loop condition, so a list with no adapter yet gives -1
        // instead of a NullPointerException.
        for (int i = 0; accounts.getAdapter() != null && i < accounts.getAdapter().getCount(); i++) {
            Object item = accounts.getItemAtPosition(i);
            if (item instanceof AccountInfoListModel && "cainiu".equals(((AccountInfoListModel) item).getCode())) {
                return i;
            }
        }
        return -1;
    }

    private static AppJs bridge(WebView webView) {
        // Robolectric's shadow returns the object added with addJavascriptInterface under the name
        // AppJs.
        return (AppJs) shadowOf(webView).getJavascriptInterface("AppJs");
    }

    private static Intent assertStarted(Class<? extends Activity> screen) {
        // getNextStartedActivity removes the intent from the queue, so successive calls check
        // starts in the order they happened. If nothing was started it returns null, and the next
        // line throws.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
