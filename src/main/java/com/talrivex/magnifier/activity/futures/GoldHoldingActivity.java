/*
 * Hosts a two-page pager for one futures product: a buy page and a holdings page, both built from
 * the product passed in the intent. On every resume it asks the server for the market status and
 * the last holding time, stores them in the shared MarketTimes singleton and tells both pages to
 * redraw their market views; it also loads account info when a token exists and starts the Netty
 * client, which onPause stops again. Messages from the schedule job started in onCreate drive the
 * buy page on every tick and the holdings page on every sixtieth tick. The holdings page reports
 * fund, profit and sell-out events through the Callback interface, and the activity forwards them
 * to the buy page.
 */
package com.talrivex.magnifier.activity.futures;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.adapter.MainFragmentPagerAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;
import com.talrivex.magnifier.fragment.features.GoldBuyFragment;
import com.talrivex.magnifier.fragment.features.GoldHoldingFragment;
import com.talrivex.magnifier.model.newmodel.EndTime;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.MarketInfo;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.account.AccountInfoListModel;
import com.talrivex.magnifier.netty.NettyClient;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.utils.MarketTimes;
import com.talrivex.magnifier.view.ScrollableViewPager;
import com.talrivex.magnifier.widget.TitleBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class GoldHoldingActivity extends BaseActivity implements GoldHoldingFragment.Callback {
    /**
     * Page indices; they match the order in which createFragments adds the pages.
     */
    public static final int TAB_BUY = 0;
    public static final int TAB_HOLDING = 1;

    /**
     * Intent extra key, written by enter and read back in processIntent.
     */
    protected static final String KEY_HAS_HOLDINGS = "hasHoldings";

    /**
     * Ticks counted since the holdings page was last refreshed; onEndOfSchedule resets it to 0 at
     * 60.
     */
    private int mCounter = 0;
    /**
     * Any message it receives counts as one tick, whatever its what or payload; startScheduleJob
     * in onCreate is given this handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onEndOfSchedule();
        }
    };

    /**
     * The product goes under the key "product", the same key processIntent reads, so the two must
     * stay in step.
     */
    public static void enter(Activity activity, Product product, boolean hasHoldings) {
        Intent intent = new Intent(activity, GoldHoldingActivity.class);
        intent.putExtra("product", product);
        intent.putExtra(KEY_HAS_HOLDINGS, hasHoldings);

        activity.startActivity(intent);
    }

    protected Product mProduct;
    protected MainFragmentPagerAdapter mPagerAdapter;
    protected RelativeLayout mGuideBuyLayout;
    private TitleBar mTitleBar;
    private ScrollableViewPager mViewPager;
    private boolean mHasHoldings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_holding);

        // Must run before initViews, because the title and both fragments are built from mProduct.
        processIntent(getIntent());

        initViews();
        // Uses the handler above with 1000 as both arguments, so onEndOfSchedule runs for each
        // message the job posts.
        startScheduleJob(mHandler, 1000, 1000);
    }

    @Override
    protected void onPostResume() {
        // Market data and the holding time are fetched again on each resume, so the pages reflect
        // the current market after returning from another screen.
        super.onPostResume();
        showNewUserGuide();
        requestMarketInformation();
        registerNetworkReceiver();

        requestHoldingTime();

        // Account info is only fetched when a token exists; a logged-out user skips that request.
        if (UserInfoManager.getInstance().getToken() != null) {
            addAccountInfo(UserInfoManager.getInstance().getToken());
        }
        // Paired with stop in onPause, so the client only runs while the activity is in the
        // foreground.
        NettyClient.getInstance().start();
    }

    /**
     * Sends the product's instrument code; on success the returned timestamp becomes the end time
     * in MarketTimes and both pages refresh. SimpleErrorListener(false) handles failures, so the
     * end time keeps its previous value.
     */
    protected void requestHoldingTime() {
        new RequestBuilder().url(ApiConfig.getFullUrl("/market/market/getHoldTimeLast"))
                .put("futuresType", mProduct.getInstrumentCode())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<EndTime>>() {}.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<EndTime>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<EndTime> response) {

                        if (response.isSuccess()) {
                            MarketTimes.getInstance().setEndTime(response.getData().getTimestamp());
                            updateMarketInformationViews();
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(false))
                .create().send(getRequestTag());
    }

    public boolean isUserLogin() {
        return UserInfoManager.getInstance().isLogin();
    }

    public boolean isAvailableAccountActive() {
        return UserInfoManager.getInstance().hasAvailableAccount(mProduct);
    }

    /**
     * A missing hasHoldings extra defaults to false, which lets showNewUserGuide consider the
     * beginner guide.
     */
    private void processIntent(Intent intent) {
        if (intent != null) {
            mProduct = (Product) intent.getSerializableExtra("product");
            mHasHoldings = intent.getBooleanExtra(KEY_HAS_HOLDINGS, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        NettyClient.getInstance().stop();
        unregisterNetworkReceiver();
    }

    /**
     * Sends the product's market id; a successful list initialises MarketTimes for this product
     * and both pages redraw. On failure MarketTimes is left as it was.
     */
    protected void requestMarketInformation() {
        Integer marketId = mProduct.getMarketId();

        new RequestBuilder().url(ApiConfig.getFullUrl("/market/market/marketStatus"))
                .put("marketId", marketId)
                .type(new TypeToken<ListResponse<MarketInfo>>() {}.getType())
                .listener(new Response.Listener<ListResponse<MarketInfo>>() {
                    @Override
                    public void onResponse(ListResponse<MarketInfo> response) {
                        if (response.isSuccess()) {
                            MarketTimes.getInstance().init(response.getData(), mProduct);
                            updateMarketInformationViews();
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(false))
                .create().send(getRequestTag());
    }

    /**
     * Can return null, so every caller checks the result before use.
     */
    protected Fragment getFragment(int index) {
        return mPagerAdapter.getFragment(index);
    }

    /**
     * Example: ticks 1 to 59 reach only the buy page. Tick 60 also reaches the holdings page, and
     * the counter then goes back to 0, so the next tick counts as 1 again and the counter never
     * grows past 60.
     */
    protected void onEndOfSchedule() {
        mCounter++;

        GoldBuyFragment goldBuyFragment = (GoldBuyFragment) getFragment(TAB_BUY);
        if (goldBuyFragment != null) {
            goldBuyFragment.onEndOfSchedule();
        }

        if (mCounter % 60 == 0) {
            GoldHoldingFragment goldHoldingFragment = (GoldHoldingFragment) getFragment(TAB_HOLDING);
            if (goldHoldingFragment != null) {
                goldHoldingFragment.onEndOfSchedule();
            }
            mCounter = 0;
        }
    }

    /**
     * Called after either market request succeeds. Each page is checked for null, since a reply
     * can arrive when a page is not available.
     */
    protected void updateMarketInformationViews() {
        GoldBuyFragment goldBuyFragment = (GoldBuyFragment) getFragment(TAB_BUY);
        if (goldBuyFragment != null) {
            goldBuyFragment.updateMarketInformationView();
        }

        GoldHoldingFragment goldHoldingFragment = (GoldHoldingFragment) getFragment(TAB_HOLDING);
        if (goldHoldingFragment != null) {
            goldHoldingFragment.updateMarketInformationView();
        }
    }

    /**
     * The title joins the commodity name and instrument ID with a space; switchToFragment restores
     * this same text when the buy page comes back.
     */
    protected void initViews() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle(mProduct.getCommodityName() + " " + mProduct.getInstrumentID());
        mTitleBar.setOnButtonsClickListener(new TitleBar.OnRightButtonClickListener() {
            @Override
            public void onRightClick(View v) {
                openOrderListPage();
            }
        });
        mTitleBar.setOnBackPressedListener(new TitleBar.OnBackPressedListener() {
            @Override
            public void onBackPressed(View v) {
                GoldHoldingActivity.this.onBackPressed();
            }
        });
        mViewPager = (ScrollableViewPager) findViewById(R.id.gold_viewpager);
        mPagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), createFragments());
        mViewPager.setAdapter(mPagerAdapter);
        // With two pages, an offscreen limit of 2 means the pager keeps both pages attached while
        // the other one is shown.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setScrollable(false);
        // Tapping anywhere on the guide overlay closes it.
        mGuideBuyLayout = (RelativeLayout) findViewById(R.id.ly_beginners_guide_buy);
        mGuideBuyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBeginnerGuide();
            }
        });
    }

    /**
     * Stores the shown flag under the user secret and this class name, so showNewUserGuide will
     * not show the guide again to the same user on this screen.
     */
    private void closeBeginnerGuide() {
        mGuideBuyLayout.setVisibility(View.GONE);
        mGuideBuyLayout.setClickable(false);

        String userSecret = UserInfoManager.getInstance().getUserSecret();
        AppPrefs.getInstance().setHasShowedBeginnersGuide(userSecret, getClass().getName(), true);
    }

    /**
     * The order of this list defines TAB_BUY as 0 and TAB_HOLDING as 1.
     */
    protected List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(GoldBuyFragment.newInstance(mProduct));
        fragments.add(GoldHoldingFragment.newInstance(mProduct));
        return fragments;
    }

    // 显示用户登录对话框
    public void showLoginDialog() {
        // Can be cancelled; the positive button closes the dialog before opening the login screen.
        new SimpleAlertDialog.Builder(this)
                .setMessage(R.string.not_login_tip)
                .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        doLogin();
                    }
                })
                .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setCancelable(true)
                .create()
                .show();
    }

    public void showNoAvailableAccount() {
        // A lobby type of 1 asks the user to activate a real-money account; any other value asks
        // for a points account.
        int resString;
        if (mProduct.getLoddyType() == 1)
            resString = R.string.please_active_firm_offer_account;
        else
            resString = R.string.please_active_score_account;
        // Cannot be cancelled, so the user must choose. Activating is handed to the buy page's own
        // activate button through performActivateAccountButtonClick.
        new SimpleAlertDialog.Builder(this)
                .setMessage(resString)
                .setPositiveButton(R.string.active, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        performActivateAccountButtonClick();
                    }
                })
                .setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    // 进行登录操作
    protected void doLogin() {
        // No result is expected back from the login screen here; login state is read again through
        // UserInfoManager when it is next needed.
        LoginActivity.enter(this);
    }

    // 切换页面
    public void switchToFragment(int index) {
        // The null check covers calls made before initViews has created the pager. The holdings
        // page gets a fixed title, and the buy page gets back the product title.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(index);
            if (index == TAB_HOLDING)
                mTitleBar.setTitle(R.string.positions_detail);
            else
                mTitleBar.setTitle(mProduct.getCommodityName() + " " + mProduct.getInstrumentID());
        }
    }

    // 快速全部平仓
    public void closePositionsQuickly() {
        // Quietly does nothing when the holdings page is not available.
        Fragment fragment = getFragment(TAB_HOLDING);
        if (fragment != null && fragment instanceof GoldHoldingFragment) {
            ((GoldHoldingFragment) fragment).lightCloseOut();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled result for request code 1652 is handled here; any other request or
        // result passes through untouched.
        if (requestCode == 1652 && resultCode != RESULT_OK && resultCode == RESULT_CANCELED) {
            // When the cancelled intent carries the action "PAY_GIVE_UP", it is passed back to
            // this activity's caller as cancelled and the screen closes; other cancellations keep
            // the screen open.
            if (data != null && !TextUtils.isEmpty(data.getAction()) && data.getAction().equals("PAY_GIVE_UP")) {
                setResult(RESULT_CANCELED, data);
                finish();
            }
        }
    }

    /**
     * Checks login first and the active account second, so a logged-out user is always shown the
     * login dialog, never the account prompt.
     */
    protected void openOrderListPage() {
        if (isUserLogin()) {
            if (isAvailableAccountActive()) {
                OrderListActivity.enter(this, mProduct);
            } else {
                showNoAvailableAccount();
            }
        } else {
            showLoginDialog();
        }
    }

    /** 添加正在使用的账户信息到UserInfoManager中  */
    private void addAccountInfo(String token) {
        // A successful reply with data adds the accounts to UserInfoManager; an empty reply
        // changes nothing. On an error the progress dialog is dismissed.
        new RequestBuilder().url(ApiConfig.getFullUrl("/user/account/getAccountsInfo"))
                .put("token", token)
                .type(new TypeToken<ListResponse<AccountInfoListModel>>() {
                }.getType())
                .listener(new Response.Listener<ListResponse<AccountInfoListModel>>() {
                    @Override
                    public void onResponse(ListResponse<AccountInfoListModel> response) {
                        if (response.isSuccess() && response.hasData()) {
                            List<AccountInfoListModel> data = response.getData();
                            UserInfoManager.getInstance().addAccountInfoList(data);
                        }
                    }
                })
                .errorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ProgressDialog.dismissProgressDialog();
                    }
                })
                .create()
                .send(getRequestTag());
    }

    // 展示新手指南
    protected void showNewUserGuide() {
        // The guide is only shown to logged-in users who arrived without holdings and have not
        // closed it before; closeBeginnerGuide records that last condition.
        if (isUserLogin() && !mHasHoldings) {
            String userSecret = UserInfoManager.getInstance().getUserSecret();

            if (!AppPrefs.getInstance().hasShowedBeginnersGuide(userSecret, getClass().getName())) {
                mGuideBuyLayout.setVisibility(View.VISIBLE);
                mGuideBuyLayout.setClickable(true);
            }
        }
    }

    // 获取交易中可用余额
    @Override
    public void onAvailableFundFetched(BigDecimal availableFund) {
        // Fund figures reported by the holdings page are shown as the buy page's balance.
        Log.e("GoldHoldingActivity", "onAvailableFundFetched: " + availableFund.doubleValue());
        GoldBuyFragment fragment = (GoldBuyFragment) getFragment(TAB_BUY);
        if (fragment != null) {
            fragment.updateBalance(availableFund);
        }
    }

    // 执行卖出
    @Override
    public void onPositionsSellOut() {
        // After the positions are sold, the buy page goes back to showing its balance view.
        Log.e("GoldHoldingActivity", "onPositionsSellOut: ");
        GoldBuyFragment fragment = (GoldBuyFragment) getFragment(TAB_BUY);
        if (fragment != null) {
            fragment.showBalanceView();
        }
    }

    // 盈亏变动
    @Override
    public void onProfitChanged(BigDecimal profit) {
        // Each profit update switches the buy page to its holding view and then writes the new
        // figure into it.
        Log.e("GoldHoldingActivity", "onProfitChanged: " + profit.doubleValue());
        GoldBuyFragment fragment = (GoldBuyFragment) getFragment(TAB_BUY);
        if (fragment != null) {
            fragment.showHoldingView();
            fragment.updateProfitView(profit);
        }
    }

    /** 激活账户*/
    public void performActivateAccountButtonClick() {
        // Shared by the no-account dialog, so both paths use the buy page's activation flow.
        GoldBuyFragment fragment = (GoldBuyFragment) getFragment(TAB_BUY);
        if (fragment != null) {
            fragment.performActivateAccountButtonClick();
        }
    }

    /** 下单成功后立即刷新持仓页面 */
    public void refreshPositionsPostBuyQuickly() {
        // Asks the holdings page to reload at once, without waiting for the next sixtieth tick.
        GoldHoldingFragment fragment = (GoldHoldingFragment) getFragment(TAB_HOLDING);
        if (fragment != null) {
            fragment.refreshPositionsPostBuyQuickly();
        }
    }

    @Override
    public void onBackPressed() {
        // Back on the holdings page returns to the buy page; only back on the buy page leaves the
        // activity.
        if (mViewPager.getCurrentItem() == TAB_BUY) {
            super.onBackPressed();
        } else if (mViewPager.getCurrentItem() == TAB_HOLDING) {
            switchToFragment(TAB_BUY);
        }
    }

    @Override
    protected void onDestroy() {
        // MarketTimes is a shared singleton, so it is cleared to keep this product's times from
        // reaching the next screen; the handler reference is dropped as well.
        super.onDestroy();
        mHandler = null;
        MarketTimes.getInstance().clear();
    }
}
