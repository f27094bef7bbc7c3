/*
 * Logs a user in by posting the login name and Util.MD5 of the password, and turns server replies
 * into typed errors for the caller. requestLogin sends extra headers and uses the builder's
 * frequent-request guard; on failure it first tells RequestBuilder that the current request is
 * complete, then sorts the error. A JsonParseError that carries the raw reply is parsed again with
 * a String data type, so a password error (code 406) comes out as a PasswordError with a count; an
 * unregistered name (code 408) becomes a NumberUnRegisterError through customerError. Success only
 * reaches the listener; notifyWhenLoginSuccess is a separate static step that the caller runs with
 * the login data.
 */
package com.talrivex.magnifier.presenter;

import android.text.TextUtils;

import cn.talretia.lib.module.net.volley.JsonParseError;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityUser;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.network.http.UpdateUmengDeviceId;
import com.talrivex.magnifier.request.RequestBuilder;
import com.talrivex.magnifier.request.ResponseError;
import com.talrivex.magnifier.utils.Util;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class LoginPresenter {

    /**
     * Parameter names sent to the server; they are also compared, ignoring case, with the server's
     * errparam to tell which field an error refers to.
     */
    private static final String KEY_LOGIN_NAME = "loginName";
    private static final String KEY_PASSWORD = "password";

    private String loginName;
    private String password;

    /**
     * Both values are kept as given; hashing happens only when the request is built.
     */
    public LoginPresenter(String loginName, String password){
        this.loginName = loginName;
        this.password = password;
    }

    public void login(OnLoginListener listener){
        requestLogin(listener);
    }

    private void requestLogin(final OnLoginListener listener) {
        Map<String,Object> mapParams = new HashMap<>();
        mapParams.put(KEY_LOGIN_NAME, loginName);
        // Only Util.MD5's output of the password is sent, never the plain text.
        mapParams.put(KEY_PASSWORD, Util.MD5(password));

        RequestBuilder.with(ApiConfig.getHost() + "/user/login")
                .method(Request.Method.POST)
                .param(mapParams)
                .setResponseType(new TypeToken<Response<LoginModel>>() {}.getType())
                .useExtraHeader(true)
                .avoidFrequentlyRequest(true) // 防止同一个url频繁请求
                .listen(new RequestBuilder.RequestStateListener<Response<LoginModel>>() {
                    @Override
                    public void onRequestStart(Request<Response<LoginModel>> request) {
                        if (listener != null) {
                            listener.onLoginStart(request);
                        }
                    }

                    @Override
                    public void onRequestSuccess(Response<LoginModel> response) {
                        if (listener != null) listener.onLoginSuccess(response);
                    }

                    @Override
                    public void onRequestFailure(Throwable e) {
                        // Called first on every failure path, whatever the listener;
                        // notifyWhenLoginSuccess makes the same call on success.
                        RequestBuilder.notifyCurrentRequestComplete();
                        if (listener != null) {
                            if (e instanceof VolleyError) {
                                // The raw JSON kept in a parse error is read again by
                                // reParseResponse with String data, because the reply did not fit
                                // LoginModel.
                                if(e instanceof  JsonParseError) {
                                    String json = ((JsonParseError) e).getOriginJson();
                                    // With no raw JSON there is nothing to read again, so the
                                    // parse error itself is reported.
                                    if(TextUtils.isEmpty(json)){
                                       listener.onLoginFailure((JsonParseError)e);
                                    }else{
                                        reParseResponse(json, listener);
                                    }
                                }else{
                                    listener.onLoginFailure((VolleyError) e);
                                }
                            } else {
                                listener.onLoginFailure(new VolleyError(e));
                            }
                        }
                    }

                    @Override
                    public boolean determineResult(Response<LoginModel> response) {
                        return response != null ? response.isSuccess() : false;
                    }

                    @Override
                    public VolleyError customerError(Response<LoginModel> response) {
                        // Code 408 with errparam "loginName" means the number is not registered;
                        // a null response is reported as "response is empty".
                        if (response == null) return new VolleyError("response is empty");
                        // Example: code 408 with errparam "LoginName" also matches, because the
                        // comparison ignores case; code 408 with any other errparam gives a plain
                        // ResponseError.
                        return 408 == response.getCode() &&
                                KEY_LOGIN_NAME.equalsIgnoreCase(response.getErrparam())
                                ? new NumberUnRegisterError(response, loginName) : new ResponseError(response);
                    }
                })
                .send();
    }

    private void testLogin(final OnLoginListener listener){
        new com.talrivex.magnifier.network.RequestBuilder()
                .url(ApiConfig.getHost() + "/user/login")
                .put(KEY_LOGIN_NAME, loginName)
                .put(KEY_PASSWORD, Util.MD5(password))
                .type(new TypeToken<Response<LoginModel>>(){}.getType())
                .listener(new com.android.volley.Response.Listener<Response<LoginModel>>() {
                    @Override
                    public void onResponse(Response<LoginModel> loginModelResponse) {
                        listener.onLoginSuccess(loginModelResponse);
                    }
                })
                .errorListener(new SimpleErrorListener())
                .create()
                .send();
    }

    /**
     * Example: code 406 with errparam "password" yields a PasswordError whose getErrorTimes reads
     * the string data as a count; any other reply gives a ResponseError, and a null parse result
     * is reported as "json is empty".
     */
    private void reParseResponse(String json, OnLoginListener listener) {
        Type type = new TypeToken<Response<String>>(){}.getType();
        Response<String> struct = new Gson().fromJson(json, type);
        if (struct != null) {
            if (406 == struct.getCode() &&
                    KEY_PASSWORD.equalsIgnoreCase(struct.getErrparam()))
                listener.onLoginFailure(new PasswordError(struct));
            else
                listener.onLoginFailure(new ResponseError(struct));
        } else
            listener.onLoginFailure(new VolleyError("json is empty"));
    }

    /**
     * The caller must run this after onLoginSuccess, since requestLogin never calls it. The model
     * is stored before the device-id update and the CommodityUser refresh run; the request guard
     * is then marked complete.
     */
    public static void notifyWhenLoginSuccess(LoginModel data) {
        UserInfoManager.getInstance().setModel(data);
        UpdateUmengDeviceId.getInstance().updateUmengDeviceId(); // 更新设备号
        RequestBuilder.notifyCurrentRequestComplete();
        CommodityUser.updateRightNow();
    }

    /**
     * An inner (non-static) class, so it can only be created through a LoginPresenter instance, as
     * reParseResponse does.
     */
    public class PasswordError extends ResponseError {

        public PasswordError(Response struct) {
            super(struct);
        }

        /**
         * Parses the reply's string data as an int, so "3" gives 3; null data gives -1.
         */
        public int getErrorTimes() {
            int times;
            if(getResponse().getData() != null){
                String model = (String) getResponse().getData();
                times = Integer.valueOf(model);
            }else{
                times = -1;
            }
            return times;
        }
    }

    /**
     * Carries the login name that was tried, so handlers can read which name the server did not
     * find.
     */
    public class NumberUnRegisterError extends ResponseError {

        String number;

        public NumberUnRegisterError(Response response, String number) {
            super(response);
            this.number = number;
        }

        public String getNumber() {
            return number;
        }

    }

    /**
     * Callbacks for one login; onLoginSuccess receives the raw response, and nothing has been
     * stored yet when it runs.
     */
    public interface OnLoginListener {
        void onLoginStart(Request<Response<LoginModel>> request);
        void onLoginSuccess(Response<LoginModel> response);
        void onLoginFailure(VolleyError e);
    }

}
