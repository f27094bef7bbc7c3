/*
 * Checks the user's phone binding by POSTing a token to the CHECK_TEL endpoint, and flags the
 * request to avoid frequent repeats. A successful reply's CheckTelephone data is stored in
 * UserInfoManager before the caller's RequestListener is told. Failures are first handled by a
 * SimpleErrorListener and then passed on as a VolleyError. The token is taken at construction,
 * either from UserInfoManager or from the argument.
 */
package com.talrivex.magnifier.presenter;

import cn.talretia.lib.module.net.RequestListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.CheckTelephone;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.request.RequestBuilder;
import com.talrivex.magnifier.request.ResponseError;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机检查
 */
public class TelephoneChecker {
    /**
     * Token-only parameters, created once and sent by every check.
     */
    private Map<String, Object> params;

    public TelephoneChecker() {
        params = new HashMap<String, Object>();
        params.put("token", UserInfoManager.getInstance().getToken());
    }

    public TelephoneChecker(String token) {
        params = new HashMap<String, Object>();
        params.put("token", token);
    }


    public void check(final RequestListener<Response<CheckTelephone>> listener) {
        // Flagged to avoid frequent repeats, unlike the RealNameChecker request, which is
        // otherwise the same.
        RequestBuilder.with(ApiConfig.getHost() + ApiConfig.ApiURL.CHECK_TEL).method(Request.Method.POST).param(params).setResponseType(new TypeToken<Response<CheckTelephone>>() {
        }.getType()).avoidFrequentlyRequest(true).listen(new RequestBuilder.RequestStateListener<Response<CheckTelephone>>() {
            @Override
            public void onRequestStart(Request<Response<CheckTelephone>> request) {
                if (listener != null) {
                    listener.onRequestStart(request);
                }
            }

            @Override
            public void onRequestSuccess(Response<CheckTelephone> response) {
                // Stored before the listener is notified, so its callback already sees the updated
                // phone-binding info.
                UserInfoManager.getInstance().setBindTelInfo(response.getData());
                if (listener != null) {
                    listener.onRequestSuccess(response);
                }
            }

            @Override
            public boolean determineResult(Response<CheckTelephone> response) {
                // A reply needs a success flag and non-null data to count as success.
                return response != null && response.isSuccess() && response.getData() != null;
            }

            @Override
            public VolleyError customerError(Response<CheckTelephone> response) {
                // A null response becomes an EmptyDataError, and a reply that failed or had no
                // data becomes a ResponseError.
                return response != null ? new ResponseError(response)
                        : new EmptyDataError(response);
            }

            @Override
            public void onRequestFailure(Throwable error) {
                VolleyError e;
                if (error instanceof VolleyError) {
                    e = (VolleyError) error;
                } else {
                    e = new VolleyError(error);
                }
                // The shared error handler runs first, whether or not a listener was given.
                new SimpleErrorListener(true).onErrorResponse(e);

                if (listener != null) {
                    listener.onRequestFailure(e);
                }
            }
        }).send();
    }

}
