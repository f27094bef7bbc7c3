/*
 * Screen where the user enters an SMS code sent to a phone number, can ask for the code again, and
 * checks it with the server before moving on to SetPasswordActivity. The byte `from`, read from
 * the intent, picks the title, tip text, send endpoint, check endpoint and the name of the code
 * parameter. A job scheduled every second calls mCountDownHandler, which reads and lowers
 * mCountDownTime; startCountDown and stopCountDown set that same counter. Sending uses the
 * activity's own request callbacks, while checking uses a separate RequestBuilder listener. A
 * RESULT_OK from the next screen is passed back to the caller.
 */
package com.talrivex.magnifier.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.talretia.lib.module.net.volley.BaseRequest;
import cn.talretia.lib.debug.SimpleLogger;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.interfaces.SoftKeyboardListener;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.presenter.ValidateCodeFetcher;
import com.talrivex.magnifier.request.RequestBuilder;
import com.talrivex.magnifier.request.ResponseError;
import com.talrivex.magnifier.utils.TextUtil;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.utils.ViewUtil;
import com.talrivex.magnifier.widget.TitleBar;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 短信验证码校验
 */
public class ValidateCodeActivity extends BaseActivity<Response<String>> {

    // 输入框
    private EditText etVerificationCode;
    // 重发验证码
    private TextView tvCountDown;
    // 下一步
    private Button btNextStep;

    // 提示1
    private TextView tvTip1;

    // 倒计时剩余秒数
    private int mCountDownTime;
    /**
     * Created in initData on the thread that runs onCreate, so ticks update views on the main
     * thread; registerCountDownTimer needs it to exist first.
     */
    private Handler mCountDownHandler;

    private String mPhoneNumber; // 手机号码

    /**
     * Defaults to 0 (registration) when the intent carries no FROM extra.
     */
    private byte from; // 来源 0-注册  1-绑定手机号  2-找回登录密码

    /**
     * Uses request code 0, so the caller gets this screen's result, either the forwarded RESULT_OK
     * data or RESULT_CANCELED from the forbidden dialog.
     */
    public static void start(Activity context, byte from, String phoneNumber) {
        Intent intent = prepareIntent(context, from, phoneNumber);
        context.startActivityForResult(intent, 0);
    }

    /**
     * The phone extra is only added when non-null, so a null number leaves mPhoneNumber null after
     * parserIntent.
     */
    private static Intent prepareIntent(Context context, byte from, String mobilePhone) {
        Intent intent = new Intent(context, ValidateCodeActivity.class);
        intent.putExtra("FROM", from);
        if (mobilePhone != null) {
            intent.putExtra("PHONE_NUMBER", mobilePhone);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initViews reads `from` and mPhoneNumber, and registerCountDownTimer needs
        // the handler that initData creates.
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_phone_verification);
        registerCountDownTimer();
        // With a number, the resend link starts locked for 60 s. Without one the counter stays at
        // its default 0, so the first tick shows the enabled resend text, drops the counter to -1,
        // and later ticks do nothing.
        if (!TextUtils.isEmpty(mPhoneNumber)) {
            startCountDown();// 开始倒计时
        }
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        from = intent.getByteExtra("FROM", (byte) 0);
        if (intent.hasExtra("PHONE_NUMBER")) {
            mPhoneNumber = intent.getStringExtra("PHONE_NUMBER");
        }
    }

