/*
 * Assembles Volley GsonRequest objects through chained setters, and through send queues them with
 * RequestManager while optionally refusing a duplicate of the request still in flight. with(url)
 * starts each chain with a fresh builder. build wires either caller-given Volley listeners or
 * default ones that route results through a RequestStateListener, merges the device extras from
 * PhoneInfoUtil into the headers (and the params), and applies the headers to the request.
 * Duplicate suppression rests on one static mCurrentRequest shared by all builders. send records
 * it when avoidance is on, and notifyCurrentRequestComplete must be called to clear it, or every
 * later matching request is refused.
 */
package com.talrivex.magnifier.request;

import android.util.Log;

import cn.talretia.lib.debug.SimpleLogger;
import cn.talretia.lib.module.net.volley.BaseRequest;
import cn.talretia.lib.module.net.volley.GsonRequest;
import cn.talretia.lib.module.net.volley.RequestManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.utils.PhoneInfoUtil;
import com.talrivex.magnifier.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class RequestBuilder {

    private String mUrl;
    /**
     * Holds the builder most recently made by with; each call to with replaces it.
     */
    private static RequestBuilder self;
    private int mMethod = Request.Method.GET;
    private Map<String, Object> mParams;
    private Map<String, String> mHeader;
    /**
     * When true, build adds the device extras to the header map and, if params exist, to the
     * params as well.
     */
    private boolean mUseExtraHeader;

    private RequestStateListener mListener;
    private Type mResponseType;
    private Response.Listener mResponselistener;
    private Response.ErrorListener mErrorListener;

    /**
     * When true, send compares the new request against mCurrentRequest and records the sent
     * request there.
     */
    private boolean mAvoidFrequentlyRequest;

    public static interface SameRequestPolicy {
        boolean isSameRequest(Request request1, Request request2);
    }

    /**
     * Two requests match when their URLs are equal and either body is null or the bodies are
     * byte-equal; e.g. two GETs with no body to the same URL match. An AuthFailureError from
     * getBody is printed and counts as no match.
     */
    private SameRequestPolicy mSameRequest = new SameRequestPolicy() {
        @Override
        public boolean isSameRequest(Request request1, Request request2) {
            if (request1 == null || request2 == null) {
                return false;
            }

            if (request1.getUrl().equals(request2.getUrl())) {
                try {
                    return (request1.getBody() == null || request2.getBody() == null) || Arrays.equals(request1.getBody(), request2.getBody());
                } catch (AuthFailureError e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    };

    private RequestBuilder() {
    }

    /**
     * 创建请求实例
     *
     * @param url 请求url
     * @return 实例
     */
    public static RequestBuilder with(String url) {
        // Each call creates a new builder, so settings never carry over between chains.
        self = new RequestBuilder();
        self.mUrl = url;
        return self;
    }

    /**
     * 设置请求方式  {@link com.android.volley.Request.Method.GET, POST,etc...}
     *
     * @param method 请求方式
     * @return 实例
     */
    public RequestBuilder method(int method) {
        mMethod = method;
        return this;
    }

    /**
     * 设置请求头
     *
     * @param header 请求头
     * @return 实例
     */
    public RequestBuilder header(Map<String, String> header) {
        mHeader = header;
        return this;
    }

    /**
     * 使用内置头
     *
     * @param use 是否使用
     * @return 实例
     */
    public RequestBuilder useExtraHeader(boolean use) {
        mUseExtraHeader = use;
        return this;
    }

    /**
     * 是否开启避免重复请求
     *
     * @param avoid true or false
     * @return 实例
     */
    public RequestBuilder avoidFrequentlyRequest(boolean avoid) {
        mAvoidFrequentlyRequest = avoid;
        return this;
    }

    /**
     * 判断重复请求的方式，自定义设置
     *
     * @param sameRequest 自定义方式
     * @return 实例
     */
    public RequestBuilder determineSameRequest(SameRequestPolicy sameRequest) {
        // Passing null turns off the duplicate check in send, which requires a non-null policy.
        mSameRequest = sameRequest;
        return this;
    }

    /**
     * 设置请求参数
     *
     * @param params 参数
     * @return 实例
     */
    public RequestBuilder param(Map<String, Object> params) {
        // The map itself is stored, and build may add the extras to it when useExtraHeader is on.
        mParams = params;
        return this;
    }

    /**
     * 监听请求状态，会回调在onRequestFailure中
     *
     * @param listener 请求监听
     * @return 实例
     */
    public RequestBuilder listen(RequestStateListener listener) {
        // Receives results only through the default listeners; when setResponseListener or
        // setErrorListener is given, that side bypasses it, though send still calls
        // onRequestStart.
        mListener = listener;
        return this;
    }

    /**
     * 请求成功后的监听
     *
     * @param listener volley监听
     * @return 实例
     */
    public RequestBuilder setResponseListener(Response.Listener listener) {
        mResponselistener = listener;
        return this;
    }

    /**
     * 设置请求返回类型
     *
     * @param type 类型
     * @return 实例
     */
    public RequestBuilder setResponseType(Type type) {
        mResponseType = type;
        return this;
    }

    /**
     * 请求失败的错误
     *
     * @param errorListener 请求失败的回调
     * @return 实例
     */
    public RequestBuilder setErrorListener(Response.ErrorListener errorListener) {
        mErrorListener = errorListener;
        return this;
    }

    /**
     * 发送请求至服务端
     *
     * @param <T> 类型
     */
    public <T> void send() {
        // build runs first so the new request can be compared. A duplicate is only logged and
        // toasted; it is never queued, and onRequestStart is not called for it.
        Request<T> newRequest = build();
        if (mCurrentRequest != null && mAvoidFrequentlyRequest && mSameRequest != null && mSameRequest.isSameRequest(mCurrentRequest, newRequest)) {
            Log.d("RequestLOG", "send: 当前请求还未处理完");
            SimpleLogger.log_w("当前请求还未处理完", newRequest.getUrl());
            ToastUtil.showShortToastMsg("处理异常!");
        } else {
            if (mListener != null) {
                mListener.onRequestStart(newRequest);
            }

            RequestManager.addRequest(newRequest);

            // Recorded only with avoidance on, so a send without it leaves the earlier in-flight
            // request in place.
            if (mAvoidFrequentlyRequest) {
                mCurrentRequest = newRequest;
            }
        }
    }

    /**
     * Shared by every builder, so a request from one chain can block a matching request from
     * another until it is cleared.
     */
    private static Request mCurrentRequest;

    /**
     * Applies the same matching rule as the default SameRequestPolicy.
     */
    private boolean isSameRequest(Request request1, Request request2) {
        if (request1 == null || request2 == null) {
            return false;
        }

        if (request1.getUrl().equals(request2.getUrl())) {
            try {
                return (request1.getBody() == null || request2.getBody() == null) || Arrays.equals(request1.getBody(), request2.getBody());
            } catch (AuthFailureError e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 当前请求处理完毕
     */
    public static void notifyCurrentRequestComplete() {
        if (mCurrentRequest != null) {
            Log.d("RequestLOG", "mCurrentRequest: " + mCurrentRequest.getUrl());
        } else {
            Log.d("RequestLOG", "mCurrentRequest: null");
        }
        // Cleared whatever request actually finished, so any caller ends suppression for the
        // request in flight.
        mCurrentRequest = null;
    }

    /**
     * 创建一个请求实例
     *
     * @return 实例
     */
    public Request build() {

        // Caller-given listeners take precedence; the defaults forward to mListener and do nothing
        // when it is null.
        final Response.Listener listener;
        if (mResponselistener != null) {
            listener = mResponselistener;
        } else {
            listener = handleResponse();
        }

        final Response.ErrorListener errorListener;
        if (mErrorListener != null) {
            errorListener = mErrorListener;
        } else {
            errorListener = handleError();
        }

        // Extras go into the params only when params exist; with null params only the headers
        // receive them.
        if (mUseExtraHeader && mParams != null) {
            mParams.putAll(getInternalHeader());
        }
        Request result = new GsonRequest(mMethod, mUrl, mParams, mResponseType, listener, errorListener);

        // Header entries added here overwrite same-named ones in the caller's map, which is
        // changed in place.
        if (result instanceof BaseRequest) {
            if (mUseExtraHeader) {
                if (mHeader == null) {
                    mHeader = getInternalHeader();
                } else {
                    mHeader.putAll(getInternalHeader());
                }
            }

            if (mHeader != null) {
                ((BaseRequest) result).setHeaderMap(mHeader);
            }
        }

        Log.e("RequestDebug", result.toString());

        return result;
    }

    /**
     * 获取内置的请求头
     *
     * @return 请求头
     */
    private Map<String, String> getInternalHeader() {
        Map<String, String> header = new HashMap<String, String>();

        // If PhoneInfoUtil returns duplicate names, the last value wins, since HashMap.put
        // replaces.
        List<NameValuePair> nvps = PhoneInfoUtil.getRequestExtra();
        for (NameValuePair nvp : nvps) {
            header.put(nvp.getName(), nvp.getValue());
        }

        return header;
    }

    /**
     * 处理请求成功的回调并转接给{@link RequestStateListener}
     *
     * @param <T> 类型
     * @return 监听器
     */
    private <T> Response.Listener<T> handleResponse() {
        return new Response.Listener<T>() {

            @Override
            public void onResponse(T response) {
                if (mListener != null) {
                    // determineResult lets the listener reject a parsed response; the VolleyError
                    // from customerError then goes to onRequestFailure instead of
                    // onRequestSuccess.
                    if (mListener.determineResult(response)) {
                        mListener.onRequestSuccess(response);
                    } else {
                        Log.d("RequestLOG", "handleResponse: mListener.onRequestFailure");
                        mListener.onRequestFailure(mListener.customerError(response));
                    }
                }
            }
        };
    }

    /**
     * 处理请求失败的回调
     *
     * @return 监听器
     */
    private Response.ErrorListener handleError() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mListener != null) {
                    Log.d("RequestLOG", "handleError: mListener.onRequestFailure");
                    mListener.onRequestFailure(error);
                }
            }
        };
    }

    /**
     * For a request sent with the default listeners, onRequestStart runs in send. A response then
     * runs determineResult followed by onRequestSuccess, or customerError followed by
     * onRequestFailure. A transport error goes straight to onRequestFailure.
     */
    public static interface RequestStateListener<T> {

        /**
         * 请求开始执行前的操作
         *
         * @param request 实例
         */
        void onRequestStart(Request<T> request);

        /**
         * 自定义请求结果判定
         *
         * @param result 结果类型
         */
        boolean determineResult(T result);

        /**
         * 根据判定结果，定制错误类型
         *
         * @param result 结果类型
         * @return Error类型
         */
        VolleyError customerError(T result);

        /**
         * 请求处理成功
         *
         * @param result 结果类型
         */
        void onRequestSuccess(T result);

        /**
         * 请求处理失败
         *
         * @param error {@link VolleyError, ResponseError, etc...}
         */
        void onRequestFailure(Throwable error);
    }

}
