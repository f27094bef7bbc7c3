/*
 * Posts the user's token to the bank-card check endpoint and, on a successful reply, stores the
 * returned card data in the shared UserInfoManager before passing the response on. The token goes
 * into the params map once, at construction, so each check() call sends that same token; the
 * no-arg constructor reads it from UserInfoManager at that moment. Failures are first shown
 * through SimpleErrorListener and then forwarded, so callers hear of an error after the shared
 * handling has run.
 */
package com.talrivex.magnifier.presenter;

import cn.talretia.lib.module.net.RequestListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.CheckBankCard;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.request.RequestBuilder;
import com.talrivex.magnifier.request.ResponseError;

import java.util.HashMap;
import java.util.Map;

/**
 * 检验银行卡是否有效
 */
public class BankCardChecker {

    /**
     * Built once per instance and reused by every check(), so a later token change in
     * UserInfoManager is not seen by an existing checker.
     */
    private Map<String, Object> params = new HashMap<>();

    public BankCardChecker(){
        params.put("token", UserInfoManager.getInstance().getToken());
    }

    public BankCardChecker(String token){
        params.put("token", token);
    }

    /**
     * listener may be null; each callback checks it, so the request still runs and the card data
     * is still stored.
     */
    public void check(final RequestListener<Response<CheckBankCard>> listener){
        RequestBuilder.with(ApiConfig.getFullUrl(ApiConfig.ApiURL.CHECK_BANK_CARD))
                .method(Request.Method.POST)
                .param(params)
                .setResponseType(new TypeToken<Response<CheckBankCard>>() {}.getType())
                .listen(new RequestBuilder.RequestStateListener<Response<CheckBankCard>>() {
                    @Override
                    public void onRequestStart(Request<Response<CheckBankCard>> request) {
                        if (listener != null){
                            listener.onRequestStart(request);
                        }
                    }

                    @Override
                    public void onRequestSuccess(Response<CheckBankCard> response) {
                        // Runs before the caller's listener, so code that reads UserInfoManager
                        // inside onRequestSuccess already sees the new card info.
                        UserInfoManager.getInstance().setBankCardInfo(response.getData());
                        if (listener != null){
                            listener.onRequestSuccess(response);
                        }
                    }

                    @Override
                    public void onRequestFailure(Throwable e) {
                        // A non-Volley throwable is wrapped, so both the shared error display and
                        // the listener get one VolleyError type.
                        VolleyError error;
                        if (e instanceof VolleyError){
                            error = (VolleyError) e;
                        }else{
                            error = new VolleyError(e);
                        }
                        new SimpleErrorListener(true).onErrorResponse(error);
                        if (listener != null){
                            listener.onRequestFailure(error);
                        }
                    }

                    @Override
                    public boolean determineResult(Response<CheckBankCard> response) {
                        // Success needs a non-null response, a true success flag and non-null
                        // data, so a success reply that carries no data is rejected here.
                        return response != null && response.isSuccess() && response.getData() != null;
                    }

                    @Override
                    public VolleyError customerError(Response<CheckBankCard> response) {
                        // A null response becomes an EmptyDataError; any other rejected response
                        // becomes a ResponseError that carries the reply.
                        return response != null ? new ResponseError(response) : new EmptyDataError(response);
                    }
                })
                .send();
    }

}
