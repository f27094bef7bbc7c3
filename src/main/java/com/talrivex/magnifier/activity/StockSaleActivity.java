/*
 * Shows one held or followed stock and lets the user sell it at the market price, then tracks the
 * sale until it is reported as filed. The intent extra "buy_or_sell" picks the mode: "sell" shows
 * the sell buttons and cash profit, and any other value shows the follow-buy buttons and a profit
 * rate. Quote updates from the parent activity drive `updateStockInformation` and
 * `updateRealTimeStockInformation`, which copy the latest price into `mHoldingStock` and redraw
 * the profit, price change and sell button. A confirmed sale posts to the sale endpoint, and
 * `mSaleHandler` then starts a status-polling loop. `mKeepRequestingResult`, `mCounter` and
 * `onTime` bound that loop.
 */
package com.talrivex.magnifier.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellebex.quote.model.StockRealtime;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.entity.HoldingStock;
import com.talrivex.magnifier.model.newmodel.MarketInfo;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.network.http.HttpServiceHelper;
import com.talrivex.magnifier.service.TimerService;
import com.talrivex.magnifier.utils.DateUtil;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.StockCacheUtil;
import com.talrivex.magnifier.utils.ToastUtil;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StockSaleActivity extends StockMainActivity implements View.OnClickListener {


    /**
     * Order id returned by a successful sale request; each status poll in `requestSaleResult`
     * sends it.
     */
    private Long mOrderId;


    /**
     * Runs the parent's quote handling first, then redraws the static stock fields, which end by
     * refreshing the order details.
     */
    @Override
    protected void onRealTimeStockUpdate(StockRealtime stockRealtime) {
        super.onRealTimeStockUpdate(stockRealtime);
        updateStockInformation();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stock_sale;
    }

    @Override
    protected void processIntent(Intent intent) {
        if (null != intent) {
            getDataFromIntent(intent);
            updateUIBasedOnIntent(intent);
        }
    }

    /**
     * The financing-amounts table is hidden in both modes. Follow-buy mode also hides table rows
     * 2, 3 and 5 and relabels the buy button.
     */
    private void updateUIBasedOnIntent(Intent intent) {
        if (intent.getStringExtra("buy_or_sell").equals("sell")) {
            findViewById(R.id.layout_sell_buttons).setVisibility(View.VISIBLE);
            findViewById(R.id.table_layout_financing_amounts).setVisibility(View.GONE);
            findViewById(R.id.layout_buy_buttons).setVisibility(View.GONE);
            findViewById(R.id.layout_order_information).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_stock_information).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_sell_buttons).setVisibility(View.GONE);
            findViewById(R.id.table_layout_financing_amounts).setVisibility(View.GONE);
            findViewById(R.id.layout_buy_buttons).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.btn_buy)).setText(R.string.follow_buy);
            findViewById(R.id.tab_row_2).setVisibility(View.GONE);
            findViewById(R.id.tab_row_3).setVisibility(View.GONE);
            findViewById(R.id.tab_row_5).setVisibility(View.GONE);
            findViewById(R.id.layout_order_information).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_stock_information).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the cached quote for the stock's code so the first render can have a price before any
     * live update arrives; `mStockRealtime` stays as it was if there is no stock extra.
     */
    private void getDataFromIntent(Intent intent) {
        mHoldingStock = (HoldingStock) intent.getParcelableExtra("stock");
        if (mHoldingStock != null) {
            mStockRealtime = StockCacheUtil.getInstance().get(mHoldingStock.getStockCode());
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.btn_sell).setOnClickListener(this);
        findViewById(R.id.btn_contract_renewal).setOnClickListener(this);
    }

    /**
     * Fund type 0 labels the profit in the literal "元" unit and any other type in "积分". Outside
     * sell mode the label is replaced by the rate label, to match the percentage
     * `updateRealTimeStockInformation` writes in that mode.
     */
    @Override
    protected void updateStockInformation() {
        if (mHoldingStock != null) {
            TextView stockName = (TextView) findViewById(R.id.tv_stock_name);
            TextView stockCode = (TextView) findViewById(R.id.tv_stock_code);
            TextView positionProfitTxt = (TextView) findViewById(R.id.tv_position_profit_txt);

            stockName.setText(mHoldingStock.getStockName());
            stockCode.setText(mHoldingStock.getStockCode());

            String formatStr = getResources().getString(R.string.position_profit_unit);
            if (mHoldingStock.getFundType().equals(0)) {
                positionProfitTxt.setText(String.format(formatStr, "元"));
            } else {
                positionProfitTxt.setText(String.format(formatStr, "积分"));
            }
            boolean buy_status = getIntent().getStringExtra("buy_or_sell").equals("sell");
            if (!buy_status) {
                positionProfitTxt.setText(R.string.position_profit_rate);
            }
            updateOrderDetailInformation();
        }
    }

    @Override
    protected void updateRealTimeStockInformation() {
        if (mStockRealtime != null && mHoldingStock != null) {
            TextView profitStatus = (TextView) findViewById(R.id.tv_profit_status);
            TextView cashProfit = (TextView) findViewById(R.id.tv_profit);
            LinearLayout background = (LinearLayout) findViewById(R.id.layout_background);
            TextView stockPriceChange = (TextView) findViewById(R.id.tv_stock_price_change);

            mHoldingStock.setCurPrice(mStockRealtime.getNewPrice());
            mHoldingStock.setTradeStatus(mStockRealtime.getTradeStatus());
            mHoldingStock.setPreClosePrice(mStockRealtime.getPreClosePrice());

            Double profit = mHoldingStock.getCashOrScoreProfit();
            Double currentPrice = mHoldingStock.getCurPrice();
            // While `isHalt` or `isStart` is true, both the profit and the displayed price come
            // from the previous close instead of the latest price.
            if (mHoldingStock.isHalt() || mHoldingStock.isStart()) {
                profit = mHoldingStock.getCashOrScoreProfitBaseOnPreClosePrice();
                currentPrice = mHoldingStock.getPreClosePrice();
            }
            String priceChangeStr;
            // A zero price means no usable quote. Placeholders are shown and the profit display
            // below is skipped.
            if (currentPrice == 0.0) {
                cashProfit.setText("--");
                profitStatus.setText("");
                background.setBackgroundResource(R.drawable.background_05);
                priceChangeStr = "--  --  --";
            } else {
                priceChangeStr = createPriceChangeString(currentPrice);
            }
            stockPriceChange.setText(priceChangeStr);

            // Zero profit counts as a gain for the sign and uses the neutral background. The sign
            // sits in its own view, so the amount below is formatted from the absolute value.
            if (currentPrice != 0.0) {
                if (profit == 0.0) {
                    profitStatus.setText("+");
                    background.setBackgroundResource(R.drawable.background_05);
                } else if (profit < 0) {
                    profitStatus.setText("-");
                    background.setBackgroundResource(R.drawable.background_07);
                } else {
                    profitStatus.setText("+");
                    background.setBackgroundResource(R.drawable.background_06);
                }

                BigDecimal bigDecimalProfit = new BigDecimal(profit);

                // Fund type 0 uses the plain thousands format; other types use the variant named
                // as more accurate.
                if (mHoldingStock.getFundType().intValue() == 0) {
                    cashProfit.setText(FinancialUtil.formatWithThousandsSeparator(bigDecimalProfit.abs()));
                } else {
                    cashProfit.setText(FinancialUtil.formatWithThousandsSeparatorAndAccurate(bigDecimalProfit.abs()));
                }

                String buyOrSell = getIntent().getStringExtra("buy_or_sell");
                boolean buy_status = buyOrSell.equals("sell");

                // Outside sell mode the cash figure is replaced by profit × 100 / cash fund,
                // rounded half-even to 2 places. Example: profit 150 and cash fund 10000 give
                // 15000 / 10000 = 1.50, then "%" is appended.
                if (!buy_status) {
                    BigDecimal bigDecimalProfitRatio = bigDecimalProfit.multiply(new BigDecimal(100))//放大100倍
                            .divide(new BigDecimal(mHoldingStock.getCashFund()), 2, RoundingMode.HALF_EVEN);
                    cashProfit.setText(FinancialUtil.accurateTheSecondDecimalPlace(bigDecimalProfitRatio.abs().doubleValue()) + "%");
                }
            }

            Button sellButton = (Button) findViewById(R.id.btn_sell);
            // A market status of 0 disables selling and shows the market's own description. When
            // the market is open, a halted stock or one bought today also disables the button;
            // only otherwise is the market-price sale enabled.
            MarketInfo marketInfo = TimerService.getCurrentMarketStock();

            if (marketInfo.getMarketStatus() == 0) {
                sellButton.setText(marketInfo.getMarketDesc());
                sellButton.setEnabled(false);
            } else {
                if (mHoldingStock.isHalt()) {
                    sellButton.setText(R.string.trade_status_halt);
                    sellButton.setEnabled(false);
                } else if (mHoldingStock.isBuyInToday()) {
                    sellButton.setText(R.string.sale_next_trade_day);
                    sellButton.setEnabled(false);
                } else {
                    sellButton.setText(R.string.market_price_sale);
                    sellButton.setEnabled(true);
                }
            }
            updateStockDetailInformation();
            updateTradeAmountLayout();
        }
    }

    /**
     * Builds "price  change  percent" from the quote. A "+" is prefixed to both change values only
     * when neither the change nor the percentage is negative. Example: price 10.00, change 0.12 →
     * "10.00  +0.12  +" followed by the formatted percentage.
     */
    private String createPriceChangeString(double currentPrice) {
        String result = FinancialUtil.accurateTheSecondDecimalPlace(currentPrice);

        if ((mStockRealtime.getPriceChange() < 0) || (mStockRealtime.getPriceChangePrecent() < 0)) {
            result += "  " + FinancialUtil.accurateTheSecondDecimalPlace(mStockRealtime.getPriceChange())
                    + "  " + FinancialUtil.formatToPercentage(mStockRealtime.getPriceChangePrecent());
        } else {
            result += "  +" + FinancialUtil.accurateTheSecondDecimalPlace(mStockRealtime.getPriceChange())
                    + "  +" + FinancialUtil.formatToPercentage(mStockRealtime.getPriceChangePrecent());
        }
        return result;
    }

    /**
     * The renewal button only shows a toast; the sell button asks for confirmation before any
     * request is sent.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.btn_contract_renewal) {
            ToastUtil.showShortToastMsg("敬请期待");
        } else if (id == R.id.btn_sell) {
            showSaleDialog();
        }
    }

    @Override
    protected void onTopLayoutClicked() {
        startStockMainActivity();
    }

    /**
     * Hands the stock back to `StockMainActivity` and closes this screen. A mode other than "sell"
     * is passed on as "follow_buy" rather than as the original extra.
     */
    private void startStockMainActivity() {
        if (mHoldingStock != null) {
            String buyOrSell = getIntent().getStringExtra("buy_or_sell");
            Intent intent = new Intent(this, StockMainActivity.class);
            intent.putExtra("stock", mHoldingStock);
            if (buyOrSell.equals("sell")) {
                intent.putExtra("buy_or_sell", "sell");
            } else {
                intent.putExtra("buy_or_sell", "follow_buy");
            }
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.fake_flip_in, R.anim.fake_flip_out);
        }
    }

    /**
     * Confirm/cancel prompt for a market-price sale; only the confirm choice calls `requestSale`.
     * Like the other dialogs here, it is sized to three quarters of the screen width, e.g. 1080 px
     * → 810 px.
     */
    private void showSaleDialog() {
        final Dialog dialog = new Dialog(this, R.style.ProgressDialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_tip, null);
        TextView dialog_tip_title = (TextView) view.findViewById(R.id.dialog_tip_title);
        TextView dialog_tip_TextView_duo_1 = (TextView) view.findViewById(R.id.dialog_tip_TextView_duo_1);
        TextView dialog_tip_TextView_duo_2 = (TextView) view.findViewById(R.id.dialog_tip_TextView_duo_2);
        View dialog_tip_layout_duoble = view.findViewById(R.id.dialog_tip_layout_duoble);
        dialog_tip_layout_duoble.setVisibility(View.VISIBLE);
        dialog_tip_title.setText("是否确认以市价卖出?");
        dialog_tip_TextView_duo_1.setText("取消");
        dialog_tip_TextView_duo_2.setText("确认");
        dialog_tip_TextView_duo_1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog_tip_TextView_duo_2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                requestSale();
            }
        });

        dialog.setContentView(view);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        lp.width = dm.widthPixels * 3 / 4;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        dialog.show();
    }

	/**
	 * Posts the sale with the session token, the holding's id as order id, the latest quote price
	 * and the current time; `mSaleHandler` receives the reply. It reads both `mHoldingStock` and
	 * `mStockRealtime`, so both must be set.
	 */
	private void requestSale() {
        ProgressDialog.showProgressDialog(this);
        List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
        httpParams.add(new BasicNameValuePair("token", UserInfoManager.getInstance().getToken()));
        httpParams.add(new BasicNameValuePair("orderId", "" + mHoldingStock.getId()));
        httpParams.add(new BasicNameValuePair("userSalePrice", "" + mStockRealtime.getNewPrice()));
        httpParams.add(new BasicNameValuePair("userSaleDate", DateUtil.getFormattedCurrentTime()));
        new HttpServiceHelper().send("/order/order/sale", httpParams, mSaleHandler);
    }

    /**
     * A `what` of 1 carries the response body as a string; any other value is treated as a
     * transport failure and offers a retry. An accepted sale stores the returned order id, arms
     * polling with the counter reset, and sends the first status request. A rejected sale shows
     * the server message without closing the screen, and shows nothing if that message is empty.
     */
    private Handler mSaleHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            ProgressDialog.dismissProgressDialog();
            if (msg.what == 1) {
                String responseString = (String) msg.obj;
                Type type = new TypeToken<Response<Long>>() {}.getType();
                Response<Long> response = new Gson().fromJson(responseString, type);
                if (response.isSuccess()) {
                    mOrderId = response.getData();
                    mKeepRequestingResult = true;
                    mCounter = 0;
                    requestSaleResult();
                } else {
                    if (!TextUtils.isEmpty(response.getMsg())) {
                        showConfirmDialog(response.getMsg(), false);
                    }
                }
            } else {
                showFailureDialog();
            }
        }
    };

    /**
     * Retry prompt after a failed send; "再次提交" calls `requestSale` again with a fresh quote price.
     */
    private void showFailureDialog() {
        final Dialog dialog = new Dialog(this, R.style.ProgressDialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_tip, null);
        TextView dialog_tip_title = (TextView) view.findViewById(R.id.dialog_tip_title);
        TextView dialog_tip_TextView_duo_1 = (TextView) view.findViewById(R.id.dialog_tip_TextView_duo_1);
        TextView dialog_tip_TextView_duo_2 = (TextView) view.findViewById(R.id.dialog_tip_TextView_duo_2);
        View dialog_tip_layout_duoble = view.findViewById(R.id.dialog_tip_layout_duoble);
        dialog_tip_layout_duoble.setVisibility(View.VISIBLE);
        dialog_tip_title.setText("申报失败");
        dialog_tip_TextView_duo_1.setText("放弃");
        dialog_tip_TextView_duo_2.setText("再次提交");
        dialog_tip_TextView_duo_1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog_tip_TextView_duo_2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                requestSale();
            }
        });

        dialog.setContentView(view);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        lp.width = dm.widthPixels * 3 / 4;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        dialog.show();
    }

    /**
     * Single-button message dialog. When `finish` is true, pressing the button also closes the
     * activity, which is how a filed sale ends this screen.
     */
    private void showConfirmDialog(String message, final boolean finish) {
        final Dialog dialog = new Dialog(this, R.style.ProgressDialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_tip, null);
        TextView dialog_tip_title = (TextView) view.findViewById(R.id.dialog_tip_title);
        TextView dialog_tip_TextView_single = (TextView) view.findViewById(R.id.dialog_tip_TextView_single);
        View dialog_tip_layout_single = view.findViewById(R.id.dialog_tip_layout_single);
        dialog_tip_layout_single.setVisibility(View.VISIBLE);
        dialog_tip_title.setText(message);
        dialog_tip_TextView_single.setText("确定");
        dialog_tip_TextView_single.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                if (finish) {
                    StockSaleActivity.this.finish();
                }
            }
        });

        dialog.setContentView(view);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        lp.width = dm.widthPixels * 3 / 4;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        dialog.show();
    }

    /**
     * One step of the status poll. While polling is armed it sends a status request for
     * `mOrderId`; once `onTime` has disarmed it, the next call closes the screen instead of
     * polling.
     */
    private void requestSaleResult() {
        if (mKeepRequestingResult) {
            ProgressDialog.showProgressDialog(this);
            List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
            httpParams.add(new BasicNameValuePair("token", UserInfoManager.getInstance().getToken()));
            httpParams.add(new BasicNameValuePair("orderId", "" + mOrderId));
            new HttpServiceHelper().send("/order/order/orderStatus", httpParams, mRequestResultHandler);
        } else {
            finish();
        }
    }

    /**
     * Status 5 or 6 counts as filed and shows the closing confirmation. Any other status, an
     * unsuccessful response or a transport failure immediately calls `requestSaleResult` again, so
     * the loop ends only on success or when the flag is cleared.
     */
    private Handler mRequestResultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProgressDialog.dismissProgressDialog();
            if (msg.what == 1) {
                String responseString = (String) msg.obj;
                Type type = new TypeToken<Response<Integer>>() {}.getType();
                Response<Integer> response = new Gson().fromJson(responseString, type);
                if (response.isSuccess()) {
                    int result = response.getData();
                    if (result ==5 || result == 6) {
                        showConfirmDialog("已申报成功", true);
                    } else {
                        requestSaleResult();
                    }
                } else {
                    requestSaleResult();
                }
            } else {
                requestSaleResult();
            }

        }
    };

    /**
     * Counts `onTime` calls; reset to 0 when polling starts so the limit is measured from the
     * accepted sale.
     */
    private int mCounter;
    /**
     * True while status polling may continue; set by an accepted sale and cleared by `onTime`.
     */
    private boolean mKeepRequestingResult;

    /**
     * The fifth `onTime` call after polling starts disarms it. A request already in flight still
     * completes, and its handler then closes the screen through `requestSaleResult`.
     */
    @Override
    protected void onTime(int time) {
        super.onTime(time);
        mCounter++;
        if (mKeepRequestingResult && mCounter == 5) {
            mKeepRequestingResult = false;
        }
    }
}
