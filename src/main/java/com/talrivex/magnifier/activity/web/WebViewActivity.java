package com.talrivex.magnifier.activity.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talrivex.magnifier.activity.account.finance.RechargeActivity;
import com.talrivex.magnifier.config.ApiConfig;

/**
 * A web page under a title (rules, protocols, help texts), or an html text. It also shows the
 * payment page of a recharge, and a trade protocol to agree to: that page answers through the JS
 * bridge (webviewjs.AppJs) with result 90008 or 90009.
 * Without a title the page's own title is shown.
 */
public class WebViewActivity extends WebActivity {

    private static final String EXTRA_HTML = "HTML";
    /**
     * This single request code covers both the StockProtocolActivity screen and the web protocol
     * page, so callers tell them apart only by the result.
     */
    private static final int REQUEST_CODE_PROTOCOL = 1;

    public static void openWeb(Context context, String title, String url) {
        context.startActivity(new Intent(context, WebViewActivity.class)
                .putExtra(EXTRA_TITLE, title).putExtra(EXTRA_URL, url));
    }

    /**
     * Shows the html text itself, with no request.
     */
    public static void openWebLoadData(Context context, String title, String html) {
        context.startActivity(new Intent(context, WebViewActivity.class)
                .putExtra(EXTRA_TITLE, title).putExtra(EXTRA_HTML, html));
    }

    /**
     * The payment page of a recharge; payData is its address or its html (a form to the payment
     * gateway). The result goes to RechargeActivity.REQUEST_CODE_RECHARGE: leaving the page is
     * RESULT_CANCELED, as the payment is not known to be done.
     */
    public static void openWapPay(Activity activity, String payData) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        // Only a value starting with "http" is treated as an address. Anything else, null
        // included, is put in as html.
        intent.putExtra(payData != null && payData.startsWith("http") ? EXTRA_URL : EXTRA_HTML, payData);
        activity.startActivityForResult(intent, RechargeActivity.REQUEST_CODE_RECHARGE);
    }

    /**
     * The trade protocol of the type (1: stocks) that the key stands for in
     * AppPrefs.isUserAgreeProtocol; the caller gets 90008 or 90009 once the user agrees.
     */
    public static void openProtocol(Activity activity, int type, String key) {
        // Type 1 passes the key as "contact_type" to StockProtocolActivity. The result still
        // arrives under REQUEST_CODE_PROTOCOL.
        if (type == 1) {
            // the stock protocol is a screen of its own, with its agree button
            activity.startActivityForResult(new Intent(activity, com.talrivex.magnifier.activity.StockProtocolActivity.class)
                    .putExtra("contact_type", key), REQUEST_CODE_PROTOCOL);
            return;
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, ApiConfig.getFullUrl("/rule/protocol.html?type=" + type + "&key=" + key));
        activity.startActivityForResult(intent, REQUEST_CODE_PROTOCOL);
    }

    @Override
    void load(Intent intent) {
        // The presence of the html extra decides, not its value. openWapPay always puts exactly
        // one of the two extras.
        if (intent.hasExtra(EXTRA_HTML)) {
            // The backend host is the base URL, so relative links and form actions in the html
            // resolve against it.
            mWebView.loadDataWithBaseURL(ApiConfig.getHost(), intent.getStringExtra(EXTRA_HTML), "text/html", "utf-8", null);
        } else {
            super.load(intent);
        }
    }
}
