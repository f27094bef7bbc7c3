/*
 * Shows the bank-transfer instructions screen. The title bar's right button opens a dialog with
 * the transfer tips. Two view handlers open the phone dialer with the customer-service number and
 * copy the company account number to the clipboard.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import cn.talretia.lib.debug.SimpleLogger;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.utils.Util;
import com.talrivex.magnifier.widget.TitleBar;

/**
 * @Description: 转账汇款
 */

public class BankTransferIntroActivity extends BaseActivity {

    public static void enter(Context context) {
        Intent intent = new Intent(context, BankTransferIntroActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(R.layout.activity_bank_transfer_introduction);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setOnButtonsClickListener(new TitleBar.OnRightButtonClickListener() {
            @Override
            public void onRightClick(View view) {
                // Tip text is left-aligned and centred vertically.
                new AlertDialog.Builder(BankTransferIntroActivity.this).showMessageWithPositive(R.string.transfer_remit_tips, Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
        });
    }

    /**
     * ACTION_DIAL only fills in the number in the dialer, so no call permission is needed.
     * Checking resolveActivity first avoids an exception on devices without a dialer; there it
     * only logs.
     */
    public void dialCustomerServiceTel(View v) {
        Uri uri = Uri.parse("tel:" + getString(R.string.customer_service_number));
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            SimpleLogger.log_e("openAliPay", "intent==null");
        }
    }

    public void copyBankCardNumber(View view) {
        Util.copyToClipboard(this, getString(R.string.company_bank_number));
        // Confirms the copy with a short toast.
        ToastUtil.showShortToastMsg("已经复制到剪贴板");
    }
}
