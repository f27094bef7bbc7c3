/*
 * Opens a page in a zoomable WebView under a title bar, taking the title and start URL from intent
 * extras written by openWeb. JavaScript is on and an AppJs object is exposed to the page as
 * "AppJs". Links on the start URL's host load inside the view. Other links go to an outside app
 * through a browsable ACTION_VIEW intent. A progress bar tracks loading and hides when a load
 * completes.
 */
package com.talrivex.magnifier.activity.web;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.webviewjs.AppJs;
import com.talrivex.magnifier.widget.TitleBar;

public class WebZoomActivity extends BaseActivity {

    private TitleBar mTitleBar;

    private String mTitle;

    /**
     * The URL extra is added only when it is non-empty. Without it nothing loads, and every
     * clicked link is sent out of the app.
     */
    public static void openWeb(Context context, String title, String url) {
        Intent intent = new Intent(context, WebZoomActivity.class);
        intent.putExtra("TITLE", title);
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("URL", url);
        }
        context.startActivity(intent);
    }

    private ProgressBar mProgressBar;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 解析传递参数
        parserIntent(getIntent());

        initViews(R.layout.activity_web_view);

        initListener();
    }

    private void initListener() {
        mTitleBar.setOnBackPressedListener(new TitleBar.OnBackPressedListener() {
            @Override
            public void onBackPressed(View view) {
                finish();
            }
        });
    }

    /**
     * 解析传递参数
     */
    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);

        if (intent != null) {
            if (intent.hasExtra("TITLE")) {
                mTitle = intent.getStringExtra("TITLE");
            }
        }
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        super.initData();
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        if (! TextUtils.isEmpty(mTitle)) {
            mTitleBar.setTitle(mTitle);
        }
        mWebView = (WebView) findViewById(R.id.webView1);
        mProgressBar = (ProgressBar) findViewById(R.id.pb);
        // Wide viewport with overview mode fits the page to the screen width; built-in zoom with
        // display controls off gives pinch zoom without on-screen buttons.
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);

        mWebView.addJavascriptInterface(new AppJs(this), "AppJs");

        // Together with LOAD_NO_CACHE, this means each opening starts without earlier history,
        // cached content or form data.
        mWebView.clearHistory();
        mWebView.clearCache(true);
        mWebView.clearFormData();

        Log.d("TAG", "WebZoomActivity");

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The host comparison ignores letter case. When there is no start URL, startHost
                // is null and every link goes to the outside app.
                String startUrl = getIntent().getStringExtra("URL");
                String startHost = startUrl == null ? null : Uri.parse(startUrl).getHost();
                if (startHost != null && startHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    Intent external = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    external.addCategory(Intent.CATEGORY_BROWSABLE);
                    try {
                        startActivity(external);
                    } catch (ActivityNotFoundException e) {
                        Log.w("TAG", "No app to open link");
                    }
                }
                // Returning true stops the WebView from loading the URL itself; same-host links
                // were already loaded above with loadUrl.
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Below 100 the bar is shown again if it was hidden, so a navigation after a
                // finished load shows progress once more.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (mProgressBar.getVisibility() == View.GONE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }
            }
        });

        if (getIntent().hasExtra("URL")) {
            mWebView.loadUrl(getIntent().getStringExtra("URL"));
        }
    }

}
