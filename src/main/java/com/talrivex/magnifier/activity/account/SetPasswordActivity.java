/*
 * Lets the user type a password for a phone number checked on an earlier screen, then sends it to
 * one of three server calls chosen by the byte "FROM" extra: 0 registers a new account, 1 binds
 * the phone to the logged-in account, 2 resets the login password. onCreate parses the intent into
 * fields, then builds the views, where the mode sets the title, the button text and the click
 * handler. Each request goes through RequestBuilder with the same listener shape: show a progress
 * dialog, judge the reply by Response.isSuccess, then dismiss and act. Register and reset report
 * success to MainActivity by starting it with an extra.
 */
package com.talrivex.magnifier.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import cn.talretia.lib.debug.SimpleLogger;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.account.profile.ProfileActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.presenter.LoginPresenter;
import com.talrivex.magnifier.request.RequestBuilder;
import com.talrivex.magnifier.request.ResponseError;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.utils.ViewUtil;
import com.talrivex.magnifier.widget.TitleBar;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class SetPasswordActivity extends BaseActivity {
    /**
     * Phone number from the "PHONE_NUMBER" extra; stays null if the extra is missing and is then
     * sent as is.
     */
    private String mPhoneNumber;
    /**
     * Code from the "AUTH_CODE" extra; sent by register and reset, never by bind.
     */
    private String mAuthCode;
    private ImageView ivClearPassword;
    private EditText etPassword;
    private CheckBox cbEye;
    private Button btConfirm;

    /**
     * Mode from the "FROM" extra, 0 when absent: 0 register, 1 bind phone, 2 reset password. Any
     * other value leaves the button text unchanged and makes a click do nothing.
     */
    private byte from;

    /**
     * The intent built here carries no "FROM" extra, so the activity it opens runs in mode 0
     * (register).
     */
    private static void enter(Context context, String className, String phoneNumber, String authcode) {
        Intent intent = new Intent(context, SetPasswordActivity.class);
        intent.putExtra("CLASS_NAME", className);
        intent.putExtra("PHONE_NUMBER", phoneNumber);
        intent.putExtra("AUTH_CODE", authcode);
        context.startActivity(intent);
    }

    /**
     * Starts the caller's intent for a result with request code 0, and only when it holds both the
     * phone and code extras; otherwise nothing is started and no error is shown.
     */
    public static void enter(ValidateCodeActivity context, Intent intent) {
        if (null != intent && intent.hasExtra("PHONE_NUMBER") && intent.hasExtra("AUTH_CODE")) {
            context.startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parsed first so that the mode and phone values are in place before the view setup reads
        // them.
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_set_password);
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        // A missing extra gives 0, so an intent without "FROM" is handled as registration.
        from = intent.getByteExtra("FROM", (byte) 0);
        if (intent.hasExtra("PHONE_NUMBER")) {
            mPhoneNumber = intent.getStringExtra("PHONE_NUMBER");
        }
        if (intent.hasExtra("AUTH_CODE")) {
            mAuthCode = intent.getStringExtra("AUTH_CODE");
        }
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        // Only mode 2 gets the reset title; modes 0, 1 and any other value show the set-password
        // title.
        if (from == 2) {//重置密码
            titleBar.setTitle(R.string.reset_password);
        } else {
            titleBar.setTitle(R.string.set_password);
        }

        ivClearPassword = (ImageView) findViewById(R.id.iv_clear_password);
        ivClearPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check covers the listener being attached before etPassword is looked up
                // below.
                if (null != etPassword) {
                    etPassword.setText("");
                }
            }
        });

        etPassword = (EditText) findViewById(R.id.et_password);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit so the clear icon follows the text; the focus listener below
                // does the same when focus changes.
                ViewUtil.updateClearImageVisibility(etPassword, ivClearPassword);
                // btConfirm is assigned further down, after this watcher is attached, so it can
                // still be null here.
                if (null != btConfirm) {
                    // Confirm is enabled only with at least 6 characters: "12345" keeps it
                    // disabled, "123456" enables it. No upper bound or character rule is checked.
                    btConfirm.setEnabled(s.length() >= 6);
                }
            }
        });
        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ViewUtil.updateClearImageVisibility(etPassword, ivClearPassword);
            }
        });

        cbEye = (CheckBox) findViewById(R.id.cb_eye);
        cbEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text, unchecked masks it again.
                if (isChecked) {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                etPassword.postInvalidate();
                // Puts the cursor back at the end of the text after the display mode changes.
                etPassword.setSelection(etPassword.getText().length());
            }
        });

        btConfirm = (Button) findViewById(R.id.confirm);
        switch (from) {
            case 0:
                //註冊
                btConfirm.setText(R.string.reg);
                break;
            case 1:
                //绑定手机号码：
                btConfirm.setText(R.string.commit_bind);
                break;
            case 2:
                //重置登陆密码
                btConfirm.setText(R.string.commit);
                break;
        }

        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (from == 0) {
                    // Register and reset both send phone, code and password; bind below sends no
                    // code and relies on the login token instead.
                    register(mPhoneNumber, mAuthCode, etPassword.getText().toString());
                } else if (from == 2) {
                    setPassword(mPhoneNumber, mAuthCode, etPassword.getText().toString());
                } else if (from == 1) {
                    bindPhoneNumber(mPhoneNumber, etPassword.getText().toString());
                }
            }
        });
    }

    private void setPassword(String tele, String validation_token, String password) {
        // Reset call: POST with tele, authCode and password, with no extra header, unlike the
        // register and bind calls.
        String url = ApiConfig.getHost() + "/user/user/findLoginPwd";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tele", tele);
        params.put("authCode", validation_token);
        params.put("password", password);
        Type responseType = new TypeToken<Response<LoginModel>>() {
        }.getType();
        RequestBuilder.with(url)
                .method(Request.Method.POST)
                .param(params)
                .setResponseType(responseType)
                .listen(new RequestBuilder.RequestStateListener<Response<LoginModel>>() {
                    @Override
                    public void onRequestStart(Request<Response<LoginModel>> request) {
                        ProgressDialog.showProgressDialog(SetPasswordActivity.this);
                    }

                    @Override
                    public void onRequestSuccess(Response<LoginModel> response) {
                        SimpleLogger.log_w("setPassword#onRequestSuccess", response);
                        // The reply's data is passed on as a login result, so a successful reset
                        // also counts as logging in.
                        LoginPresenter.notifyWhenLoginSuccess(response.getData());
                        ProgressDialog.dismissProgressDialog();
                        showResetPasswordSucDialog();
                    }

                    @Override
                    public void onRequestFailure(Throwable error) {
                        // A failed reset only closes the progress dialog; no message is shown.
                        ProgressDialog.dismissProgressDialog();
                    }

                    @Override
                    public boolean determineResult(Response<LoginModel> response) {
                        // A null reply counts as failure, like a reply whose success flag is
                        // false.
                        return response != null ? response.isSuccess() : false;
                    }

                    @Override
                    public VolleyError customerError(Response<LoginModel> response) {
                        // Builds the error object from the reply for a reply judged unsuccessful.
                        return new ResponseError(response);
                    }
                })
                .send();
    }

    private void showResetPasswordSucDialog() {
        new AlertDialog.Builder(this)
                .setMessage("重置成功，请妥善保管")
                .setLeftButton(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Leaving only happens through this button: it tells MainActivity about
                        // the reset and then closes this screen.
                        dialog.dismiss();

                        notifyMainActivity("RESET_PASSWORD_SUCCESS");

                        SetPasswordActivity.this.finish();
                    }
                })
                .create()
                .show();
    }

    private void register(final String tele, final String validation_token, final String pass_word) {
        // Registration call: POST with tele, authCode and password, sent with the extra header.
        String url = ApiConfig.getHost() + "/user/register";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tele", tele);
        params.put("authCode", validation_token);
        params.put("password", pass_word);
        Type responseType = new TypeToken<Response<LoginModel>>() {
        }.getType();
        RequestBuilder.with(url)
                .method(Request.Method.POST)
                .param(params)
                .useExtraHeader(true)
                .setResponseType(responseType)
                .listen(new RequestBuilder.RequestStateListener<Response<LoginModel>>() {
                    @Override
                    public void onRequestStart(Request<Response<LoginModel>> request) {
                        ProgressDialog.showProgressDialog(SetPasswordActivity.this);
                    }

                    @Override
                    public void onRequestSuccess(Response<LoginModel> response) {
                        ProgressDialog.dismissProgressDialog();
                        SimpleLogger.log_w("register#onRequestSuccess", response);
                        LoginPresenter.notifyWhenLoginSuccess(response.getData());

                        // The server's message goes to MainActivity as the value of the
                        // "REGISTER_SUCCESS" extra.
                        notifyMainActivity("REGISTER_SUCCESS", response.getMsg());

                        // Hands the starting intent back as the result with RESULT_OK, so the
                        // activity that started this one for a result can see that registration
                        // succeeded.
                        SetPasswordActivity.this.setResult(Activity.RESULT_OK, getIntent());
                        SetPasswordActivity.this.finish();

                        // Broadcasts the portrait-update action after finishing; sendBroadcast
                        // still works while the activity is finishing.
                        sendBroadcast(new Intent().setAction("com.talrivex.magnifier.action.update_portrait"));
                    }

                    @Override
                    public void onRequestFailure(Throwable error) {
                        ProgressDialog.dismissProgressDialog();
                        // Only a ResponseError with code 407 shows its message as a toast; every
                        // other failure just closes the progress dialog.
                        if (error instanceof ResponseError && 407 == ((ResponseError) error).getCode()) {
                            SimpleLogger.log_w("register#onRequestFailure", error);
                            ToastUtil.showLongToastMsg(error.getMessage());
                        }
                    }

                    @Override
                    public boolean determineResult(Response<LoginModel> response) {
                        return response != null ? response.isSuccess() : false;
                    }

                    @Override
                    public VolleyError customerError(Response<LoginModel> response) {
                        return new ResponseError(response);
                    }
                })
                .send();
    }

    /**
     * Starts MainActivity with the given extra set to true; FLAG_ACTIVITY_CLEAR_TOP removes
     * activities above MainActivity if it is already in the task, so this screen's stack is
     * dropped.
     */
    private void notifyMainActivity(String action) {
        Intent intent = new Intent(SetPasswordActivity.this, MainActivity.class);
        intent.putExtra(action, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Same as the overload above, but the extra holds a string message instead of true, so
     * MainActivity has to read the two kinds of key with different types.
     */
    private void notifyMainActivity(String action, String msg) {
        Intent intent = new Intent(SetPasswordActivity.this, MainActivity.class);
        intent.putExtra(action, msg);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void bindPhoneNumber(String tele, String password) {
        // Bind call: uses the stored login token to find the account, so it needs a logged-in
        // user; no auth code is sent.
        String url = ApiConfig.getHost() + "/user/user/bindTele";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", UserInfoManager.getInstance().getToken());
        params.put("tele", tele);
        params.put("password", password);
        Type responseType = new TypeToken<Response<LoginModel>>() {
        }.getType();
        RequestBuilder.with(url)
                .method(Request.Method.POST)
                .param(params)
                .useExtraHeader(true)
                .setResponseType(responseType)
                .listen(new RequestBuilder.RequestStateListener<Response<LoginModel>>() {
                    @Override
                    public void onRequestStart(Request<Response<LoginModel>> request) {
                        ProgressDialog.showProgressDialog(SetPasswordActivity.this);
                    }

                    @Override
                    public void onRequestSuccess(Response<LoginModel> response) {
                        ProgressDialog.dismissProgressDialog();
                        ToastUtil.showShortToastMsg(R.string.bind_success);
                        // Tells the profile screen that the phone number changed. This screen is
                        // not finished here, so it stays open after a successful bind.
                        ProfileActivity.update(SetPasswordActivity.this, "PHONE_NUMBER");
                    }

                    @Override
                    public void onRequestFailure(Throwable error) {
                        // As with reset, a failed bind shows no message of its own.
                        ProgressDialog.dismissProgressDialog();
                    }

                    @Override
                    public boolean determineResult(Response<LoginModel> response) {
                        return response != null ? response.isSuccess() : false;
                    }

                    @Override
                    public VolleyError customerError(Response<LoginModel> response) {
                        return new ResponseError(response);
                    }
                })
                .send();
    }
}
