/*
 * Closes a commodity or crude-oil position through a market-price page and a limit-price page,
 * held in a ViewPager that is kept in step with a two-part TabSwitcher. On creation it queries the
 * user's info for the product and passes the result to the market-price page, and each quote
 * update received by the activity is passed on to both pages. The confirm button, or the button in
 * the five-level quote dialog, builds a CommodityPayData from the stored commodity user, the
 * orientation key, and the price and count of the checked tab, then hands it to
 * CommodityPayPresent. That presenter reports back through the OnPayListener callbacks, which show
 * a progress dialog, a success dialog or an error alert. The five-level quote dialog is created
 * from the first successful fetch and is then refreshed by a looping fetcher while it is shown.
 */
package com.talrivex.magnifier.activity.commodity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.talretia.lib.debug.SimpleLogger;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.FragmentPagerAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.EntrustSuccessDialog;
import com.talrivex.magnifier.dialog.FiveLevelQuotaDialog;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.factory.ProductPriceConvertor;
import com.talrivex.magnifier.fragment.commodity.ClosePositionFragment;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityInfo;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityPayData;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityUser;
import com.talrivex.magnifier.model.newmodel.commodity.Entrust;
import com.talrivex.magnifier.model.newmodel.commodity.FiveLevelQuota;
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
 * 商品、原油平仓
 */
public class ClosePositionActivity extends CommodityQuotaActivity implements CommodityPayPresent.OnPayListener, FiveLevelQuotaFetcher.OnFetchListener {

    private Button btConfirm;
    private TabSwitcher mTabSwitcher;
    private ViewPager mViewPager;
    private FiveLevelQuotaDialog m5LevelQuotaDialog;
    private FiveLevelQuotaFetcher m5LevelQuotaFetcher;
    private ClosePositionFragment mMarketPriceFragment;
    private ClosePositionFragment mLimitPriceFragment;
    private TextView mPayTips;

    /**
     * Packs the extras with makeBundle under the "BUNDLE" key, which initData reads back and gives
     * to both fragments.
     */
    public static void start(Context context, Product product, FuturesQuotaData quotaData, int tradeCount, boolean isLongPosition) {
        Intent intent = new Intent(context, ClosePositionActivity.class);
        intent.putExtra("BUNDLE", makeBundle(product, quotaData, tradeCount, isLongPosition));
        context.startActivity(intent);
    }

