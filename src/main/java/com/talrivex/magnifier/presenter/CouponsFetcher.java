/*
 * Fetches the coupons available for one futures id by posting the token and futuresId, then passes
 * the list to a RequestListener. Both values are fixed at construction; the token is either passed
 * in or read from UserInfoManager at that time. At each request start, the full URL with its
 * parameters is written to the error log before the listener is told. Failures are only wrapped
 * and forwarded, with no shared error display.
 */
package com.talrivex.magnifier.presenter;

import cn.talretia.lib.debug.SimpleLogger;
import cn.talretia.lib.module.net.RequestListener;
import cn.talretia.lib.module.net.volley.BaseRequest;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.Coupon;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.request.RequestBuilder;
import com.talrivex.magnifier.request.ResponseError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponsFetcher {

    private String token;
    private int futuresId;

    /**
     * Lets a caller pass a token explicitly; a null token is put into params as it is.
     */
    public CouponsFetcher(String token, int futuresId) {
        this.token = token;
        this.futuresId = futuresId;
    }

    /**
     * Reads the token once, here, so a login that happens after construction is not picked up.
     */
    public CouponsFetcher(int futuresId){
        this.token = UserInfoManager.getInstance().getToken();
        this.futuresId = futuresId;
    }

    /**
     * Each call builds fresh params from the two fields, so one fetcher can be reused for repeated
     * fetches.
     */
    public void fetch(final RequestListener<Response<List<Coupon>>> listener){
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("futuresId", futuresId);
        String url = ApiConfig.getFullUrl("/user/coupon/availableCouponList");
        RequestBuilder.with(url)
                .method(Request.Method.POST)
                .setResponseType(new TypeToken<Response<List<Coupon>>>() {
                }.getType())
                .param(params)
                .listen(new RequestBuilder.RequestStateListener<Response<List<Coupon>>>() {
                    @Override
                    public void onRequestStart(Request<Response<List<Coupon>>> request) {
                        // The cast relies on the request being a BaseRequest; if it were not, a
                        // ClassCastException would be thrown before the listener hears of the
                        // start. The logged string includes the token.
                        SimpleLogger.log_e("CouponsFetcher#fetch", ((BaseRequest)request).getUrlWithParams());
                        if (listener != null){
                            listener.onRequestStart(request);
                        }
                    }

                    @Override
                    public void onRequestSuccess(Response<List<Coupon>> response) {
                        if (listener != null){
                            listener.onRequestSuccess(response);
                        }
                    }

                    @Override
                    public void onRequestFailure(Throwable e) {
                        VolleyError error;
                        if (e instanceof VolleyError){
                            error = (VolleyError) e;
                        }else{
                            error = new VolleyError(e);
                        }
                        if (listener != null){
                            listener.onRequestFailure(error);
                        }
                    }

                    @Override
                    public boolean determineResult(Response<List<Coupon>> response) {
                        // An empty list still passes; only a null response, a false success flag
                        // or a null list fails.
                        return response != null && response.isSuccess() && response.getData() != null;
                    }

                    @Override
                    public VolleyError customerError(Response<List<Coupon>> response) {
                        // A null response gives an EmptyDataError; any other rejected response
                        // gives a ResponseError.
                        return response != null ? new ResponseError(response) : new EmptyDataError(response);
                    }
                })
                .send();
    }
}
