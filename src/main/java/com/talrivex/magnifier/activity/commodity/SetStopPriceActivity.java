/*
 * Screen for setting take-profit and stop-loss prices on an open position. It reuses the quote
 * header from its base class and hosts a fragment for the inputs. The start helper packs the
 * product, quote, position count and side into the bundle that both the base class and the
 * fragment read. After the base onCreate, two POST queries fetch the available amount and the
 * commodity info, and their results are passed to the fragment. Pushed quotes are passed to the
 * fragment as well. The confirm button collects the count and both prices from the fragment,
 * checks them, and sends them through CommodityPayPresent. This activity receives the pay
 * callbacks, and a confirmed success finishes it with RESULT_OK.
 */
package com.talrivex.magnifier.activity.commodity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.talretia.lib.debug.SimpleLogger;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.fragment.commodity.SetStopPriceFragment;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.commodity.AvailableAmount;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityInfo;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityPayData;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityUser;
import com.talrivex.magnifier.model.newmodel.commodity.Entrust;
import com.talrivex.magnifier.model.newmodel.commodity.Wrapper;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.presenter.CommodityPayPresent;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.request.RequestBuilder;
import com.talrivex.magnifier.request.ResponseError;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置止盈止损
 */
public class SetStopPriceActivity extends CommodityQuotaActivity implements CommodityPayPresent.OnPayListener{

    /**
     * Owns the user inputs; every getter below reads from it. It is created in initViewBody during
     * the base onCreate.
     */
    private SetStopPriceFragment mSetStopPriceFragment;
    private Button btConfirm;

    public static void start(Context context, Product product, FuturesQuotaData quotaData
            , int tradeCount, boolean isLongPosition) {
        Intent starter = new Intent(context, SetStopPriceActivity.class);
        starter.putExtra("BUNDLE", makeBundle(product, quotaData, tradeCount, isLongPosition));
        context.startActivity(starter);
    }

