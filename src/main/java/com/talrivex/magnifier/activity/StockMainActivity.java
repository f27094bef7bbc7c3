/*
 * Single-stock page that shows a live quote with trend and K-line charts and a buy panel of up to
 * eight amount cells. The amount list arrives through mStockTraderListHandler and quotes arrive
 * through onRealTimeStockUpdate, in either order. Whichever comes second triggers
 * choiceTheDefaultTradeAmount, which picks the first amount that can afford 100 shares. Each later
 * quote recolours the price, refreshes the detail panel and strikes through amounts that can no
 * longer buy 100 shares. Buying runs in this order: login check, a selected amount, a stock-status
 * POST, then a protocol-agreement check before OrderPayActivity opens.
 */
package com.talrivex.magnifier.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.talretia.lib.module.net.volley.GsonRequest;

import com.android.volley.Request;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellebex.quote.model.StockRealtime;
import com.wellebex.quote.viewmodel.KlineViewModel;
import com.wellebex.quote.viewmodel.TrendViewModel;
import com.wellebex.quote.widget.QiiKlineLandscapeWidget;
import com.wellebex.quote.widget.QwTrendViewTouchable;
import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.trade.OrderPayActivity;
import com.talrivex.magnifier.activity.web.WebViewActivity;
import com.talrivex.magnifier.anim.CollapseAnim;
import com.talrivex.magnifier.anim.ExpandAnim;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.entity.HoldingStock;
import com.talrivex.magnifier.model.newmodel.FinancyAllocation;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.StockStatus;
import com.talrivex.magnifier.network.RequestManager;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.network.http.HttpServiceHelper;
import com.talrivex.magnifier.utils.BigDecimalUtil;
import com.talrivex.magnifier.utils.DisplayUtil;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.ListUtil;
import com.talrivex.magnifier.utils.StockCacheUtil;
import com.talrivex.magnifier.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * [个股主页]
 */
