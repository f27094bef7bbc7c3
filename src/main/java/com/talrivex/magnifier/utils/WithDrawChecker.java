/*
 * Runs the steps before a withdrawal in a fixed chain. First comes a password confirmation dialog,
 * then a phone check, then a real-name check, then a bank-card check, and only then does it open
 * WithdrawActivity. Each check is a network request whose success callback feeds
 * resolveCheckResult. A status of 0 opens the matching binding screen and stops the chain, and any
 * other status starts the next request. The progress dialog shown at the start stays up across the
 * steps and is dismissed at whichever point the chain ends. Callers create it with an Activity and
 * call checkWithdraw.
 */
package com.talrivex.magnifier.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import cn.talretia.lib.debug.SimpleLogger;
import cn.talretia.lib.module.net.RequestListener;
import cn.talretia.lib.module.net.volley.BaseRequest;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.RegisterActivity;
import com.talrivex.magnifier.activity.account.finance.BankCardManagerActivity;
import com.talrivex.magnifier.activity.account.finance.WithdrawActivity;
import com.talrivex.magnifier.activity.account.profile.VerifyRealnameActivity;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.CheckBankCard;
import com.talrivex.magnifier.model.newmodel.account.CheckStatus;
import com.talrivex.magnifier.model.newmodel.account.CheckTelephone;
import com.talrivex.magnifier.model.newmodel.account.CheckUsername;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.presenter.BankCardChecker;
import com.talrivex.magnifier.presenter.PasswordVerifier;
import com.talrivex.magnifier.presenter.RealNameChecker;
import com.talrivex.magnifier.presenter.TelephoneChecker;
import com.talrivex.magnifier.request.RequestBuilder;
import com.talrivex.magnifier.request.ResponseError;

/**
 *    提现检查
 */
public class WithDrawChecker {
    /**
     * Context for every dialog and intent; it is also finished when the password reply asks for a
     * new login.
     */
    private Activity mActivity;

    public WithDrawChecker(Activity fromActivity) {
        this.mActivity = fromActivity;
    }

    /**
     * Nothing is checked until the user confirms the password in the dialog opened at the end of
     * this method. The progress dialog appears once that verify request starts.
     */
    public void checkWithdraw() {
        PasswordVerifier verifier = new PasswordVerifier(mActivity, new PasswordVerifier.PasswordVerifyListener() {
            @Override
            public void onVerifyStart(Request<Response<Integer>> request) {
                SimpleLogger.log_e("PasswordVerifier", ((BaseRequest) request).getUrlWithParams());
                showProgressDialog();
            }

            @Override
            public void onVerifySuccess(final Response<Integer> originResponse) {
                // The progress dialog is left showing so that it covers the whole chain of checks
                // that follows.
                startCheckProcess();
            }

            @Override
            public void onVerifyFailure(VolleyError error) {
                dismissProgressDialog();
                // A ResponseError that carries a message shows that message in an alert whose
                // button may force a new login. Without a message, and for other errors, the
                // generic SimpleErrorListener handles it.
                if (error instanceof ResponseError) {
                    ResponseError responseError = (ResponseError) error;
                    if (TextUtils.isEmpty(responseError.getMessage())) {
                        new SimpleErrorListener(true).onErrorResponse(responseError);
                    } else {
                        showPassWrongDialog(responseError.getResponse());
                    }
                } else if (error instanceof VolleyError) {
                    new SimpleErrorListener(true).onErrorResponse(error);
                }
            }

        });
        verifier.showConfirmPasswordDialog();
    }

    private void startCheckProcess() {
        checkUserTel();
    }

    /**
     * 2.手机验证
     */
    private void checkUserTel() {
        TelephoneChecker checker = new TelephoneChecker();
        // The progress dialog is shown again here. The real-name and bank-card steps do not show
        // it and rely on it still being visible.
        checker.check(new RequestListener<com.talrivex.magnifier.model.newmodel.Response<CheckTelephone>>() {
            @Override
            public void onRequestStart(Request<com.talrivex.magnifier.model.newmodel.Response<CheckTelephone>> request) {
                showProgressDialog();
                SimpleLogger.log_e("TelephoneChecker", ((BaseRequest) request).getUrlWithParams());
            }

            @Override
            public void onRequestSuccess(com.talrivex.magnifier.model.newmodel.Response<CheckTelephone> result) {
                resolveCheckResult(result.getData());
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                // A failed request ends the chain at this step without moving on to the real-name
                // check.
                resolveCheckProcessFail();
            }
        });
    }

    /**
     * 3.实名验证
     */
    private void checkUserRealName() {
        RealNameChecker checker = new RealNameChecker();
        checker.check(new RequestListener<com.talrivex.magnifier.model.newmodel.Response<CheckUsername>>() {
            @Override
            public void onRequestStart(Request<com.talrivex.magnifier.model.newmodel.Response<CheckUsername>> request) {
                SimpleLogger.log_e("RealNameChecker", ((BaseRequest) request).getUrlWithParams());
            }

            @Override
            public void onRequestSuccess(com.talrivex.magnifier.model.newmodel.Response<CheckUsername> result) {
                resolveCheckResult(result.getData());
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                resolveCheckProcessFail();
            }
        });
    }

