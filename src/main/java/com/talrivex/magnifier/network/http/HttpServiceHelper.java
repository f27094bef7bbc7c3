/*
 * Starts a new thread for each send, so concurrent calls run in parallel and each reply reaches
 * its own handler in any order.
 */
package com.talrivex.magnifier.network.http;

import android.os.Handler;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 在后台线程发送旧接口请求，结果见 {@link HttpProcessThread}
 */
public class HttpServiceHelper {

    public void send(String path, List<NameValuePair> params, Handler handler) {
        new Thread(new HttpProcessThread(path, params, handler)).start();
    }
}