    private static Bundle makeBundle(Product mProduct, FuturesQuotaData quotaData, int mTradeCount, boolean isLongPosition) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("product", mProduct);
        // Orientation 0 stands for a long position and 1 for a short one; getOrientationText,
        // getOrientationKey and getQuotaPriceByOrientation all branch on these two values of
        // mTradeOrientation.
        bundle.putInt("ORIENTATION", isLongPosition ? 0 : 1);
        bundle.putSerializable("QUOTA_DATA", quotaData);
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The info query reads mProduct and the stored commodity user, and it runs once per
        // creation, after super.onCreate.
        queryCommodityInfo();
    }

    @Override
    protected void onDestroy() {
        // Polling is stopped and the dialog dismissed before destruction, so the fetcher stops
        // looping for a finished screen and the dialog window does not outlive the activity.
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
        Bundle bundle = getIntent().getBundleExtra("BUNDLE");
        // Both pages get the same bundle. The second argument is 1 for the market page and 0 for
        // the limit page, the same values getCurrentTradeType returns for the left and right tab.
        mMarketPriceFragment = ClosePositionFragment.newInstance(bundle, 1);
        mLimitPriceFragment = ClosePositionFragment.newInstance(bundle, 0);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        // The header's tab listener uses mViewPager and the page listener uses mPayTips, so all
        // three parts must be built before the user can switch tabs or pages.
        initViewHeader();
        initViewBody();
        initViewFooter();
    }

    @Override
    public int getContentViewLayoutId() {
        return R.layout.activity_commodity_close_position;
    }

    @Override
    public void updateView(boolean status) {
        // true means trading is open: the button is enabled and shows the close-position label on
        // a bright red shape. false disables it and shows the trading-closed text on the disabled
        // background.
        btConfirm.setEnabled(status);
        if (!status) {
            btConfirm.setText(getString(R.string.trade_status_close));
            btConfirm.setBackgroundResource(R.drawable.button_default_disable_shape);
        } else {
            btConfirm.setText(getString(R.string.close_position));
            btConfirm.setBackgroundResource(R.drawable.round_red_bright_shape);
        }
    }

    private void initViewHeader() {
        mTabSwitcher = (TabSwitcher) findViewById(R.id.tab_switcher);
        mTabSwitcher.setText(R.string.market_price, R.string.limit_price);
        mTabSwitcher.setTextColor(R.color.gold_black_text_selector);
        mTabSwitcher.setPartBackground(R.drawable.gold_tab_switcher_left_selector, R.drawable.gold_tab_switcher_right_selector);
        mTabSwitcher.setOnTabSwitchListener(new TabSwitcher.OnTabSwitchListener() {
            @Override
            public void onTabSwitch(TabSwitcher tabSwitcher, TabSwitcher.Part checkedPart) {
                // The left tab maps to page 0 (market price) and the right tab to page 1 (limit
                // price). The page listener in initViewBody maps back the same way, so a tap and a
                // swipe end in the same state.
                if (checkedPart == TabSwitcher.Part.Left) {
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
        fragments.add(mMarketPriceFragment);
        fragments.add(mLimitPriceFragment);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), fragments));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The reference-price tip is visible only on the market page, whose price comes
                // from the live quote. INVISIBLE keeps the tip's space in the layout, so the
                // footer does not jump when pages change.
                if (position == 0) {
                    mTabSwitcher.switchPart(TabSwitcher.Part.Left);
                    mPayTips.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    mTabSwitcher.switchPart(TabSwitcher.Part.Right);
                    mPayTips.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initViewFooter() {
        mPayTips = (TextView) findViewById(R.id.tv_tips_above);
        // The refer_price_tip format is filled with a fixed sell label, whatever the orientation
        // is.
        mPayTips.setText(getString(R.string.refer_price_tip, "卖出"));
        btConfirm = (Button) findViewById(R.id.confirm_bt);
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no commodity user is stored for the current secret, the tap does nothing and
                // no message is shown.
                CommodityUser user = CommodityUser.getUser(UserInfoManager.getInstance().getUserSecret());
                if (user != null) {
                    // 平仓
                    CommodityPayData payData = new CommodityPayData(user.getToken());
                    payData.setTraderId(user.getTraderId());
                    //买入平仓：B   卖出平仓： S
                    payData.setBuyOrSal(getOrientationKey());
                    payData.setWareId(mProduct.getInstrumentID());
                    // Price and count come from the checked tab. On the market tab the price is
                    // the best quote on the side opposite the position. On the limit tab it is the
                    // price typed in the limit page. When neither applies it is -1.
                    payData.setPrice(getBuyPrice());
                    payData.setNum(getCurrentTradeCount());
                    pay(payData);
                }
            }
        });
    }

    @Override
    protected void onQuotaDataChanged(FuturesQuotaData futuresQuotaData) {
        super.onQuotaDataChanged(futuresQuotaData);
        // The null checks cover quote updates that arrive before initData has created the
        // fragments.
        if (mMarketPriceFragment != null) {
            mMarketPriceFragment.onQuotaDataChanged(futuresQuotaData);
        }
        if (mLimitPriceFragment != null) {
            mLimitPriceFragment.onQuotaDataChanged(futuresQuotaData);
        }
    }

    private void pay(CommodityPayData payData) {
        // Checks run in order. A limit order with a non-positive price is rejected first, then any
        // order whose count is not positive. For example, the limit tab with price 0 and count 2
        // shows the limit alert, and the market tab with count 0 shows the count alert. Only when
        // both checks pass is a fresh CommodityPayPresent created and pay started, with this
        // activity as listener.
        if (mTabSwitcher.getCheckedPart() == TabSwitcher.Part.Right && payData.getPrice() <= 0) {
            new com.talrivex.magnifier.dialog.AlertDialog.Builder(this).showMessageWithPositive("请设置好限价再下单");
        } else if (payData.getTradeCount() <= 0) {
            new com.talrivex.magnifier.dialog.AlertDialog.Builder(this).showMessageWithPositive("请设置好手数再下单");
        } else {
            CommodityPayPresent present = new CommodityPayPresent(payData);
            present.pay(getCurrentTradeType(), this);
        }
    }

    /**
     * Returns 1 for the market tab and 0 for the limit tab. It returns -1 when the switcher is not
     * built or neither part is checked.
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

    @Override
    protected String getOrientationText() {
        // 0 selects the close-long text and 1 the close-short text; any other value falls back to
        // the parent's text.
        return mTradeOrientation == 0 ? getString(R.string.close_long_price) :
                mTradeOrientation == 1 ? getString(R.string.close_short_price) : super.getOrientationText();
    }

    @Override
    protected String getOrientationKey() {
        // Closing a long position sells ("S") and closing a short position buys ("B"). Any other
        // orientation gives null.
        return mTradeOrientation == 0 ? "S" : mTradeOrientation == 1 ? "B" : null;
    }

    @Override
    protected double getQuotaPriceByOrientation() {
        // Returns -1 when there is no quote, when the orientation is neither 0 nor 1, or when the
        // needed side's price is null. For example, closing a short (1) with askPrice1 312.5
        // returns 312.5, and closing a long (0) with a null bidPrice1 returns -1.
        if (mQuotaData != null) {
            // 买入平仓，取askPrice1
            if (mTradeOrientation == 1) {
                if (mQuotaData.getAskPrice1() != null) {
                    return mQuotaData.getAskPrice1();
                }
            }
            // 卖出平仓，取bidPrice1
            else if (mTradeOrientation == 0) {
                if (mQuotaData.getBidPrice1() != null) {
                    return mQuotaData.getBidPrice1();
                }
            }
        }
        return -1;
    }

    private double getBuyPrice() {
        if (mTabSwitcher != null) {
            // The market tab prices from the live quote and the limit tab from the limit page;
            // anything else, including a missing limit page, gives -1.
            if (mTabSwitcher.getCheckedPart() == TabSwitcher.Part.Left) {
                return getQuotaPriceByOrientation();
            } else if (mTabSwitcher.getCheckedPart() == TabSwitcher.Part.Right) {
                if (mLimitPriceFragment != null) {
                    return mLimitPriceFragment.getBuyPrice();
                }
            }
        }
        return -1;
    }

    /**
     * Reads the count from the page of the checked tab, or returns -1 when no tab is checked.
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

    // ====================================== CommodityPayPresent.OnPayListener start ======================================

    @Override
    public void onPayStart(Request request) {
        // The progress dialog stays up for the whole request, and onPaySuccess or onPayFailure
        // dismisses it.
        ProgressDialog.showProgressDialog(this);
        SimpleLogger.log_e("onPayStart", request.getUrl());
    }

    @Override
    public void onPaySuccess(Response<Wrapper<Entrust>> response) {
        ProgressDialog.dismissProgressDialog();
        // Logs the first entrust record. The dialog shows the server's message; its entrust button
        // opens the order list at tab index 1, and its positive button leaves this screen through
        // backToHolding.
        SimpleLogger.log_e("onPaySuccess", response.getData().getData().get(0));
        new EntrustSuccessDialog(this)
                .setEntrustButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommodityOrdersActivity.enter(ClosePositionActivity.this, mProduct, 1);
                    }
                })
                .setPositiveButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backToHolding();
                    }
                })
                .show(response.getMsg());
    }

    protected void backToHolding() {
        // RESULT_OK is set before finishing, so a caller that started this screen for a result can
        // tell that an order was placed.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPayFailure(VolleyError error) {
        ProgressDialog.dismissProgressDialog();
        // A ResponseError carries the server's own message, which is shown as it is; any other
        // error shows the generic submit_failed text.
        if (error instanceof ResponseError) {
            new com.talrivex.magnifier.dialog.AlertDialog.Builder(ClosePositionActivity.this).showMessageWithPositive(error.getMessage());
        } else {
            new com.talrivex.magnifier.dialog.AlertDialog.Builder(ClosePositionActivity.this).showMessageWithPositive(R.string.submit_failed);
        }
        SimpleLogger.log_e("onPayFailure", error.getMessage());
    }

    // ====================================== CommodityPayPresent.OnPayListener end ======================================

    private void queryCommodityInfo() {
        // Without a stored commodity user no query is sent, and the market page gets no info.
        final CommodityUser commodityUser = CommodityUser.getUser(UserInfoManager.getInstance().getUserSecret());
        if (commodityUser != null) {
            final Map<String, Object> params = new HashMap<>();
            params.put("token", commodityUser.getToken());
            params.put("traderId", commodityUser.getTraderId());
            params.put("wareId", mProduct.getInstrumentID());
            // Posts token, traderId and wareId. The Gson TypeToken keeps the full generic type at
            // runtime, so the body is parsed into Response<Wrapper<CommodityInfo>>.
            RequestBuilder.with(ApiConfig.getFullUrl("/cots/cots/querySingleInfo"))
                    .method(Request.Method.POST)
                    .param(params)
                    .setResponseType(new TypeToken<Response<Wrapper<CommodityInfo>>>() {
                    }.getType())
                    .listen(new RequestBuilder.RequestStateListener<Response<Wrapper<CommodityInfo>>>() {
                        @Override
                        public void onRequestStart(Request<Response<Wrapper<CommodityInfo>>> request) {
                            SimpleLogger.log_e("queryCommodityInfo#onRequestStart", request.getUrl());
                        }

                        @Override
                        public void onRequestSuccess(Response<Wrapper<CommodityInfo>> response) {
                            // Only the first info record is used; determineResult passes only a
                            // non-empty list. Failures are ignored silently, so the market page just never gets a
                            // count.
                            CommodityInfo commodityInfo = response.getData().getData().get(0);
                            // The list may hold a null first element, so the null check guards
                            // that case.
                            if (commodityInfo != null) {
                                SimpleLogger.log_e("queryCommodityInfo#onRequestSuccess", commodityInfo);
                                onTradeCountQueried(commodityInfo);
                            }
                        }

                        @Override
                        public void onRequestFailure(Throwable error) {

                        }

                        @Override
                        public boolean determineResult(Response<Wrapper<CommodityInfo>> test) {
                            // A response counts as a success only if it is non-null, flagged as
                            // success and has a non-empty info list; anything else is passed to
                            // customerError.
                            return test != null && test.isSuccess() && test.getData() != null
                                    && test.getData().getData() != null && !test.getData().getData().isEmpty();
                        }

                        @Override
                        public VolleyError customerError(Response<Wrapper<CommodityInfo>> test) {
                            // A response that is non-null but rejected becomes a ResponseError
                            // that carries it; a null response becomes an EmptyDataError.
                            return test != null ? new ResponseError(test) : new EmptyDataError(test);
                        }
                    }).send();
        }
    }

    private void onTradeCountQueried(CommodityInfo commodityInfo) {
        // Only the market page receives the queried info.
        if (mMarketPriceFragment != null) {
            mMarketPriceFragment.reportTradeCountQueried(commodityInfo);
        }
    }

    /**
     * Does nothing without a product. When the status is known and trading is not open, it shows
     * the market-closed dialog; when the status is unknown, it opens the quote dialog.
     */
    public void view5LeverQuota(View view) {
        if (mProduct != null) {
            if (futuresStatus != null) {
                if (futuresStatus.isSalable()) {
                    showm5LevelQuotaDialog();
                } else {
                    showCloseMarketDialog();
                }
            } else {
                showm5LevelQuotaDialog();
            }
        }
    }

    private void showm5LevelQuotaDialog() {
        // On later opens the existing dialog is reused: it is shown again, looping is re-enabled,
        // and a fetch starts only if none is pending.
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
            // On the first open there is no dialog yet. The fetcher is created once from the
            // product's instrument code and kept for later opens, set to loop with an interval of
            // 500L, and started. The dialog itself is built in onFetchSuccess, so nothing appears
            // until the first successful answer.
            if (m5LevelQuotaFetcher == null) {
                m5LevelQuotaFetcher = new FiveLevelQuotaFetcher(mProduct.getInstrumentCode());
            }
            m5LevelQuotaFetcher
                    .loop(500L)
                    .fetch(this);
        }
    }

    // ============================================ FiveLevelQuotaFetcher.OnFetchListener start ============================================

    @Override
    public void onFetchStart(Request request) {
        // The spinner covers only the fetches made before the dialog exists; the looping fetches
        // after that show nothing.
        if (m5LevelQuotaDialog == null) {
            ProgressDialog.showProgressDialog(this);
        }
    }

    @Override
    public void onFetchSuccess(Response<FiveLevelQuota> response) {
        ProgressDialog.dismissProgressDialog();
        // An answer that comes after the screen has finished shows nothing.
        if (isFinishing()) {
            return;
        }
        if (m5LevelQuotaDialog == null) {
            // The dialog is built from the first five-level data, the trade orientation and a
            // price converter for the product.
            m5LevelQuotaDialog = new FiveLevelQuotaDialog(this, response.getData(), mTradeOrientation, new ProductPriceConvertor(mProduct));

            m5LevelQuotaDialog.show(R.string.gold_unwind, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CommodityUser user = CommodityUser.getUser(UserInfoManager.getInstance().getUserSecret());
                    if (user != null) {
                        // 平仓
                        CommodityPayData payData = new CommodityPayData(user.getToken());
                        payData.setTraderId(user.getTraderId());
                        //买入平仓：B   卖出平仓： S
                        payData.setBuyOrSal(getOrientationKey());
                        payData.setWareId(mProduct.getInstrumentID());
                        // Orders from the dialog use the price the user picked in it, with the
                        // count of the checked tab, and go through the same pay checks as the
                        // confirm button.
                        payData.setPrice(m5LevelQuotaDialog.getCheckedPrice());
                        payData.setNum(getCurrentTradeCount());
                        pay(payData);
                    }
                }
            });
            // Dismissing the dialog turns looping off; showm5LevelQuotaDialog turns it back on the
            // next time the dialog opens.
            m5LevelQuotaDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (m5LevelQuotaFetcher != null) {
                        m5LevelQuotaFetcher.setLoopPullEnable(false);
                    }
                }
            });
        } else {
            // Later answers refresh the dialog only while it is showing; answers that arrive while
            // it is hidden are dropped.
            if (m5LevelQuotaDialog.isShowing()) {
                m5LevelQuotaDialog.update(response.getData());
            }
        }
    }

    @Override
    public void onFetchFailure(VolleyError error) {
        // On failure the spinner is cleared and no dialog is built, so the next tap repeats the
        // first-open path with a new fetch.
        ProgressDialog.dismissProgressDialog();
    }

    // ============================================ FiveLevelQuotaFetcher.OnFetchListener end ============================================
}
