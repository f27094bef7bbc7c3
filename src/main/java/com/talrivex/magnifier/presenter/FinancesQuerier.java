/*
 * Queries the account's balance data by posting a token, stores the returned UserFinances in
 * UserInfoManager, then hands the response to the listener. The token is bound into the params map
 * at construction and reused by each query(). On failure, a VolleyError reaches the listener
 * unchanged. Only a non-Volley throwable is wrapped, shown through SimpleErrorListener and then
 * forwarded, and with a null listener nothing is shown or forwarded at all.
 */
package com.talrivex.magnifier.presenter;

import cn.talretia.lib.module.net.RequestListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.request.RequestBuilder;
import com.talrivex.magnifier.request.ResponseError;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询账户中的余额等信息
 */
public class FinancesQuerier {

    /**
     * Filled once by a constructor; every query() sends this same map.
     */
    private Map<String, Object> params = new HashMap<>();

    public FinancesQuerier(){
        params.put("token", UserInfoManager.getInstance().getToken());
    }

    public FinancesQuerier(String token){
        params.put("token", token);
    }

    /**
     * listener may be null; the finances are still stored on success.
     */
    public void query(final RequestListener<Response<UserFinances>> listener){
        RequestBuilder.with(ApiConfig.getFullUrl("/financy/financy/apiFinancyMain"))
                .method(Request.Method.POST)
                .param(params)
                .setResponseType(new TypeToken<Response<UserFinances>>() {}.getType())
                .listen(new RequestBuilder.RequestStateListener<Response<UserFinances>>() {
                    @Override
                    public void onRequestStart(Request<Response<UserFinances>> request) {
                        if (listener != null){
                            listener.onRequestStart(request);
                        }
                    }

                    @Override
                    public void onRequestSuccess(Response<UserFinances> response) {
                        // Stored before the listener runs, so the listener reads fresh values from
                        // UserInfoManager.
                        UserInfoManager.getInstance().setUserFinances(response.getData());
                        if (listener != null){
                            listener.onRequestSuccess(response);
                        }
                    }

                    @Override
                    public void onRequestFailure(Throwable e) {
                        // The shared error display sits inside this null check and inside the else
                        // branch, so it runs only for wrapped non-Volley errors when a listener is
                        // present.
                        if (listener != null){
                            if (e instanceof VolleyError){
                                listener.onRequestFailure((VolleyError) e);
                            }else{
                                VolleyError error = new VolleyError(e);
                                new SimpleErrorListener(true).onErrorResponse(error);
                                listener.onRequestFailure(error);
                            }
                        }
                    }

                    @Override
                    public boolean determineResult(Response<UserFinances> response) {
                        // Requires non-null data as well as the success flag, so a reply without
                        // finances is rejected.
                        return response != null && response.isSuccess() && response.getData() != null;
                    }

                    @Override
                    public VolleyError customerError(Response<UserFinances> response) {
                        return response != null ? new ResponseError(response) : new EmptyDataError(response);
                    }
                }).send();
    }

}
