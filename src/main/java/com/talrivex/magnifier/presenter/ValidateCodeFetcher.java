/*
 * Builds a POST request that asks the server for a validation code for one phone number. It signs
 * the number with an MD5 digest, optionally attaches a token, and forwards results to a
 * caller-supplied listener. The request is only built here, not queued, so the caller must add it
 * to a queue.
 */
package com.talrivex.magnifier.presenter;

import android.text.TextUtils;

import cn.talretia.lib.module.net.RequestListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.request.RequestBuilder;
import com.talrivex.magnifier.utils.SecurityUtil;
import com.talrivex.magnifier.utils.Util;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class ValidateCodeFetcher {

    /**
     * Appended to the phone number before hashing; changing it changes every sign value sent.
     */
    private static final String TALRIVEX = "talrivex";

    String url;
    String phoneNumber;
    String token;

    public ValidateCodeFetcher(String url, String phoneNumber) {
        this(url, phoneNumber, null);
    }

    /**
     * The url must not be null, since startsWith is called on it. A url already beginning with
     * ApiConfig.getHost() is kept as is; any other is prefixed with the host, e.g. "/sms" becomes
     * host + "/sms". The token may be null.
     */
    public ValidateCodeFetcher(String url, String phoneNumber, String token) {
        this.phoneNumber = phoneNumber;
        this.token = token;
        if (url.startsWith(ApiConfig.getHost())) {
            this.url = url;
        } else {
            this.url = ApiConfig.getHost() + url;
        }
    }

    /**
     * Each call builds a new param map and a new unsent request whose form params are tele, sign
     * and, when the token is non-empty, token.
     */
    public Request makeFetchRequest(final RequestListener<com.talrivex.magnifier.model.newmodel.Response<String>> listener) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("tele", phoneNumber);
        String sign = null;
        try {
            // If the platform digest throws NoSuchAlgorithmException, Util.MD5 computes the sign
            // from the same input instead, so sign is set on both paths.
            sign = SecurityUtil.md5Encrypt(phoneNumber + TALRIVEX);
        } catch (NoSuchAlgorithmException e) {
            sign = Util.MD5(phoneNumber + TALRIVEX);
        }
        map.put("sign", sign);
        // TextUtils.isEmpty treats null and "" alike, so both leave out the token key.
        if (!TextUtils.isEmpty(token)) {
            map.put("token", token);
        }

        // Giving both Volley listeners makes build use them instead of its
        // RequestStateListener-based defaults; the TypeToken tells GsonRequest to parse the body
        // as Response<String>.
        return RequestBuilder.with(url)
                .method(Request.Method.POST)
                .param(map)
                .setResponseType(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<String>>() {
                }.getType())
                .setResponseListener(new com.android.volley.Response.Listener<com.talrivex.magnifier.model.newmodel.Response<String>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<String> stringResponse) {
                        // A null listener is allowed; the result is then dropped.
                        if (listener != null) {
                            listener.onRequestSuccess(stringResponse);
                        }
                    }
                })
                .setErrorListener(new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (listener != null) {
                            listener.onRequestFailure(volleyError);
                        }
                    }
                })
                .build();
    }
}
