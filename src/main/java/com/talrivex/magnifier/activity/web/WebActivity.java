/*
 * Opens the backend's H5 pages inside the app. Each static helper turns a path into a full address
 * with ApiConfig.getFullUrl, or keeps an address that already has its host, then hands the title,
 * URL and status-bar flag to open(), which starts this screen. onCreate must read the title before
 * initViews puts it on the title bar, and it loads the URL only after initViews has found the
 * WebView. initViews also switches on JavaScript, adds the AppJs bridge and sets a chrome client
 * that drives the progress bar. The last page created is kept in sInstance until it is destroyed.
 */
package com.talrivex.magnifier.activity.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.newmodel.information.Article;
import com.talrivex.magnifier.webviewjs.AppJs;
import com.talrivex.magnifier.widget.TitleBar;

/**
 * The app's H5 pages (task centre, cash-commodity account, money in, information...), from the
 * backend host. Without a title the page's own title is shown. The pages reach the app through
 * the JS bridge webviewjs.AppJs.
 */
public class WebActivity extends BaseActivity {

    /**
     * These two keys are package-private so that WebViewActivity can put the same extras into its
     * own intents.
     */
    static final String EXTRA_TITLE = "TITLE";
    static final String EXTRA_URL = "URL";
    /**
     * Only open() sets this key, so WebViewActivity's own intents never carry it and
     * getBooleanExtra falls back to false.
     */
    private static final String EXTRA_HIDE_STATUS = "HIDE_STATUS";

    private TitleBar mTitleBar;
    private ProgressBar mProgressBar;
    WebView mWebView;
    private String mTitle;

    /** The web page on screen last, for the JS bridge's calls that reach it from another thread. */
    private static WebActivity sInstance;

    /**
     * Returns null before any page has been created and after the current page is destroyed, so
     * callers must check for null.
     */
    public static WebActivity getInstance() {
        return sInstance;
    }

    /**
     * @param hideStatus  shows the page without the status bar
     * @param urlHasHost  false for a path on the backend host
     */
    public static void openNewWebActivity(Context context, String url, boolean hideStatus, boolean urlHasHost) {
        // When urlHasHost is false, a path such as "/activity/x.html" becomes getHost() +
        // "/activity/x.html". The title is null, so the page's own title is shown.
        open(context, null, urlHasHost ? url : ApiConfig.getFullUrl(url), hideStatus);
    }

    public static void openTaskCenter(Context context) {
        // The title is fixed here, so onReceivedTitle leaves the title bar alone.
        open(context, context.getString(R.string.task_center_title), ApiConfig.getFullUrl("/activity/taskCenter.html"), false);
    }

    public static void openShareForGiftPage(Context context) {
        open(context, null, ApiConfig.getFullUrl("/activity/shareForGift.html"), false);
    }

    public static void openInformationDetail(Context context, Article article) {
        // article must not be null. Its id goes into the query string exactly as getId() returns
        // it.
        open(context, context.getString(R.string.information_detail),
                ApiConfig.getFullUrl("/activity/newsDetail.html?id=" + article.getId()), false);
    }

    /**
     * 激活（绑定）交易账户
     */
    public static void openBindAccount(Context context) {
        open(context, null, ApiConfig.getFullUrl("/activity/bindAccount.html"), false);
    }

    /**
     * The detail page of an account of the account list: a full URL or a path on the host.
     */
    public static void openAccountItemUrl(Context context, String url) {
        // url must not be null. startsWith("http") matches both http and https addresses, and any
        // other value is treated as a path on the host.
        open(context, null, url.startsWith("http") ? url : ApiConfig.getFullUrl(url), false);
    }

    public static void openCashCommodityRegister(Context context) {
        open(context, null, ApiConfig.getFullUrl("/cashCommodity/register.html"), false);
    }

    public static void openCashCommodityLogin(Context context) {
        open(context, null, ApiConfig.getFullUrl("/cashCommodity/login.html"), false);
    }

    public static void openCashCommodityProfile(Context context) {
        open(context, null, ApiConfig.getFullUrl("/cashCommodity/profile.html"), false);
    }

    /**
     * 现货账户入金
     */
    public static void openMoneyIn(Context context) {
        open(context, null, ApiConfig.getFullUrl("/cashCommodity/moneyIn.html"), false);
    }

    /**
     * 账户余额充值（H5）
     */
    public static void openH5MoneyIn(Context context) {
        open(context, null, ApiConfig.getFullUrl("/activity/moneyIn.html"), false);
    }

    /**
     * Unlike the other helpers that take an address, this one also passes the caller's title,
     * which then stays on the bar.
     */
    public static void openProtocol(Context context, String title, String url) {
        open(context, title, url.startsWith("http") ? url : ApiConfig.getFullUrl(url), false);
    }

    /**
     * Every helper ends here. A null title is stored as a null extra, which later lets the page
     * title fill the bar.
     */
    private static void open(Context context, String title, String url, boolean hideStatus) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_HIDE_STATUS, hideStatus);
        // No new-task flag is added, so the context is expected to be an Activity.
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run first, because initViews reads mTitle when it sets up the title bar.
        parserIntent(getIntent());
        if (getIntent().getBooleanExtra(EXTRA_HIDE_STATUS, false)) {
            // The fullscreen flag is added before the layout is inflated.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        initViews(R.layout.activity_web);
        // This needs mWebView from initViews. In a WebViewActivity the call goes to its own load,
        // which can show html text instead.
        load(getIntent());
        // The reference is set last, so a page opened later replaces this one.
        sInstance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check stops a page that is destroyed behind a newer one from clearing the newer
        // page's reference.
        if (sInstance == this) {
            sInstance = null;
        }
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void setTitleVisible(boolean visible) {
        mTitleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Pays the page's order through the payment service, on its pay page (a stand-in: the order
     * stays unpaid); the result comes back as that of a recharge.
     */
    public void cyberPay(String orderNumber, String clientId) {
        // The address begins with getHost(), which starts with "http", so openWapPay loads it as a
        // URL and not as html. The result comes back to this activity. The order number and client
        // id are appended to the query string exactly as given.
        WebViewActivity.openWapPay(this, ApiConfig.getFullUrl("/pay/cyberPay.html?orderNumber=" + orderNumber
                + "&clientId=" + clientId));
    }

    void load(Intent intent) {
        mWebView.loadUrl(intent.getStringExtra(EXTRA_URL));
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        // This is null when the opener gave no title.
        mTitle = intent.getStringExtra(EXTRA_TITLE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(mTitle);
        mProgressBar = (ProgressBar) findViewById(R.id.pb);
        mWebView = (WebView) findViewById(R.id.webView);

        WebSettings settings = mWebView.getSettings();
        // JavaScript must be on for page scripts to call the injected object.
        settings.setJavaScriptEnabled(true);
        // Pages reach the bridge under the name "AppJs", so renaming it breaks every page that
        // calls it.
        mWebView.addJavascriptInterface(new AppJs(this), "AppJs");
        // With a plain WebViewClient, links open inside this WebView and are not handed to an
        // outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgressBar.setProgress(newProgress);
                // The bar hides at 100 and shows again as soon as a new load reports less, for
                // example 10.
                mProgressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // isEmpty covers both a null title and an empty one.
                if (TextUtils.isEmpty(mTitle)) {
                    mTitleBar.setTitle(title);
                }
            }
        });
    }
}
