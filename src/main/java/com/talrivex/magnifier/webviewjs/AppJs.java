/*
 * Exposes native actions to JavaScript running in a WebView: each method marked with
 * @JavascriptInterface can be called from page script to open a native screen, finish the hosting
 * activity, store cash-commodity account data or launch another app. Every method works through
 * the single context passed to the constructor, and most act only when that context is an Activity
 * or WebActivity, doing nothing otherwise. getToken is reused by gotoActivity to append the login
 * token to page URLs. The cash-commodity methods read and write a CommodityUser keyed by the
 * logged-in user's secret. Because of that shared key, a user stored by postCashCommodityLogin is
 * what the password update, openCashCommodity and logout later find or clear.
 */
package com.talrivex.magnifier.webviewjs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.account.CouponListActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.finance.RechargeActivity;
import com.talrivex.magnifier.activity.account.finance.RechargeWayActivity;
import com.talrivex.magnifier.activity.account.finance.TransferActivity;
import com.talrivex.magnifier.activity.account.profile.ProfileActivity;
import com.talrivex.magnifier.activity.promoter.PromoteSharingActivity;
import com.talrivex.magnifier.activity.promoter.PromoterApplyReasonActivity;
import com.talrivex.magnifier.activity.simulation.SimulationPracticeActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.activity.web.WebViewActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityUser;
import com.talrivex.magnifier.utils.Logger;
import com.talrivex.magnifier.utils.ShareUtil;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.utils.WithDrawChecker;

import java.net.URISyntaxException;

public class AppJs {
    private static final String TAG = "AppJs";

    /**
     * Host the bridge is attached to; it may be any Context, so methods test its type before
     * casting it to an activity class.
     */
    private Context context;

    public AppJs(Context context) {
        this.context = context;
    }

    /**
     * Returns an empty string rather than null when nobody is logged in, so callers that
     * concatenate the token never insert the text "null".
     */
    @JavascriptInterface
    public String getToken() {
        String token = "";
        if (UserInfoManager.getInstance().isLogin()) {
            token = UserInfoManager.getInstance().getToken();
        }
        return token;
    }