public class StockMainActivity extends StockMarketActivity
        implements
            View.OnClickListener {
    /**
     * K-line widget, created once in initViews inside widget_quote and hidden at first, so the
     * trend chart is what shows on open.
     */
    private QiiKlineLandscapeWidget mKlineView;

    /**
     * Trend widget, added to the FrameLayout after the K-line widget, so it is drawn above it.
     */
    private QwTrendViewTouchable mTrendView;

    /**
     * Cells 0-3 go in row1 and 4-7 in row2. Their text is an amount that the click listener and
     * updateTradeAmountLayout parse as a number, so it must always stay numeric; it starts as "0".
     */
    private TextView[] mTextViews = new TextView[8];

    /**
     * Filled from the "stock_name"/"stock_code" extras. Either may be null when the page is opened
     * with a holding stock, whose own name and code then take over.
     */
    private String mStockName;
    private String mStockCode;
    // 单只股票的价格信息
    protected StockRealtime mStockRealtime;
    // 单只股票的交易状态
    protected StockStatus mStockStatus;
    // 单只股票的持仓信息
    protected HoldingStock mHoldingStock;

    /**
     * Shows the computed share count and utilization rate, or a prompt when no amount is chosen.
     */
    private TextView mPurchaseQuantityTv;

    /**
     * Labelled with the chosen amount and used to expand or collapse the amount panel.
     */
    private Button mChooseTradeAmount;
    /**
     * Stays null until a successful, non-empty amount list arrives. Entry i belongs to
     * mTextViews[i]; entries past the eighth are never shown.
     */
    private List<FinancyAllocation> mFinancyAllocationList;
    /**
     * Selected amount. Zero means nothing is selected, and buyStock and startOrderPayActivity both
     * rely on that.
     */
    private double mTradeAmount;
    /**
     * Shares to buy, always a multiple of 100, or 0 when the stock is halted or its price is zero.
     */
    private int mPurchaseQuantity;

    /**
     * Receives the HttpServiceHelper result: what == 1 carries the response body as a String in
     * obj, and any other value is treated as a network failure.
     */
    private Handler mStockTraderListHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String responseString = (String) msg.obj;
                // The anonymous TypeToken subclass keeps the generic type
                // Response<List<FinancyAllocation>> for Gson, which erasure would otherwise lose.
                Type type = new TypeToken<Response<List<FinancyAllocation>>>() {
                }.getType();
                Response<List<FinancyAllocation>> response = new Gson()
                        .fromJson(responseString, type);
                if (response.isSuccess()) {
                    processResponseString(response.getData());
                } else {
                    ToastUtil.showShortToastMsg(response.getMsg());
                }
            } else {
                ToastUtil.showShortToastMsg(R.string.network_error);
            }
        }
    };

    /**
     * Attached only to cells that are enabled and affordable. A tap highlights that cell, stores
     * its amount and recomputes the share count.
     */
    private View.OnClickListener mTradeAmountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Resets every cell first, so only the tapped one stays highlighted. This also zeroes
            // mTradeAmount and mPurchaseQuantity before they are set again below.
            clearTradeAmountChoice();
            TextView tv = (TextView) v;
            tv.setBackgroundResource(R.drawable.shape_orange_rounded);
            tv.setTextColor(getResources().getColor(android.R.color.white));

            // 设置股票交易额
            String formatStr = getResources().getString(R.string.financing);
            mChooseTradeAmount.setText(String.format(formatStr, tv.getText()));
            // The cell text is the allocation string, for example "10000", which becomes 10000.0
            // here.
            mTradeAmount = Double.valueOf(tv.getText().toString());
            // 计算买入的股票数量
            calculatePurchaseQuantity();
        }
    };

    /**
     * Binds the chart view models to the two widgets. The update hooks below only redraw, so the
     * widgets must read these same model objects.
     */
    protected void onInitChartModel(KlineViewModel mKlineViewModel,
            TrendViewModel mTrendViewModel) {
        mTrendView.setTrendViewModel(mTrendViewModel);
        mKlineView.setViewModel(mKlineViewModel);
    }

    protected void onKlineChartUpdate(KlineViewModel mKlineViewModel) {
        mKlineView.invalidate();
    }

    protected void onTrendChartUpdate(TrendViewModel mTrendViewModel) {
        mTrendView.invalidate();
    }

    /**
     * A quote is stored before choiceTheDefaultTradeAmount because that method needs a price. Only
     * the first quote makes a default pick, so later quotes don't override the user's choice. If a
     * cached quote was already loaded from the intent, this branch is skipped and the default
     * comes from processResponseString instead.
     */
    protected void onRealTimeStockUpdate(StockRealtime realtime) {
        if (mStockRealtime == null) {
            mStockRealtime = realtime;

            // 选择默认的交易金额并计算买入的股票数量
            choiceTheDefaultTradeAmount();
        }
        mStockRealtime = realtime;

        // Caches the latest quote, so a later page for the same code can show a price before its
        // first update arrives.
        StockCacheUtil.getInstance().add(mStockRealtime);
        updateRealTimeStockInformation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // first
        super.onCreate(savedInstanceState);
        // The layout must exist before processIntent, because updateUIBasedOnIntent looks up and
        // hides views in it.
        setContentView(getLayoutId());

        // second, 1 process intent
        processIntent(getIntent());

        // third, 2 init views
        initViews();

        // fourth, 3 init listeners
        initListeners();

        // fifth, update widgets
        updateStockInformation();

        // Shows the cached quote, if getDataFromIntent found one, before any fresh data arrives.
        updateRealTimeStockInformation();

        // last, request realtime stock data
        requestRealTimeStockData(getStockCode());
    }

    /**
     * A holding stock's code takes precedence over the "stock_code" extra.
     */
    protected String getStockCode() {
        return null != mHoldingStock ? mHoldingStock.getStockCode() : mStockCode;
    }

    protected int getLayoutId() {
        return R.layout.activity_stock_main;
    }

    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode. RESULT_STOCK_PAGE is passed up to this
        // page's caller before it closes. 90008 re-runs startOrderPayActivity, which repeats its
        // own checks.
        switch (resultCode) {
            case StockHallActivity.RESULT_STOCK_PAGE:
                setResult(StockHallActivity.RESULT_STOCK_PAGE, data);
                finish();
                break;
            case 90008 :
                startOrderPayActivity();
                break;
            default :
                break;
        }
    }

    protected void processIntent(Intent intent) {
        // With a null intent every intent-derived field stays null and the visibility set in the
        // layout is kept.
        if (null != intent) {
            getDataFromIntent(intent);
            updateUIBasedOnIntent(intent);
        }
    }

    /**
     * 
     * [更新界面标题下股票详细信息]
     */
    protected void updateStockInformation() {
        TextView stockName = (TextView) findViewById(R.id.tv_stock_name);
        TextView stockCode = (TextView) findViewById(R.id.tv_stock_code);

        // Both name and code must be present; otherwise the title views keep their layout text.
        if (!TextUtils.isEmpty(mStockName) && !TextUtils.isEmpty(mStockCode)) {
            stockName.setText(mStockName);
            stockCode.setText(mStockCode);
        }

        // 表明从持仓页跳转
        if (mHoldingStock != null) {
            // The holding stock overrides the intent name and code. updateOrderDetailInformation
            // reads mHoldingStock, so it is called only on this path.
            stockName.setText(mHoldingStock.getStockName());
            stockCode.setText(mHoldingStock.getStockCode());

            // 更新订单信息
            updateOrderDetailInformation();
        }
    }

    private void getDataFromIntent(Intent intent) {
        mStockName = intent.getStringExtra("stock_name");
        mStockCode = intent.getStringExtra("stock_code");
        // Preloads a cached quote. If both extras are present, the holding stock's entry replaces
        // the one found for "stock_code".
        if (mStockCode != null) {
            mStockRealtime = StockCacheUtil.getInstance().get(mStockCode);
        }
        mHoldingStock = intent.getParcelableExtra("stock");
        if (mHoldingStock != null) {
            mStockRealtime = StockCacheUtil.getInstance()
                    .get(mHoldingStock.getStockCode());
        }
    }

    private void updateUIBasedOnIntent(Intent intent) {
        String buyOrSell = intent.getStringExtra("buy_or_sell");
        // Any non-null "buy_or_sell" shows the order block and arrow. "follow_buy" also relabels
        // the buy button and hides rows 2, 3 and 5. Without the extra, only stock information is
        // shown.
        if (buyOrSell != null) {
            // 设置“购买”或者“跟买”按钮
            Button buyBtn = (Button) findViewById(R.id.btn_buy);
            if (buyOrSell.equals("follow_buy")) {
                buyBtn.setText(R.string.follow_buy);
                findViewById(R.id.tab_row_2).setVisibility(View.GONE);
                findViewById(R.id.tab_row_3).setVisibility(View.GONE);
                findViewById(R.id.tab_row_5).setVisibility(View.GONE);
            }
            findViewById(R.id.layout_order_information)
                    .setVisibility(View.VISIBLE);
            findViewById(R.id.layout_stock_information)
                    .setVisibility(View.VISIBLE);
            findViewById(R.id.iv_bottom_arrow).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_order_information).setVisibility(View.GONE);
            findViewById(R.id.layout_stock_information)
                    .setVisibility(View.VISIBLE);
        }
    }

    protected void initViews() {
        FrameLayout chartContainer = (FrameLayout) findViewById(R.id.widget_quote);
        // K线
        if (mKlineView == null) {
            mKlineView = new QiiKlineLandscapeWidget(this);
            chartContainer.addView(mKlineView);
            mKlineView.setVisibility(View.INVISIBLE);// 默认走势
        }

        // 走势
        if (mTrendView == null) {
            mTrendView = new QwTrendViewTouchable(this);
            chartContainer.addView(mTrendView);
        }

        mChooseTradeAmount = (Button) findViewById(R.id.btn_choose_trade_amounts);
        mPurchaseQuantityTv = (TextView) findViewById(R.id.tv_purchase_quantity);

        // 初始化买入面板
        initTradeAmountLayout();
    }

    /**
     * 
     * [初始化买入面板]
     */
    private void initTradeAmountLayout() {
        TableRow tableRow1 = (TableRow) findViewById(R.id.row1);
        TableRow tableRow2 = (TableRow) findViewById(R.id.row2);
        for (int i = 0; i < 8; i++) {
            // 8 dp converted to pixels for the cell's top and bottom padding.
            int paddingPx = (int) DisplayUtil.convertDp2Px(8);
            mTextViews[i] = new TextView(StockMainActivity.this);
            mTextViews[i].setPadding(0, paddingPx, 0, paddingPx);
            mTextViews[i].setGravity(Gravity.CENTER);
            // The placeholder keeps Double.valueOf in updateTradeAmountLayout from failing before
            // the amount list arrives.
            mTextViews[i].setText("0");
            mTextViews[i]
                    .setTextColor(getResources().getColor(R.color.stock_information_gray));
            if (i < 4) {
                tableRow1.addView(mTextViews[i]);
            } else {
                tableRow2.addView(mTextViews[i]);
            }
        }

        // 请求股票的可交易金额列表
        requestStockTradeAmountList();
    }

    protected void initListeners() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_search).setOnClickListener(this);
        findViewById(R.id.tv_trend).setOnClickListener(this);
        findViewById(R.id.tv_kline).setOnClickListener(this);
        findViewById(R.id.btn_choose_trade_amounts).setOnClickListener(this);
        findViewById(R.id.btn_buy).setOnClickListener(this);
        findViewById(R.id.layout_top).setOnClickListener(this);
        findViewById(R.id.ll_title).setOnClickListener(this);
    }

    /**
     * 
     * [请求股票可交易金额列表]
     */
    private void requestStockTradeAmountList() {
        List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
        // Sent with an empty parameter list, so the same amount list is requested for every stock.
        new HttpServiceHelper().send("/financy/financy/getStockTraderList",
                httpParams, mStockTraderListHandler);
    }

    private void processResponseString(List<FinancyAllocation> data) {
        // Null or empty data leaves the cells at "0" and mFinancyAllocationList null, so no
        // default pick happens.
        if (null != data && !data.isEmpty()) {
            mFinancyAllocationList = data;
            for (int i = 0; i < data.size() && i < mTextViews.length; i++) {
                mTextViews[i].setText(data.get(i).getFinancyAllocation());
                // 设置不可点击金额前横线
                if (data.get(i).isEnable()) {
                    mTextViews[i].setOnClickListener(mTradeAmountClickListener);
                } else {
                    // 为不可用金额的文字添加横线
                    mTextViews[i].setPaintFlags(mTextViews[i].getPaintFlags()
                            | Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }

            // 选择默认的交易金额
            choiceTheDefaultTradeAmount();
        }
    }

    /**
     * 
     * [选择默认的交易金额]
     */
    private void choiceTheDefaultTradeAmount() {
        // Picks the first amount where price * 100 <= amount * 0.98. With price 12.34, the
        // threshold is 1234: an amount of 1000 gives 980 and is skipped, while 2000 gives 1960 and
        // is chosen. The buy buttons must be visible, and the latest price falls back to the
        // previous close when it is 0.
        if (!ListUtil.isEmpty(mFinancyAllocationList) && mStockRealtime != null
                && findViewById(R.id.layout_buy_buttons).getVisibility() == View.VISIBLE) {
            for (int i = 0; i < mFinancyAllocationList.size()
                    && i < mTextViews.length; i++) {
                // Allocation strings must be integers here, because parseInt rejects decimals.
                int allocation = Integer.parseInt(mFinancyAllocationList.get(i)
                        .getFinancyAllocation());
                double singleStockPrice = mStockRealtime.getNewPrice();
                if (singleStockPrice == 0) {
                    singleStockPrice = mStockRealtime.getPreClosePrice();
                }
                if (singleStockPrice * 100 <= allocation * 0.98) {
                    // performClick runs the selection only if that cell currently has
                    // mTradeAmountClickListener. The panel is toggled either way, after which the
                    // method stops at the first match.
                    mTextViews[i].performClick();// 默认选择
                    toggleTradeAmountsLayout();
                    return;
                }
            }
        }
    }

    /**
     * Shares = floor(amount * 0.98 / price), rounded down to a whole lot of 100. Example: 10000 *
     * 0.98 / 12.34 = 794.16, which becomes 794 and then 794 - 94 = 700. Unlike
     * choiceTheDefaultTradeAmount, this uses the latest price only, with no previous-close
     * fallback.
     */
    private void calculatePurchaseQuantity() {
        if (mStockRealtime != null) {
            double tradeAmount = Double.valueOf(mTradeAmount);
            double singleStockPrice = mStockRealtime.getNewPrice();

            if (mStockRealtime.getTradeStatus() != HoldingStock.TRADE_STATUS_HALT && singleStockPrice != 0) {
                mPurchaseQuantity = (int) (tradeAmount * 0.98 / singleStockPrice);
                // Subtracting the remainder rounds down to a multiple of 100, for example 794 %
                // 100 = 94.
                mPurchaseQuantity -= mPurchaseQuantity % 100;
            } else {
                mPurchaseQuantity = 0;
            }

            // Utilization rate is the share of the chosen amount actually spent. Example: 700 *
            // 12.34 / 10000 * 100 = 86.38%. A zero latest price gives zero shares.
            double utilizationRate = mPurchaseQuantity * singleStockPrice
                    / tradeAmount * 100;
            String formatStr = getResources().getString(R.string.purchase_quantity_and_utilization_rate);
            String strPurchaseQuantity = String.format(formatStr,
                    mPurchaseQuantity,
                    FinancialUtil.accurateTheSecondDecimalPlace(utilizationRate)
                            + "%");
            mPurchaseQuantityTv.setText(strPurchaseQuantity);
        }
    }

    /**
     * Restores every cell's white background and gray text and clears the selection state.
     * Strike-through flags and listeners are left as they are.
     */
    private void clearTradeAmountChoice() {
        for (int i = 0; i < mTextViews.length; i++) {
            mTextViews[i].setBackgroundResource(android.R.color.white);
            mTextViews[i]
                    .setTextColor(getResources().getColor(R.color.stock_information_gray));
        }

        mChooseTradeAmount.setText(R.string.select_amount);
        mPurchaseQuantityTv.setText(R.string.choose_trade_amount);
        mTradeAmount = 0;
        mPurchaseQuantity = 0;
    }

    private void startOrderPayActivity() {
        // Needs both a selected amount and a status from requestStockStatus. Agreement is stored
        // per user secret under the key "hall_holding"; without it, the protocol page opens
        // instead of payment.
        if (mTradeAmount != 0 && mStockStatus != null) {
            if (AppPrefs.getInstance().isUserAgreeProtocol(UserInfoManager.getInstance().getUserSecret(),
                    "hall_holding")) {
                OrderPayActivity.enter(this, 0, mStockStatus,
                        mTradeAmount, mStockRealtime.getNewPrice(),
                        mPurchaseQuantity);
            } else {
                WebViewActivity.openProtocol(this, 1,
                        "hall_holding");
            }
        }
    }

    protected void updateRealTimeStockInformation() {
        if (mStockRealtime != null) {
            TextView stockPrice = (TextView) findViewById(R.id.tv_stock_price);
            TextView stockPriceChange = (TextView) findViewById(R.id.tv_stock_price_change);
            TextView yield = (TextView) findViewById(R.id.tv_yield);
            ImageView bottomArrow = (ImageView) findViewById(R.id.iv_bottom_arrow);

            Resources res = getResources();
            // A negative change is green and has its own minus sign. Zero and positive changes get
            // an explicit "+", then red for rises and gray for no change.
            if (mStockRealtime.getPriceChange() < 0) {
                String priceChangeStr = FinancialUtil.accurateTheSecondDecimalPlace(mStockRealtime.getPriceChange())
                        + "  "
                        + FinancialUtil.formatToPercentage(mStockRealtime.getPriceChangePrecent());
                stockPriceChange.setText(priceChangeStr);
                stockPrice.setTextColor(res.getColor(R.color.stock_green));
                stockPriceChange.setTextColor(res.getColor(R.color.stock_green));
                yield.setBackgroundResource(R.drawable.shape_stock_green_rounded);
                bottomArrow.setImageResource(R.drawable.bottom_arrow_green);
            } else {
                String priceChangeStr = "+"
                        + FinancialUtil.accurateTheSecondDecimalPlace(mStockRealtime.getPriceChange())
                        + "  +"
                        + FinancialUtil.formatToPercentage(mStockRealtime.getPriceChangePrecent());
                stockPriceChange.setText(priceChangeStr);
                if (mStockRealtime.getPriceChange() > 0) {
                    stockPrice.setTextColor(res.getColor(R.color.stock_red));
                    stockPriceChange.setTextColor(res.getColor(R.color.stock_red));
                    yield.setBackgroundResource(R.drawable.shape_stock_red_rounded);
                    bottomArrow.setImageResource(R.drawable.bottom_arrow_red);
                } else if (mStockRealtime.getPriceChange() == 0) {
                    stockPrice.setTextColor(res.getColor(R.color.stock_gray));
                    stockPriceChange.setTextColor(res.getColor(R.color.stock_gray));
                    yield.setBackgroundResource(R.drawable.shape_stock_gray_rounded);
                    bottomArrow.setImageResource(R.drawable.bottom_arrow_gray);
                }
            }

            // 更新当前实时股价
            if (mStockRealtime.getTradeStatus() == HoldingStock.TRADE_STATUS_HALT) {
                stockPrice.setText(R.string.trade_status_halt);
                stockPrice.setTextColor(res.getColor(R.color.stock_gray));
                stockPriceChange.setTextColor(res.getColor(R.color.stock_gray));
                yield.setBackgroundResource(R.drawable.shape_stock_gray_rounded);
                bottomArrow.setImageResource(R.drawable.bottom_arrow_gray);
            } else {
                stockPrice.setText(FinancialUtil.accurateTheSecondDecimalPlace(mStockRealtime.getNewPrice()));
            }

            // 更新股票详细信息
            updateStockDetailInformation();
            // 更新显示可买入金额的面板
            updateTradeAmountLayout();
        }
    }

    /**
     * Rechecks affordability on each quote with the same threshold as the default pick. At price
     * 12.34, an amount of 1000 (980 < 1234) is struck and loses its listener, and it is deselected
     * if it was chosen. The panel must not be GONE and the list must be non-empty.
     */
    protected void updateTradeAmountLayout() {
        TableLayout tradeAmountLayout = (TableLayout) findViewById(R.id.table_layout_financing_amounts);
        if (tradeAmountLayout.getVisibility() != View.GONE
                && mFinancyAllocationList != null
                && mFinancyAllocationList.size() > 0) {
            double curPrice = mStockRealtime.getNewPrice();
            // This loops over all eight views, not just the returned rows, and indexes
            // mFinancyAllocationList by i only for rows within the list.
            for (int i = 0; i < mTextViews.length; i++) {
                double tradeAmount = Double.valueOf(mTextViews[i].getText()
                        .toString());
                // Placeholder cells reading "0" fall here whenever the price is above zero, so
                // they stay struck and unclickable.
                if (tradeAmount * 0.98 < curPrice * 100) {
                    // 设置不可点击金额前横线
                    mTextViews[i].setPaintFlags(mTextViews[i].getPaintFlags()
                            | Paint.STRIKE_THRU_TEXT_FLAG);
                    mTextViews[i].setOnClickListener(null);
                    double tradeAmt = Double.valueOf(mTextViews[i].getText()
                            .toString());
                    // The exact double comparison works because both values come from parsing the
                    // same cell text.
                    if (tradeAmt == mTradeAmount) {
                        clearTradeAmountChoice();
                    }
                } else {
                    // A cell is re-enabled only when it maps to a list entry, the server marked it
                    // enabled, and it is currently struck. Cells the server disabled therefore
                    // stay struck for good.
                    if (i < mFinancyAllocationList.size()
                            && mFinancyAllocationList.get(i).isEnable()
                            && (mTextViews[i].getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0) {
                        mTextViews[i].setPaintFlags(mTextViews[i].getPaintFlags()
                                & (~Paint.STRIKE_THRU_TEXT_FLAG));
                        mTextViews[i].setOnClickListener(mTradeAmountClickListener);
                    }
                }
            }
        }
    }

    /**
     * Requires mHoldingStock to be non-null, which updateStockInformation guarantees.
     */
    protected void updateOrderDetailInformation() {
        TextView orderNumber = (TextView) findViewById(R.id.tv_order_number);
        TextView purchasePrice = (TextView) findViewById(R.id.tv_purchase_price);
        TextView purchaseStockNumber = (TextView) findViewById(R.id.tv_purchase_stock_number);
        TextView margin = (TextView) findViewById(R.id.tv_margin);
        TextView financeRate = (TextView) findViewById(R.id.tv_financing_rate);
        TextView waringAmount = (TextView) findViewById(R.id.tv_warning_amount);
        TextView closePositionAmount = (TextView) findViewById(R.id.tv_close_position_amount);
        TextView purchaseDate = (TextView) findViewById(R.id.tv_purchase_date);
        TextView expirationDate = (TextView) findViewById(R.id.tv_expiration_date);

        orderNumber.setText(String.format(getString(R.string.order_number), mHoldingStock.getDisplayId()));
        purchasePrice.setText(FinancialUtil.accurateTheSecondDecimalPlace(mHoldingStock.getBuyPrice()));
        purchaseStockNumber.setText(FinancialUtil.formatWithThousandsSeparatorAndAccurate(mHoldingStock.getFactBuyCount()
                .doubleValue()));
        // 当前保证金
        margin.setText(FinancialUtil.formatWithThousandsSeparator(mHoldingStock.getCashFund()));
        // Shown as a ratio, for example "1:5" for a multiple of 5.
        financeRate.setText("1:" + mHoldingStock.getMultiple());
        waringAmount.setText(FinancialUtil.formatWithThousandsSeparator(mHoldingStock.getWarnAmt()));
        closePositionAmount.setText(FinancialUtil.formatWithThousandsSeparator(mHoldingStock.getMaxLoss()));
        purchaseDate.setText(mHoldingStock.getBuyDate());
        expirationDate.setText(mHoldingStock.getSysSetSaleDate());
    }

    protected void updateStockDetailInformation() {
        TextView stockName = (TextView) findViewById(R.id.tv_stock_information_name);
        TextView openPrice = (TextView) findViewById(R.id.tv_open_price);
        TextView preClosePrice = (TextView) findViewById(R.id.tv_pre_close_price);
        TextView highestPrice = (TextView) findViewById(R.id.tv_highest_price);
        TextView lowestPrice = (TextView) findViewById(R.id.tv_lowest_price);
        TextView totalVolume = (TextView) findViewById(R.id.tv_total_volume);
        TextView turnoverRate = (TextView) findViewById(R.id.tv_turnover_rate);
        TextView currentPrice = (TextView) findViewById(R.id.tv_current_price);
        TextView priceEarningsRatio = (TextView) findViewById(R.id.tv_price_earnings_ratio);

        stockName.setText(String.format(getString(R.string.stock_information_name), mStockRealtime.getName()));
        openPrice.setText(FinancialUtil.accurateTheSecondDecimalPlace(mStockRealtime.getOpenPrice()));
        preClosePrice.setText(FinancialUtil.accurateTheSecondDecimalPlace(mStockRealtime.getPreClosePrice()));
        highestPrice.setText(FinancialUtil.accurateTheSecondDecimalPlace(mStockRealtime.getHighPrice()));
        lowestPrice.setText(FinancialUtil.accurateTheSecondDecimalPlace(mStockRealtime.getLowPrice()));
        totalVolume.setText(FinancialUtil.addUnitOfHundredMillion(mStockRealtime.getTotalVolume()));
        // The turnover ratio is multiplied by 100 and shown with two decimals.
        turnoverRate.setText(BigDecimalUtil.multiply(mStockRealtime.getTurnoverRatio(), 100.0).setScale(2)
                .toString());
        currentPrice.setText(FinancialUtil.accurateTheSecondDecimalPlace(mStockRealtime.getNewPrice()));
        // The price-earnings ratio is always shown as a dash.
        priceEarningsRatio.setText("--");
    }

    /**
     * Moves the orange underline to the trend tab and swaps visibility. INVISIBLE keeps the K-line
     * widget laid out in the container.
     */
    protected void showTrend() {
        findViewById(R.id.tv_trend).setBackgroundResource(R.drawable.layer_orange_bottom_border_white);
        findViewById(R.id.tv_kline).setBackgroundColor(getResources().getColor(android.R.color.white));

        mTrendView.setVisibility(View.VISIBLE);
        mTrendView.invalidate();

        mKlineView.setVisibility(View.INVISIBLE);
    }

    /**
     * The mirror of showTrend for the K-line tab; the trend widget stays laid out while hidden.
     */
    protected void showKline() {
        findViewById(R.id.tv_kline).setBackgroundResource(R.drawable.layer_orange_bottom_border_white);
        findViewById(R.id.tv_trend).setBackgroundColor(getResources().getColor(android.R.color.white));
        mKlineView.setVisibility(View.VISIBLE);
        mKlineView.invalidateKlineView();
        mTrendView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_search :
                // When the page was opened from search, finishing returns there instead of
                // stacking another search screen.
                if (getIntent().hasExtra("FROM_SEARCH_PAGE")) {
                    finish();
                } else {
                    StockSearchActivity.enterFromSearchResult(this);
                }
                break;
            case R.id.iv_back :
                finish();
                break;
            case R.id.tv_trend :
                showTrend();
                break;
            case R.id.tv_kline :
                showKline();
                break;
            case R.id.btn_buy :
                buyStock();
                break;
            case R.id.btn_choose_trade_amounts :
                toggleTradeAmountsLayout();
                break;
            case R.id.layout_top :
                onTopLayoutClicked();
                break;
            case R.id.ll_title :
                gotoStockDetailsActivity();
                break;
            default :
                break;
        }
    }

    /**
     * Prefers the holding stock's name and code, as the title does, so the details page matches
     * what the header shows.
     */
    protected void gotoStockDetailsActivity() {
        String stockName = mStockName;
        String stockCode = mStockCode;
        if (mHoldingStock != null) {
            stockName = mHoldingStock.getStockName();
            stockCode = mHoldingStock.getStockCode();
        }
        Intent intentStockDetails = new Intent(StockMainActivity.this,
                StockDetailsActivity.class);
        intentStockDetails.putExtra("stock_name", stockName);
        intentStockDetails.putExtra("stock_code", stockCode);
        startActivity(intentStockDetails);
    }

    /**
     * 
     * [个股页的顶部布局被点击后跳转到抛售页]
     */
    protected void onTopLayoutClicked() {
        backToStockSaleActivity();
    }

    /**
     * Acts only with a holding stock and a "buy_or_sell" extra. "follow_buy" is passed on and any
     * other value becomes "sell". This page then finishes, so the sale page replaces it with the
     * flip transition.
     */
    private void backToStockSaleActivity() {
        if (mHoldingStock != null) {
            String buyOrSell = getIntent().getStringExtra("buy_or_sell");
            if (buyOrSell != null) {
                Intent intent = new Intent(StockMainActivity.this,
                        StockSaleActivity.class);
                intent.putExtra("stock", mHoldingStock);
                if (buyOrSell.equals("follow_buy")) {
                    intent.putExtra("buy_or_sell", "follow_buy");
                } else {
                    intent.putExtra("buy_or_sell", "sell");
                }
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fake_flip_in,
                        R.anim.fake_flip_out);
            }
        }
    }

    private void toggleTradeAmountsLayout() {
        TableLayout tradeAmountLayout = (TableLayout) findViewById(R.id.table_layout_financing_amounts);
        // The current visibility decides the direction. The arrow icon shows the state the panel
        // is animating toward.
        if (tradeAmountLayout.getVisibility() == View.VISIBLE) {
            // 把一个大小从不为0的View变为0的动画通过CollapseAnim实现
            CollapseAnim collapseAnim = new CollapseAnim(tradeAmountLayout);
            tradeAmountLayout.startAnimation(collapseAnim);
            mChooseTradeAmount.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_arrow_down, 0);
        } else {
            ExpandAnim expandAnim = new ExpandAnim(tradeAmountLayout);
            tradeAmountLayout.startAnimation(expandAnim);
            mChooseTradeAmount.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_arrow_up, 0);
        }
    }

    private void buyStock() {
        // If the user is logged in and has chosen an amount, the stock status is checked. With no
        // amount, the panel opens so one can be chosen. If the user is not logged in, the tip
        // dialog appears and its login button is handled in processDialogTipEvent.
        if (UserInfoManager.getInstance().isLogin()) {
            // 已选择交易金额
            if (mTradeAmount != 0) {
                requestStockStatus();
            } else {
                toggleTradeAmountsLayout();
            }
        } else {
            setDialogTipType(2);
            setDialogTipText(
                    getResources().getString(R.string.not_login_cant_buy),
                    R.string.back, R.string.login);
            mDialogTip.show();
        }
    }

    /**
     * 
     * [请求检查股票状态的接口]
     */
    private void requestStockStatus() {
        // Needs a quote for the stock code. The progress dialog is dismissed on both the success
        // and the error path.
        if (mStockRealtime != null) {
            ProgressDialog.showProgressDialog(this);
            Map<String, Object> httpParams = new HashMap<String, Object>();
            httpParams.put("stockCode", mStockRealtime.getCode());
            Type type = new TypeToken<Response<StockStatus>>() {
            }.getType();
            GsonRequest<Response<StockStatus>> request = new GsonRequest<Response<StockStatus>>(
                    Request.Method.POST, ApiConfig.getHost()
                            + "/market/market/stockStatus", httpParams, type,
                    new Listener<Response<StockStatus>>() {

                        @Override
                        public void onResponse(Response<StockStatus> response) {
                            ProgressDialog.dismissProgressDialog();
                            if (response.isSuccess()) {
                                // The status must be stored before startOrderPayActivity, which
                                // returns without acting while it is null.
                                mStockStatus = response.getData();
                                startOrderPayActivity();
                            } else {
                                ToastUtil.showShortToastMsg(response.getMsg());
                            }
                        }
                    }, new SimpleErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            super.onErrorResponse(volleyError);
                            ProgressDialog.dismissProgressDialog();
                        }
                    });
            RequestManager.executeRequest(request);
        }
    }

    protected void processDialogTipEvent(Bundle bundle) {
        super.processDialogTipEvent(bundle);
        // The dialog reports which button string was tapped; only the login button opens
        // LoginActivity.
        if (bundle.getInt("tip_result_strid") == R.string.login) {
            LoginActivity.enter(this);
        }
    }
}
