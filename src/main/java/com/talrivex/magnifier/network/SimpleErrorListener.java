/*
 * Shared failure handler for requests. It logs each error, and if toasts are on it shows one of
 * three texts: the server's own message for a ResponseError, a network-error string for no
 * connection or a timeout, or a generic retry notice for anything else. onError then runs for
 * subclasses to add their own reaction.
 */
package com.talrivex.magnifier.network;

import android.text.TextUtils;

import cn.talretia.lib.debug.SimpleLogger;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.request.ResponseError;
import com.talrivex.magnifier.utils.ToastUtil;

/**
 * 请求失败的通用处理：记录日志，需要时提示用户，再交给 {@link #onError(VolleyError)}
 */
public class SimpleErrorListener implements Response.ErrorListener {

    private static final String TAG = "SimpleErrorListener";

    private final boolean mShowToast;

    public SimpleErrorListener() {
        this(true);
    }

    /**
     * @param showToast false 时只记录日志（如轮询请求，等下一次轮询）
     */
    public SimpleErrorListener(boolean showToast) {
        mShowToast = showToast;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        SimpleLogger.log_e(TAG, volleyError);
        if (mShowToast) {
            if (volleyError instanceof ResponseError) {
                // The server's message; an empty one (as after a relogin notice) shows nothing.
                String message = volleyError.getMessage();
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showShortToastMsg(message);
                }
            } else if (volleyError instanceof NoConnectionError || volleyError instanceof TimeoutError) {
                ToastUtil.showShortToastMsg(R.string.network_error);
            } else {
                ToastUtil.showShortToastMsg("请求失败，请稍后重试");
            }
        }
        // Runs after any toast for every error, including errors handled with toasts turned off.
        onError(volleyError);
    }

    /**
     * 失败后的处理，子类覆盖
     */
    protected void onError(VolleyError volleyError) {
    }
}
