/*
 * Shows one open futures position and keeps its profit, prices, order-book volumes and two charts
 * up to date. enter() passes in the holding, a first quote and the product. onCreate reads them
 * back, draws the views, requests the trend series and the market session info, registers a push
 * handler for quotes and starts a scheduled job. Each pushed quote recomputes the profit, and
 * crossing the stop-loss or stop-profit amount triggers a one-time order-status check. The
 * close-position button sends a sale request, and its reply can open a dialog that offers to close
 * again without the price check.
 */
package com.talrivex.magnifier.activity.futures;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;
import com.talrivex.magnifier.fragment.features.GoldHoldingFragment;
import com.talrivex.magnifier.model.chart.LightningViewModel;
import com.talrivex.magnifier.model.chart.TrendViewModel;
import com.talrivex.magnifier.model.gson.FuturesModel;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.MarketInfo;
import com.talrivex.magnifier.model.newmodel.OrderStatus;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.netty.NettyClient;
import com.talrivex.magnifier.netty.NettyHandler;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.RequestManager;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.network.StringRequest;
import com.talrivex.magnifier.utils.BigDecimalUtil;
import com.talrivex.magnifier.utils.DateUtil;
import com.talrivex.magnifier.utils.DisplayUtil;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.ListUtil;
import com.talrivex.magnifier.utils.MarketTimes;
import com.talrivex.magnifier.utils.TextUtil;
import com.talrivex.magnifier.widget.TitleBar;
import com.talrivex.magnifier.widget.chart.LightningView;
import com.talrivex.magnifier.widget.chart.TrendView;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The timer Handler, the quote push handler and the network listeners all write the same fields
 * and redraw through the same update methods, so a field changed in one path is seen by the
 * others.
 */
