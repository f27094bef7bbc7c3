/*
 * Places a stock or futures buy order and, when a query listener is set, follows it with an
 * order-status poll. pay picks the endpoint from the runtime class of the order data and POSTs the
 * token, the order data's string form and the API version. It marks the request to avoid repeats,
 * using a policy that treats requests with equal URLs as the same. On success the listener gets
 * the whole Response, and a new OrderQueryPresenter may start polling. On failure the listener is
 * notified and RequestBuilder is told the current request is complete.
 */
package com.talrivex.magnifier.presenter;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.FuturesPayResponse;
import com.talrivex.magnifier.model.newmodel.PayOrderData;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.StockPayOrderData;
import com.talrivex.magnifier.request.RequestBuilder;
import com.talrivex.magnifier.request.ResponseError;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PayPresenter {
    private PayOrderData data;
    /**
     * A raw type, set through setQueryListener and read only after a successful pay.
     */
    private OrderQueryPresenter.OnOrderQueryListener queryListener;
    private String token;

    private String apiVersion = "0.0.3";

    public PayPresenter(String token, PayOrderData data) {
        this.token = token;
        this.data = data;
    }

    public PayPresenter(String token, PayOrderData data, String version) {
        this.token = token;
        this.data = data;
        this.apiVersion = version;
    }

    public void pay(OnPayListener listener) {
        Log.d("RequestLOG", "pay: start");
        String uri = "";
        // The endpoint depends on the order type: StockPayOrderData uses BUY, and
        // FuturesPayOrderData uses the futures buy path.
        if (data instanceof StockPayOrderData) {
            uri = ApiConfig.ApiURL.BUY;
        } else if (data instanceof FuturesPayOrderData) {
            uri = "/order/futures/buy";
        }

        String url = ApiConfig.getHost() + uri;
        Map<String, Object> mapParams = new HashMap<>();
        mapParams.put("token", token);
        mapParams.put("orderData", data.toString());
        mapParams.put("version", apiVersion);
        // Both order types are parsed as a Response wrapping FuturesPayResponse.
        Type type = new TypeToken<Response<FuturesPayResponse>>() {
        }.getType();

        // Duplicate suppression compares only URLs, so two pay requests to the same endpoint count
        // as the same whatever their order data.
        RequestBuilder.with(url).method(Request.Method.POST).param(mapParams).setResponseType(type).avoidFrequentlyRequest(true).determineSameRequest(new RequestBuilder.SameRequestPolicy() {
            @Override
            public boolean isSameRequest(Request current, Request newRequest) {
                Log.d("RequestLOG", "current == new: " + current.getUrl() + " == " + newRequest.getUrl());
                return current != null && newRequest != null && current.getUrl().equals(newRequest.getUrl());
            }
        }).listen(new RequestBuilder.RequestStateListener<Response<FuturesPayResponse>>() {
            @Override
            public void onRequestStart(Request<Response<FuturesPayResponse>> request) {
                if (listener != null) {
                    listener.onPayStart(request);
                }

            }

            @Override
            public void onRequestSuccess(Response<FuturesPayResponse> responces) {
                if (listener != null) {
                    listener.onPaySuccess(responces);
                }
                FuturesPayResponse payResponse = responces.getData();
                // Polling starts only after the pay listener has been told of success, and only
                // when the reply carries data to build the query from.
                if (queryListener != null && payResponse != null) {//支付成功后
                    OrderQueryPresenter queryPresenter = new OrderQueryPresenter(token, payResponse);
                    queryPresenter.query(queryListener);
                }
            }

            @Override
            public boolean determineResult(Response<FuturesPayResponse> responces) {
                // Only the success flag is checked, so a reply with null data still succeeds and
                // simply skips the order poll.
                return responces != null ? responces.isSuccess() : false;
            }

            @Override
            public VolleyError customerError(Response<FuturesPayResponse> responces) {
                return new ResponseError(responces);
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
                Log.d("RequestLOG", "PayPresenter: notifyCurrentRequestComplete");
                // Runs after the listener has been told of the failure.
                RequestBuilder.notifyCurrentRequestComplete();
            }
        }).send();
    }


    public void setQueryListener(OrderQueryPresenter.OnOrderQueryListener listener) {
        this.queryListener = listener;
    }

    public interface OnPayListener {
        void onPayStart(Request<Response<FuturesPayResponse>> request);

        void onPaySuccess(Response<FuturesPayResponse> responces);

        void onPayFailure(VolleyError error);
    }
}
