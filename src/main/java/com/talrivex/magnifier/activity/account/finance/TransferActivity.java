/*
 * Lets the user request a transfer either to a bank card or to a zfb account, choosing the mode by
 * whether the title resource passed in the launch intent equals R.string.transfer_remit. On create
 * it reads that resource, then fills the form from transfer accounts cached in UserInfoManager. If
 * none are cached, it posts the token to fetch them, and the activity's own request callbacks
 * store and show the result. The next-step button is enabled only while both fields hold text.
 * Tapping it checks that the amount is at least 50 and posts a transfer to the bank or zfb
 * endpoint through a separate listener, which opens the matching intro screen on success.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.finance.TransferAccounts;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.request.RequestBuilder;
import com.talrivex.magnifier.request.ResponseError;
import com.talrivex.magnifier.widget.TitleBar;

import java.util.HashMap;
import java.util.Map;

/**
 * The BaseActivity type argument ties the activity's request callbacks to
 * Response<TransferAccounts>, which only the accounts fetch uses; the TextWatcher is attached to
 * both input fields.
 */
public class TransferActivity extends BaseActivity<Response<TransferAccounts>> implements TextWatcher {
    /**
     * String resource id from the intent, 0 when absent; it sets the title bar and is also the
     * mode switch, where R.string.transfer_remit means bank card and any other value means zfb.
     */
    private int titleRes;

    private TextView tvTransferAccount;
    private EditText etTransferAccount;
    private EditText etRechargeAmount;
    private Button btNextStep;
    private TextView tvTip;
    private TextView tvTips;

    /**
     * The titleRes passed here decides which transfer mode the screen opens in.
     */
    public static void enter(Context context, int titleRes) {
        Intent intent = new Intent(context, TransferActivity.class);
        intent.putExtra("TITLE", titleRes);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, because initViews reads titleRes to choose labels and
        // prefill.
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_transfer);

        // Fetches only when nothing is cached; the views already exist, so onRequestSuccess can
        // write the fetched account into the field.
        if (UserInfoManager.getInstance().getTransferAccounts() == null) {
            updateTransferAccounts();
        }
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        titleRes = intent.getIntExtra("TITLE", 0);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(titleRes);

        tvTransferAccount = (TextView) findViewById(R.id.tv_transfer_account);
        etTransferAccount = (EditText) findViewById(R.id.et_transfer_account);
        // The same watcher is added to the amount field below, so editing either field recomputes
        // the button state in afterTextChanged.
        etTransferAccount.addTextChangedListener(this);
        etRechargeAmount = (EditText) findViewById(R.id.recharge_amount);
        btNextStep = (Button) findViewById(R.id.bt_next_step);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        String title;
        TransferAccounts transferAccounts = UserInfoManager.getInstance().getTransferAccounts();
        // Bank mode changes the label, hint and tip texts; zfb mode keeps the layout's defaults
        // and only prefills the account.
        if (titleRes == R.string.transfer_remit) {
            title = getString(R.string.bank_card_number);
            tvTransferAccount.setText(title + "    ");
            etTransferAccount.setHint(R.string.enter_bank_card_number);
            if (transferAccounts != null) {
                etTransferAccount.setText(transferAccounts.getBankNumber());
                // Moves the cursor to the end of the prefilled card number.
                etTransferAccount.setSelection(etTransferAccount.getText().length());
            }
            tvTip.setText(R.string.tips);
            tvTip.setTextColor(getResources().getColor(R.color.brand_primary));
            // The cast requires tvTip to sit in a LinearLayout; this block moves it to the left
            // only in bank mode.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvTip.getLayoutParams();
            lp.gravity = Gravity.LEFT;
            tvTip.setLayoutParams(lp);
            tvTips.setText(R.string.transfer_remit_tips);
        } else {
            title = getString(R.string.zfb_account);
            if (transferAccounts != null) {
                etTransferAccount.setText(transferAccounts.getZfbAccount());
            }
        }
        ((TextView) findViewById(R.id.tv_tip1)).setText(getString(R.string.transfer_tip1, title));
        etRechargeAmount.addTextChangedListener(this);
        btNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double dValue;
                try {
                    // Text that cannot be parsed, such as "abc", throws and shows the same
                    // minimum-amount message as a too-small value.
                    dValue = Double.parseDouble(etRechargeAmount.getText().toString());
                } catch (NumberFormatException e) {
                    new AlertDialog.Builder(TransferActivity.this).showMessageWithPositive(R.string.recharge_amount_least);
                    return;
                }
                // For example "49.99" parses but is rejected here, while "50" passes and is sent.
                if (dValue < 50) {
                    new AlertDialog.Builder(TransferActivity.this).showMessageWithPositive(R.string.recharge_amount_least);
                } else {
                    // The account goes out exactly as typed; the only check on it is the non-empty
                    // rule that enables the button.
                    requestTransfer(etTransferAccount.getText().toString(), dValue);
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any character counts, so a field holding only spaces still enables the button.
        btNextStep.setEnabled(etRechargeAmount.getText().length() > 0 && etTransferAccount.getText().length() > 0);
    }

