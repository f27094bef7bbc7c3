/*
 * Collects the parts of a form POST through chained setters, then create() turns them into a
 * GsonRequest that parses the reply by class or by type. The returned Sender only holds that
 * request and queues it through RequestManager, with or without a page tag. Since nothing is sent
 * until send() is called, a Sender can be created early and sent later.
 */
package com.talrivex.magnifier.network;

import cn.talretia.lib.module.net.volley.GsonRequest;

import com.android.volley.Request;
import com.android.volley.Response;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 构建 POST 表单请求，返回的 JSON 由 Gson 按 type（或 clazz）解析：
 * new RequestBuilder().url(..).put(..).type(..).listener(..).errorListener(..).create().send(tag)
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RequestBuilder {

    private String mUrl;
    // These are the form fields, and putting the same key twice keeps only the last value.
    private final Map<String, Object> mParams = new HashMap<String, Object>();
    private Type mType;
    private Class mClazz;
    private Response.Listener mListener;
    private Response.ErrorListener mErrorListener;

    public RequestBuilder url(String url) {
        mUrl = url;
        return this;
    }

    /**
     * 添加一个表单参数
     */
    public RequestBuilder put(String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    /**
     * 返回结构的类型，如 new TypeToken&lt;Response&lt;X&gt;&gt;() {}.getType()
     */
    public RequestBuilder type(Type type) {
        mType = type;
        return this;
    }

    /**
     * 返回结构的类，用于不带 Response 外壳的 JSON；设置后优先于 type
     */
    public RequestBuilder clazz(Class clazz) {
        mClazz = clazz;
        return this;
    }

    public RequestBuilder listener(Response.Listener listener) {
        mListener = listener;
        return this;
    }

    public RequestBuilder errorListener(Response.ErrorListener errorListener) {
        mErrorListener = errorListener;
        return this;
    }

    public Sender create() {
        GsonRequest request;
        // A class wins when both are set; with neither set, the type branch is taken with a null
        // type.
        if (mClazz != null) {
            request = new GsonRequest(Request.Method.POST, mUrl, mParams, mClazz, mListener, mErrorListener);
        } else {
            request = new GsonRequest(Request.Method.POST, mUrl, mParams, mType, mListener, mErrorListener);
        }
        return new Sender(request);
    }

    /**
     * 已创建的请求，send 时加入请求队列
     */
    public static class Sender {

        private final Request mRequest;

        /**
         * Private, so a Sender only comes from create().
         */
        private Sender(Request request) {
            mRequest = request;
        }

        /**
         * @param tag 页面的请求标记，页面停止时按它取消
         */
        public void send(String tag) {
            // The tag ties the request to a page, so cancelling by that tag drops it.
            RequestManager.executeRequest(mRequest, tag);
        }

        /**
         * Without a tag, the request cannot be cancelled by a page's tag when the page stops.
         */
        public void send() {
            RequestManager.executeRequest(mRequest);
        }
    }
}
