/*
 * Shows the result of a submitted withdrawal and, when asked, when the money is expected to
 * arrive. enter packs a WithDrawResult as a serializable extra, and onCreate reads it back in
 * parserIntent before initViews. The initViews(View) override fills the amount, received amount,
 * fee, name and bank fields. fetchIntoTime posts the token and the withdrawal id to the done-date
 * endpoint through addRequest, with this activity as both listeners, and the request callbacks
 * show and hide the progress dialog. A successful reply with data opens a dialog that cannot be
 * cancelled, and its button closes this screen.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.web.WebViewActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.finance.DoneDateTitles;
import com.talrivex.magnifier.model.newmodel.finance.WithDrawResult;
import com.talrivex.magnifier.request.RequestBuilder;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.widget.TitleBar;

import java.util.HashMap;
import java.util.Map;

/**
 * The type argument matches the response type that onRequestSuccess receives for the done-date
 * request.
 */
public class WithdrawResultActivity extends BaseActivity<Response<DoneDateTitles>> {

    /**
     * Withdrawal data from the intent. It is null when the extra is missing, and then the fields
     * keep their layout defaults.
     */
    private WithDrawResult mWithDrawResult;

    public static void enter(Context context, WithDrawResult withDrawResult) {
        Intent intent = new Intent(context, WithdrawResultActivity.class);
        intent.putExtra("WITH_DRAW_RESULT", withDrawResult);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be read before the views are set up, because the field values come from
        // it.
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_takecash_result);
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        mWithDrawResult = ((WithDrawResult) intent.getSerializableExtra("WITH_DRAW_RESULT"));
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        final TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        // The title bar back button is hidden, so the arrival-time dialog's button is the path in
        // this class that finishes the screen.
        titleBar.setBackButtonGone(true);

        if (mWithDrawResult != null) {
            // Each amount goes through Double.valueOf and then the thousands-separator formatter.
            // Unlike the detail screen, no currency unit is appended.
            final String withdrawAmount = FinancialUtil.formatWithThousandsSeparator(Double.valueOf(mWithDrawResult.getInOutAmt()));
            ((TextView) findViewById(R.id.withdraw_amount)).setText(withdrawAmount);

            final String receiveAmount = FinancialUtil.formatWithThousandsSeparator(Double.valueOf(mWithDrawResult.getFactAmt()));
            ((TextView) findViewById(R.id.receive_amount)).setText(receiveAmount);

            final String fee = FinancialUtil.formatWithThousandsSeparator(Double.valueOf(mWithDrawResult.getFactTax()));
            ((TextView) findViewById(R.id.fee)).setText(fee);

            ((TextView) findViewById(R.id.name)).setText(mWithDrawResult.getUserName());

            ((TextView) findViewById(R.id.bank_name)).setText(mWithDrawResult.getBank());
        }
    }

    /**
     * Reads mWithDrawResult's id without a null check, so it depends on the extra having been
     * present.
     */
    public void fetchIntoTime(View v) {
        final Map<String, Object> map = new HashMap<>();
        map.put("token", UserInfoManager.getInstance().getToken());
        map.put("ioId", mWithDrawResult.getId());

        final Request request = RequestBuilder.with(ApiConfig.getHost() + ApiConfig.ApiURL.WITH_DRAW_DONE_DATE)
                .method(Request.Method.POST)
                .param(map)
                .setResponseType(new TypeToken<Response<DoneDateTitles>>() {
                }.getType())
                .setResponseListener(this)
                .setErrorListener(this)
                .build();
        // Handed to the base class. The progress dialog is shown in onRequestStart rather than
        // here.
        addRequest(request);
    }

    @Override
    public void onRequestStart(Request request) {
        super.onRequestStart(request);
        ProgressDialog.showProgressDialog(this);
    }

    @Override
    public void onRequestSuccess(Response<DoneDateTitles> result) {
        super.onRequestSuccess(result);
        ProgressDialog.dismissProgressDialog();
        // A null result, a failure flag or missing data only closes the progress dialog, with no
        // message shown.
        if (result != null && result.isSuccess()) {
            final DoneDateTitles multiTitle = result.getData();
            if (multiTitle != null) {
                showIntoTimeDialog(multiTitle.getMainTitle(), multiTitle.getSubTitle());
            }
        }

    }

    @Override
    public void onRequestFailure(VolleyError error) {
        super.onRequestFailure(error);
        ProgressDialog.dismissProgressDialog();
    }

    private void showIntoTimeDialog(String title1, String title2) {
        final View contentView = View.inflate(this, R.layout.dialog_withdraw_into_time, null);
        final TextView tvTitle1 = (TextView) contentView.findViewById(R.id.title1);
        tvTitle1.setText(title1);
        final TextView tvTitle2 = (TextView) contentView.findViewById(R.id.title2);
        tvTitle2.setText(title2);

        // Neither the back key nor a touch outside can cancel the dialog, so its single button is
        // the only way out. That button dismisses the dialog and then finishes this activity.
        new AlertDialog.Builder(WithdrawResultActivity.this)
                .setContentView(contentView)
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .setLeftButton(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).create().show();
    }

    /**
     * Opens the web view with the fee_desc string resource as its content, under the fee title.
     */
    public void viewFeeDescription(View view) {
        final String title = getString(R.string.withdraw_fee_title);
        WebViewActivity.openWebLoadData(this, title, getString(R.string.fee_desc));
    }
}