    /**
     * 4.银行卡验证
     */
    private void checkUserBankcard() {
        BankCardChecker checker = new BankCardChecker();
        checker.check(new RequestListener<com.talrivex.magnifier.model.newmodel.Response<CheckBankCard>>() {
            @Override
            public void onRequestStart(Request<com.talrivex.magnifier.model.newmodel.Response<CheckBankCard>> request) {
                SimpleLogger.log_e("BankCardChecker", ((BaseRequest) request).getUrlWithParams());
            }

            @Override
            public void onRequestSuccess(com.talrivex.magnifier.model.newmodel.Response<CheckBankCard> result) {
                resolveCheckResult(result.getData());
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                resolveCheckProcessFail();
            }
        });
    }


    /**
     * 解析数据
     */
    private void resolveCheckResult(CheckStatus checkStatus) {
        // The concrete subtype of the reply decides the step. For example, a CheckTelephone with
        // status 1 starts the real-name request, while status 0 opens phone binding and ends the
        // chain. A null status matches no branch, so neither the dialog nor the current request is
        // closed.
        if (checkStatus instanceof CheckTelephone) {
            if (checkStatus.getStatus() != 0) {
                checkUserRealName();
            } else {
                dismissProgressDialog();
                bindTel();
                RequestBuilder.notifyCurrentRequestComplete();
            }
        } else if (checkStatus instanceof CheckUsername) {
            if (checkStatus.getStatus() != 0) {
                checkUserBankcard();
            } else {
                dismissProgressDialog();
                //未验证
                bindRealName(checkStatus.getStatus());
                RequestBuilder.notifyCurrentRequestComplete();
            }
        } else if (checkStatus instanceof CheckBankCard) {
            // The bank-card step is the last one, so the dialog is closed before either branch
            // runs.
            dismissProgressDialog();
            if (checkStatus.getStatus() != 0) {
                WithdrawActivity.enter(mActivity);
            } else {
                //未绑定银行卡
                bindBankCard(checkStatus.getStatus());
            }
            // Each branch that ends the chain reports the request complete. Branches that start
            // the next check do not.
            RequestBuilder.notifyCurrentRequestComplete();
        }
    }

    /**
     * Opens real-name verification with this step's status as a string. It also passes the cached
     * bank-card status when UserInfoManager holds one, and sets user action 0.
     */
    private void bindRealName(int status) {
        Intent intent = new Intent(mActivity, VerifyRealnameActivity.class);
        intent.putExtra("status", String.valueOf(status));
        CheckBankCard info = UserInfoManager.getInstance().getBankCardInfo();
        if(info != null){
            intent.putExtra("EXTRA_BANK_STATU", String.valueOf(info.getStatus()));
        }
        intent.putExtra("EXTRA_USER_ACTION", 0);
        mActivity.startActivity(intent);
    }

    /**
     * Opens bank-card management with the bank-card status as a string and user action 0, the same
     * extras used by bindRealName.
     */
    private void bindBankCard(int status) {
        Intent intent = new Intent(mActivity, BankCardManagerActivity.class);
        intent.putExtra("EXTRA_BANK_STATU", String.valueOf(status));
        intent.putExtra("EXTRA_USER_ACTION", 0);
        mActivity.startActivity(intent);
    }

    /**
     * Shows the server's message. When the user taps the button and the reply's data is 2 or more,
     * the activity is finished and the user is sent to log in. A value of 1 or null only closes
     * the alert.
     */
    private void showPassWrongDialog(final Response<Integer> originResponse) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.showMessageWithPositive(originResponse.getMsg(), null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (originResponse.getData() != null && originResponse.getData() >= 2) {
                    mActivity.finish();
                    reLogin();
                }
            }
        });

    }

    /**
     * Shared end point for any failed check request: closes the dialog and reports the request
     * complete so nothing is left waiting.
     */
    private void resolveCheckProcessFail() {
        dismissProgressDialog();
        RequestBuilder.notifyCurrentRequestComplete();
    }

    /**
     * 重新登录
     */
    private void reLogin() {
        // Stored user data is cleared before the login screen opens, so the new login starts from
        // an empty session.
        UserInfoManager.getInstance().clear();
        LoginActivity.enter(mActivity);
    }

    private void showProgressDialog() {
        ProgressDialog.showProgressDialog(mActivity);
    }

    private void dismissProgressDialog() {
        ProgressDialog.dismissProgressDialog();
    }

    /**
     * 绑定手机号码
     */
    private void bindTel() {
        // Opens the phone-binding flow when the phone check returns status 0.
        RegisterActivity.bindPhoneNumber(mActivity);
    }
}