    /**
     * 跳转应用商店
     */
    @JavascriptInterface
    public void openAppMarket() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            ToastUtil.showShortToastMsg(R.string.not_find_market_app);
        }
    }

    /**
     * 打开网页（拼接version和token）
     */
    @JavascriptInterface
    public void gotoActivity(String title, String url) {
        // The full URL is built from ApiConfig.getFullUrl(url) followed by "?version=7&token=" and
        // the token; when logged out it ends in "token=" with nothing after it.
        WebViewActivity.openWeb(context, title, ApiConfig.getFullUrl(url) + "?version=7&token=" + getToken());
    }

    /**
     * 跳转优惠券列表
     */
    @JavascriptInterface
    public void gotoCouponListActivity() {
        // Does nothing when logged out, so page script gets no feedback in that case.
        if (UserInfoManager.getInstance().isLogin()) {
            CouponListActivity.enter(context);
        }
    }

    /**
     * 申请成为推广者
     */
    @JavascriptInterface
    public void applyForPartner() {
        // Only a WebActivity is used here so that startActivityForResult delivers the result back
        // to it under PromoterApplyReasonActivity.REQUEST_CODE.
        if (context != null && context instanceof WebActivity) {
            WebActivity webActivity = (WebActivity) context;
            Intent intent = new Intent(webActivity, PromoterApplyReasonActivity.class);
            webActivity.startActivityForResult(intent, PromoterApplyReasonActivity.REQUEST_CODE);
        }
    }

    /**
     * 去充值
     */
    @JavascriptInterface
    public void gotoRechargeWays() {
        RechargeWayActivity.enter(context);
    }

    /**
     * 去登陆
     */
    @JavascriptInterface
    public void login() {
        Log.d(TAG, "login: ");
        LoginActivity.enter((Activity) context);
    }

    /**
     * 跳转大厅
     */
    @JavascriptInterface
    public void gotoHall() {
        if (context instanceof Activity) {
            // Opens the main screen at position 0, then finishes the host so Back does not return
            // to the web page.
            MainActivity.enter(context, 0);
            ((Activity) context).finish();
        }
    }

    @JavascriptInterface
    public void finishWebAndSwitchToAccount() {
        // Result code 90008 is set before finish so the launching activity receives it;
        // openStockActivity returns the same code.
        if (context instanceof Activity) {
            ((Activity) context).setResult(90008);
            ((Activity) context).finish();
        }
    }

    /**
     * 打开任务中心
     */
    @JavascriptInterface
    public void openTaskCenter() {
        if (context instanceof Activity) {
            WebActivity.openTaskCenter(context);
        }
    }

    /**
     * 现货账户更新/新注册
     */
    @JavascriptInterface
    public void postCashCommodityLogin(String account, String token, String httpToken, String password) {
        // The user secret from the current login keys the stored CommodityUser, so every
        // cash-commodity method here reads the same entry.
        String secret = LoginModel.getUser().getTokenInfo().getUserSecret();
        CommodityUser commodityUser = CommodityUser.getUser(secret);
        // Creates a new user when none is stored, or updates the fields of the existing one;
        // either way setUser writes it back under the same secret.
        if (commodityUser == null) {
            commodityUser = new CommodityUser(account, token, httpToken, password);
        } else {
            commodityUser.setTradeAccount(account);
            commodityUser.setToken(token, httpToken);
            commodityUser.setPassword(password);
        }
        CommodityUser.setUser(secret, commodityUser);

    }

    /**
     * 修改密码
     */
    @JavascriptInterface
    public void postCashCommodityPasswordModity(String account, String password) {
        String secret = LoginModel.getUser().getTokenInfo().getUserSecret();
        CommodityUser commodityUser = CommodityUser.getUser(secret);
        if (commodityUser != null) {
            // The password changes only when the stored trader id equals the given account, yet
            // setUser is still called when they differ, storing the entry unchanged.
            if (commodityUser.getTraderId().equals(account)) {
                commodityUser.setPassword(password);
            }
            CommodityUser.setUser(secret, commodityUser);
        }
    }

    /**
     * 跳转现货协议
     */
    @JavascriptInterface
    public void openCashCommodityProtocol(String title, String protocolUrl) {
        if (context != null && context instanceof WebActivity) {
            WebActivity.openProtocol(context, title, protocolUrl);
        }
    }

    /**
     * 跳转到推广中心
     */
    @JavascriptInterface
    public void openPromoterActivity() {
        if (context instanceof Activity) {
            Intent intent = new Intent(context, PromoteSharingActivity.class);
            // Passes isPromote as 0 and finishes the web host after starting the promotion screen.
            intent.putExtra("isPromote", 0);
            context.startActivity(intent);
            ((Activity) context).finish();
        }
    }


    /**
     * 退出现货交易
     */
    @JavascriptInterface
    public void doCashCommodityLogout() {
        String secret = LoginModel.getUser().getTokenInfo().getUserSecret();
        // Clears the stored commodity user before closing the page, so a later openCashCommodity
        // goes to the register page.
        CommodityUser.clear(secret);
        if (context != null && context instanceof WebActivity) {
            ((WebActivity) context).finish();
        }
    }

    /**
     * 分享
     */
    @JavascriptInterface
    public void shareForH5(String title, String content, String shareUrl) {
        // Share content is stored on the ShareUtil singleton even when the host is not a
        // WebActivity; the share board opens only for a WebActivity.
        ShareUtil.getInstance().setShare(title, content, shareUrl);
        if (context instanceof WebActivity) {
            WebActivity webActivity = (WebActivity) context;
            ShareUtil.getInstance().openShareBoard(webActivity, new ShareUtil.ShareResultListener());
        }
    }

    @JavascriptInterface
    public void openUserProfilePage() {
        if (context != null && context instanceof WebActivity) {
            ProfileActivity.enter((Activity) context, true);
        }
    }

    @JavascriptInterface
    public void closeWebActvity() {
        if (context != null && context instanceof WebActivity) {
            ((WebActivity) context).finish();
        }
    }

    @JavascriptInterface
    public void openStockActivity() {
        // Records "hall_holding" for the current user secret, then returns code 90008 and
        // finishes; this checks WebViewActivity, not WebActivity like most methods here.
        AppPrefs.getInstance().setUserAgreeProtocol(UserInfoManager.getInstance().getUserSecret(), "hall_holding");
        if (context != null && context instanceof WebViewActivity) {
            ((WebViewActivity) context).setResult(90008);
            ((WebViewActivity) context).finish();
        }
    }

    @JavascriptInterface
    public void openFuturesActivity(String tab) {
        // Same pattern as openStockActivity, but stores the tab supplied by the page and returns
        // result code 90009.
        AppPrefs.getInstance().setUserAgreeProtocol(UserInfoManager.getInstance().getUserSecret(), tab);
        if (context != null && context instanceof WebViewActivity) {
            ((WebViewActivity) context).setResult(90009);
            ((WebViewActivity) context).finish();
        }
    }

    /**
     * 关闭webview
     */
    @JavascriptInterface
    public void finishActivity() {
        ((Activity) context).finish();
    }

    @JavascriptInterface
    public void cyberPay(String orderNumber, String clientId) {
        Log.e("js", "cyberPay>>>异度支付");
        if (context != null && context instanceof WebActivity) {
            ((WebActivity) context).cyberPay(orderNumber, clientId);
        }
    }

    /**
     * 提供h5直接拨打电话
     */
    @JavascriptInterface
    public void callService(String telCall) {
        Log.e("js", "callService>>>提供h5直接拨打电话");
        if (context != null && context instanceof WebActivity) {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still has to
            // place the call.
            Uri number = Uri.parse("tel:" + telCall);
            Intent callIntetn = new Intent(Intent.ACTION_DIAL, number);
            context.startActivity(callIntetn);
        }
    }

    /**
     * 跳转native优惠券页
     */
    @JavascriptInterface
    public void openCouponListActivity() {
        Log.e("js", "openCouponListActivity>>>跳转native优惠券页");
        if (context != null && context instanceof WebActivity) {
            context.startActivity(new Intent(context, CouponListActivity.class));
        }
    }

    @JavascriptInterface
    public void openTopUpActivity() {
        Log.e("js", "openTopUpActivity>>>跳转native充值");
        if (context != null && context instanceof WebActivity) {
            RechargeActivity.enter((WebActivity) context);
        }
    }

    @JavascriptInterface
    public void openWithDrawActivity() {
        Log.e("js", "openWithDrawActivity>>>跳转native出金");
        if (context != null && context instanceof WebActivity) {
            // WithDrawChecker decides what the user sees; this method only constructs it and
            // starts the check.
            new WithDrawChecker((Activity) context).checkWithdraw();

        }
    }

    @JavascriptInterface
    public void openTransferActivity() {
        Log.e("js", "openTransferActivity>>>跳转native转帐汇款");
        if (context != null && context instanceof WebActivity) {
            // Same screen as openZFBActivity; only the title string resource passed in differs.
            TransferActivity.enter(context, R.string.transfer_remit);
        }
    }

    @JavascriptInterface
    public void openZFBActivity() {
        Log.e("js", "openZFBActivity>>>跳转native支付宝");
        if (context != null && context instanceof WebActivity) {
            TransferActivity.enter(context, R.string.zfb_transfer);
        }
    }

    @JavascriptInterface
    public void gotoMainHall() {
        if (context != null && context instanceof WebActivity) {
            // Same effect as gotoHall, but passes position 0 as an intent extra and requires a
            // WebActivity host.
            context.startActivity(new Intent(context, MainActivity.class)
                    .putExtra("position", 0));
            ((WebActivity) context).finish();
        }
    }

    /**
     *  打开现货账户
     *  1.如果没有，则开通。
     *  2.如果有，则打开已注册页
     */
    @JavascriptInterface
    public void openCashCommodity() {
        if (context != null && context instanceof WebActivity) {
            String secret = LoginModel.getUser().getTokenInfo().getUserSecret();
            CommodityUser commodityUser = CommodityUser.getUser(secret);
            // A missing or empty stored user opens the register page; otherwise the profile page
            // for the existing account opens.
            if (commodityUser == null || commodityUser.isEmpty()) {
                WebActivity.openCashCommodityRegister(context);
            } else {
                WebActivity.openCashCommodityProfile(context);
            }
        }
    }

    @JavascriptInterface
    public void openCashCommodityLogin() {
        if (context != null && context instanceof WebActivity) {
            WebActivity.openCashCommodityLogin(context);
        }
    }

    @JavascriptInterface
    public void openSimulationPracticeActivity() {
        if (context != null) {
            SimulationPracticeActivity.enter(context);
        }
    }

    /**
     * 打开新的webView
     */
    @JavascriptInterface
    public void openNewWebActivity(String url, boolean hideStatus) {
        if (context != null && context instanceof WebActivity) {
            // The final argument true is the only difference from openNewWebActivityNoHost, which
            // passes false.
            WebActivity.openNewWebActivity(context, url, hideStatus, true);
        }
    }

    /**
     * 打开新的webView（NoHost方式）
     */
    @JavascriptInterface
    public void openNewWebActivityNoHost(String url, boolean hideStatus) {
        if (context != null && context instanceof WebActivity) {
            WebActivity.openNewWebActivity(context, url, hideStatus, false);
        }
    }

    /**
     * 隐藏/显示Title
     */
    @JavascriptInterface
    public void setTitleVisible(boolean visible) {
        if (context != null && context instanceof WebActivity) {
            Activity activity = (Activity) context;
            // Bridge calls arrive off the UI thread, so the title change is posted with
            // runOnUiThread; the singleton is null-checked before posting but read again inside
            // run.
            if (WebActivity.getInstance() != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WebActivity.getInstance().setTitleVisible(visible);
                    }
                });
        }
    }

    /**
     * 唤醒第三方app
     *
     * @param uri 可以是intent的uri，也可以是普通跳转链接；
     *            如果包含alipay，则在主线程把webview回退到第一页
     */

    @JavascriptInterface
    public void openAppByUrl(String uri) {
        Logger.i("openApp = " + uri);
        if (context != null && context instanceof WebActivity) {
            try {
                Intent intent = null;
                // URI_INTENT_SCHEME lets the string be either an intent: URI carrying extras and a
                // package or a plain link.
                intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
                // Adding BROWSABLE and clearing the component and selector makes the intent
                // resolve only among activities that accept browsable links, never a class named
                // inside the URI.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                // When no activity can handle the intent it is silently not started, but the
                // alipay rewind below still runs.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
                // For URIs containing "alipay", the WebView history is rewound to its first page
                // on the main thread, since WebView methods must run there.
                if (uri.contains("alipay")) {
                    if (WebActivity.getInstance() != null) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // goBack is repeated until canGoBack is false; with three pages in
                                // history it steps back twice to reach the first.
                                while (WebActivity.getInstance().getWebView().canGoBack()) {
                                    WebActivity.getInstance().getWebView().goBack();
                                }
                            }
                        });
                    }
                }
            } catch (URISyntaxException e) {
                // A malformed URI is only printed; nothing is started and the page is not told.
                e.printStackTrace();
            }
        }
    }

}
