/*
 * Runs the order screen for buying a commodity position, long or short, at market or limit price.
 * start packs the product, quote data and direction into the intent, and initData turns that
 * bundle into two CommodityPayConfigFragment pages, which initViews places in a ViewPager kept in
 * step with a two-part TabSwitcher. At creation the fund and the product's trade info are queried
 * and passed to both pages, and every quote change reaches both pages too. The confirm button, or
 * the buy action of the five-level quote dialog, reads price, count and stop levels from the page
 * of the checked tab, checks them in pay and hands them to CommodityPayPresent, whose outcome
 * arrives through the OnPayListener callbacks. The five-level dialog is fed by a
 * FiveLevelQuotaFetcher that polls while the dialog is open and is paused when the dialog is
 * dismissed or the screen is destroyed.
 */
package com.talrivex.magnifier.activity.commodity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.talretia.lib.debug.SimpleLogger;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.FragmentPagerAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.dialog.EntrustSuccessDialog;
import com.talrivex.magnifier.dialog.FiveLevelQuotaDialog;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.factory.ProductPriceConvertor;
import com.talrivex.magnifier.fragment.commodity.CommodityPayConfigFragment;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityInfo;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityPayData;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityUser;
import com.talrivex.magnifier.model.newmodel.commodity.Entrust;
import com.talrivex.magnifier.model.newmodel.commodity.FiveLevelQuota;
import com.talrivex.magnifier.model.newmodel.commodity.Fund;
import com.talrivex.magnifier.model.newmodel.commodity.Wrapper;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.presenter.CommodityPayPresent;
import com.talrivex.magnifier.presenter.FiveLevelQuotaFetcher;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.request.RequestBuilder;
import com.talrivex.magnifier.request.ResponseError;
import com.talrivex.magnifier.widget.TabSwitcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The checked part of mTabSwitcher decides which page the order getters read from. Left means the
 * market-price page and trade type 1, and Right means the limit-price page and trade type 0,
 * matching the type codes passed to the fragments.
 */
