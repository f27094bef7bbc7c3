/*
 * Lazy singleton that posts this device's push registration id, together with the login token, to
 * the user service. It reads both values at call time and returns without sending when the id is
 * empty or no user is logged in, so it can simply be called again once both are available.
 * Failures are only logged: a reply whose isSuccess is false logs its message as a warning, and
 * transport errors go to a SimpleErrorListener with toasts off.
 */
package com.talrivex.magnifier.network.http;

import android.text.TextUtils;

import cn.talretia.lib.debug.SimpleLogger;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.App;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.umeng.message.PushAgent;

/**
 * 登录后把本机的友盟推送设备号交给服务器，以便推送消息发到此设备
 */
public class UpdateUmengDeviceId {

    private static final String TAG = "UpdateUmengDeviceId";

    private static UpdateUmengDeviceId sInstance;

    /**
     * Synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized UpdateUmengDeviceId getInstance() {
        if (sInstance == null) {
            sInstance = new UpdateUmengDeviceId();
        }
        return sInstance;
    }

    /**
     * Sends nothing while the device has no push registration or no user is logged in.
     */
    public void updateUmengDeviceId() {
        String deviceId = PushAgent.getInstance(App.getAppContext()).getRegistrationId();
        if (TextUtils.isEmpty(deviceId) || !UserInfoManager.getInstance().isLogin()) {
            return;
        }
        // Sent without a tag, so leaving a page does not cancel this request.
        new RequestBuilder().url(ApiConfig.getFullUrl("/user/user/updUmengDeviceId"))
                .put("token", UserInfoManager.getInstance().getToken())
                .put("deviceId", deviceId)
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<Object>>() {
                }.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<Object>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<Object> response) {
                        if (!response.isSuccess()) {
                            SimpleLogger.log_w(TAG, response.getMsg());
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(false))
                .create()
                .send();
    }
}
