/*
 * Volley text request fixed to GET, so callers give only the URL and the two listeners.
 */
package com.talrivex.magnifier.network;

import com.android.volley.Response;

/**
 * GET 请求，返回文本
 */
public class StringRequest extends com.android.volley.toolbox.StringRequest {

    public StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }
}
