/*
 * Runs the screen for withdrawing money to the user's bank card. The card and the withdrawable
 * amount come from `UserInfoManager`'s cache, or from a network query when nothing is cached. A
 * valid amount starts a chain of checks, each started from the previous callback: today's
 * withdrawal count, then the overall withdrawal count, then the trade count, then the identity
 * review status. The chain ends in a POST whose response and error callbacks are this activity's
 * own overrides. Through the chain, one progress dialog is shown in the first step and dismissed
 * by the step that stops it, so the later steps leave `onRequestStart` empty.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talretia.lib.debug.SimpleLogger;
import cn.talretia.lib.module.net.RequestListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.account.profile.AuthIdentityActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.AuthIdentityInfo;
import com.talrivex.magnifier.model.newmodel.account.CheckBankCard;
import com.talrivex.magnifier.model.newmodel.finance.Count;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;
import com.talrivex.magnifier.model.newmodel.finance.WithDrawResult;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.presenter.BankCardChecker;
import com.talrivex.magnifier.presenter.CountQuerier;
import com.talrivex.magnifier.presenter.FinancesQuerier;
import com.talrivex.magnifier.presenter.IdentityPhotoChecker;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.request.RequestBuilder;
import com.talrivex.magnifier.request.ResponseError;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.utils.Util;
import com.talrivex.magnifier.utils.ViewUtil;
import com.talrivex.magnifier.view.DecimalDigitsInputFilter;
import com.talrivex.magnifier.widget.TitleBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 提现
 *
 */
public class WithdrawActivity extends BaseActivity<Response<WithDrawResult>> {

    /**
     * Passed to `startActivityForResult` in `enter`; the caller gets `RESULT_OK` back only after a
     * withdrawal succeeds and `autoFinish` runs.
     */
    public static final int REQUEST_CODE_TAKECASH = 1317;

    private ImageView ivBankLogo;
    private TextView tvBankName;
    private TextView tvBankCardNumber;

    private TextView tvAllowWithdrawAmount;

    private EditText etWithdrawAmount;

    private Button btConfirm;

    /**
     * Snapshot of the user's finances. It is filled from the cache in `initData`, replaced by a
     * network result in `updateUserFinances`, and replaced in `onStart` when the cached
     * withdrawable amount has changed.
     */
    private UserFinances mUserFinances;

