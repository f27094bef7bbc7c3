/*
 * Shows the details of one withdrawal record and lets the user revoke it while it is still
 * pending. onCreate binds the status text and the revoke image, reads the record id from the "id"
 * intent extra, then asks the server for the details, sending the user token and that id as
 * "ioId". A successful reply fills the detail rows through updateView, which shows the revoke
 * image only when the record status is 0. Tapping the image sends a cancel request for the same
 * id. On success the image is hidden and the status text is replaced locally, without fetching the
 * details again.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.model.newmodel.WithdrawalsDetailModel;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.presenter.FinancesQuerier;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.view.WithdrawalsDetailItem;

/**
 * 提现记录详情页面
 */
public class WithdrawDetailActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Revoke image. Its visibility follows the record status, and it is disabled while a cancel
     * request is in flight.
     */
    private ImageView mWithdrawImg;
    private TextView mWithdrawalsResultStatus;
    /**
     * Record id taken from the intent. It stays null when the extra is absent, and then both
     * requests do nothing.
     */
    private String id = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals_detail);
        // Views are bound first because the response handlers write into them. processIntent must
        // run before the request, since the request reads id.
        initView();
        processIntent();
        requestWithdrawHistory();
    }

    /**
     * 初始化绑定控件
     */
    private void initView() {
        mWithdrawalsResultStatus = ((TextView) findViewById(R.id.tv_withdrawals_result_status));//绑定 提现详入账状态（已入账等）
        mWithdrawImg = ((ImageView) findViewById(R.id.iv_withdraw));//绑定 撤销按钮
        mWithdrawImg.setOnClickListener(this);//给撤销按钮加点击监听
    }

    /**
     * 请求提现记录详情
     */
    private void requestWithdrawHistory() {
        // Without an id nothing is sent and no progress dialog appears, so the screen keeps its
        // layout defaults.
        if (!TextUtils.isEmpty(id)){
            ProgressDialog.showProgressDialog(this);
            new RequestBuilder()
                    .url(ApiConfig.getFullUrl(ApiConfig.ApiURL.WITHDRAW_HISTORY_DETAIL))
                    .put("token", UserInfoManager.getInstance().getToken())
                    .put("ioId", id)
                    .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<WithdrawalsDetailModel>>(){}.getType())
                    .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<WithdrawalsDetailModel>>() {
                        @Override
                        public void onResponse(com.talrivex.magnifier.model.newmodel.Response<WithdrawalsDetailModel> response) {
                            ProgressDialog.dismissProgressDialog();
                            // A success flag with no data is handled like a failure and shows the
                            // server message instead.
                            if (response.isSuccess() && response.getData() != null) {
                                updateView(response.getData());
                            } else {
                                ToastUtil.showShortToastMsg(response.getMsg());
                            }
                        }
                    }).errorListener(new SimpleErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // The base listener's handling runs first; the dialog is then closed
                            // so it does not stay up after a network error.
                            super.onErrorResponse(volleyError);
                            ProgressDialog.dismissProgressDialog();
                        }
                    }).create()
                    .send(getRequestTag());
        }
    }

    /**
     * 处理页面传过来的数据
     */
    private void processIntent() {
        if (getIntent().hasExtra("id")){
            id = getIntent().getStringExtra("id");
        }
    }

    /**
     * The detail views are looked up on each call rather than kept in fields. The three amounts
     * are formatted with thousands separators, and each gets the yuan unit appended.
     */
    private void updateView(WithdrawalsDetailModel mWithdrawalsDetailModel) {
        WithdrawalsDetailItem payId = ((WithdrawalsDetailItem) findViewById(R.id.detail_pay_id));
        WithdrawalsDetailItem bankInfo = ((WithdrawalsDetailItem) findViewById(R.id.detail_bank_info));
        WithdrawalsDetailItem createDate = ((WithdrawalsDetailItem) findViewById(R.id.detail_create_date));
        WithdrawalsDetailItem doneDate = ((WithdrawalsDetailItem) findViewById(R.id.detail_done_date));
        WithdrawalsDetailItem factInAmt = ((WithdrawalsDetailItem) findViewById(R.id.detail_fact_in_amt));
        WithdrawalsDetailItem factTax = ((WithdrawalsDetailItem) findViewById(R.id.detail_fact_tax));
        WithdrawalsDetailItem remark = ((WithdrawalsDetailItem) findViewById(R.id.detail_remark));
        TextView withdrawalsMoney = (TextView) findViewById(R.id.tv_withdrawals_money);
        withdrawalsMoney.setText(FinancialUtil.formatWithThousandsSeparator(mWithdrawalsDetailModel.getInOutAmt()) + "元");
        payId.setContentText(mWithdrawalsDetailModel.getPayId());
        bankInfo.setContentText(mWithdrawalsDetailModel.getBankInfo());
        createDate.setContentText(mWithdrawalsDetailModel.getCreateDate());
        doneDate.setContentText(mWithdrawalsDetailModel.getDoneDate());
        factInAmt.setContentText(FinancialUtil.formatWithThousandsSeparator(mWithdrawalsDetailModel.getFactInAmt())  + "元");
        factTax.setContentText(FinancialUtil.formatWithThousandsSeparator(mWithdrawalsDetailModel.getFactTax()) + "元");
        remark.setContentText(mWithdrawalsDetailModel.getRemark());
        mWithdrawalsResultStatus.setText(mWithdrawalsDetailModel.getResultStatus());
        // Status 0 is the only value that keeps the revoke image visible; any other status hides
        // it.
        if (mWithdrawalsDetailModel.getStatus() == 0){
            mWithdrawImg.setVisibility(View.VISIBLE);
        }else {
            mWithdrawImg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_withdraw:
                // Disabled before sending so repeated taps cannot queue several cancel requests.
                // Both the reply handler and the error handler enable it again.
                mWithdrawImg.setEnabled(false);
                requestCancelWithdraw();
                break;
        }
    }

    /**
     * 撤销提现
     */
    private void requestCancelWithdraw() {
        if (!TextUtils.isEmpty(id)){
            ProgressDialog.showProgressDialog(this);
            new RequestBuilder()
                    .url(ApiConfig.getFullUrl(ApiConfig.ApiURL.CANCLE_WITHDRAW))
                    .put("token", UserInfoManager.getInstance().getToken())
                    .put("ioId", id)
                    .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<Object>>(){}.getType())
                    .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<Object>>() {
                        @Override
                        public void onResponse(com.talrivex.magnifier.model.newmodel.Response<Object> response) {
                            ProgressDialog.dismissProgressDialog();
                            mWithdrawImg.setEnabled(true);
                            // On success this calls a FinancesQuerier query with a null argument.
                            // It then hides the revoke image and sets a fixed revoked status text,
                            // so the screen changes without a new detail request.
                            if (response.isSuccess()) {
                                new FinancesQuerier().query(null);
                                mWithdrawImg.setVisibility(View.GONE);
                                mWithdrawalsResultStatus.setText("已撤回");
                            } else {
                                // Every unsuccessful reply shows this fixed "already reviewed,
                                // cannot revoke" message rather than the server's own message.
                                ToastUtil.showShortToastMsg("已审核，不能撤销");
                            }
                        }
                    }).errorListener(new SimpleErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    super.onErrorResponse(volleyError);
                    ProgressDialog.dismissProgressDialog();
                    // Re-enabled on failure so the user can try the revoke again.
                    mWithdrawImg.setEnabled(true);
                }
            }).create()
                    .send(getRequestTag());
        }
    }
}
