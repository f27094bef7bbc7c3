/*
 * Collects a short free-text reason for the partner application and posts it with the user token
 * and a fixed version string. Input passes through EmojiFilter and is capped at 20 characters. A
 * text watcher enables submit once the trimmed text is not empty, and from 15 characters on it
 * shows a remaining-characters counter. Submitting disables the button until a response arrives.
 * On success an alert's OK button sets the result to REQUEST_CODE and finishes, and the caller
 * then switches its button to the audit state.
 */
package com.talrivex.magnifier.activity.promoter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.utils.EmojiFilter;
import com.talrivex.magnifier.utils.ToastUtil;

/**
 * 填写理由
 */

public class PromoterApplyReasonActivity extends BaseActivity implements View.OnClickListener {
    private EditText mReasonEdit;
    private Button mSubmitBtn;
    private TextView mWordCount;
    /**
     * Sent as the version parameter on every submission.
     */
    private static final String VERSION = "1.0.0.20151022";
    private RelativeLayout mReasonLayout;
    /**
     * Returned as the result code on success and used by the caller as its request code, so the
     * value has to match on both sides.
     */
    public static final int REQUEST_CODE = 0x1100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promoter_apply_reason);
        initView();
        initListener();
    }

    private void initListener() {
        mReasonLayout.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        mReasonEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length is measured after trimming, so input made only of spaces counts as empty
                // and disables submit.
                String inputCharacters = s.toString().trim();
                if (inputCharacters.length() == 0) {
                    mSubmitBtn.setEnabled(false);
                } else if (inputCharacters.length() < 15) {
                    if (mWordCount.getVisibility() == View.VISIBLE) {
                        mWordCount.setVisibility(View.GONE);
                    }
                    mSubmitBtn.setEnabled(true);
                } else if (inputCharacters.length() >= 15) {
                    if (mWordCount.getVisibility() == View.GONE) {
                        mWordCount.setVisibility(View.VISIBLE);
                    }
                    // Shows 20 minus the trimmed length, for example 17 characters show 3; the 20
                    // here is the same as the LengthFilter cap in initView.
                    mWordCount.setText("" + (20 - inputCharacters.length()));
                    mSubmitBtn.setEnabled(true);
                }
            }
        });
        //强制弹出键盘
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mReasonEdit.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Gaining focus asks the input method to show the keyboard; losing focus,
                        // for example when the background layout takes it in onClick, hides it.
                        if (hasFocus) {
                            imm.showSoftInputFromInputMethod(mReasonEdit.getWindowToken(), 0);
                        } else {
                            imm.hideSoftInputFromWindow(mReasonEdit.getWindowToken(), 0);
                        }
                    }
                });
    }

    private void initView() {
        mReasonEdit = (EditText) findViewById(R.id.ed_apply_reason);
        mSubmitBtn = (Button) findViewById(R.id.btn_submit_comments);
        mWordCount = (TextView) findViewById(R.id.tv_word_count);
        mReasonLayout = (RelativeLayout) findViewById(R.id.apply_reason_layout);
        // Filters run in order: EmojiFilter first, then a hard cap of 20 characters on the raw,
        // untrimmed text.
        mReasonEdit.setFilters(new InputFilter[]{new EmojiFilter(), new InputFilter.LengthFilter(20)});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_reason_layout:
                // Making the background layout focusable and requesting focus takes focus away
                // from the EditText, so its focus listener hides the keyboard.
                if (!mReasonLayout.isFocused()) {
                    mReasonLayout.setFocusable(true);
                    mReasonLayout.setFocusableInTouchMode(true);
                    mReasonLayout.requestFocus();
                }
                break;
            case R.id.btn_submit_comments:
                submitReason();
                break;
        }
    }

    private void submitReason() {
        // Checks the raw text, and the reason is sent untrimmed. The button is disabled next to
        // block duplicate posts, and both callbacks enable it again.
        if (!TextUtils.isEmpty(mReasonEdit.getText().toString())) {
            //请求加入推广
            mSubmitBtn.setEnabled(false);
            ProgressDialog.showProgressDialog(this);
            new RequestBuilder().url(ApiConfig.getFullUrl(ApiConfig.ApiURL.ROMOTE_REASON))
                    .put("token", UserInfoManager.getInstance().getToken())
                    .put("version", VERSION)
                    .put("reason", mReasonEdit.getText().toString())
                    .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<Object>>() {
                    }.getType())
                    .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<Object>>() {
                        @Override
                        public void onResponse(com.talrivex.magnifier.model.newmodel.Response<Object> rsp) {
                            ProgressDialog.dismissProgressDialog();
                            mSubmitBtn.setEnabled(true);
                            if (rsp.isSuccess()) {
                                showAlertDialog(getString(R.string.apply_reason_success), R.string.positive, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The caller's onActivityResult needs this exact value as
                                        // the result code before it switches to the audit state;
                                        // finishing happens only after OK is pressed.
                                        setResult(REQUEST_CODE);
                                        finish();
                                    }
                                }, false);
                            } else {
                                ToastUtil.showShortToastMsg(rsp.getMsg());
                            }
                        }
                    })
                    .errorListener(new SimpleErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            mSubmitBtn.setEnabled(true);
                            ProgressDialog.dismissProgressDialog();
                        }
                    })
                    .create()
                    .send(getRequestTag());
        }
    }
}