public class CommodityPayActivity extends CommodityQuotaActivity
        implements CommodityPayPresent.OnPayListener, FiveLevelQuotaFetcher.OnFetchListener {

    private TabSwitcher mTabSwitcher;
    private ViewPager mViewPager;
    /**
     * Hint that is shown only while the market-price page is selected; it is assigned in
     * initViewFooter.
     */
    private TextView mPayTips;

    /**
     * Pages created in initData from the intent bundle. Both receive the fund, the trade info and
     * the quote updates, but only the one for the checked tab supplies order values.
     */
    private CommodityPayConfigFragment mMarketPriceFragment;
    private CommodityPayConfigFragment mLimitPriceFragment;

    /**
     * Enabled by the agreement checkbox and by updateView; its label and background follow
     * mTradeOrientation through initConfirmBtn.
     */
    private Button btConfirm;

    /**
     * The dialog is created on the first successful five-level fetch and then reused. The fetcher
     * is created on the first request and keeps polling while loop pulling is enabled.
     */
    private FiveLevelQuotaDialog m5LevelQuotaDialog;
    private FiveLevelQuotaFetcher m5LevelQuotaFetcher;

    /**
     * Opens the screen for a result with request code 1652. backToHolding later returns RESULT_OK,
     * so the caller can tell a placed order from a plain back press.
     */
    public static void start(Activity activity, Product product, FuturesQuotaData quotaData, boolean isLongPosition) {
        Intent starter = new Intent(activity, CommodityPayActivity.class);
        starter.putExtra("BUNDLE", makeBundle(product, quotaData, isLongPosition));
        activity.startActivityForResult(starter, 1652);
    }

    /**
     * Direction is stored as 0 for a long position and 1 otherwise, the same values initConfirmBtn
     * compares mTradeOrientation against. Product and quote data go in as Serializable extras.
     */
    private static Bundle makeBundle(Product product, FuturesQuotaData futuresQuotaData, boolean isLongPosition) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("product", product);
        bundle.putInt("ORIENTATION", isLongPosition ? 0 : 1);
        bundle.putSerializable("QUOTA_DATA", futuresQuotaData);
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // queryCommodityInfo dereferences mProduct, so it has to be set by the time super.onCreate
        // returns. If no CommodityUser is stored, neither query is sent and the pages get no fund
        // or trade info.
        queryFund();
        queryCommodityInfo();
    }

    @Override
    protected void onDestroy() {
        // Polling is switched off and the dialog is closed before super.onDestroy, so the fetcher
        // stops repeating for this activity and the dialog window does not outlive it.
        if (m5LevelQuotaFetcher != null) {
            m5LevelQuotaFetcher.setLoopPullEnable(false);
        }
        if (m5LevelQuotaDialog != null) {
            m5LevelQuotaDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void initData() {
        super.initData();

        // Both pages get the same bundle, so each sees the product, direction and quote data
        // packed by makeBundle. This has to run before initViewBody, which adds these two
        // instances to the pager.
        Bundle bundle = getIntent().getBundleExtra("BUNDLE");
        // 1 = market price, 0 = limit price
        mMarketPriceFragment = CommodityPayConfigFragment.newInstance(bundle, 1);
        mLimitPriceFragment = CommodityPayConfigFragment.newInstance(bundle, 0);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        // initViewBody's page listener uses mPayTips, which is only assigned in initViewFooter.
        // Both are set up here, before any page change can be handled.
        initViewHeader();
        initViewBody();
        initViewFooter();
    }

    //<editor-fold desc="顶部Tab切换">
    private void initViewHeader() {
        mTabSwitcher = (TabSwitcher) findViewById(R.id.tab_switcher);
        // Left is the market-price tab and Right is the limit-price tab, matching pager pages 0
        // and 1 in initViewBody.
        mTabSwitcher.setText(R.string.market_price, R.string.limit_price);
        mTabSwitcher.setTextColor(R.color.gold_black_text_selector);
        mTabSwitcher.setPartBackground(R.drawable.gold_tab_switcher_left_selector, R.drawable.gold_tab_switcher_right_selector);
        mTabSwitcher.setOnTabSwitchListener(new TabSwitcher.OnTabSwitchListener() {
            @Override
            public void onTabSwitch(TabSwitcher tabSwitcher, TabSwitcher.Part checkedPart) {
                if (checkedPart == TabSwitcher.Part.Left){
                    mViewPager.setCurrentItem(0);
                } else if (checkedPart == TabSwitcher.Part.Right) {
                    mViewPager.setCurrentItem(1);
                }
            }
        });
    }

    private void initViewBody() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        List<Fragment> fragments = new ArrayList<>();
        // The order of this list fixes the page indexes: 0 is the market-price page and 1 is the
        // limit-price page. The tab listener and onPageSelected both rely on these indexes.
        fragments.add(mMarketPriceFragment);
        fragments.add(mLimitPriceFragment);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), fragments));

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping also moves the tab, so tab and page stay in step whichever one the user
                // touches; the price hint is hidden on the limit page.
                if (position == 0) {
                    mTabSwitcher.switchPart(TabSwitcher.Part.Left);
                    mPayTips.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    mTabSwitcher.switchPart(TabSwitcher.Part.Right);
                    mPayTips.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    //</editor-fold>

    //<editor-fold desc="底部提交">
    private void initViewFooter() {
        mPayTips = (TextView) findViewById(R.id.tv_tips_above);
        mPayTips.setText(getString(R.string.refer_price_tip, "买入"));
        //协议确定按钮
        CheckBox cbAgreeProtocol=(CheckBox)findViewById(R.id.agree_protocol_cb);
        // Ticking or unticking the agreement box enables or disables the confirm button. btConfirm
        // is assigned a few lines below, which works because the listener only runs on a later
        // check change.
        cbAgreeProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                btConfirm.setEnabled(isChecked);
            }
        });
        btConfirm = (Button) findViewById(R.id.confirm_bt);
        initConfirmBtn();

        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No order is built when no CommodityUser is stored for the current user secret,
                // and the click then does nothing. Every value except the account fields comes
                // from the getters below, which read the page of the checked tab.
                CommodityUser commodityUser = CommodityUser.getUser(UserInfoManager.getInstance().getUserSecret());
                if (commodityUser != null) {
                    CommodityPayData payData = new CommodityPayData(commodityUser.getToken());
                    payData.setTraderId(commodityUser.getTraderId());
                    payData.setBuyOrSal(getOrientationKey());
                    payData.setWareId(mProduct.getInstrumentID());
                    // On the market tab the price is the current quote for this direction; on the
                    // limit tab it is the price typed into that page.
                    payData.setPrice(getBuyPrice());
                    payData.setNum(getCurrentTradeCount());
                    payData.setDownPrice(getCurrentStopLossPrice());
                    payData.setUpPrice(getCurrentStopProfitPrice());
                    pay(payData);
                }
            }
        });
    }
    private void initConfirmBtn(){
        // 0 gives the long-buy label and shape, and 1 gives the short-buy ones. Any other value
        // leaves the button as it is.
        if (mTradeOrientation == 0){//看多
            btConfirm.setText("看多买入");
            btConfirm.setBackgroundResource(R.drawable.button_buy_long);
        } else if (mTradeOrientation == 1){//看空
            btConfirm.setText("看空买入");
            btConfirm.setBackgroundResource(R.drawable.button_buy_short);
        }
    }
    //</editor-fold>

    @Override
    public int getContentViewLayoutId() {
        return R.layout.activity_commodity_pay;
    }

    @Override
    public void updateView(boolean isSalable) {
        // A closed market disables the button and shows the closed-trading text. Reopening enables
        // the button and restores the direction label.
        btConfirm.setEnabled(isSalable);
        if (!isSalable) {
            btConfirm.setText(getString(R.string.trade_status_close));
            btConfirm.setBackgroundResource(R.drawable.button_default_disable_shape);
        } else {
            initConfirmBtn();
        }
    }

    @Override
    protected void onQuotaDataChanged(FuturesQuotaData quotaData) {
        super.onQuotaDataChanged(quotaData);
        // Both pages get each new quote, not only the visible one, so switching tabs shows current
        // prices.
        if (mMarketPriceFragment != null) {
            mMarketPriceFragment.onQuotaDataChanged(quotaData);
        }
        if (mLimitPriceFragment != null) {
            mLimitPriceFragment.onQuotaDataChanged(quotaData);
        }
    }

    private void pay(CommodityPayData payData) {
        // Only the limit tab requires a positive price; on the market tab the quote price is sent
        // as it is.
        if (mTabSwitcher.getCheckedPart() == TabSwitcher.Part.Right) {
            if (payData.getPrice() <= 0) {
                new AlertDialog.Builder(this).showMessageWithPositive("请设置好限价再下单");
                return;
            }
        }

        // The checks run in this order. The first failure shows one alert and returns, so no
        // request is made.
        if (payData.getTradeCount() <= 0) {
            new AlertDialog.Builder(this).showMessageWithPositive("请设置好手数再下单");
            return;
        }

        // Stop loss and stop profit go together: both positive passes, both zero or below passes,
        // and only one set is rejected. For example, down 12.5 with up 0 asks for the stop profit,
        // and up 15 with down 0 asks for the stop loss.
        if (payData.getUpPrice() > 0 && payData.getDownPrice() > 0) {

        } else {
            if (payData.getDownPrice() > 0) {
                new AlertDialog.Builder(this).showMessageWithPositive("请设置止盈");
                return;
            } else if (payData.getUpPrice() > 0) {
                new AlertDialog.Builder(this).showMessageWithPositive("请设置止损");
                return;
            }
        }
        // A new presenter is made for each order. The trade type sent is 1 for the market tab and
        // 0 for the limit tab, and the results come back to this activity's onPay callbacks.
        CommodityPayPresent present = new CommodityPayPresent(payData);
        present.pay(getCurrentTradeType(), this);
    }

    @Override
    public void onPayStart(Request request) {
        // The progress dialog opened here is closed in both onPaySuccess and onPayFailure.
        ProgressDialog.showProgressDialog(this);
        SimpleLogger.log_e("onPayStart", request.getUrl());
    }

    @Override
    public void onPaySuccess(Response<Wrapper<Entrust>> result) {
        ProgressDialog.dismissProgressDialog();
        // Only the first entrust in the answer is logged.
        SimpleLogger.log_e("onPaySuccess", result.getData().getData().get(0));
        //显示提示信息
        new EntrustSuccessDialog(this).setEntrustButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommodityOrdersActivity.enter(CommodityPayActivity.this, mProduct, 1);
            }
        }).setPositiveButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                backToHolding();
            }
        }).show(result.getMsg());
    }

    @Override
    public void onPayFailure(VolleyError error) {
        ProgressDialog.dismissProgressDialog();
        // A ResponseError carries the server's own message, which is shown as it is. Any other
        // Volley error, such as a network failure, gets the generic submit-failed text.
        if (error instanceof ResponseError) {
            new AlertDialog.Builder(this).showMessageWithPositive(error.getMessage());
        } else {
            new AlertDialog.Builder(this).showMessageWithPositive(R.string.submit_failed);
        }
        SimpleLogger.log_e("onPayFailure", error.getMessage());
    }

    /**
     * The type codes match those given to the fragments in initData: 1 is market and 0 is limit.
     * It returns -1 if the switcher is missing or neither part is checked.
     */
    private int getCurrentTradeType() {
        if (mTabSwitcher != null) {
            if (mTabSwitcher.getCheckedPart() == TabSwitcher.Part.Left) {
                return 1;
            } else if (mTabSwitcher.getCheckedPart() == TabSwitcher.Part.Right) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * The market price is taken from the live quote for the trade direction at the moment of the
     * click. It returns -1 when there is no switcher, no checked part or no limit page, and pay
     * rejects that value on the limit tab.
     */
    private double getBuyPrice() {
        if (mTabSwitcher != null) {
            if (mTabSwitcher.getCheckedPart() == TabSwitcher.Part.Left) {
                return getQuotaPriceByOrientation();
            } else if (mTabSwitcher.getCheckedPart() == TabSwitcher.Part.Right && mLimitPriceFragment != null) {
                return mLimitPriceFragment.getBuyPrice();
            }
        }
        return -1;
    }

    /**
     * Returns the count from the page of the checked tab, or -1, which pay rejects as no count
     * set.
     */
    private int getCurrentTradeCount() {
        if (mTabSwitcher != null) {
            if (mTabSwitcher.getCheckedPart() == TabSwitcher.Part.Left) {
                return mMarketPriceFragment.getTradeCount();
            } else if (mTabSwitcher.getCheckedPart() == TabSwitcher.Part.Right) {
                return mLimitPriceFragment.getTradeCount();
            }
        }
        return -1;
    }

    /**
     * Stop levels come from the checked page. -1 means no switcher or no checked part, and pay
     * treats any value of zero or below as not set.
     */
    private double getCurrentStopLossPrice() {
        if (mTabSwitcher != null) {
            if (mTabSwitcher.getCheckedPart() == TabSwitcher.Part.Left) {
                return mMarketPriceFragment.getStopLossPrice();
            } else if (mTabSwitcher.getCheckedPart() == TabSwitcher.Part.Right) {
                return mLimitPriceFragment.getStopLossPrice();
            }
        }
        return -1;
    }

    private double getCurrentStopProfitPrice() {
        if (mTabSwitcher != null) {
            if (mTabSwitcher.getCheckedPart() == TabSwitcher.Part.Left) {
                return mMarketPriceFragment.getStopProfitPrice();
            } else if (mTabSwitcher.getCheckedPart() == TabSwitcher.Part.Right) {
                return mLimitPriceFragment.getStopProfitPrice();
            }
        }
        return -1;
    }

    private void checkStopCheckedAll() {
    }

    protected void backToHolding() {
        // RESULT_OK tells the screen that called start that an order was placed.
        setResult(Activity.RESULT_OK);
        finish();
    }

    //<editor-fold desc="查询资金数据">
    private void queryFund() {
        // Runs only when a CommodityUser is stored; token and traderId identify the account to the
        // fund query.
        CommodityUser commodityUser = CommodityUser.getUser(UserInfoManager.getInstance().getUserSecret());
        if (commodityUser != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("token", commodityUser.getToken());
            map.put("traderId", commodityUser.getTraderId());
            RequestBuilder.with(ApiConfig.getFullUrl("/cots/cots/queryFund"))
                    .method(1)
                    .param(map)
                    .setResponseType(new TypeToken<Response<Wrapper<Fund>>>() {
                    }.getType())
                    .listen(new RequestBuilder.RequestStateListener<Response<Wrapper<Fund>>>() {
                        @Override
                        public void onRequestStart(Request<Response<Wrapper<Fund>>> task) {
                            SimpleLogger.log_e("queryFund#onRequestStart", task.getUrl());
                        }

                        @Override
                        public void onRequestSuccess(Response<Wrapper<Fund>> result) {
                            // determineResult passes only a non-empty fund list; its first fund is used.
                            Fund fund = result.getData().getData().get(0);
                            // The same Fund object is passed to both pages.
                            if (mMarketPriceFragment != null) {
                                mMarketPriceFragment.reportCommodityFundFetched(fund);
                            }
                            if (mLimitPriceFragment != null) {
                                mLimitPriceFragment.reportCommodityFundFetched(fund);
                            }
                        }

                        @Override
                        public void onRequestFailure(Throwable error) {

                        }

                        @Override
                        public boolean determineResult(Response<Wrapper<Fund>> result) {
                            // A null, unsuccessful or fund-less response is sent to customerError
                            // instead of onRequestSuccess: a null result becomes an
                            // EmptyDataError, anything else a ResponseError.
                            return result != null && result.isSuccess() && result.getData() != null
                                    && result.getData().getData() != null && !result.getData().getData().isEmpty();
                        }

                        @Override
                        public VolleyError customerError(Response<Wrapper<Fund>> result) {
                            return result != null ? new ResponseError(result) : new EmptyDataError(result);
                        }
                    }).send();
        }
    }
    //</editor-fold>


    //<editor-fold desc="五档行情获取">
    public void view5LeverQuota(View view){
        // Nothing happens without a product. A market known to be closed shows the closed-market
        // dialog instead; when the status is still null, the quote dialog is opened anyway.
        if (mProduct != null) {
            if (futuresStatus!=null) {
                if (!futuresStatus.isSalable()) {
                    showCloseMarketDialog();
                    return;
                }
                showm5LevelQuotaDialog();
            } else {
                showm5LevelQuotaDialog();
            }
        }
    }

    private void showm5LevelQuotaDialog() {
        // A dialog that is already open is left alone. A hidden one is shown again and its polling
        // re-enabled.
        if (m5LevelQuotaDialog != null) {
            if (!m5LevelQuotaDialog.isShowing()) {
                m5LevelQuotaDialog.show();
                if (m5LevelQuotaFetcher != null) {
                    m5LevelQuotaFetcher.setLoopPullEnable(true);
                    // Dismissing ended the loop once its pending fetch ran; while one is still to come, it goes on.
                    if (!m5LevelQuotaFetcher.isPending()) {
                        m5LevelQuotaFetcher.fetch(this);
                    }
                }
            }
        } else {
            if (m5LevelQuotaFetcher == null) {
                m5LevelQuotaFetcher = new FiveLevelQuotaFetcher(mProduct.getInstrumentCode());
            }
            // The fetch is started here only while no dialog exists; after that, polling is paused
            // and resumed through setLoopPullEnable, with a new fetch only when the loop has ended.
            m5LevelQuotaFetcher.loop(500L).fetch(this);
        }
    }

    @Override
    public void onFetchStart(Request request) {
        // The progress dialog is shown only for fetches made before any quote dialog exists, so
        // later polled fetches update without it.
        if (m5LevelQuotaDialog == null) {
            ProgressDialog.showProgressDialog(this);
        }
    }

    @Override
    public void onFetchSuccess(Response<FiveLevelQuota> response) {
        // Progress is closed on every answer, even when the screen is finishing.
        ProgressDialog.dismissProgressDialog();
        // An answer that comes after the screen has finished shows nothing.
        if (isFinishing()) {
            return;
        }
        // The first answer builds the dialog with the trade direction and a price converter for
        // this product. Its buy action places an order at the price picked in the dialog.
        if (m5LevelQuotaDialog == null) {
            m5LevelQuotaDialog = new FiveLevelQuotaDialog(this, response.getData(),
                    mTradeOrientation, new ProductPriceConvertor(mProduct));
            m5LevelQuotaDialog.show("买入", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CommodityUser commodityUser = CommodityUser.getUser(UserInfoManager.getInstance().getUserSecret());
                    if (commodityUser != null) {
                        CommodityPayData payData = new CommodityPayData(commodityUser.getToken());
                        payData.setTraderId(commodityUser.getTraderId());
                        payData.setBuyOrSal(getOrientationKey());
                        payData.setWareId(mProduct.getInstrumentID());
                        // The price is the level picked in the dialog, but count and stop levels
                        // still come from the page of the checked tab. pay still applies its
                        // limit-price check only when the limit tab is checked.
                        payData.setPrice(m5LevelQuotaDialog.getCheckedPrice());
                        payData.setNum(getCurrentTradeCount());
                        payData.setDownPrice(getCurrentStopLossPrice());
                        payData.setUpPrice(getCurrentStopProfitPrice());
                        pay(payData);
                    }
                }
            });
            // Closing the dialog pauses the polling, and showm5LevelQuotaDialog turns it back on.
            m5LevelQuotaDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (m5LevelQuotaFetcher != null) {
                        m5LevelQuotaFetcher.setLoopPullEnable(false);
                    }
                }
            });
        } else {
            // Polled answers that arrive while the dialog is hidden are dropped.
            if (m5LevelQuotaDialog.isShowing()) {
                m5LevelQuotaDialog.update(response.getData());
            }
        }
    }

    @Override
    public void onFetchFailure(VolleyError error) {
        // A failed fetch only closes the progress dialog. If no quote dialog exists yet, the next
        // open starts a new looping fetch.
        ProgressDialog.dismissProgressDialog();
    }
