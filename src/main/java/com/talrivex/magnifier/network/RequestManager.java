/*
 * Thin static entry points that pass requests straight to the library's shared request manager.
 * cancelRequest cancels whatever was added with the same tag given to executeRequest.
 */
package com.talrivex.magnifier.network;

import com.android.volley.Request;

/**
 * 应用的请求队列入口，转交给 cn.talretia.lib 的 RequestManager，整个应用只有一个 Volley 队列
 */
public class RequestManager {

    public static void executeRequest(Request<?> request) {
        cn.talretia.lib.module.net.volley.RequestManager.addRequest(request);
    }

    /**
     * @param tag 通常是页面的 getRequestTag()，页面停止时按它取消请求
     */
    public static void executeRequest(Request<?> request, Object tag) {
        cn.talretia.lib.module.net.volley.RequestManager.addRequest(request, tag);
    }

    public static void cancelRequest(Object tag) {
        cn.talretia.lib.module.net.volley.RequestManager.cancelAll(tag);
    }
}
