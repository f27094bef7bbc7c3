/*
 * Builds, but does not send, a POST request for the stock trader list of one product code, and
 * delivery goes to the caller's Volley listeners. The reply is parsed as a Response wrapping a
 * list of GoldStockTrader, and the API version is 0.0.2 unless the caller gives another.
 */
package com.talrivex.magnifier.presenter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.newmodel.GoldStockTrader;
import com.talrivex.magnifier.request.RequestBuilder;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayConfigPresenter<T> {

    String productCode;
    String apiVersion = "0.0.2";

    public PayConfigPresenter(String code) {
        this.productCode = code;
    }

    public PayConfigPresenter(String code, String version) {
        this.productCode = code;
        this.apiVersion = version;
    }


    /**
     * Returns the built Request for the caller to queue, and results reach the two listeners
     * passed in here.
     */
    public Request buildRequest(Response.Listener<T> responseListener, Response.ErrorListener errorListener) {
        String uri = ApiConfig.getHost() + ApiConfig.ApiURL.GET_STOCK_TRADER_LIST;
        Map<String, Object> mapParams = new HashMap<>();
        mapParams.put("traderType", productCode);
        mapParams.put("version", apiVersion);
        // The fully qualified name is needed because the imported Response here is the Volley one.
        Type type = new TypeToken<com.talrivex.magnifier.model.newmodel.Response<List<GoldStockTrader>>>() {
        }.getType();
        return RequestBuilder.with(uri).method(Request.Method.POST).param(mapParams).setResponseListener(responseListener).setErrorListener(errorListener).setResponseType(type).build();
    }
}