    /**
     * Fetches the saved transfer accounts; the result returns through this activity's
     * onRequestStart, onRequestSuccess and onRequestFailure, because it is registered as both
     * listeners.
     */
    private void updateTransferAccounts() {
        Map<String, Object> map = new HashMap<>();
        map.put("token", UserInfoManager.getInstance().getToken());
        Request request = RequestBuilder.with(ApiConfig.getFullUrl(ApiConfig.ApiURL.TRANSFER_ACCOUNTS))
                .method(Request.Method.POST)
                .param(map)
                .setResponseType(new TypeToken<Response<TransferAccounts>>() {
                }.getType())
                .setResponseListener(this)
                .setErrorListener(this)
                .build();
        addRequest(request);
    }

    @Override
    public void onRequestStart(Request<Response<TransferAccounts>> request) {
        super.onRequestStart(request);
        // Each start shows the progress dialog, and both the success and failure callbacks dismiss
        // it.
        ProgressDialog.showProgressDialog(this);
    }

    @Override
    public void onRequestSuccess(Response<TransferAccounts> result) {
        super.onRequestSuccess(result);
        ProgressDialog.dismissProgressDialog();
        // A null response, an unsuccessful flag or null data leaves both the cache and the field
        // unchanged, with no message.
        if (result != null && result.isSuccess()) {
            TransferAccounts transferAccounts = result.getData();
            if (transferAccounts != null) {
                UserInfoManager.getInstance().setTransferAccounts(transferAccounts);
                if (etTransferAccount != null) {
                    // Picks bankNumber or zfbAccount by mode and overwrites whatever the user has
                    // already typed.
                    etTransferAccount.setText(titleRes == R.string.transfer_remit ? transferAccounts.getBankNumber() : transferAccounts.getZfbAccount());
                    etTransferAccount.setSelection(etTransferAccount.getText().length());
                }
            }
        }
    }

    @Override
    public void onRequestFailure(VolleyError error) {
        super.onRequestFailure(error);
        ProgressDialog.dismissProgressDialog();
    }

    /**
     * Starts from the zfb path and switches to the bank path in remit mode; the amount is sent as
     * a double under "money" and the account under a mode-specific key.
     */
    private void requestTransfer(final String account, final double amount) {
        String urlPath = ApiConfig.ApiURL.ZFB_TRANSFER;
        Map<String, Object> map = new HashMap<>();
        map.put("token", UserInfoManager.getInstance().getToken());
        map.put("money", amount);
        if (titleRes == R.string.transfer_remit) {
            urlPath = ApiConfig.ApiURL.BANK_TRANSFER;
            map.put("bankNumber", account);
        } else {
            map.put("zfbNumber", account);
        }

        Log.e("account", "TransferActivity>>>" + urlPath);

        // Uses its own RequestStateListener instead of the activity callbacks, so the handler that
        // stores fetched accounts is not invoked for transfers.
        RequestBuilder.with(ApiConfig.getFullUrl(urlPath))
                .method(Request.Method.POST)
                .setResponseType(new TypeToken<Response>() {
                }.getType())
                .param(map)
                .listen(new RequestBuilder.RequestStateListener<Response>() {
                    @Override
                    public void onRequestStart(Request<Response> request) {
                        ProgressDialog.showProgressDialog(TransferActivity.this);
                    }

                    @Override
                    public void onRequestSuccess(Response response) {
                        ProgressDialog.dismissProgressDialog();
                        // The same titleRes check picks the intro screen that matches the transfer
                        // just requested.
                        if (titleRes == R.string.transfer_remit) {
                            BankTransferIntroActivity.enter(TransferActivity.this);
                        } else {
                            ZfbTransferIntroActivity.enter(TransferActivity.this);
                        }
                    }

                    @Override
                    public void onRequestFailure(Throwable e) {
                        ProgressDialog.dismissProgressDialog();
                        VolleyError volleyError;
                        // SimpleErrorListener accepts only VolleyError, so any other Throwable is
                        // wrapped first.
                        if (e instanceof VolleyError) {
                            volleyError = (VolleyError) e;
                        } else {
                            volleyError = new VolleyError(e);
                        }
                        new SimpleErrorListener(true).onErrorResponse(volleyError);
                    }

                    @Override
                    public boolean determineResult(Response response) {
                        // Only a non-null response with a success flag counts as a successful
                        // result.
                        return response != null && response.isSuccess();
                    }

                    @Override
                    public VolleyError customerError(Response response) {
                        // Builds the error for a rejected result: ResponseError when a response
                        // came back, EmptyDataError when it is null.
                        return response != null ? new ResponseError(response) : new EmptyDataError(response);
                    }
                }).send();
    }
}
