package com.talrivex.magnifier.presenter;

import cn.talretia.lib.module.net.RequestListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.finance.Count;
import com.talrivex.magnifier.request.RequestBuilder;
import com.talrivex.magnifier.request.ResponseError;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts a token to an endpoint the caller names and passes the Count response, or a VolleyError,
 * to a RequestListener. The constructor makes the URL absolute by putting ApiConfig's host in
 * front unless the string already starts with it, so both "/x" and host + "/x" reach the same
 * address. Nothing is stored or shown on success or on failure; the listener decides everything.
 */
public class CountQuerier {

    private String url;
    private String token;

    /**
     * url must not be null, because startsWith is called on it. Example: with host H, "/a/b"
     * becomes H + "/a/b", while H + "/a/b" is kept as it is. A path without a leading slash is
     * joined straight onto the host.
     */
    public CountQuerier(String url, String token) {
        this.token = token;
        if (url.startsWith(ApiConfig.getHost())) {
            this.url = url;
        } else {
            this.url = ApiConfig.getHost() + url;
        }
    }

    /**
     * A fresh params map is built on each call, and every query sends the token fixed at
     * construction.
     */
    public void query(final RequestListener<Response<Count>> listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        Type type = new TypeToken<Response<Count>>() {
        }.getType();
        RequestBuilder.with(url).method(Request.Method.POST).param(params).setResponseType(type)
                .listen(new RequestBuilder.RequestStateListener<Response<Count>>() {
                    @Override
                    public void onRequestStart(Request<Response<Count>> request) {
                        if (listener != null) {
                            listener.onRequestStart(request);
                        }
                    }

                    @Override
                    public void onRequestSuccess(Response<Count> response) {
                        if (listener != null) {
                            listener.onRequestSuccess(response);
                        }
                    }

                    @Override
                    public void onRequestFailure(Throwable e) {
                        if (listener != null) {
                            if (e instanceof VolleyError) {
                                listener.onRequestFailure((VolleyError) e);
                            } else {
                                listener.onRequestFailure(new VolleyError(e));
                            }
                        }
                    }

                    @Override
                    public boolean determineResult(Response<Count> response) {
                        // Success depends only on the server flag, so a success reply with null
                        // data still counts as success.
                        return response != null ? response.isSuccess() : false;
                    }

                    @Override
                    public VolleyError customerError(Response<Count> response) {
                        // Wraps the failed response as given, null included.
                        return new ResponseError(response);
                    }
                })
                .send();
    }
}
