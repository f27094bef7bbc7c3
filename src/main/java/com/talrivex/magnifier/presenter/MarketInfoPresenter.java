/*
 * Fetches the status of one market by POSTing its id, and its code when there is one, to the
 * marketStatus endpoint. RequestBuilder sends the request, and its listener hooks are mapped onto
 * the three OnFetchListener callbacks: start gets the Volley request, success gets the unwrapped
 * list, and failure gets a VolleyError. determineResult decides which replies count as success,
 * and customerError turns every other reply into a ResponseError. The fields are set only in the
 * constructor, so fetch can be called again with the same parameters.
 */
package com.talrivex.magnifier.presenter;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.newmodel.MarketInfo;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.request.RequestBuilder;
import com.talrivex.magnifier.request.ResponseError;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketInfoPresenter {

    private Integer mMarketId;
    private String mMarketCode;

    public MarketInfoPresenter(Integer marketId, String marketCode) {
        this.mMarketId = marketId;
        this.mMarketCode = marketCode;
    }


    public void fetch(final OnFetchListener l) {
        String url = ApiConfig.getHost() + "/market/market/marketStatus";
        Map<String, Object> map = new HashMap<>();
        // The code is optional: a null or empty code is left out of the request entirely rather
        // than sent blank.
        if (!TextUtils.isEmpty(mMarketCode)) {
            map.put("marketCode", mMarketCode);
        }
        // The id is sent as text; a null Integer goes through String.valueOf(Object) and becomes
        // the string "null".
        map.put("marketId", String.valueOf(mMarketId));
        // An anonymous TypeToken subclass keeps the full generic type, so the body can be parsed
        // as a Response wrapping a list of MarketInfo.
        Type type = new TypeToken<Response<List<MarketInfo>>>() {
        }.getType();
        RequestBuilder.with(url).method(Request.Method.POST).param(map).setResponseType(type)
                .listen(new RequestBuilder.RequestStateListener<Response<List<MarketInfo>>>() {
                    @Override
                    public void onRequestStart(Request<Response<List<MarketInfo>>> request) {
                        if (l != null) {
                            l.onFetchMarketInfoStart(request);
                        }
                    }

                    @Override
                    public void onRequestSuccess(Response<List<MarketInfo>> response) {
                        if (l != null) {
                            // Only the data list is passed on, and the Response wrapper is dropped
                            // at this point.
                            l.onFetchMarketInfoSuccess(response.getData());
                        }
                    }

                    @Override
                    public boolean determineResult(Response<List<MarketInfo>> response) {
                        // A reply counts as success only when it exists, reports success and
                        // carries a list, so an empty list succeeds but a null list does not.
                        return response != null && response.isSuccess() && response.getData() != null;
                    }

                    @Override
                    public VolleyError customerError(Response<List<MarketInfo>> response) {
                        return new ResponseError(response);
                    }

                    @Override
                    public void onRequestFailure(Throwable e) {
                        if (l != null) {
                            // Non-Volley throwables are wrapped so that the listener always
                            // receives a VolleyError.
                            if (e instanceof VolleyError) {
                                l.onFetchMarketInfoFailure((VolleyError) e);
                            } else {
                                l.onFetchMarketInfoFailure(new VolleyError(e));
                            }
                        }
                    }
                }).send();
    }

    public interface OnFetchListener {
        void onFetchMarketInfoStart(Request<Response<List<MarketInfo>>> request);

        void onFetchMarketInfoSuccess(List<MarketInfo> marketList);

        void onFetchMarketInfoFailure(VolleyError error);
    }
}
