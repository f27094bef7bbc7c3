/*
 * Shows the user's bound mobile number. The number comes from the record cached in
 * UserInfoManager, or, when that record is null, from a TelephoneChecker request whose reply fills
 * the text view. A progress dialog covers the request. onCreate calls parserIntent, then initData,
 * then initViews with the layout id.
 */
package com.talrivex.magnifier.activity.account.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.talretia.lib.module.net.RequestListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.CheckTelephone;
import com.talrivex.magnifier.presenter.TelephoneChecker;

public class MobilePhoneActivity extends BaseActivity {
    private TextView tvPhoneNumber;

    /**
     * Opens this screen from any Context with an Intent that carries no extras.
     */
    public static void enter(Context context) {
        Intent starter = new Intent(context, MobilePhoneActivity.class);
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_mobile_phone);

    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        // This lookup has to run before updatePhoneInfo, since the request's success callback
        // writes into this field.
        tvPhoneNumber = (TextView) findViewById(R.id.tv_phone_number);
        // A non-null cached record is shown directly, with no network call.
        CheckTelephone phoneInfo = UserInfoManager.getInstance().getBindTelInfo();
        if (phoneInfo != null) {
            tvPhoneNumber.setText(phoneInfo.getTele());
        } else {
            updatePhoneInfo();
        }
    }

    /**
     * 获取手机绑定状态 更新手机号
     */
    private void updatePhoneInfo() {
        new TelephoneChecker().check(new RequestListener<Response<CheckTelephone>>() {
            @Override
            public void onRequestStart(Request<Response<CheckTelephone>> resquest) {
                ProgressDialog.showProgressDialog(MobilePhoneActivity.this);
            }

            @Override
            public void onRequestSuccess(Response<CheckTelephone> result) {
                // The dialog is dismissed on both success and failure, so it never outlives the
                // request.
                ProgressDialog.dismissProgressDialog();
                // The null check skips the write while the view is not yet bound.
                if (tvPhoneNumber != null)
                    tvPhoneNumber.setText(result.getData().getTele());
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                // On failure, the text view keeps whatever text the layout gave it.
                ProgressDialog.dismissProgressDialog();
            }
        });
    }
}
