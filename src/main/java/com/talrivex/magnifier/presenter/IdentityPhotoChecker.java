/*
 * Queries the identity-verification info for a token, stores the returned AuthIdentityInfo in
 * UserInfoManager, then passes the response to the listener. The token is bound into params at
 * construction and reused by each query(). The URL is built by joining the host and an ApiConfig
 * path directly, not through getFullUrl. Failures are wrapped into a VolleyError when needed and
 * forwarded, with no shared display.
 */
package com.talrivex.magnifier.presenter;

import cn.talretia.lib.module.net.RequestListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.AuthIdentityInfo;
import com.talrivex.magnifier.request.RequestBuilder;
import com.talrivex.magnifier.request.ResponseError;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class IdentityPhotoChecker {

    private Map<String, Object> params = new HashMap<>();

    /**
     * Reads the current token once, at construction.
     */
    public IdentityPhotoChecker(){
        params.put("token", UserInfoManager.getInstance().getToken());
    }

    public IdentityPhotoChecker(String token){
        params.put("token", token);
    }

    /**
     * listener may be null; the identity info is still stored on success.
     */
    public void query(final RequestListener<Response<AuthIdentityInfo>> listener){
        String url = ApiConfig.getHost() + ApiConfig.ApiURL.CHECK_IDENTITY_INFO;
        Type type = new TypeToken<Response<AuthIdentityInfo>>() {}.getType();
        RequestBuilder.with(url)
                .method(Request.Method.POST)
                .param(params)
                .setResponseType(type)
                .listen(new RequestBuilder.RequestStateListener<Response<AuthIdentityInfo>>() {
                    @Override
                    public void onRequestStart(Request<Response<AuthIdentityInfo>> request) {
                        if (listener != null){
                            listener.onRequestStart(request);
                        }
                    }

                    @Override
                    public void onRequestSuccess(Response<AuthIdentityInfo> response) {
                        // Stored before the listener runs. Because determineResult does not
                        // require data, this may be handed null.
                        UserInfoManager.getInstance().setIdentityInfo(response.getData());
                        if (listener != null){
                            listener.onRequestSuccess(response);
                        }
                    }

                    @Override
                    public void onRequestFailure(Throwable e) {
                        if (listener != null){
                            if (e instanceof VolleyError){
                                listener.onRequestFailure((VolleyError) e);
                            }else{
                                listener.onRequestFailure(new VolleyError(e));
                            }
                        }
                    }

                    @Override
                    public boolean determineResult(Response<AuthIdentityInfo> response) {
                        // Only the server flag counts; null data in a success reply is not
                        // rejected here.
                        return response != null ? response.isSuccess() : false;
                    }

                    @Override
                    public VolleyError customerError(Response<AuthIdentityInfo> response) {
                        // Wraps the failed response as given, null included.
                        return new ResponseError(response);
                    }
                })
                .send();
    }

}