    /**
     * Started for a result so the calling screen can see, through `REQUEST_CODE_TAKECASH`, whether
     * the withdrawal finished with `RESULT_OK`.
     */
    public static void enter(Activity context) {
        Intent intent = new Intent(context, WithdrawActivity.class);
        context.startActivityForResult(intent, REQUEST_CODE_TAKECASH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        parserIntent(getIntent());
        // `initData` must run before `initViews`, because `initViews` checks `mUserFinances` to
        // choose between drawing the cached amount and fetching it.
        initData();
        initViews(R.layout.activity_take_cash);
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
    }

    @Override
    public void initData() {
        super.initData();


        // May be null when nothing is cached; `initViews` then falls back to `updateUserFinances`.
        mUserFinances = UserInfoManager.getInstance().getUserFinances();

    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        findViewById(R.id.customer_service_tel)
                .setVisibility(View.VISIBLE);

        TitleBar mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        // The right button of the title bar opens the list of past withdrawals.
        mTitleBar.setOnButtonsClickListener(new TitleBar.OnRightButtonClickListener() {

            @Override
            public void onRightClick(View v) {
                startActivity(new Intent(WithdrawActivity.this,
                        WithdrawRecordActivity.class));
            }
        });


        ivBankLogo = (ImageView) findViewById(R.id.bank_logo);
        tvBankName = (TextView) findViewById(R.id.bank_name);
        tvBankCardNumber = (TextView) findViewById(R.id.bank_card_number);

        // A cached card is drawn at once. Otherwise `BankCardChecker` is queried first, and its
        // success callback calls `displayBankCardData`. That method reads the card from
        // `UserInfoManager` again, not from the response, so it needs the cache to hold a card by
        // then.
        if (UserInfoManager.getInstance().getBankCardInfo() != null) {
            displayBankCardData();
        } else {
            updateBankCardData();
        }

        tvAllowWithdrawAmount = (TextView) findViewById(R.id.allow_withdraw_amount);

        // Same pattern for the finances: draw the snapshot if present, else fetch it and draw from
        // the response.
        if (mUserFinances != null) {
            displayAllowWithdrawAmount(mUserFinances);
        } else {
            updateUserFinances();
        }


        final View ivClear = findViewById(R.id.clear);
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // `etWithdrawAmount` is assigned only further down in this method, after this
                // listener is created, hence the null guard.
                if (etWithdrawAmount != null)
                    etWithdrawAmount.setText("");

            }
        });

        etWithdrawAmount = (EditText) findViewById(R.id.withdraw_amount);
        // Every typed character passes through `DecimalDigitsInputFilter` built with argument 2,
        // before the parsing done in the confirm handler.
        etWithdrawAmount.setFilters(
                new InputFilter[]{new DecimalDigitsInputFilter(2)});

        etWithdrawAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ViewUtil.updateClearImageVisibility(etWithdrawAmount, ivClear);

                // The button is usable only while the field holds text, so the confirm handler
                // never parses an empty string. The guard is needed because `btConfirm` is
                // assigned after this watcher is attached.
                if (btConfirm != null)
                    btConfirm.setEnabled(s.length() > 0);
            }
        });

        etWithdrawAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ViewUtil.updateClearImageVisibility(etWithdrawAmount, ivClear);
            }
        });


        btConfirm = (Button) findViewById(R.id.confirm);
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Text such as "12.5" gives 12.5. Text that `Double.valueOf` rejects, such as
                    // a lone ".", throws `NumberFormatException`, so the user gets a toast and no
                    // request is sent.
                    double amount = Double.valueOf(etWithdrawAmount.getText().toString());
                    // Starts the check chain with the parsed amount; the same value travels
                    // through every step to `requestWithdraw`.
                    queryTodayWithDrawCount(amount);
                } catch (NumberFormatException e) {
                    ToastUtil.showShortToastMsg("数值异常");
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs each time the screen becomes visible again, for example on return from another
        // screen, to notice a cache that was refreshed elsewhere.
        UserFinances userFinances =
                UserInfoManager.getInstance().getUserFinances();

        // Only when both the snapshot and the cache exist and their `getCurDrawAmt` values compare
        // as different is the snapshot swapped and the label redrawn. With no snapshot,
        // `updateUserFinances`' callback is what fills it.
        if (mUserFinances != null && userFinances != null) {
            SimpleLogger.log_e(mUserFinances.getCurDrawAmt() + "",
                    userFinances.getCurDrawAmt());
            if (mUserFinances.getCurDrawAmt() != userFinances.getCurDrawAmt()) {
                mUserFinances = userFinances;
                displayAllowWithdrawAmount(mUserFinances);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only logs; nothing is put into `outState` beyond what the base class stores.
        SimpleLogger.log_e("Activity", "onSaveInstanceState");
    }

    // tool methods

    private void updateUserFinances() {
        //从网络刷新一次
        new FinancesQuerier()
                .query(new RequestListener<Response<UserFinances>>() {

                    // The progress dialog brackets the finance query. On success the returned data
                    // becomes `mUserFinances` and is drawn. On failure the dialog closes and the
                    // label keeps its layout text.
                    @Override
                    public void onRequestStart(Request<Response<UserFinances>> resquest) {
                        showProgressDialog();
                    }

                    @Override
                    public void onRequestSuccess(Response<UserFinances> result) {
                        dismissProgressDialog();
                        mUserFinances = result.getData();
                        displayAllowWithdrawAmount(mUserFinances);
                    }

                    @Override
                    public void onRequestFailure(VolleyError error) {
                        dismissProgressDialog();
                    }

                });
    }

    private void displayAllowWithdrawAmount(UserFinances userFinances) {
        // The same formatted string is both inserted into the template and searched for inside it,
        // to find where the coloured span starts.
        String curDrawAmt = FinancialUtil.formatWithThousandsSeparator(userFinances.getCurDrawAmt());
        String tips = getString(R.string.withdraw_allow_amount, curDrawAmt);
        SpannableStringBuilder ssb = new SpannableStringBuilder(tips);
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.brand_primary));
        // `setSpan`'s end index is exclusive, so the colour runs from the amount up to, but not
        // including, the final character of `tips`. For a 20-character `tips` with the amount at
        // index 10, indices 10 to 18 are coloured and index 19 is not.
        ssb.setSpan(fcs, tips.indexOf(curDrawAmt), tips.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        tvAllowWithdrawAmount.setText(ssb);
    }

    private void updateBankCardData() {

        // Same dialog bracketing as the finance query. The response body is not used;
        // `displayBankCardData` reads the card from `UserInfoManager`.
        new BankCardChecker().check(
                new RequestListener<Response<CheckBankCard>>() {
                    @Override
                    public void onRequestStart(
                            Request<Response<CheckBankCard>> resquest) {
                        showProgressDialog();
                    }

                    @Override
                    public void onRequestSuccess(
                            Response<CheckBankCard> result) {
                        dismissProgressDialog();
                        displayBankCardData();
                    }

                    @Override
                    public void onRequestFailure(VolleyError error) {
                        dismissProgressDialog();
                    }
                });
    }

    private void displayBankCardData() {
        // Expects a non-null card. The cached path checks this before calling; the network path
        // calls straight from the success callback.
        CheckBankCard userBankCard = UserInfoManager.getInstance().getBankCardInfo();

        // The logo is swapped only for a non-empty bank name, so an empty name keeps the layout's
        // default image. Name and number are still set either way.
        if (!TextUtils.isEmpty(userBankCard.getBankName())) {
            ivBankLogo.setImageResource(Util.getNewBankLogoByName(userBankCard.getBankName()));
        }
        tvBankName.setText(userBankCard.getBankName());
        tvBankCardNumber.setText(userBankCard.getBankNum());
    }

    /**
     * 查询今日提现次数
     */
    private void queryTodayWithDrawCount(final double amount) {
        String token = UserInfoManager.getInstance().getToken();
        // First step of the chain; its `onRequestStart` is the only one in the chain that shows
        // the progress dialog.
        CountQuerier presenter = new CountQuerier("/financy/financy/getTodayWithdrawCount", token);
        presenter.query(new RequestListener<Response<Count>>() {
            @Override
            public void onRequestStart(Request<Response<Count>> request) {
                showProgressDialog();
            }

            @Override
            public void onRequestSuccess(Response<Count> result) {
                Count count = result.getData();
                if (count != null) {
                    SimpleLogger.log_e("今日提现次数：", count.getCount());
                    // At the daily limit the chain stops: the dialog closes and the limit notice
                    // appears. Otherwise the dialog stays up while the overall count is queried.
                    if (count.touchTodayWithDrawLimit()) {
                        dismissProgressDialog();
                        showWithDrawUpperLimitDialog();
                    } else {
                        queryWithDrawCount(amount);
                    }
                }
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                dismissProgressDialog();
            }
        });
    }

    private void showWithDrawUpperLimitDialog() {
        new AlertDialog.Builder(this).showMessageWithPositive("今天提现已经到达上限");
    }

    /**
     * 查询提现次数
     */
    private void queryWithDrawCount(final double amount) {
        String token = UserInfoManager.getInstance().getToken();
        // Second step. When `count.isPresent()` is true, the trade check follows; otherwise the
        // withdrawal is posted at once with no further checks.
        CountQuerier presenter = new CountQuerier("/financy/financy/getWithdrawCount", token);
        presenter.query(new RequestListener<Response<Count>>() {
            @Override
            public void onRequestStart(Request<Response<Count>> resquest) {
            }

            @Override
            public void onRequestSuccess(Response<Count> result) {
                Count count = result.getData();
                if (count != null) {
                    SimpleLogger.log_e("提现次数：", count.getCount());
                    if (count.isPresent()) {
                        queryTradeCount(amount);
                    } else {
                        requestWithdraw(amount);
                    }
                }
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                // A failure here ends the chain: the shared dialog closes and the error goes to
                // `SimpleErrorListener`.
                dismissProgressDialog();
                new SimpleErrorListener(true)
                        .onErrorResponse(error);
            }
        });
    }

    /**
     * 查询交易次数
     */
    private void queryTradeCount(final double amount) {
        String token = UserInfoManager.getInstance().getToken();
        // Third step. When `isPresent()` is true the withdrawal is posted; otherwise identity
        // review must pass first.
        CountQuerier presenter = new CountQuerier("/financy/financy/isTraderOrNot", token);
        presenter.query(new RequestListener<Response<Count>>() {
            @Override
            public void onRequestStart(Request<Response<Count>> request) {
            }

            @Override
            public void onRequestSuccess(Response<Count> result) {
                // The dialog stays open while a following requestWithdraw or identity query runs,
                // and is closed here only when there is no data.
                Count count = result.getData();
                if (count != null) {
                    SimpleLogger.log_e("交易次数：", count.getCount());
                    if (count.isPresent()) {
                        requestWithdraw(amount);
                    } else {
                        queryIdentityInfo(amount);
                    }
                } else {
                    // Calls the static `ProgressDialog` directly, which is the same call that
                    // `dismissProgressDialog` wraps.
                    ProgressDialog.dismissProgressDialog();
                }
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                dismissProgressDialog();

                // A `ResponseError` carries a message for the user, shown in an alert. Any other
                // error goes to `SimpleErrorListener`.
                if (error instanceof ResponseError) {
                    new AlertDialog.Builder(WithdrawActivity.this)
                            .showMessageWithPositive(error.getMessage());
                } else {
                    new SimpleErrorListener(true)
                            .onErrorResponse(error);
                }
            }
        });
    }

    /**
     * 查询身份照片审核状态
     */
    private void queryIdentityInfo(final double amount) {
        String token = UserInfoManager.getInstance().getToken();
        // Fourth and last check before posting; reached only when the trade check reports no
        // `isPresent()`.
        IdentityPhotoChecker presenter = new IdentityPhotoChecker(token);
        presenter.query(new RequestListener<Response<AuthIdentityInfo>>() {
            @Override
            public void onRequestStart(Request<Response<AuthIdentityInfo>> request) {
            }

            @Override
            public void onRequestSuccess(Response<AuthIdentityInfo> result) {
                AuthIdentityInfo identityInfo = result.getData();
                if (identityInfo != null) {
                    // Only status 1 lets the withdrawal go ahead. Any other status closes the
                    // dialog and explains the status, for example 2 gives the failed-review
                    // message.
                    if (1 == identityInfo.getStatus()) {
                        requestWithdraw(amount);
                    } else {
                        dismissProgressDialog();
                        showAuthIdentityNoPassDialog(identityInfo.getStatus());
                    }
                }
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                dismissProgressDialog();
                new SimpleErrorListener(true)
                        .onErrorResponse(error);
            }
        });
    }

    private void showAuthIdentityNoPassDialog(int status) {
        String message;
        // Status -1 and status 2 each have their own message. Status 0 and every unlisted value,
        // such as 3, fall to the pending-review message.
        switch (status) {
            case -1:
                message = getString(R.string.identity_auth_not_yet);
                break;
            case 2:
                message = getString(R.string.identity_auth_fail);
                break;
            case 0:
                message = getString(R.string.identity_auth_pending);
                break;
            default:
                message = getString(R.string.identity_auth_pending);
                break;
        }
        // The positive button opens `AuthIdentityActivity` so the user can continue with
        // verification.
        new AlertDialog.Builder(this)
                .showMessageWithPositive(message, null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AuthIdentityActivity.enter(WithdrawActivity.this);
                            }
                        });
    }

    private void requestWithdraw(double amount) {
        // The POST sends two parameters: the session token and the amount as a `double` under
        // "inoutAmt".
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", UserInfoManager.getInstance().getToken());
        map.put("inoutAmt", amount);
        // The `TypeToken` keeps the generic type `Response<WithDrawResult>` at runtime for
        // parsing. Passing `this` as both listeners routes the outcome to this class's
        // `onRequestSuccess` and `onRequestFailure` overrides. The progress dialog from the first
        // step is still showing at this point.
        Request request = RequestBuilder.with(ApiConfig.getHost() + ApiConfig.ApiURL.WITH_DRAW)
                .method(Request.Method.POST)
                .setResponseType(new TypeToken<Response<WithDrawResult>>() {
                }.getType())
                .setResponseListener(this)
                .setErrorListener(this)
                .param(map)
                .build();
        // Queued through the base class's `addRequest`.
        addRequest(request);
    }

    private void showProgressDialog() {
        ProgressDialog.showProgressDialog(this);
    }

    private void dismissProgressDialog() {
        ProgressDialog.dismissProgressDialog();
    }

    @Override
    public void onRequestStart(Request request) {
        super.onRequestStart(request);
    }

    @Override
    public void onRequestSuccess(Response<WithDrawResult> result) {
        super.onRequestSuccess(result);
        dismissProgressDialog();

        if (result != null) {
            if (result.isSuccess()) {
                onWithdrawSuccess(result.getData());
            } else {
                onRequestFailure(new ResponseError(result));
            }
        } else {
            onRequestFailure(new EmptyDataError(result));
        }
    }

    @Override
    public void onRequestFailure(VolleyError error) {
        super.onRequestFailure(error);
        // The dialog may already be closed when this is reached from `onRequestSuccess`; closing
        // it again covers direct network failures.
        dismissProgressDialog();

        // An empty body only closes the dialog and shows nothing.
        if (error instanceof EmptyDataError) {

        } else if (error instanceof ResponseError) {
            Response response = ((ResponseError) error).getResponse();
            // Response code 43513 gets the server's message with a "马上交易" button. The button
            // closes this screen and returns to `MainActivity`. Any other `ResponseError` just
            // shows its message.
            if (response != null && response.getCode() == 43513) {
                new AlertDialog.Builder(WithdrawActivity.this)
                        .showMessageWithPositive(
                                response.getMsg(), "马上交易", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                        goBackMainActivity();
                                    }
                                });
            } else {
                new AlertDialog.Builder(WithdrawActivity.this)
                        .showMessageWithPositive(error.getMessage());
            }
        } else {
            new SimpleErrorListener(true)
                    .onErrorResponse(error);
        }
    }

    private void goBackMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("position", 0);
        // `FLAG_ACTIVITY_CLEAR_TOP` reuses a `MainActivity` already in the task and clears the
        // screens above it. The "position" extra of 0 is handed to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void onWithdrawSuccess(WithDrawResult data) {
        // With null data nothing happens: the screen stays open and no result is set.
        if (data != null) {
            // The balance went down: the cached finances are fetched again for the other screens.
            new FinancesQuerier().query(null);
            WithdrawResultActivity.enter(this, data);
            // Sets `RESULT_OK` before finishing, so the screen that called `enter` learns the
            // withdrawal went through.
            autoFinish();
        }
    }

    public void dialCustomerServiceTel(View v) {
        Uri uri = Uri.parse("tel:" + getString(R.string.customer_service_number));
        // `ACTION_DIAL` opens the dialer with the number filled in but does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        startActivity(intent);
    }

    private void autoFinish() {
        // `setResult` must come before `finish` for the result to reach the caller of
        // `startActivityForResult`.
        setResult(RESULT_OK);
        finish();
    }
}