    @Override
    public void initData() {
        super.initData();
        mCountDownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Trace from 60: ticks show "60s" down to "1s" with the link disabled. The 61st
                // tick, at 0, shows the resend text and enables it, then the counter becomes -1
                // and ticks are ignored until startCountDown sets 60 again.
                if (mCountDownTime >= 0) {
                    if (mCountDownTime == 0) {// 倒计时为0时结束
                        if (tvCountDown != null) {
                            tvCountDown.setText(R.string.re_send_verify_code);
                            tvCountDown.setEnabled(true);
                        }
                    } else {
                        if (tvCountDown != null) {
                            tvCountDown.setText(mCountDownTime + "s");
                            tvCountDown.setEnabled(false);
                        }
                    }
                    mCountDownTime--;
                }
            }
        };
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        // Stays the registration text for from 0 and for any value other than 1 or 2.
        int tipSuffix = R.string.reg;
        if (from == 0) {
            titleBar.setTitle(R.string.reg);
        } else {
            titleBar.setTitle(R.string.verify_account_number);
            if (from == 2) {
                tipSuffix = R.string.verify;
            } else if (from == 1) {
                tipSuffix = R.string.bind;
            }

        }

        etVerificationCode = (EditText) findViewById(R.id.et_verification_code);
        etVerificationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextStepButtonEnable();// 更新下一步按钮
            }
        });

        tvCountDown = (TextView) findViewById(R.id.tv_count_down);
        tvCountDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resending needs a phone number. Clearing the field fires afterTextChanged, which
                // disables the next button until four characters are entered again.
                if (!TextUtils.isEmpty(mPhoneNumber)) {
                    etVerificationCode.setText(""); // 清空验证码
                    etVerificationCode.requestFocus();
                    sendValidationCode(mPhoneNumber);
                }
            }
        });

        // Hidden field that takes focus when the soft keyboard hides, so the code field loses
        // focus.
        final EditText etEmpty = (EditText) findViewById(R.id.empty);
        btNextStep = (Button) findViewById(R.id.bt_next_step);
        btNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards in case the button is enabled without a number or code, for example after
                // a successful send enables it directly.
                if (TextUtils.isEmpty(mPhoneNumber)) {
                    ToastUtil.makeText("手机号码为空", etVerificationCode);
                    return;
                }

                if (TextUtils.isEmpty(etVerificationCode.getText())) {
                    ToastUtil.makeText("验证码为空", etVerificationCode);
                    return;
                }

                // 发起请求，核实验证码是否正确
                authValidationCode(mPhoneNumber, etVerificationCode.getText().toString());
            }
        });

        tvTip1 = (TextView) findViewById(R.id.tv_tip1);
        // The first format argument is empty here; onRequestSuccess fills it with the "again" text
        // after a resend works.
        tvTip1.setText(getString(R.string.sent_verification_code, "", TextUtil.formatSecretPhoneNumber(mPhoneNumber)));
        TextView tvTip2 = (TextView) findViewById(R.id.tv_tip2);
        tvTip2.setText(getString(R.string.enter_verification_code, getString(tipSuffix)));
        registerSoftKeyboardListener(new SoftKeyboardListener() {
            @Override
            public void onSoftKeyboardShow() {

            }

            @Override
            public void onSoftKeyboardHide() {
                ViewUtil.changeFocus(etVerificationCode, etEmpty);// 改变事件点击焦点，输入框失去焦点
            }
        });
    }

    /**
     * 更新按钮可点击状态
     */
    private void updateNextStepButtonEnable() {
        // Only a length of exactly 4 enables the button; 3 or 5 characters disable it.
        if (etVerificationCode.getText().length() == 4) {
            if (btNextStep != null) {
                btNextStep.setEnabled(true);
            }
        } else {
            if (btNextStep != null) {
                btNextStep.setEnabled(false);
            }
        }
    }

    /**
     * 发送短信验证码
     */
    private void sendValidationCode(String phoneNumber) {
        // Only the bind case (1) sends the user token. Unknown values fall back to the
        // registration endpoint, so fetcher is never null when used below.
        ValidateCodeFetcher fetcher = null;
        switch (from) {
            case 0:// 注册
                fetcher = new ValidateCodeFetcher("/user/sms/getRegCode", phoneNumber);
                break;
            case 1:// 绑定手机号
                String token = UserInfoManager.getInstance().getToken();
                fetcher = new ValidateCodeFetcher("/user/sms/sendBindTele", phoneNumber, token);
                break;
            case 2: // 找回登录密码
                fetcher = new ValidateCodeFetcher("/user/sms/findLoginPwdCode", phoneNumber);
                break;
            default:
                fetcher = new ValidateCodeFetcher("/user/sms/getRegCode", phoneNumber);
                break;
        }

        // The activity is passed in while the request is built, and addRequest queues it.
        addRequest(fetcher.makeFetchRequest(this));
    }

    @Override
    public void onRequestStart(Request<Response<String>> request) {
        super.onRequestStart(request);
        SimpleLogger.log_e("onRequestStart", ((BaseRequest) request).getUrlWithParams());
        ProgressDialog.showProgressDialog(this);
        startCountDown();
    }

    @Override
    public void onRequestSuccess(Response<String> result) {
        super.onRequestSuccess(result);
        ProgressDialog.dismissProgressDialog();
        if (result != null) {
            SimpleLogger.log_e("onRequestSuccess", result);
            // On success the tip is rewritten with the "again" text and the masked number.
            if (result.isSuccess()) {
                tvTip1.setText(getString(R.string.sent_verification_code, getString(R.string.again), TextUtil.formatSecretPhoneNumber(mPhoneNumber)));
                etVerificationCode.requestFocus(); // 获取焦点
                btNextStep.setEnabled(true);
            } else {
                // Only code 400 opens the dialog that closes the screen. Other failure codes just
                // dismiss the progress dialog.
                if (400 == result.getCode().intValue()) {
                    showForbiddenDialog(result.getMsg());
                }
            }
        }
    }

    @Override
    public void onRequestFailure(VolleyError error) {
        // A network failure only removes the progress dialog; the countdown keeps running, so
        // resend stays locked until it ends.
        super.onRequestFailure(error);
        ProgressDialog.dismissProgressDialog();
    }

    /**
     * 核实短信验证码是否正确
     */
    private void authValidationCode(final String phoneNumber, final String validationCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("tele", phoneNumber);
        // Raw Response type, so the check result's data is not typed; only isSuccess is read.
        Type type = new TypeToken<Response>() {
        }.getType();
        String url = ApiConfig.getHost();
        // Bind (1) sends the code as "authCode", while 0 and 2 use "code". Any other value posts
        // only "tele" to the bare host URL.
        if (from == 0) {// 注册
            url += "/user/sms/authRegCode";
            params.put("code", validationCode);
        } else if (from == 2) {
            url += "/user/sms/authLoginPwdCode";
            params.put("code", validationCode);
        } else if (from == 1) {// 绑定手机号
            url += "/user/sms/checkBindTeleCode";
            params.put("authCode", validationCode);
        }
        RequestBuilder.with(url)
                .method(Request.Method.POST).param(params)
                .setResponseType(type)
                .listen(new RequestBuilder.RequestStateListener<Response>() {
                    @Override
                    public void onRequestStart(Request<Response> request) {
                        SimpleLogger.log_e("authValidationCode#onRequestStart", ((BaseRequest) request).getUrlWithParams());
                        ProgressDialog.showProgressDialog(ValidateCodeActivity.this);
                    }

                    @Override
                    public void onRequestSuccess(Response response) {
                        ProgressDialog.dismissProgressDialog();
                        // Reuses this screen's intent, so FROM and PHONE_NUMBER travel to
                        // SetPasswordActivity together with AUTH_CODE; setClass only changes the
                        // target.
                        Intent intent = getIntent();
                        intent.setClass(ValidateCodeActivity.this, SetPasswordActivity.class);
                        intent.putExtra("AUTH_CODE", validationCode);
                        SetPasswordActivity.enter(ValidateCodeActivity.this, intent);
                    }

                    @Override
                    public void onRequestFailure(Throwable error) {
                        ProgressDialog.dismissProgressDialog();
                        // A ResponseError comes from customerError when determineResult rejects
                        // the body. Stopping the countdown lets the next tick enable resend. Any
                        // other Throwable is wrapped as a VolleyError if needed and handed to
                        // SimpleErrorListener.
                        if (error instanceof ResponseError) {
                            stopCountDown();
                            ResponseError responseError = (ResponseError) error;
                            ToastUtil.makeText(responseError.getMessage(), etVerificationCode);
                        } else {
                            VolleyError volleyError = (error instanceof VolleyError) ? (VolleyError) error : new VolleyError(error);
                            (new SimpleErrorListener(true)).onErrorResponse(volleyError);
                        }
                    }

                    @Override
                    public boolean determineResult(Response response) {
                        // A null body counts as failure, so it also reaches customerError.
                        return response != null ? response.isSuccess() : false;
                    }

                    @Override
                    public VolleyError customerError(Response response) {
                        return new ResponseError(response);
                    }
                }).send();

    }

    /**
     * 禁止弹出框
     */
    private void showForbiddenDialog(String message) {
        // String.replace changes every occurrence, so each mention of the verification-code phrase
        // is followed by a line break.
        if (message.contains("验证码")) {
            message = message.replace("验证码", "验证码\n");
        }

        new AlertDialog.Builder(ValidateCodeActivity.this)
                .setMessage(message)
                .setLeftButton(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Closing this way gives the caller RESULT_CANCELED.
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * 注册倒计时Timer
     */
    private void registerCountDownTimer() {
        final long start = 0L;
        final long period = 1000L;
        // Zero start delay and a 1000 ms period give one handler call per second; while the
        // counter is negative those calls change nothing.
        startScheduleJob(mCountDownHandler, start, period);
    }

    /**
     * 开始倒计时
     */
    private void startCountDown() {
        // Gives 60 visible seconds, then the resend text on the next tick (see the handler trace).
        mCountDownTime = 60; // 60s
    }

    /**
     * 结束倒计时
     */
    private void stopCountDown() {
        // Setting 0 instead of -1 makes the next tick show and enable the resend text instead of
        // leaving the old "Ns" label.
        mCountDownTime = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child's RESULT_OK is accepted regardless of request code. Its data is passed
        // unchanged to this screen's caller, and CLASS_NAME is only logged.
        switch (resultCode) {
            case RESULT_OK: {
                String className = data.getStringExtra("CLASS_NAME");
                SimpleLogger.log_e("ValidateCodeActivity#onActivityResult", className);
                setResult(RESULT_OK, data);
                finish();
            }
            break;
            default:
                break;
        }

    }

}
