/*
 * Shows the user's withdrawable and frozen balances above a paged, pull-to-refresh list of
 * funds-flow records, and lets the withdraw button through only after a password check and a chain
 * of account checks. Balances come from the finances cached in UserInfoManager, with a
 * FinancesQuerier fetch when nothing is cached, and onStart and onNewIntent can redraw them and
 * reload page one. The list is fetched ten records at a time through a shared parameter map whose
 * pageNo follows mPageIndex, and the activity's own request callbacks clear or append to the list.
 * On creation the phone, real-name and bank-card statuses are prefetched when not cached. A
 * withdraw attempt cancels this activity's requests, then checks phone, real name and bank card in
 * turn, stopping at the first zero status to open the matching binding screen, or opening the
 * withdraw screen when all pass.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.talretia.lib.debug.SimpleLogger;
import cn.talretia.lib.module.net.RequestListener;
import cn.talretia.lib.module.net.volley.BaseRequest;
import cn.talretia.lib.module.net.volley.GsonRequest;
import cn.talretia.lib.module.net.volley.JsonParseError;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.RegisterActivity;
import com.talrivex.magnifier.activity.account.profile.VerifyRealnameActivity;
import com.talrivex.magnifier.adapter.FundsFlowAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.CheckBankCard;
import com.talrivex.magnifier.model.newmodel.account.CheckStatus;
import com.talrivex.magnifier.model.newmodel.account.CheckTelephone;
import com.talrivex.magnifier.model.newmodel.account.CheckUsername;
import com.talrivex.magnifier.model.newmodel.finance.FundsFlow;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.presenter.BankCardChecker;
import com.talrivex.magnifier.presenter.FinancesQuerier;
import com.talrivex.magnifier.presenter.PasswordVerifier;
import com.talrivex.magnifier.presenter.RealNameChecker;
import com.talrivex.magnifier.presenter.TelephoneChecker;
import com.talrivex.magnifier.request.RequestBuilder;
import com.talrivex.magnifier.request.ResponseError;
import com.talrivex.magnifier.utils.FinancialUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The onRequestStart, onRequestSuccess and onRequestFailure overrides at the end of the class
 * handle the funds-flow requests built in fetchFundsFlow, while the account checks and finance
 * query use their own anonymous listeners.
 */
public class BalanceActivity extends BaseActivity<Response<List<FundsFlow>>> {

    private final double LIMITED_DRAW_AMOUNT = 10.0;

    private PullToRefreshListView listview;
    private TextView tvAllowWithdrawAmount;
    private TextView tvFreezeAmount;
    private Button btWithdraw;
    private Button btRecharge;

    //pull to refresh list view
    private FundsFlowAdapter adapter;
    /**
     * Backing list given to the adapter; page 1 results replace its contents, later pages are
     * appended, and continueInterruptedRequest reloads only when it is empty.
     */
    private List<FundsFlow> dataSources;

    //request params
    private Map<String, Object> mParams;
    /**
     * Page currently shown or being requested, starting at 1; pull-down and refreshFundsFlow reset
     * it to 1, and a failed fetch steps it back but never below 1.
     */
    private int mPageIndex;

    /**
     * Finances snapshot last rendered by updateFinanceDisplay; onStart compares its draw amount
     * with the cached one to decide whether to redraw and reload the list.
     */
    private UserFinances mUserFinances;

    /**
     * These three statuses come from the UserInfoManager cache or from the prefetch in initData;
     * resolveFetchResult waits until all three are non-null before closing the progress dialog,
     * and curBankCardInfo is the fallback in bindRealName.
     */
    private CheckTelephone curBoundTelInfo;
    private CheckUsername curRealNameInfo;
    private CheckBankCard curBankCardInfo;

    public BalanceActivity() {
        super();
    }

    public static void enter(Context context) {
        Intent intent = new Intent(context, BalanceActivity.class);
        context.startActivity(intent);
    }