public class GoldHoldingDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys. processIntent must read with the same keys; the product key is a literal
     * repeated in both enter() and processIntent().
     */
    private static final String KEY_FUTURE_HOLDING = "future_holding";
    private static final String KEY_QUOTA_DATA = "quotaData";
    /**
     * Holding read from the intent. Trade type 0 is treated as the long side and any other value
     * as the short side, while fund type 0 selects the product currency unit.
     */
    private FuturesModel mFutureHolding;
    /**
     * Latest quote. It starts as the intent's quote and is replaced by every pushed quote,
     * including a null one, which makes closePosition do nothing until the next non-null quote
     * arrives.
     */
    private FuturesQuotaData mFuturesQuotaData;
    /**
     * Product used without null checks by requestTrendData and requestFuturesMarketInfo during
     * onCreate, so enter() must be given a non-null product.
     */
    private Product mProduct;
    private TrendView mTrendView;
    private LightningView mLightningView;
    /**
     * Session list from the server. It stays null until the first successful marketStatus reply,
     * and until then updateMarketInfoView does nothing on each timer tick.
     */
    private List<MarketInfo> mMarketInfoList;
    /**
     * Current session as reported by MarketTimes. While it is null or invalid, timer ticks stop
     * refetching the trend series.
     */
    private MarketInfo mCurrentMarketInfo;
    /**
     * Once set, requestOrderStatus returns at once, so the stop notice is shown at most once per
     * activity instance.
     */
    private boolean mShowStopLossDialog;
    /**
     * 标志是否正在请求订单状态信息
     */
    private boolean mRequesting;
    /**
     * 计算timer任务
     */
    private Handler mHandler = new Handler() {

        // Runs for each message of the scheduled job started in onCreate. The trend series is
        // refreshed only while a valid current session exists.
        @Override
        public void handleMessage(Message msg) {
            // The label is refreshed first because that call is what sets mCurrentMarketInfo, and
            // the check below uses it.
            updateMarketInfoView();
            // 如果交易截止时间没有到，才重新获取分时图
            if (mCurrentMarketInfo != null &&!mCurrentMarketInfo.isInvalid()) {
                requestTrendData();
            }
        }
    };
    /**
     * Registered in onCreate and removed in onDestroy. NettyClient itself is started in onResume
     * and stopped in onPause, so quotes are expected only while the screen is resumed.
     */
    private NettyHandler mNettyHandler = new NettyHandler() {

        @Override
        public void onReceiveSingleData(FuturesQuotaData data) {
            // The quote is stored before the null check. A null quote therefore leaves the views
            // unchanged but clears the field.
            mFuturesQuotaData = data;
            if (mFuturesQuotaData != null) {
                updateRealTimeFutureDataViews();
                updateChartViews();
            }
        }
    };

    /**
     * processIntent reads each extra back with getSerializableExtra and casts it. The keys and
     * types used here must match what it expects.
     */
    public static void enter(Context context, FuturesModel futureHolding, FuturesQuotaData quotaData,
                             Product product) {
        Intent intent = new Intent(context, GoldHoldingDetailActivity.class);
        intent.putExtra(KEY_FUTURE_HOLDING, futureHolding);
        intent.putExtra(KEY_QUOTA_DATA, quotaData);
        intent.putExtra("product", product);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_holding_detail);
        // This must run before initViews and the two requests, because all of them read mProduct
        // and mFutureHolding.
        processIntent(getIntent());
        initViews();
        initListeners();
        // The first trend fetch happens immediately. Later fetches come only from timer ticks.
        requestTrendData();
        requestFuturesMarketInfo();
        NettyClient.getInstance().addNettyHandler(mNettyHandler);
        // The push handler is added before the timer starts. onDestroy removes the handler, while
        // NettyClient is started and stopped in onResume and onPause.
        startScheduleJob(mHandler, 60000L, 60000L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drawing is re-enabled here after onPause disabled it and cleared the data. After
        // returning to the screen, the flash chart rebuilds from the new quotes only.
        mLightningView.setDrawable(true);
        NettyClient.getInstance().start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NettyClient.getInstance().stop();
        mLightningView.setDrawable(false);
        mLightningView.clearData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NettyClient.getInstance().removeNettyHandler(mNettyHandler);
    }

    /**
     * The first render uses the quote from the intent, so prices and profit appear before any
     * pushed quote arrives.
     */
    private void initViews() {
        initTabs();
        initFuturesViews();
        updateFuturesHoldingViews();
        updateRealTimeFutureDataViews();
        updateChartViews();
    }

    private void initTabs() {
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // A TabHost found by id, rather than one hosted by TabActivity, needs setup() before tabs
        // are added.
        tabHost.setup();

        TabHost.TabSpec tabSpec1 = tabHost.newTabSpec("flashChart").
                setIndicator(createIndicator(R.string.flash_chart)).setContent(R.id.chart_flash);
        tabHost.addTab(tabSpec1);

        TabHost.TabSpec tabSpec2 = tabHost.newTabSpec("realTimeChart").
                setIndicator(createIndicator(R.string.trend_chart)).setContent(R.id.trend);
        tabHost.addTab(tabSpec2);

        // 默认显示实时图
        tabHost.setCurrentTabByTag("realTimeChart");
    }

    private View createIndicator(int titleResId) {
        // Inflating with a null root means the layout params of the tab_chart root are not
        // applied. The TabWidget sizes the indicator itself.
        View view = LayoutInflater.from(this).inflate(R.layout.tab_chart, null);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(titleResId);
        return view;
    }

    private void initFuturesViews() {
        mLightningView = (LightningView) findViewById(R.id.chart_flash);
        mTrendView = (TrendView) findViewById(R.id.trend);

        mLightningView.setProduct(mProduct);
        mLightningView.setBaselines(4);
        mTrendView.setProduct(mProduct);
        mTrendView.setBaselines(4);

    }

    private void initListeners() {
        findViewById(R.id.btn_close_position).setOnClickListener(this);
    }

    /**
     * Fetches the full trend series for the product's instrument code. Errors are ignored, so the
     * next timer tick is the only retry.
     */
    private void requestTrendData() {
        String url = ApiConfig.getFullQuotaUrl(mProduct.getInstrumentCode());
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                updateTrendView(response);
            }
        }, new SimpleErrorListener(false)); // 不做处理，等到下一个轮询继续请求
        RequestManager.executeRequest(request, getRequestTag());
    }

    private void updateTrendView(String response) {
        // An empty body leaves the chart as it was. Otherwise the series is rebuilt from the
        // response and replaces the chart's models.
        if (mTrendView != null && !response.isEmpty()) {
            List<TrendViewModel> modelList = TrendViewModel.createListData(response, mProduct);
            mTrendView.setChartModels(modelList);
        }
    }

    /**
     * 获取交易市场信息
     */
    private void requestFuturesMarketInfo() {
        // The progress dialog shown here is dismissed in both the success listener and the error
        // listener.
        ProgressDialog.showProgressDialog(this);
        Integer marketId = mProduct.getMarketId();
        new RequestBuilder().
                url(ApiConfig.getFullUrl("/market/market/marketStatus")).
                put("marketId", marketId).
                type(new TypeToken<ListResponse<MarketInfo>>() {
                }.getType()).
                listener(new Response.Listener<ListResponse<MarketInfo>>() {

                    @Override
                    public void onResponse(ListResponse<MarketInfo> response) {
                        ProgressDialog.dismissProgressDialog();
                        setMarketInfoResponse(response);
                    }

                }).errorListener(new SimpleErrorListener(false) {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                ProgressDialog.dismissProgressDialog();
            }

        }).create().send(getRequestTag());
    }

    /**
     * Only a successful reply that has data is used. It initializes the MarketTimes singleton with
     * the list and product and then refreshes the label. Any other reply leaves mMarketInfoList
     * null, so timer ticks never refetch the trend series.
     */
    public void setMarketInfoResponse(ListResponse<MarketInfo> response) {
        if (response.isSuccess() && response.hasData()) {
            mMarketInfoList = response.getData();
            MarketTimes.getInstance().init(mMarketInfoList, mProduct);
            updateMarketInfoView();
        }
    }

    /**
     * The label shows the next session's start and end times (HH:mm) when the current session is
     * invalid. Otherwise it shows the deadline text built from the display session's end time.
     */
    private void updateMarketInfoView() {
        if (ListUtil.isNotEmpty(mMarketInfoList)) {
            mCurrentMarketInfo = MarketTimes.getInstance().getCurrentMarketInfo();
            MarketInfo displayMarketInfo = MarketTimes.getInstance().getDisplayMarketInfo();

            if (mCurrentMarketInfo != null && displayMarketInfo != null) {
                if (mCurrentMarketInfo.isInvalid()) {
                    showNextValidMarketInfo(displayMarketInfo);
                } else {
                    showCurrentValidMarketInfo(displayMarketInfo);
                }

                Long endTime = MarketTimes.getInstance().getEndTime();
                if (endTime != null) {
                    showCurrentValidMarketInfo(endTime);
                }
            }
        }
    }

    private void showNextValidMarketInfo(MarketInfo displayMarketInfo) {
        TextView marketInformation = (TextView) findViewById(R.id.tv_market_information);
        marketInformation.setText(TextUtil.getFormatString(this, R.string.the_next_deal_time_is,
                DateUtil.getFormattedTimestamp(displayMarketInfo.getStartTime(), "HH:mm"),
                DateUtil.getFormattedTimestamp(displayMarketInfo.getEndTime(), "HH:mm")));
    }

    private void showCurrentValidMarketInfo(MarketInfo displayMarketInfo) {
        showCurrentValidMarketInfo(displayMarketInfo.getEndTime());
    }

    /**
     * Writes the deadline text with DateUtil's default timestamp format.
     */
    private void showCurrentValidMarketInfo(Long endTime) {
        TextView marketInformation = (TextView) findViewById(R.id.tv_market_information);
        marketInformation.setText(TextUtil.getFormatString(this, R.string.the_deadline_to,
                DateUtil.getFormattedTimestamp(endTime)));
    }

    private void processIntent(Intent intent) {
        // With a null intent all three fields stay null. Later code that reads mProduct without a
        // check then fails.
        if (intent != null) {
            mFutureHolding = (FuturesModel) intent.getSerializableExtra(KEY_FUTURE_HOLDING);
            mFuturesQuotaData = (FuturesQuotaData) intent.getSerializableExtra(KEY_QUOTA_DATA);
            mProduct = (Product) intent.getSerializableExtra("product");
        }
    }

    /**
     * Draws the parts of the holding that do not change with quotes. It runs once from initViews
     * and does nothing if the holding or the product is missing.
     */
    private void updateFuturesHoldingViews() {
        if (mFutureHolding != null && mProduct != null) {
            TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
            TextView positionProfitTxt = (TextView) findViewById(R.id.tv_position_profit_txt);
            TextView tradeDirection = (TextView) findViewById(R.id.tv_trade_direction);
            TextView tradeQuantity = (TextView) findViewById(R.id.tv_trade_quantity);
            TextView purchasePrice = (TextView) findViewById(R.id.tv_purchase_price);
            TextView tradeDealDate = (TextView) findViewById(R.id.tv_trade_deal_date);
            TextView payStopLost = (TextView) findViewById(R.id.tv_trigger_stop_loss);
            TextView payStopProfit = (TextView) findViewById(R.id.tv_trigger_stop_gain);

            titleBar.setTitle(mProduct.getCommodityName(), mProduct.getInstrumentID());
            // Fund type 0 uses the product's currency unit in the profit caption. Any other fund
            // type uses a fixed escaped suffix.
            if (mFutureHolding.getFundType() == 0) {
                String unit = mProduct.getCurrencyUnit();
                positionProfitTxt.setText(TextUtil.
                                getFormatString(this, R.string.position_profit_unit,
                                        unit)
                );
            } else {
                positionProfitTxt.setText(TextUtil.getFormatString(this,
                        R.string.position_profit_unit, "\u79ef\u5206"));
            }

            tradeDirection.setText(mFutureHolding.getTradeType() == 0 ?
                    R.string.buy_long_position : R.string.buy_short_position);
            // The quantity is followed by a fixed escaped suffix.
            tradeQuantity.setText(mFutureHolding.getCount() + "\u624b");

            purchasePrice.setText(FinancialUtil.formatPriceBasedOnFuturesType(mFutureHolding.getBuyPrice(), mProduct));
            tradeDealDate.setText(DateUtil.getHHmmssTime(mFutureHolding.getBuyDate()));
            // Stop loss is held as a positive amount. It is shown with a leading minus here and
            // negated in the trigger check in updateRealTimeFutureDataViews.
            payStopLost.setText("-" +
                            FinancialUtil.formatWithThousandsSeparator(mFutureHolding.getStopLoss())
            );
            payStopProfit.setText(FinancialUtil.formatWithThousandsSeparator(mFutureHolding.getStopProfit()));
        }
    }

    /**
     * Redraws everything that depends on the latest quote. It runs at startup and on every pushed
     * quote, and needs the quote, holding and product all to be non-null.
     */
    private void updateRealTimeFutureDataViews() {
        if (mFuturesQuotaData != null && mFutureHolding != null && mProduct != null) {
            TextView profitStatus = (TextView) findViewById(R.id.tv_profit_status);
            TextView profit = (TextView) findViewById(R.id.tv_profit_text);
            TextView priceChange = (TextView) findViewById(R.id.tv_price_change);
            TextView closePosition = (TextView) findViewById(R.id.btn_close_position);
            TextView buyVolume = (TextView) findViewById(R.id.tv_buy_volume);
            TextView saleVolume = (TextView) findViewById(R.id.tv_sale_volume);
            View buyVolumeView = findViewById(R.id.v_buy_volume);
            View saleVolumeView = findViewById(R.id.v_sale_volume);

            BigDecimal bigDecimalProfit;

            // A long position is valued at bid1 minus the buy price, and a short one at the buy
            // price minus ask1. Example: long, buy 300.0, bid1 302.5 gives 2.5; short, buy 300.0,
            // ask1 301.0 gives -1.0.
            if (mFutureHolding.getTradeType() == 0) {
                priceChange.setText(
                        FinancialUtil.formatPriceBasedOnFuturesType(mFutureHolding.getBuyPrice(), mProduct) +
                                "\u2192" + FinancialUtil.formatPriceBasedOnFuturesType(mFuturesQuotaData.getBidPrice1(), mProduct));
                bigDecimalProfit = BigDecimalUtil.subtraction(mFuturesQuotaData.getBidPrice1(),
                        mFutureHolding.getBuyPrice());

            } else {
                priceChange.setText(
                        FinancialUtil.formatPriceBasedOnFuturesType(mFutureHolding.getBuyPrice(), mProduct) +
                                "\u2192" + FinancialUtil.formatPriceBasedOnFuturesType(mFuturesQuotaData.getAskPrice1(), mProduct));
                bigDecimalProfit = BigDecimalUtil.subtraction(mFutureHolding.getBuyPrice(),
                        mFuturesQuotaData.getAskPrice1());

            }

            // Scaled by the product multiple. Example: 2.5 with multiple 1000 becomes 2500, and
            // -1.0 becomes -1000.
            bigDecimalProfit = bigDecimalProfit.multiply(new BigDecimal(mProduct.getMultiple().doubleValue()));

            // Zero counts as a gain: it is shown with "+" and the pink colours. Only a strictly
            // negative value switches to "-" and lime.
            if (bigDecimalProfit.doubleValue() < 0d) {
                profitStatus.setText("-");
                closePosition.setBackgroundResource(R.drawable.button_close_position_lime);
                profitStatus.setTextColor(getResources().getColor(R.color.gold_short_lime));
                profit.setTextColor(getResources().getColor(R.color.gold_short_lime));
            } else {
                profitStatus.setText("+");
                closePosition.setBackgroundResource(R.drawable.button_close_position_pink);
                profitStatus.setTextColor(getResources().getColor(R.color.gold_long_pink));
                profit.setTextColor(getResources().getColor(R.color.gold_long_pink));
            }

            // 产品1001的盈亏按价格格式显示
            String profitTxt = FinancialUtil.formatWithThousandsSeparatorAndAccurate(bigDecimalProfit.abs());
            // The sign is drawn separately, so only the absolute value is formatted. Product id
            // 1001 uses the price formatter instead of the thousands formatter.
            if (mProduct.getId().intValue() == 1001) {
                profitTxt = FinancialUtil.formatPriceBasedOnFuturesType((bigDecimalProfit.abs()).doubleValue(), mProduct);
                Log.d("TEST", "profitTxt: " + profitTxt);
            }
            profit.setText(profitTxt);

            // 触发止损点(盈)时，自动请求一次交易信息，如果为自动平仓，则需要提示用户
            // 1. 如果负盈余小于止损绿线金额，则提示止损；
            // 2. 如果正盈余大于止盈红线金额，则提示止盈
            if (bigDecimalProfit.compareTo(new BigDecimal(-mFutureHolding.getStopLoss().doubleValue())) <= 0) {
                // Both bounds are inclusive. Example: stop loss 500 gives a threshold of -500, so
                // a profit of -500 triggers the stop-loss check; stop profit 800 with a profit of
                // 800 triggers the stop-profit check. This runs on every quote, and
                // requestOrderStatus filters out repeats.
                requestOrderStatus(true);
            } else if (bigDecimalProfit.compareTo(new BigDecimal(mFutureHolding.getStopProfit().doubleValue())) >= 0) {
                requestOrderStatus(false);
            }

            buyVolume.setText(String.valueOf(mFuturesQuotaData.getBidVolume1()));
            saleVolume.setText(String.valueOf(mFuturesQuotaData.getAskVolume1()));
            // Each side gets its share of the combined bid1 and ask1 volume. Example: bid 30 and
            // ask 70 give 15 dp and 35 dp, before conversion to pixels.
            int buyVolumeViewWidth = calculateAmountViewWidth(mFuturesQuotaData.getBidVolume1(),
                                        mFuturesQuotaData.getBidVolume1() + mFuturesQuotaData.getAskVolume1());
            int saleVolumeViewWidth = calculateAmountViewWidth(mFuturesQuotaData.getAskVolume1(),
                                        mFuturesQuotaData.getBidVolume1() + mFuturesQuotaData.getAskVolume1());
            // The same params object is changed and set back with setLayoutParams, which makes the
            // view lay itself out again with the new width.
            ViewGroup.LayoutParams params = buyVolumeView.getLayoutParams();
            params.width = buyVolumeViewWidth;
            buyVolumeView.setLayoutParams(params);
            params = saleVolumeView.getLayoutParams();
            params.width = saleVolumeViewWidth;
            saleVolumeView.setLayoutParams(params);
        }
    }

    private int calculateAmountViewWidth(Integer volume, Integer totalVolume) {
        final int MAX_VIEW_WIDTH = 50; //最大的view 宽度是50dp
        // The share of 50 dp is truncated to whole dp before conversion. Example: 1 of 3 gives
        // 16.66, which becomes 16 dp, and the pixel result is truncated again.
        int widthPx = (int) ((volume * 1.0 / totalVolume) * (MAX_VIEW_WIDTH));
        return (int) DisplayUtil.convertDp2Px(widthPx);
    }

    /**
     * 请求订单状态，确定此订单是否已经被平仓，如果已经被平仓，就
     * 直接提示用户已经平仓，并关闭此详情页面
     */
    private void requestOrderStatus(final boolean stopLoss) {
        // Returns early while a request is in flight, once a stop dialog has been shown, or when
        // no user is logged in.
        if (mRequesting || mShowStopLossDialog || !UserInfoManager.getInstance().isLogin()) {
            return;
        }
        // Set before sending, so quotes that arrive while the request is in flight do not start
        // duplicate requests.
        mRequesting = true;

        // The single holding id is sent as a bracketed list string, together with the fund type
        // and the user token.
        new RequestBuilder().
                url(ApiConfig.getFullUrl("/order/futures/orderStatus")).
                put("fundType", mFutureHolding.getFundType()).
                put("futuredOrderIdsStr", "[" + mFutureHolding.getId() + "]").
                put("token", UserInfoManager.getInstance().getToken()).
                type(new TypeToken<ListResponse<OrderStatus>>() {
                }.getType()).
                listener(new Response.Listener<ListResponse<OrderStatus>>() {
                    @Override
                    public void onResponse(ListResponse<OrderStatus> orderStatusListResponse) {
                        mRequesting = false;
                        // Only the first returned status is checked. Status 6 shows the dialog for
                        // the side that triggered the check; any other status lets a later quote
                        // ask again.
                        if (orderStatusListResponse.hasData()) {
                            // 状态6：已平仓
                            if (orderStatusListResponse.getData().get(0).getStatus().
                                    intValue() == 6) {
                                showStopLossOrProfitDialog(stopLoss);
                            }
                        }
                    }
                }).
                errorListener(new SimpleErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                        mRequesting = false;
                    }

                }).
                create().send(getRequestTag());
    }

    /**
     * The flash chart gets bid1 for long positions and ask1 for short ones, the same price used
     * for profit. The trend chart gets the last price as its floating point.
     */
    private void updateChartViews() {
        if (mLightningView != null && mFuturesQuotaData != null && mFutureHolding != null) {
            LightningViewModel model;
            if (mFutureHolding.getTradeType() == 0) {
                model = new LightningViewModel(FinancialUtil.accurateToFloat(mFuturesQuotaData.getBidPrice1()));
            } else {
                model = new LightningViewModel(FinancialUtil.accurateToFloat(mFuturesQuotaData.getAskPrice1()));
            }
            if (model != null) {
                mLightningView.addData(model);
                mTrendView.addFloatingPrice(mFuturesQuotaData.getLastPrice());
            }
            // The previous close is taken from the quote only while the trend chart has none,
            // meaning null or 0.
            if (mTrendView.getPreClosePrice() == null || mTrendView.getPreClosePrice() == 0d) {
                mTrendView.setPreClosePrice(mFuturesQuotaData.getPreClosePrice());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close_position) {
            // The manual close always starts with price checking enabled.
            closePosition(true);
        }
    }

    /**
     * 具备关闭平仓功能
     *
     * @param shouldCheckPrice 是否需要验证价格 true:需要验证价格；false:不需要验证价格
     */
    private void closePosition(boolean shouldCheckPrice) {
        // Does nothing without both a holding and a quote. Trade type 1 sells at ask1, and every
        // other type keeps bid1.
        if (mFutureHolding != null && mFuturesQuotaData != null) {
            Double salePrice = mFuturesQuotaData.getBidPrice1();
            if (mFutureHolding.getTradeType() == 1) {
                salePrice = mFuturesQuotaData.getAskPrice1();
            }

            String fundType = "" + mFutureHolding.getFundType();
            // The fund type and id are wrapped in one SaleOrderId inside a list, which Gson
            // serializes into the orderId parameter.
            FuturesModel.SaleOrderId saleOrderId = new FuturesModel.SaleOrderId(fundType);
            saleOrderId.addOrderId("" + mFutureHolding.getId());
            List<FuturesModel.SaleOrderId> orderIds = new ArrayList<>();
            orderIds.add(saleOrderId);
            // Both listeners dismiss this dialog. A network error also offers a retry through
            // showFailedDialog.
            ProgressDialog.showProgressDialog(this);
            new RequestBuilder().
                    url(ApiConfig.getFullUrl("/order/futures/sale")).
                    put("token", UserInfoManager.getInstance().getToken()).
                    put("orderId", new Gson().toJson(orderIds)).
                    put("userSalePrice", salePrice).
                    put("userSaleDate", DateUtil.getFormattedCurrentTime()).
                    put("version", "0.0.3").
                    put("shouldCheckPrice", shouldCheckPrice).
                    type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<Object>>() {
                    }.getType()).
                    listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<Object>>() {

                        @Override
                        public void onResponse(com.talrivex.magnifier.model.newmodel.Response<Object> response) {
                            ProgressDialog.dismissProgressDialog();
                            processResponse(response);
                        }

                    }).
                    errorListener(new SimpleErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            super.onErrorResponse(volleyError);
                            ProgressDialog.dismissProgressDialog();
                            showFailedDialog();
                        }

                    }).
                    create().send(getRequestTag());
        }
    }

    /**
     * 处理Response
     *
     * @param response Response
     */
    private void processResponse(com.talrivex.magnifier.model.newmodel.Response<Object> response) {
        // Success or code 201 shows a non-cancelable confirmation whose button closes the screen.
        // Code 44032 opens the fluctuation dialog. Any other code shows the server message if one
        // is present, and shows nothing otherwise.
        if (response.isSuccess() || response.getCode() == 201) {
            new SimpleAlertDialog.Builder(this).
                    setMessage(R.string.submit_success).
                    setCancelable(false).
                    setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }

                    }).create().show();
        } else {
            if (response.getCode() == 44032) { //报价涨跌幅过大
                showQuotationFluctuationHugeDialog(response);
            } else if (!TextUtils.isEmpty(response.getMsg())) {
                new SimpleAlertDialog.Builder(this).
                        setMessage(response.getMsg()).
                        setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                        }).create().show();
            }
        }
    }

    /**
     * 展示报价涨跌幅过大的弹出框
     *
     * @param response 相应
     */
    private void showQuotationFluctuationHugeDialog(com.talrivex.magnifier.model.newmodel.Response<Object> response) {
        // The message is split on "|". Example: "A|B" puts A in the message and B at the head of
        // the first line, together with profit figures parsed from the response data through
        // toString and Gson. A third part is ignored.
        String[] content = response.getMsg().split("\\|");
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_view_qutation_fluctuation, null);
        TextView message = (TextView) dialogView.findViewById(R.id.message);
        TextView firstLine = (TextView) dialogView.findViewById(R.id.first_line);

        // With a single part, the first line view keeps its inflated content and no profit is
        // parsed.
        if (content.length == 1) {
            message.setText(content[0]);
        } else if (content.length > 1) {
            message.setText(content[0]);
            Type type = new TypeToken<GoldHoldingFragment.OrderProfit>() {
            }.getType();
            GoldHoldingFragment.OrderProfit profit = new Gson().fromJson(response.getData().toString(), type);
            setFirstLine(firstLine, profit, content[1]);
        }

        new SimpleAlertDialog.Builder(this).
                setContentView(dialogView).
                setPositiveButton(R.string.close_position_continuously, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        closePosition(false); //继续平仓，不需要判断价格
                    }
                }).
                setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).
                create().show();
    }

    /**
     * Builds the first line of the fluctuation dialog. With both cash and score profit it puts the
     * text, a newline and the two amounts. With only one of them it puts the text, two spaces and
     * that amount. With neither it leaves the view unchanged.
     */
    private void setFirstLine(TextView firstLine, GoldHoldingFragment.OrderProfit profit, String content) {
        int pinkColor = getResources().getColor(R.color.gold_long_pink);
        int limeColor = getResources().getColor(R.color.gold_short_lime);
        if (profit.getCashLossProfit() != null && profit.getScoreLossProfit() != null) { //有现金盈亏和积分盈亏
            int cashProfitColor = limeColor;
            int scoreProfitColor = limeColor;
            String cashProfitText = FinancialUtil.formatWithThousandsSeparatorAndAccurate(profit.getCashLossProfit());
            String scoreProfitText = FinancialUtil.formatWithThousandsSeparatorAndAccurate(profit.getScoreLossProfit());
            // A positive amount gets a "+" and pink. Zero gets pink without a sign. A negative
            // amount stays lime and gets no prefix.
            if (profit.getCashLossProfit() > 0d) {
                cashProfitColor = pinkColor;
                cashProfitText = "+" + cashProfitText;
            } else if (profit.getCashLossProfit() == 0d) { //持平，也显示红色
                cashProfitColor = pinkColor;
            }

            if (profit.getScoreLossProfit() > 0d) {
                scoreProfitColor = pinkColor;
                scoreProfitText = "+" + scoreProfitText;
            } else if (profit.getScoreLossProfit() == 0d) { //持平，显示红色
                scoreProfitColor = pinkColor;
            }

            // Each amount is coloured and followed by a fixed escaped unit, and a run of spaces
            // separates the cash and score amounts.
            SpannableStringBuilder builder = new SpannableStringBuilder().append(content).append("\n").
                    append(TextUtil.mergeTextWithColor(cashProfitText, cashProfitColor, "\u5143"))
                    .append("           ").
                    append(TextUtil.mergeTextWithColor(scoreProfitText, scoreProfitColor, "\u79ef\u5206"));
            firstLine.setText(builder);
        } else if (profit.getCashLossProfit() != null) {
            int cashProfitColor = limeColor;
            String cashProfitText = FinancialUtil.formatWithThousandsSeparatorAndAccurate(profit.getCashLossProfit());
            if (profit.getCashLossProfit() > 0d) {
                cashProfitColor = pinkColor;
                cashProfitText = "+" + cashProfitText;
            } else if (profit.getCashLossProfit() == 0d) {
                cashProfitColor = pinkColor;
            }

            SpannableStringBuilder builder = new SpannableStringBuilder().append(content).append("  ").
                    append(TextUtil.mergeTextWithColor(cashProfitText, cashProfitColor, "\u5143"));
            firstLine.setText(builder);
        } else if (profit.getScoreLossProfit() != null) {
            int scoreProfitColor = limeColor;
            String scoreProfitText = FinancialUtil.formatWithThousandsSeparatorAndAccurate(profit.getScoreLossProfit());
            if (profit.getScoreLossProfit() > 0d) {
                scoreProfitColor = pinkColor;
                scoreProfitText = "+" + scoreProfitText;
            } else if (profit.getScoreLossProfit() == 0d) {
                scoreProfitColor = pinkColor;
            }

            SpannableStringBuilder builder = new SpannableStringBuilder().append(content).append("  ").
                    append(TextUtil.mergeTextWithColor(scoreProfitText, scoreProfitColor, "\u79ef\u5206"));
            firstLine.setText(builder);
        }
    }

    /**
     * Shown after a network error on the sale request. Giving up only closes the dialog.
     * Submitting again repeats closePosition with the price check enabled.
     */
    private void showFailedDialog() {
        showAlertDialog(R.string.submit_failed, R.string.give_up,
                R.string.submit_again, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        closePosition(true);
                    }

                });
    }

    private void showStopLossOrProfitDialog(boolean stopLoss) {
        // The flag is set before the dialog appears, so later threshold crossings return early in
        // requestOrderStatus.
        mShowStopLossDialog = true; // 已经提示了用户的止损或者止盈了，所以不需要在提了
        // The stop-profit text is the default and is replaced by the stop-loss text when the
        // trigger was the loss bound.
        int message = R.string.stop_profit_hint;
        if (stopLoss) {
            message = R.string.stop_loss_hint;
        }
        // Confirming closes the screen, because the position is already closed.
        showAlertDialog(message, R.string.positive, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }, false);
    }
}
