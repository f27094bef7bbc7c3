/*
 * Checks the user's real-name information by POSTing a token to the CHECK_USER_NAME endpoint. A
 * successful reply's data is stored in UserInfoManager before the caller's RequestListener is
 * told. Failures first go through a SimpleErrorListener and are then passed to the caller as a
 * VolleyError. The token is fixed when the checker is built, taken either from UserInfoManager or
 * from the argument.
 */
package com.talrivex.magnifier.presenter;

import cn.talretia.lib.module.net.RequestListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.CheckUsername;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.request.RequestBuilder;
import com.talrivex.magnifier.request.ResponseError;

import java.util.HashMap;
import java.util.Map;

/**
 * 实名信息检查
 */
public class RealNameChecker {
    /**
     * Holds only the token, built once and sent by every check call.
     */
    private Map<String, Object> params;

    public RealNameChecker() {
        params = new HashMap<String, Object>();
        params.put("token", UserInfoManager.getInstance().getToken());
    }

    public RealNameChecker(String token) {
        params = new HashMap<String, Object>();
        params.put("token", token);
    }

    public void check(final RequestListener<Response<CheckUsername>> listener) {
        RequestBuilder.with(ApiConfig.getFullUrl(ApiConfig.ApiURL.CHECK_USER_NAME)).method(Request.Method.POST).param(params).setResponseType(new TypeToken<Response<CheckUsername>>() {
        }.getType()).listen(new RequestBuilder.RequestStateListener<Response<CheckUsername>>() {
            @Override
            public void onRequestStart(Request<Response<CheckUsername>> request) {
                if (listener != null) {
                    listener.onRequestStart(request);
                }
            }

            @Override
            public void onRequestSuccess(Response<CheckUsername> response) {
                // Stored before the listener is notified, so its callback already sees the updated
                // real-name info.
                UserInfoManager.getInstance().setRealNameInfo(response.getData());
                if (listener != null) {
                    listener.onRequestSuccess(response);
                }
            }

            @Override
            public boolean determineResult(Response<CheckUsername> response) {
                // A reply needs a success flag and non-null data to count as success.
                return response != null && response.isSuccess() && response.getData() != null;
            }

            @Override
            public VolleyError customerError(Response<CheckUsername> response) {
                // A null response becomes an EmptyDataError, and a reply that failed or had no
                // data becomes a ResponseError.
                return response != null ? new ResponseError(response)
                        : new EmptyDataError(response);
            }

            @Override
            public void onRequestFailure(Throwable t) {
                VolleyError e;
                if (t instanceof VolleyError) {
                    e = (VolleyError) t;
                } else {
                    e = new VolleyError(t);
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
