/*
 * Lets the promoter cash out part of their available commission. The balance arrives as a double
 * intent extra under WITHDRAWAL_COMMISSION. A text watcher checks every edit of the amount field
 * and enables confirm only for values from 100 up to that balance. It also shows the amount to be
 * credited and a tax figure. Tapping confirm checks the balance again, disables the button and
 * posts the typed text to the cash-out endpoint. The reply opens a success dialog that closes the
 * screen, an alert for one specific error code, or a toast.
 */
package com.talrivex.magnifier.activity.promoter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.TextUtil;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.view.DecimalDigitsInputFilter;

public class WithdrawalCommissionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 可提现佣金金额
     */
    private Double mAmount;
    /**
     * Sent as the "version" field of the cash-out request.
     */
    private static final String VERSION = "0.0.1";
    /**
     * 提现佣金错误码
     */
    private static final Integer WITHDRAWAL_REQUEST_ERROR_CODE = 43512;
    /**
     * The intent extra key under which callers pass the available commission as a double. A
     * missing extra reads as 0.
     */
    public static final String WITHDRAWAL_COMMISSION = "withdrawalCommission";
    private TextView mWithdrawalCommissionTv;
    private EditText mWithdrawalAmount;
    private TextView mCreditedAmount;
    private TextView mWithHoldingTax;
    private Button mConfirmBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_commission);
        initView();
        // Runs after initView because it writes into mWithdrawalCommissionTv. With a balance of 0
        // or less, the label keeps its layout text.
        processIntent();
        initListener();
    }

    private void processIntent() {
        mAmount = getIntent().getDoubleExtra(WITHDRAWAL_COMMISSION, 0);
        if (mAmount > 0) {
            mWithdrawalCommissionTv.setText("可提现佣金 ￥" + FinancialUtil.formatWithThousandsSeparator(mAmount));
        }
    }

    private void initListener() {
        mConfirmBtn.setOnClickListener(this);
        // The input filter limits entry to two decimal places.
        mWithdrawalAmount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
        mWithdrawalAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or whitespace-only input disables confirm and clears both derived fields.
                if (s.toString().trim().length() == 0) {
                    mConfirmBtn.setEnabled(false);
                    mCreditedAmount.setText("");
                    mWithHoldingTax.setText("");
                } else {
                    // Parses the trimmed text; a lone "." or other non-numeric text disables
                    // confirm and clears both derived fields.
                    Double amount;
                    try {
                        amount = Double.parseDouble(s.toString().trim());
                    } catch (NumberFormatException e) {
                        mConfirmBtn.setEnabled(false);
                        mCreditedAmount.setText("");
                        mWithHoldingTax.setText("");
                        return;
                    }
                    // Worked cases with a balance of 500: typing 120 enables confirm, 80 disables
                    // it and moves the cursor to the end, and 600 disables it and shows a toast.
                    // With a balance under 100, no input can enable confirm.
                    if (mAmount >= amount && amount >= 100) {
                        mConfirmBtn.setEnabled(true);
                    } else if (amount < 100) {
                        mConfirmBtn.setEnabled(false);
                        mWithdrawalAmount.setSelection(mWithdrawalAmount.getText().toString().length());
                    } else {
                        ToastUtil.showShortToastMsg("可提现金额不能大于可提现佣金金额！");
                        mConfirmBtn.setEnabled(false);
                    }
                    // Shows the trimmed text as typed rather than the parsed number, so "120.5"
                    // stays "120.5".
                    mCreditedAmount.setText(s.toString().trim());
                    // The figure is 20% of the parsed amount (150 gives 30.0), passed through
                    // FinancialUtil, prefixed with "0.00 " and formatted by TextUtil. It is shown
                    // even when confirm stays disabled.
                    String taxString = "0.00 " + FinancialUtil.accurateTheSecondDecimalPlace(amount * 0.2);
                    mWithHoldingTax.setText(TextUtil.formatWithdrawalText(taxString));
                }
            }
        });
    }

    private void initView() {
        mWithdrawalCommissionTv = (TextView) findViewById(R.id.tv_withdrawal_commission);
        mWithdrawalAmount = (EditText) findViewById(R.id.tv_withdrawal_amount);
        mCreditedAmount = (TextView) findViewById(R.id.tv_credited_amount);
        mWithHoldingTax = (TextView) findViewById(R.id.tv_withholding_tax);
        mConfirmBtn = (Button) findViewById(R.id.btn_confirm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // The watcher enables confirm only after the text has parsed as a number, so
                // parseDouble here reads a value that has already been checked once.
                if (mAmount >= Double.parseDouble(mWithdrawalAmount.getText().toString().trim())) {
                    // Disabled before sending so that a second tap cannot post another withdrawal
                    // while one is pending. Both callbacks enable it again.
                    mConfirmBtn.setEnabled(false);
                    requestTransferCommissionsToCash();
                } else {
                    ToastUtil.showShortToastMsg("可提现金额不能大于可提现佣金金额！");
                    // Setting the text runs the watcher again, and the watcher may enable confirm
                    // for the balance. The setEnabled(false) that follows runs last and leaves it
                    // off. For example, a balance of 500.0 writes "500.0".
                    mWithdrawalAmount.setText(String.valueOf(mAmount));
                    mConfirmBtn.setEnabled(false);
                }
                break;
            default:
                break;
        }
    }

    private void requestTransferCommissionsToCash() {
        ProgressDialog.showProgressDialog(this);
        new RequestBuilder().url(ApiConfig.getFullUrl(ApiConfig.ApiURL.COMMISSION_TO_CASH))
                .put("token", UserInfoManager.getInstance().getToken())
                .put("version", VERSION)
                .put("commissions", mWithdrawalAmount.getText().toString().trim())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<Object>>() {
                }.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<Object>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<Object> response) {
                        ProgressDialog.dismissProgressDialog();
                        // Re-enabled on every server reply, success included, while any dialog or
                        // toast is shown.
                        mConfirmBtn.setEnabled(true);
                        if (response.isSuccess()) {
                            //成功
                            View view = LayoutInflater.from(WithdrawalCommissionActivity.this).inflate(R.layout.dialog_commission, null, false);
                            // The success dialog's only button closes the dialog and finishes the
                            // activity, which ends the withdrawal flow.
                            showAlertDialog(view, R.string.positive, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                        } else if (response.getCode().equals(WITHDRAWAL_REQUEST_ERROR_CODE)) {
                            //失败，返回码为43512
                            showAlertDialog(response.getMsg(), R.string.positive,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                        } else {
                            //请求失败但有返回信息
                            ToastUtil.showShortToastMsg(response.getMsg());
                        }
                    }
                }).errorListener(new SimpleErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                // A network failure also re-enables confirm, so the user can send the same amount
                // again.
                mConfirmBtn.setEnabled(true);
                ProgressDialog.dismissProgressDialog();
            }
        }).create().send(getRequestTag());
    }
}
