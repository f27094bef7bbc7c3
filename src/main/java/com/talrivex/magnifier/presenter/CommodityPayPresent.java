/*
 * Submits an order request built from CommodityPayData to one of three order endpoints, chosen by
 * trade type, and reports start, success and failure through its own OnPayListener. matchUrl maps
 * the trade-type constant to a path. When the type matches none of them, pay() does nothing at
 * all, not even onPayStart. The payload comes from mPayData.makeMap() at each pay() call, so
 * changes made to the data object between calls are sent. There is no shared error display here;
 * the listener alone handles failures.
 */
package com.talrivex.magnifier.presenter;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityPayData;
import com.talrivex.magnifier.model.newmodel.commodity.Entrust;
import com.talrivex.magnifier.model.newmodel.commodity.Wrapper;
import com.talrivex.magnifier.request.RequestBuilder;
import com.talrivex.magnifier.request.ResponseError;

/**
 * 请求买多买空
 */
public class CommodityPayPresent {

    /**
     * Trade-type codes for pay(); matchUrl turns each into a path, and any other int makes pay() a
     * no-op.
     */
    public static final int TRADE_TYPE_LIMIT_PRICE = 0;
    public static final int TRADE_TYPE_MARKET_PRICE = 1;
    public static final int TRADE_TYPE_STOP_PRICE = 2;

    /**
     * Callbacks for one pay() call; a null listener is allowed, and the request still goes out.
     */
    public interface OnPayListener {
        void onPayStart(Request request);

        void onPaySuccess(Response<Wrapper<Entrust>> response);

        void onPayFailure(VolleyError error);
    }

    private CommodityPayData mPayData;

    public CommodityPayPresent(final CommodityPayData payData) {
        mPayData = payData;
    }

    /**
     * Example: pay(TRADE_TYPE_MARKET_PRICE, l) posts to the market-order path, while pay(5, l)
     * returns without sending anything or calling l.
     */
    public void pay(int tradeType, final OnPayListener listener) {
        String url = matchUrl(tradeType);
        if (!TextUtils.isEmpty(url)) {
            RequestBuilder.with(ApiConfig.getFullUrl(url))
                    .method(Request.Method.POST)
                    .param(mPayData.makeMap())
                    .setResponseType(new TypeToken<Response<Wrapper<Entrust>>>() {
                    }.getType())
                    .listen(new RequestBuilder.RequestStateListener<Response<Wrapper<Entrust>>>() {
                        @Override
                        public void onRequestStart(Request<Response<Wrapper<Entrust>>> request) {
                            if (listener != null) {
                                listener.onPayStart(request);
                            }
                        }

                        @Override
                        public void onRequestSuccess(Response<Wrapper<Entrust>> response) {
                            if (listener != null) {
                                listener.onPaySuccess(response);
                            }
                        }

                        @Override
                        public void onRequestFailure(Throwable e) {
                            if (listener != null) {
                                if (e instanceof VolleyError) {
                                    listener.onPayFailure((VolleyError) e);
                                } else {
                                    listener.onPayFailure(new VolleyError(e));
                                }
                            }
                        }

                        @Override
                        public boolean determineResult(Response<Wrapper<Entrust>> response) {
                            // Only the server's success flag is checked; a success reply with null
                            // data still counts as success, so onPaySuccess must cope with null
                            // data.
                            return response != null ? response.isSuccess() : false;
                        }

                        @Override
                        public VolleyError customerError(Response<Wrapper<Entrust>> response) {
                            // Wraps the failed response as given, a null one included.
                            return new ResponseError(response);
                        }
                    })
                    .send();
        }
    }

    /**
     * Returns null for an unknown type, which TextUtils.isEmpty in pay() treats as "don't send".
     */
    private String matchUrl(int tradeType) {
        String url = null;
        if (tradeType == TRADE_TYPE_MARKET_PRICE) {
            url = "/cots/cots/queryMarketEntrust";
        } else if (tradeType == TRADE_TYPE_LIMIT_PRICE) {
            url = "/cots/cots/queryLimitEntrust";
        } else if(tradeType == TRADE_TYPE_STOP_PRICE){
            url = "/cots/cots/bullishBearishEntrust";
        }
        return url;
    }

}