    /**
     * Reopens the balance screen with CLEAR_TOP and an UPDATE extra set to true, which onNewIntent
     * reads to refetch finances and reload the first page.
     */
    public static void update(Context context) {
        Intent intent = new Intent(context, BalanceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("UPDATE", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        parserIntent(getIntent());

        // initData must run before the next two calls, because it builds the adapter that
        // initViews attaches and the parameter map that fetchFundsFlow writes into.
        initData();

        initViews(R.layout.activity_balance);

        fetchFundsFlow(1);
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
    }

    @Override
    public void initData() {
        super.initData();

        dataSources = new ArrayList<>();
        adapter = new FundsFlowAdapter(this, dataSources);

        // pageSize stays 10 for every request; only token and pageNo are rewritten later, by
        // fetchFundsFlow.
        mPageIndex = 1;
        mParams = new HashMap<>();
        mParams.put("token", UserInfoManager.getInstance().getToken());
        mParams.put("pageNo", mPageIndex);
        mParams.put("pageSize", 10);

        // fetch current user's bound phone, real name and bank card status if not cached.
        curBoundTelInfo = UserInfoManager.getInstance().getBindTelInfo();
        // Each missing status is requested separately, so up to three requests may run at once;
        // each shows the progress dialog, and resolveFetchResult closes it only once all three
        // fields are filled.
        if (curBoundTelInfo == null) {
            new TelephoneChecker().check(new RequestListener<Response<CheckTelephone>>() {
                @Override
                public void onRequestStart(Request<Response<CheckTelephone>> request) {
                    showProgressDialog();
                }

                @Override
                public void onRequestSuccess(Response<CheckTelephone> result) {
                    curBoundTelInfo = result.getData();
                    resolveFetchResult(result.getData());
                }

                @Override
                public void onRequestFailure(VolleyError error) {
                    // A failed prefetch closes the dialog at once, even while the other prefetches
                    // are still pending.
                    resolveFetchProcessFail();
                }
            });
        }

        curRealNameInfo = UserInfoManager.getInstance().getRealNameInfo();
        if (curRealNameInfo == null) {
            new RealNameChecker().check(new RequestListener<Response<CheckUsername>>() {
                @Override
                public void onRequestStart(Request<Response<CheckUsername>> request) {
                    showProgressDialog();
                }

                @Override
                public void onRequestSuccess(Response<CheckUsername> result) {
                    curRealNameInfo = result.getData();
                    resolveFetchResult(result.getData());
                }

                @Override
                public void onRequestFailure(VolleyError error) {
                    resolveFetchProcessFail();
                }
            });
        }

        curBankCardInfo = UserInfoManager.getInstance().getBankCardInfo();
        if (curBankCardInfo == null) {
            new BankCardChecker().check(new RequestListener<Response<CheckBankCard>>() {
                @Override
                public void onRequestStart(Request<Response<CheckBankCard>> request) {
                    showProgressDialog();
                }

                @Override
                public void onRequestSuccess(Response<CheckBankCard> result) {
                    curBankCardInfo = result.getData();
                    resolveFetchResult(result.getData());
                }

                @Override
                public void onRequestFailure(VolleyError error) {
                    resolveFetchProcessFail();
                }
            });
        }
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        tvAllowWithdrawAmount = (TextView) findViewById(R.id.allow_withdraw_amount);
        tvFreezeAmount = (TextView) findViewById(R.id.freeze_amount);
        btWithdraw = (Button) findViewById(R.id.withdraw);
        btRecharge = (Button) findViewById(R.id.recharge);

        listview = (PullToRefreshListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which asks for the next page.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 makes onRequestSuccess clear the list before adding the new
                // records.
                mPageIndex = 1;
                fetchFundsFlow(mPageIndex);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page index is advanced before the request and is rolled back in
                // onRequestFailure, so the next pull-up asks for the same page again.
                mPageIndex++;
                fetchFundsFlow(mPageIndex);
            }
        });

        // The balance labels exist only from this point on, so they are filled here from the
        // cache; when nothing is cached this starts a finance query instead.
        updateFinanceDisplay();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only intents built by update() carry UPDATE set to true; any other intent delivered here
        // is ignored.
        if (intent.hasExtra("UPDATE") && intent.getBooleanExtra("UPDATE", false)) {
            fetchUserFinances();
            refreshFundsFlow();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Redraws and reloads page 1 only when a snapshot was already shown, the cache also holds
        // finances and the two draw amounts compare unequal with !=; the first display happens in
        // initViews, not here.
        UserFinances userFinances = UserInfoManager.getInstance().getUserFinances();
        if (mUserFinances != null && userFinances != null) {
            if (mUserFinances.getCurDrawAmt() != userFinances.getCurDrawAmt()) {
                updateFinanceDisplay();
                refreshFundsFlow();
            }
        }
    }

    private void fetchUserFinances() {
        FinancesQuerier querier = new FinancesQuerier();
        querier.query(new RequestListener<Response<UserFinances>>() {
            @Override
            public void onRequestStart(Request<Response<UserFinances>> request) {
                showProgressDialog();
            }

            @Override
            public void onRequestSuccess(Response<UserFinances> result) {
                // The response is not read; updateFinanceDisplay takes the finances from the
                // UserInfoManager cache and calls this method again if that is still empty.
                updateFinanceDisplay();
                dismissProgressDialog();
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * update user's finance info.
     */
    private void updateFinanceDisplay() {
        if (UserInfoManager.getInstance() != null) {
            mUserFinances = UserInfoManager.getInstance().getUserFinances();
            // Labels are written only when the formatted text is non-empty and the views exist, so
            // a call before initViews only records mUserFinances.
            if (mUserFinances != null) {
                if (mUserFinances.getCurDrawAmt() != null) {
                    String curDrawAmt = FinancialUtil.formatWithThousandsSeparator(mUserFinances.getCurDrawAmt());
                    if (!TextUtils.isEmpty(curDrawAmt)) {
                        if (tvAllowWithdrawAmount != null) {
                            tvAllowWithdrawAmount.setText(curDrawAmt);
                        }
                    }
                }

                // The cash-fund amount is what fills the frozen-amount label.
                if (mUserFinances.getCurCashFund() != null) {
                    String freezeAmount = FinancialUtil.formatWithThousandsSeparator(mUserFinances.getCurCashFund());
                    if (!TextUtils.isEmpty(freezeAmount)) {
                        if (tvFreezeAmount != null) {
                            tvFreezeAmount.setText(freezeAmount);
                        }
                    }
                }
            } else {
                // Nothing cached: query the finances; the success callback comes back here to
                // render them.
                fetchUserFinances();
            }
        }
    }

    /**
     * Click to start the withdraw process: verify the password first, then
     * check whether user had applied conditions.
     */
    public void withdraw(View v) {
        // Only a successful password verification moves on to the account checks; on success the
        // progress dialog shown at request start is not closed, and the check chain keeps it up.
        PasswordVerifier verifier = new PasswordVerifier(this, new PasswordVerifier.PasswordVerifyListener() {
            @Override
            public void onVerifyStart(Request<Response<Integer>> request) {
                SimpleLogger.log_e("PasswordVerifier", ((BaseRequest) request).getUrlWithParams());
                showProgressDialog();
            }

            @Override
            public void onVerifySuccess(Response<Integer> response) {
                startCheckProcess();
            }

            @Override
            public void onVerifyFailure(VolleyError error) {
                dismissProgressDialog();

                // A ResponseError with no message goes to the generic error handler, one with a
                // message carries the server response whose text and data drive the wrong-password
                // dialog, and any other error also goes to the generic handler.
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

    private void showPassWrongDialog(final Response<Integer> originResponse) {
        new AlertDialog.Builder(this).showMessageWithPositive(originResponse.getMsg(),
                null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A data value of 2 or more, for example 2, ends the session: this screen
                        // closes, the cached user info is cleared and login opens; a value of 1 or
                        // a null value only closes the dialog.
                        if (originResponse.getData() != null && originResponse.getData() >= 2) {
                            BalanceActivity.this.finish();
                            reLogin();
                        }
                    }
                });
    }

    private void reLogin() {
        UserInfoManager.getInstance().clear();
        LoginActivity.enter(this);
    }

    public void recharge(View v) {
        RechargeWayActivity.enter(this);
    }

    /**
     * Start to check whether user had applied the conditions of withdraw.
     */
    private void startCheckProcess() {
        // firstly interrupt current request.
        interruptCurrentRequest();
        // then start to check whether user had bindTel.
        checkUserTel();
    }

    /**
     * check whether user had bindTel.
     */
    private void checkUserTel() {
        // First link of the withdraw chain: the progress dialog shown here stays up through the
        // real-name and bank-card checks, whose start callbacks only log, until resolveCheckResult
        // or resolveCheckProcessFail closes it.
        TelephoneChecker checker = new TelephoneChecker();
        checker.check(new RequestListener<Response<CheckTelephone>>() {
            @Override
            public void onRequestStart(Request<Response<CheckTelephone>> request) {
                showProgressDialog();
                SimpleLogger.log_e("TelephoneChecker", ((BaseRequest) request).getUrlWithParams());
            }

            @Override
            public void onRequestSuccess(Response<CheckTelephone> result) {
                resolveCheckResult(result.getData());
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                resolveCheckProcessFail();
            }
        });
    }

    /**
     * check whether user has real name.
     */
    private void checkUserRealName() {
        RealNameChecker checker = new RealNameChecker();
        checker.check(new RequestListener<Response<CheckUsername>>() {
            @Override
            public void onRequestStart(Request<Response<CheckUsername>> request) {
                SimpleLogger.log_e("RealNameChecker", ((BaseRequest) request).getUrlWithParams());
            }

            @Override
            public void onRequestSuccess(Response<CheckUsername> result) {
                resolveCheckResult(result.getData());
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                resolveCheckProcessFail();
            }
        });
    }

    /**
     * check whether user had bound bank card.
     */
    private void checkUserBankcard() {
        BankCardChecker checker = new BankCardChecker();
        checker.check(new RequestListener<Response<CheckBankCard>>() {
            @Override
            public void onRequestStart(Request<Response<CheckBankCard>> request) {
                SimpleLogger.log_e("BankCardChecker", ((BaseRequest) request).getUrlWithParams());
            }

            @Override
            public void onRequestSuccess(Response<CheckBankCard> result) {
                resolveCheckResult(result.getData());
            }

            @Override
            public void onRequestFailure(VolleyError error) {
                resolveCheckProcessFail();
            }
        });
    }

    /**
     * Handles the prefetch from initData: each response closes the dialog only if the other two
     * statuses are already filled, so with two requests pending the first to arrive waits and the
     * second closes it. Cached statuses count as filled.
     */
    private void resolveFetchResult(CheckStatus status) {
        if (status instanceof CheckTelephone) {
            if (curRealNameInfo != null && curBankCardInfo != null) {
                dismissProgressDialog();
                RequestBuilder.notifyCurrentRequestComplete();
            }
        } else if (status instanceof CheckUsername) {
            if (curBoundTelInfo != null && curBankCardInfo != null) {
                dismissProgressDialog();
                RequestBuilder.notifyCurrentRequestComplete();
            }
        } else if (status instanceof CheckBankCard) {
            if (curBoundTelInfo != null && curRealNameInfo != null) {
                dismissProgressDialog();
                RequestBuilder.notifyCurrentRequestComplete();
            }
        }
    }

    private void resolveFetchProcessFail() {
        dismissProgressDialog();
        RequestBuilder.notifyCurrentRequestComplete();
    }

    /**
     * Moves the withdraw check along phone, real name and bank card: a non-zero status starts the
     * next check, and a zero status stops the chain and opens the matching binding screen. For
     * example phone 1 then real name 0 stops after two requests and opens the real-name screen.
     */
    private void resolveCheckResult(CheckStatus status) {
        if (status instanceof CheckTelephone) {
            if (status.getStatus() != 0) {
                checkUserRealName();
            } else {
                dismissProgressDialog();
                bindTel();
                RequestBuilder.notifyCurrentRequestComplete();
            }
        } else if (status instanceof CheckUsername) {
            if (status.getStatus() != 0) {
                checkUserBankcard();
            } else {
                dismissProgressDialog();
                // Reached only on the zero branch, so the status passed is always 0; the same
                // holds for bindBankCard below.
                bindRealName(status.getStatus());
                RequestBuilder.notifyCurrentRequestComplete();
            }
        } else if (status instanceof CheckBankCard) {
            // A non-zero bank-card status means every check passed: the withdraw screen opens, and
            // the funds-flow list, whose requests were cancelled when the chain began, is
            // refetched if it is still empty.
            dismissProgressDialog();
            if (status.getStatus() != 0) {
                WithdrawActivity.enter(this);
                continueInterruptedRequest();
            } else {
                bindBankCard(status.getStatus());
            }

            RequestBuilder.notifyCurrentRequestComplete();
        }
    }

    /**
     * A failed check ends the chain, closes the dialog and reloads page 1 if the list is still
     * empty.
     */
    private void resolveCheckProcessFail() {
        dismissProgressDialog();
        continueInterruptedRequest();

        RequestBuilder.notifyCurrentRequestComplete();
    }

    private void interruptCurrentRequest() {
        // cancel current all the BalanceActivity network request.
        cancelRequest();
    }

    private void continueInterruptedRequest() {
        // Reloads page 1 only when nothing is shown; a list that already holds records is left as
        // it is.
        if (dataSources.isEmpty()) {
            fetchFundsFlow(1);
        }
    }

    private void bindTel() {
        RegisterActivity.bindPhoneNumber(this);
    }

    private void bindRealName(int status) {
        Intent intent = new Intent(this, VerifyRealnameActivity.class);
        intent.putExtra("status", String.valueOf(status));
        // Reads the cached bank card status, not the one fetched during the chain, falling back to
        // the prefetched one. The extra is left out when neither is known, for example when the
        // prefetch in initData has not finished or has failed.
        CheckBankCard bankCardInfo = UserInfoManager.getInstance().getBankCardInfo();
        if (bankCardInfo == null) {
            bankCardInfo = curBankCardInfo;
        }
        if (bankCardInfo != null) {
            intent.putExtra("EXTRA_BANK_STATU", String.valueOf(bankCardInfo.getStatus()));
        }
        intent.putExtra("EXTRA_USER_ACTION", 0);
        startActivity(intent);
    }

    /**
     * Sends the zero status as a string extra with user action 0, the same two extras bindRealName
     * sends.
     */
    private void bindBankCard(int status) {
        Intent intent = new Intent(this, BankCardManagerActivity.class);
        intent.putExtra("EXTRA_BANK_STATU", String.valueOf(status));
        intent.putExtra("EXTRA_USER_ACTION", 0);
        startActivity(intent);
    }

    private void showProgressDialog() {
        ProgressDialog.showProgressDialog(this);
    }

    private void dismissProgressDialog() {
        ProgressDialog.dismissProgressDialog();
    }

    ////////////////////////////////////////////////////////////////////////
    //                                                                    //
    // below is fetch and process user's funds flow list.
    //                                                                    //
    ////////////////////////////////////////////////////////////////////////

    private void fetchFundsFlow(int pageIndex) {
        // The token is reread on every call instead of kept from initData, and pageNo is
        // overwritten in the shared map, so the map always matches the latest request built.
        mParams.put("token", UserInfoManager.getInstance().getToken());
        mParams.put("pageNo", pageIndex);

        // POSTs to the funds-flow path on the configured host, parses the body into a Response
        // holding a list of FundsFlow records, and passes the activity itself as the callbacks, so
        // results reach the overrides below.
        GsonRequest<Response<List<FundsFlow>>> request = new GsonRequest<>(Request.Method.POST,
                ApiConfig.getHost() + ApiConfig.ApiURL.FINANCY_FLOW_LIST, mParams,
                new TypeToken<Response<List<FundsFlow>>>() {
                }.getType(),
                this, this);

        addRequest(request);
    }

    private void refreshFundsFlow() {
        mPageIndex = 1;
        fetchFundsFlow(mPageIndex);
    }

    @Override
    public void onRequestStart(Request<Response<List<FundsFlow>>> request) {
        super.onRequestStart(request);
        SimpleLogger.log_e("onRequestStart", ((BaseRequest) request).getUrlWithParams());
    }

    @Override
    public void onRequestFailure(VolleyError error) {
        super.onRequestFailure(error);

        // The refresh indicator is stopped on failure here and on success below.
        listview.onRefreshComplete();
        // Undoes the pull-up advance: a failed request for page 3 leaves mPageIndex at 2, while a
        // failed page 1 stays at 1.
        if (mPageIndex > 1) {
            mPageIndex--;
        }

        // Parse failures carry the raw JSON, which is logged.
        if (error instanceof JsonParseError) {
            SimpleLogger.log_e("onRequestFailure", ((JsonParseError) error).getOriginJson());
        }
    }

    @Override
    public void onRequestSuccess(Response<List<FundsFlow>> result) {
        super.onRequestSuccess(result);

        listview.onRefreshComplete();

        if (result != null) {
            // A response that is not a success changes nothing beyond stopping the refresh
            // indicator.
            if (result.isSuccess()) {
                // mPageIndex decides replace or append: at index 1 the list is cleared, so a
                // pull-down after three loaded pages of 30 records leaves only the new 10; at
                // higher indexes records are appended.
                if (mPageIndex == 1) {
                    dataSources.clear();
                }
                dataSources.addAll(result.getData());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
