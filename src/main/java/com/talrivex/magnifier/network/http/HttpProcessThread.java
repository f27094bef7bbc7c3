/*
 * Runnable that makes one blocking form POST and reports the outcome as a Message to the given
 * Handler. It must run off the main thread, as HttpServiceHelper arranges. The URL is built from
 * HttpConfig.SERVER_DOMAIN only when run() executes, so a domain change affects runs started
 * afterwards.
 */
package com.talrivex.magnifier.network.http;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 向 http://SERVER_DOMAIN + path POST 表单，把结果发给 handler：
 * what == 1 时 obj 为返回的文本，否则（what == 0）请求失败，obj 为失败原因
 */
public class HttpProcessThread implements Runnable {

    public static final int MSG_SUCCESS = 1;
    public static final int MSG_FAILURE = 0;

    private static final String CHARSET = "UTF-8";

    private final String mPath;
    private final List<NameValuePair> mParams;
    private final Handler mHandler;

    public HttpProcessThread(String path, List<NameValuePair> params, Handler handler) {
        mPath = path;
        mParams = params;
        mHandler = handler;
    }

    @Override
    public void run() {
        // Filled on each outcome below and sent once at the end, so the handler gets one message
        // for a 200 reply, any other status, or an IOException.
        Message msg = Message.obtain();
        try {
            // A new client is created for each run, so no connection state carries over between
            // requests.
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("http://" + HttpConfig.SERVER_DOMAIN + mPath);
            httpPost.setEntity(new UrlEncodedFormEntity(mParams, CHARSET));
            HttpResponse response = httpClient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                msg.what = MSG_SUCCESS;
                msg.obj = EntityUtils.toString(response.getEntity(), CHARSET);
            } else {
                msg.what = MSG_FAILURE;
                // A reply other than 200, such as 404, is reported as "HTTP 404", and its body is
                // never read.
                msg.obj = "HTTP " + statusCode;
            }
        } catch (IOException e) {
            msg.what = MSG_FAILURE;
            // The exception's text, class name included, becomes the failure reason.
            msg.obj = e.toString();
        }
        mHandler.sendMessage(msg);
    }
}
