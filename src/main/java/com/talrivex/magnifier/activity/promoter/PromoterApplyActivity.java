/*
 * Lets the user apply to become a partner, gating the apply button on both the server status and
 * the share task flags passed in by the sharing screen. On start it asks for the promote status
 * for the current token and sets the button's text and enabled state from the answer. A click
 * opens the reason form only when all four task flags are true. The form reports success through
 * the result code REQUEST_CODE, after which the button switches to the pending-audit state without
 * another request.
 */
package com.talrivex.magnifier.activity.promoter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.model.newmodel.PromoteStatus;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.widget.TitleBar;

/**
 * 申请是否成为推广员
 */

public class PromoterApplyActivity extends BaseActivity implements View.OnClickListener {
    private Button mPartner;
    private TextView mPromoteCheckFailure;
    /**
     * Key for a boolean array extra; the click handler works only when the array has exactly four
     * entries.
     */
    public static final String SHARE_TASK_STATUS = "shareTaskStatus";
    /**
     * Null when the extra is missing; in that case a click on the apply button does nothing.
     */
    private boolean[] mShareTaskStatus = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promoter_apply);
        initView();
        processIntent();
        initListener();
        requestPromoteStatus();
    }

    private void initView() {
        mPartner = (Button) findViewById(R.id.btn_promote_partner);
        mPromoteCheckFailure = (TextView) findViewById(R.id.tv_promote_check_failure);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftText(R.string.back);
    }

    private void initListener() {
        mPartner.setOnClickListener(this);
    }

    private void processIntent() {
        mShareTaskStatus = getIntent().getBooleanArrayExtra(SHARE_TASK_STATUS);
    }

    private void requestPromoteStatus() {
        ProgressDialog.showProgressDialog(this);
        new RequestBuilder().url(ApiConfig.getFullUrl(ApiConfig.ApiURL.FOUND_PROMOTE_STATUS))
                .put("token", UserInfoManager.getInstance().getToken())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<PromoteStatus>>() {
                }.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<PromoteStatus>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<PromoteStatus> rsp) {
                        ProgressDialog.dismissProgressDialog();
                        // Needs both a success flag and non-null data; otherwise only the server
                        // message is toasted and the button keeps its layout state.
                        if (rsp.isSuccess() && rsp.getData() != null) {
                            // Status 1 disables the button with the audit text, 2 enables it and
                            // shows the failure note, 0 enables it, and 3 disables it as approved;
                            // any other value leaves the button unchanged.
                            if (rsp.getData().getIsPromote() == 1) {
                                //待审核
                                mPartner.setText(getString(R.string.partner_audit));
                                mPartner.setEnabled(false);
                            } else if (rsp.getData().getIsPromote() == 2) {
                                //失败，可再重新申请
                                mPartner.setText("重新申请成为合伙人");
                                mPromoteCheckFailure.setVisibility(View.VISIBLE);
                                mPartner.setEnabled(true);
                            } else if (rsp.getData().getIsPromote() == 0) {
                                mPartner.setText("申请成为合伙人");
                                mPartner.setEnabled(true);
                            } else if (rsp.getData().getIsPromote() == 3) {
                                mPartner.setText("申请推广员成功");
                                mPartner.setEnabled(false);
                            }
                        } else {
                            ToastUtil.showShortToastMsg(rsp.getMsg());
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(false) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // A network error only dismisses the progress dialog, and the button keeps
                        // its current state.
                        ProgressDialog.dismissProgressDialog();
                    }
                })
                .create()
                .send(getRequestTag());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_promote_partner:
                //推广员申请规则
                if (mShareTaskStatus != null && mShareTaskStatus.length == 4) {
                    // A null array, or one not exactly four long, makes the click do nothing.
                    // Index 3 is checked first and has its own message; then indices 0 to 2 must
                    // all be true. Example: {true, false, true, true} stops at index 1, shows the
                    // apply_condition dialog and returns before the form opens.
                    if (mShareTaskStatus[3]) {
                        for (int i = 0; i < mShareTaskStatus.length - 1; i++) {
                            if (!mShareTaskStatus[i]) {
                                showAlertDialog(getString(R.string.apply_condition), R.string.positive, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                return;
                            }
                        }
                        Intent intent = new Intent(PromoterApplyActivity.this, PromoterApplyReasonActivity.class);
                        // The reply is handled in onActivityResult, which needs REQUEST_CODE as
                        // the result code as well.
                        startActivityForResult(intent, PromoterApplyReasonActivity.REQUEST_CODE);
                    } else {
                        showAlertDialog(getString(R.string.no_apply_condition), R.string.positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE serves as both the request code and the result code, because the reason
        // form calls setResult(REQUEST_CODE) on success; a back press returns a different result
        // code and changes nothing.
        if (requestCode == PromoterApplyReasonActivity.REQUEST_CODE && resultCode == PromoterApplyReasonActivity.REQUEST_CODE) {
            // Sets status 1's state locally and hides the failure note that a status 2 response
            // may have shown.
            mPartner.setText(R.string.partner_audit);
            mPartner.setEnabled(false);
            if (mPromoteCheckFailure.getVisibility() == View.VISIBLE) {
                mPromoteCheckFailure.setVisibility(View.GONE);
            }
        }
    }
}