    /**
     * Uses the same keys the base parserIntent reads. A long position becomes side 0 and a short
     * position side 1. "COUNT" is read only by the fragment, which receives this same bundle.
     */
    private static Bundle makeBundle(Product product, FuturesQuotaData futuresQuotaData, int tradeCount, boolean isLongPosition) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("product", product);
        bundle.putInt("ORIENTATION", isLongPosition ? 0 : 1);
        bundle.putInt("COUNT", tradeCount);
        bundle.putSerializable("QUOTA_DATA",futuresQuotaData);
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both queries run after super.onCreate, so mProduct is set and the fragment exists to
        // receive their results. Their replies can arrive in either order.
        queryTradeCount();
        queryCommodityInfo();
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        initViewHeader();
        initViewBody();
        initViewFooter();
    }

    @Override protected String getOrientationText() {
        // A position is being closed here, so the side labels use the close-long and close-short
        // strings. Any other side falls back to the base behaviour.
        return mTradeOrientation == 0 ? getString(R.string.close_long_price) :
                mTradeOrientation == 1 ? getString(R.string.close_short_price) : super.getOrientationText();
    }

    private void initViewHeader() {
        // The layout's tab switcher is hidden because this screen has a single mode.
        findViewById(R.id.tab_switcher).setVisibility(View.GONE);
    }

    private void initViewBody() {
        Bundle bundle = getIntent().getBundleExtra("BUNDLE");
        // The original intent bundle is handed over unchanged, so the fragment sees the product,
        // quote, side and count.
        mSetStopPriceFragment = SetStopPriceFragment.newInstance(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mSetStopPriceFragment)
                .commit();
    }

    private void initViewFooter() {
        btConfirm = (Button) findViewById(R.id.confirm_bt);
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Without a stored commodity user the tap does nothing and no message is shown.
                CommodityUser commodityUser = CommodityUser.getUser(UserInfoManager.getInstance().getUserSecret());
                if (commodityUser != null) {
                    CommodityPayData payData = new CommodityPayData(commodityUser.getToken());
                    payData.setTraderId(commodityUser.getTraderId());
                    payData.setWareId(mProduct.getInstrumentID());
                    // The count and both prices come from the fragment. Each getter returns -1
                    // when the fragment is missing.
                    payData.setNum(getTradeCount());
                    payData.setDownPrice(getStopLossPrice());
                    payData.setUpPrice(getStopProfitPrice());
                    SetStopPriceActivity.this.pay(payData);
                }

            }
        });
    }

    @Override
    protected void onQuotaDataChanged(FuturesQuotaData quotaData) {
        super.onQuotaDataChanged(quotaData);
        if (mSetStopPriceFragment != null) {
            mSetStopPriceFragment.onQuotaDataChanged(quotaData);
        }
    }

    private void pay(CommodityPayData payData) {
        // Take-profit and stop-loss must be set together or both left unset. For example, an up
        // price of 0 and a down price of 3500 ask for the take-profit. Both above zero, or both at
        // zero or below, proceed to pay. A trade count of zero or less is rejected before any
        // price check.
        if (payData.getTradeCount() <= 0) {
            new AlertDialog.Builder(this)
                    .showMessageWithPositive("请设置好手数再下单");
        } else if (payData.getUpPrice() > 0 && payData.getDownPrice() > 0) {
            CommodityPayPresent present = new CommodityPayPresent(payData);
            // Results come back to this activity through the OnPayListener callbacks below.
            present.pay(geTradeType(), this);
        } else if (payData.getDownPrice() > 0) {
            new AlertDialog.Builder(this).showMessageWithPositive("请设置止盈");
        } else if (payData.getUpPrice() > 0) {
            new AlertDialog.Builder(this).showMessageWithPositive("请设置止损");
        } else {
            CommodityPayPresent present = new CommodityPayPresent(payData);
            present.pay(geTradeType(), this);
        }
    }

    /**
     * The progress dialog opened here is dismissed in both onPaySuccess and onPayFailure.
     */
    @Override public void onPayStart(Request request) {
        ProgressDialog.showProgressDialog(this);
        SimpleLogger.log_e("onPayStart", request.getUrl());
    }

    @Override public void onPaySuccess(Response<Wrapper<Entrust>> result) {
        ProgressDialog.dismissProgressDialog();
        // Logs the first entrust in the wrapper's list. The list must hold at least one element
        // when a success arrives.
        SimpleLogger.log_e("onPaySuccess", result.getData().getData().get(0));
        new AlertDialog.Builder(this)
                .showMessageWithPositive(result.getMsg(), getString(R.string.positive), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // The screen is closed only when the user confirms the success message,
                        // not as soon as the reply arrives.
                        backToHolding();
                    }
                });
    }

    @Override public void onPayFailure(VolleyError error) {
        ProgressDialog.dismissProgressDialog();
        // A ResponseError carries the server's message, so that message is shown. Any other Volley
        // error shows the generic submit-failed text.
        if (error instanceof ResponseError){
            new AlertDialog.Builder(this).showMessageWithPositive(error.getMessage());
        } else {
            new AlertDialog.Builder(this).showMessageWithPositive(R.string.submit_failed);
        }
        SimpleLogger.log_e("onPayFailure", error.getMessage());
    }

    /**
     * The same fixed trade type is passed to every pay call made from this screen.
     */
    private int geTradeType() {
        return 2;
    }

    private int getTradeCount() {
        return mSetStopPriceFragment != null ? mSetStopPriceFragment.getTradeCount() : -1;
    }

    private double getStopLossPrice() {
        return mSetStopPriceFragment != null ? mSetStopPriceFragment.getStopLossPrice() : -1;
    }

    private double getStopProfitPrice() {
        return mSetStopPriceFragment != null ? mSetStopPriceFragment.getStopProfitPrice() : -1;
    }

    protected void backToHolding() {
        // RESULT_OK tells the caller, when it started this screen for a result, that the stop
        // prices were submitted.
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void queryCommodityInfo() {
        CommodityUser commodityUser = CommodityUser.getUser(UserInfoManager.getInstance().getUserSecret());
        if (commodityUser != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("token", commodityUser.getToken());
            map.put("traderId", commodityUser.getTraderId());
            map.put("wareId", mProduct.getInstrumentID());
            // POST with the user's token, trader ID and the product's instrument ID as the ware
            // ID. Nothing is sent without a stored commodity user.
            RequestBuilder.with(ApiConfig.getFullUrl("/cots/cots/querySingleInfo"))
                    .method(Request.Method.POST)
                    .param(map)
                    .setResponseType(new TypeToken<Response<Wrapper<CommodityInfo>>>(){}.getType())
                    .listen(new RequestBuilder.RequestStateListener<Response<Wrapper<CommodityInfo>>>() {
                        @Override
                        public void onRequestFailure(Throwable e) {
                        }

                        @Override public void onRequestStart(Request<Response<Wrapper<CommodityInfo>>> request) {
                            SimpleLogger.log_e("queryCommodityInfo#onRequestStart", request.getUrl());
                        }

                        @Override public void onRequestSuccess(Response<Wrapper<CommodityInfo>> response) {
                            // determineResult has only checked that the wrapper is non-null. Its
                            // inner list may still be empty, which yields no element here.
                            CommodityInfo commodityInfo = response.getData().getData().isEmpty()
                                    ? null : response.getData().getData().get(0);
                            // A missing or null first element is ignored, leaving the fragment
                            // without commodity info.
                            if (commodityInfo != null) {
                                SimpleLogger.log_e("queryCommodityInfo#onRequestSuccess", commodityInfo);
                                onCommodityInfoQueried(commodityInfo);
                            }
                        }

                        // Builds the error used when determineResult rejects a reply. A
                        // ResponseError is created when a reply exists, and an EmptyDataError when
                        // none does.
                        @Override public VolleyError customerError(Response<Wrapper<CommodityInfo>> response) {
                            VolleyError error;
                            if (response != null) {
                                error = new ResponseError(response);
                            } else {
                                error = new EmptyDataError(response);
                            }
                            return error;
                        }

                        @Override
                        public boolean determineResult(Response<Wrapper<CommodityInfo>> response) {
                            return response != null && response.isSuccess() && response.getData() != null;
                        }
                    }).send();
        }
    }

    /**
     * The fragment may be null, in which case the queried info is dropped.
     */
    private void onCommodityInfoQueried(CommodityInfo commodityInfo) {
        if (mSetStopPriceFragment != null) {
            mSetStopPriceFragment.reportCommodityInfoQueried(commodityInfo);
        }
    }

    private void queryTradeCount() {
        CommodityUser commodityUser = CommodityUser.getUser(UserInfoManager.getInstance().getUserSecret());
        if (commodityUser != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("token", commodityUser.getToken());
            map.put("traderId", commodityUser.getTraderId());
            map.put("wareId", mProduct.getInstrumentID());
            // Same request shape and user check as queryCommodityInfo, but it asks for the amount
            // still available to entrust on this product.
            RequestBuilder.with(ApiConfig.getFullUrl("/cots/cots/getEntrustAvailble"))
                    .method(Request.Method.POST)
                    .param(map)
                    .setResponseType(new TypeToken<Response<AvailableAmount>>(){}.getType())
                    .listen(new RequestBuilder.RequestStateListener<Response<AvailableAmount>>() {
                        // As with the info query, failures are silent and the fragment keeps
                        // whatever count it started with.
                        @Override public void onRequestFailure(Throwable e) {
                        }

                        @Override public void onRequestStart(Request<Response<AvailableAmount>> request) {
                            SimpleLogger.log_e("queryTradeCount#onRequestStart", request.getUrl());
                        }

                        @Override public void onRequestSuccess(Response<AvailableAmount> response) {
                            // Reading getData is safe here because determineResult has already
                            // checked that it is non-null.
                            SimpleLogger.log_e("SetStopPriceActivity#queryTradeCount#onRequestSuccess", response.getData().getCount());
                            onTradeCountQueried(response.getData().getCount());
                        }

                        @Override public VolleyError customerError(Response<AvailableAmount> response) {
                            VolleyError error;
                            if (response != null) {
                                error = new ResponseError(response);
                            } else {
                                error = new EmptyDataError(response);
                            }
                            return error;
                        }

                        @Override
                        public boolean determineResult(Response<AvailableAmount> response) {
                            return response != null && response.isSuccess() && response.getData() != null;
                        }
                    }).send();
        }
    }

    /**
     * Passes the server's available count to the fragment when it exists.
     */
    private void onTradeCountQueried(int count) {
        if (mSetStopPriceFragment != null) {
            mSetStopPriceFragment.reportTradeCountQueried(count);
        }
    }

    @Override public int getContentViewLayoutId() {
        return R.layout.activity_commodity_set_stop_price;
    }

    @Override
    public void updateView(boolean isSalable) {
        // The text and background change along with the enabled state, so a closed market reads as
        // a disabled "closed" button. Otherwise the button keeps the normal confirm label and red
        // style.
        btConfirm.setEnabled(isSalable);
        if (!isSalable) {
            btConfirm.setText(getString(R.string.trade_status_close));
            btConfirm.setBackgroundResource(R.drawable.button_default_disable_shape);
        } else {
            btConfirm.setText(getString(R.string.positive));
            btConfirm.setBackgroundResource(R.drawable.round_red_bright_shape);
        }
    }
}
