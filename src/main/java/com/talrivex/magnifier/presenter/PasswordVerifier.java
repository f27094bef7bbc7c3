/*
 * Asks the user for their password in a dialog and checks it against the server.
 * showConfirmPasswordDialog checks the length locally and, only when it is long enough, dismisses
 * the dialog and calls verifyPassword. verifyPassword POSTs the current user's token and an MD5
 * hash of the password to the CHECK_PWD endpoint. Request progress is forwarded to the
 * PasswordVerifyListener given at construction: start with the request, success with the whole
 * Response, or failure with a VolleyError.
 */
package com.talrivex.magnifier.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.request.RequestBuilder;
import com.talrivex.magnifier.request.ResponseError;
import com.talrivex.magnifier.utils.SecurityUtil;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.utils.Util;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 密码验证
 */
public class PasswordVerifier {
    private PasswordVerifyListener listener;
    private Context context;

    public PasswordVerifier(Context context, PasswordVerifyListener l) {
        this.context = context;
        this.listener = l;
    }

    public void showConfirmPasswordDialog() {
        // Inflated with no parent, because the dialog takes it as its content view.
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirmpwd, null);
        final EditText etPassword = (EditText) view.findViewById(R.id.edit_pwd);
        new AlertDialog.Builder(context)
                .setContentView(view)
                .setLeftButton(R.string.negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setRightButton(R.string.verify, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String password = etPassword.getText().toString();
                        // The password needs at least six characters (length greater than 5).
                        // Empty input and short input each show their own toast and leave the
                        // dialog open for another try.
                        if (!TextUtils.isEmpty(password) && password.length() > 5) {
                            dialog.dismiss();
                            verifyPassword(password);
                        } else if (TextUtils.isEmpty(password)) {
                            ToastUtil.showShortToastMsg("密码不能为空");
                        } else {
                            ToastUtil.showShortToastMsg("密码位数不能小于6位");
                        }
                    }
                })
                .create().show();
    }

    private void verifyPassword(String password) {
        final Map<String, Object> params = new HashMap<String, Object>();
        // The token comes from the shared UserInfoManager, not from the constructor.
        params.put("token", UserInfoManager.getInstance().getToken());
        try {
            // The password is sent as an MD5 hash, and if the platform reports no MD5 algorithm,
            // Util.MD5 fills the same field instead.
            params.put("password", SecurityUtil.md5Encrypt(password));
        } catch (NoSuchAlgorithmException e) {
            params.put("password", Util.MD5(password));
        }
        RequestBuilder.with(ApiConfig.getFullUrl(ApiConfig.ApiURL.CHECK_PWD)).method(Request.Method.POST)
                .param(params).setResponseType(new TypeToken<Response<Integer>>() {
        }.getType()).listen(new RequestBuilder.RequestStateListener<Response<Integer>>() {
            @Override
            public void onRequestStart(Request<Response<Integer>> request) {
                if (listener != null) {
                    listener.onVerifyStart(request);
                }
            }

            @Override
            public void onRequestSuccess(Response<Integer> response) {
                if (listener != null) {
                    listener.onVerifySuccess(response);
                }
            }

            @Override
            public void onRequestFailure(Throwable e) {
                VolleyError volleyError;
                // Non-Volley throwables are wrapped so that onVerifyFailure gets a VolleyError.
                if (e instanceof VolleyError) {
                    volleyError = (VolleyError) e;
                } else {
                    volleyError = new VolleyError(e);
                }
                if (listener != null) {
                    listener.onVerifyFailure(volleyError);
                }
            }

            @Override
            public boolean determineResult(Response<Integer> response) {
                // Only the success flag decides the result; unlike the checkers, no data is
                // required, and the Integer payload reaches the listener inside the Response as it
                // was parsed.
                return response != null && response.isSuccess();
            }

            @Override
            public VolleyError customerError(Response<Integer> response) {
                // A null response becomes an EmptyDataError, and any other rejected reply becomes
                // a ResponseError.
                return response != null ? new ResponseError(response)
                        : new EmptyDataError(response);
            }
        }).send();
    }

    public interface PasswordVerifyListener {
        void onVerifyStart(Request<Response<Integer>> request);

        void onVerifySuccess(Response<Integer> response);

        void onVerifyFailure(VolleyError error);
    }
}
