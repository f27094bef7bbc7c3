/*
 * Explains a transfer to a fixed payment account. One action copies the account to the clipboard
 * and shows a toast. The other copies it and then launches the installed payment app, or shows an
 * install prompt when that app cannot be launched.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.utils.Util;

public class ZfbTransferIntroActivity extends BaseActivity {


    public static void enter(Context context) {
        Log.e("account", "ZfbTransferIntroActivity>>>准备进入支付宝");
        context.startActivity(new Intent(context, ZfbTransferIntroActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(R.layout.activity_zfb_transfer_introduction);

    }

    public void copyZfbAccount(View v) {
        Util.copyToClipboard(this, "transfer@payee.example");
        ToastUtil.showShortToastMsg("已经复制到剪贴板");
    }

    /**
     * Copies first so the account is already on the clipboard when the app opens.
     * getLaunchIntentForPackage returns null when the package is not installed, and
     * resolveActivity checks that some activity can handle the intent.
     */
    public void openAliPay(View v) {
        Util.copyToClipboard(this, "transfer@payee.example");
        final Intent intent = getPackageManager().getLaunchIntentForPackage("com.eg.android.AlipayGphone");
        if (intent == null || intent.resolveActivity(getPackageManager()) == null) {
            ToastUtil.showShortToastMsg("检测到您未安装支付宝，请先安装支付宝");
        } else {
            startActivity(intent);
        }
    }

}