//</editor-fold>

//<editor-fold desc="查询商品实时信息">
    private void queryCommodityInfo(){
        // Works like queryFund, but it also sends the product's instrument id as wareId, so
        // mProduct must be set.
        CommodityUser commodityUser = CommodityUser.getUser(UserInfoManager.getInstance().getUserSecret());
        if (commodityUser != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("token", commodityUser.getToken());
            map.put("traderId", commodityUser.getTraderId());
            map.put("wareId", mProduct.getInstrumentID());
            RequestBuilder.with(ApiConfig.getFullUrl("/cots/cots/querySingleInfo"))
                    .method(1)
                    .param(map)
                    .setResponseType(new TypeToken<Response<Wrapper<CommodityInfo>>>() {
                    }.getType())
                    .listen(new RequestBuilder.RequestStateListener<Response<Wrapper<CommodityInfo>>>() {
                        @Override
                        public void onRequestStart(Request<Response<Wrapper<CommodityInfo>>> task) {
                            SimpleLogger.log_e("queryCommodityInfo#onRequestStart", task.getUrl());
                        }

                        @Override
                        public void onRequestSuccess(Response<Wrapper<CommodityInfo>> result) {
                            // The first entry of the inner list is used (determineResult passes only
                            // a non-empty list), and a null entry is skipped without notifying the
                            // fragments.
                            CommodityInfo commodityInfo = result.getData().getData().get(0);
                            if (commodityInfo!=null){
                                SimpleLogger.log_e("queryCommodityInfo#onRequestSuccess", commodityInfo);
                                onCommodityInfoQueried(commodityInfo);
                            }
                        }

                        @Override
                        public void onRequestFailure(Throwable error) {

                        }

                        @Override
                        public boolean determineResult(Response<Wrapper<CommodityInfo>> result) {
                            return result != null && result.isSuccess() && result.getData()!=null
                                    && result.getData().getData() != null && !result.getData().getData().isEmpty();
                        }

                        @Override
                        public VolleyError customerError(Response<Wrapper<CommodityInfo>> result) {
                            return result != null ? new ResponseError(result) : new EmptyDataError(result);
                        }
                    }).send();
        }
    }

    private void onCommodityInfoQueried(CommodityInfo commodityInfo) {
        // Each page gets the trade info twice: once to set its trade counts and once as general
        // commodity info.
        if (mMarketPriceFragment != null) {
            mMarketPriceFragment.reportTradeCountQueried(commodityInfo);
        }
        mMarketPriceFragment.reportCommodityInfoQueried(commodityInfo);
        if (mLimitPriceFragment != null) {
            mLimitPriceFragment.reportTradeCountQueried(commodityInfo);
        }
        mLimitPriceFragment.reportCommodityInfoQueried(commodityInfo);
    }
//</editor-fold>

    public void viewProtocol(View view){

    }
}
