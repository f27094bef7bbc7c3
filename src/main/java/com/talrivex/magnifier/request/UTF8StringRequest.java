/*
 * Text request that ignores the charset in the response headers and always decodes the raw bytes
 * as UTF-8.
 */
package com.talrivex.magnifier.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.Charset;

/**
 * 文本请求，返回内容总按 UTF-8 解码（不论响应头声明的编码）
 */
public class UTF8StringRequest extends StringRequest {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public UTF8StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Cache headers are still parsed, so caching works as for a plain StringRequest, and UTF-8
        // bytes labelled as GBK still decode correctly here.
        return Response.success(new String(response.data, UTF_8), HttpHeaderParser.parseCacheHeaders(response));
    }
}
