/*
 * Shows a toast on each connectivity broadcast: a network error when NetInfoUtil reports a type of
 * 0 or less, and otherwise a Wi-Fi or mobile-data notice. The first connected broadcast each
 * receiver instance gets is silent.
 */
package com.talrivex.magnifier.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.talrivex.magnifier.R;

public class NetworkReceiver extends BroadcastReceiver
{
    /**
     * Starts false, so the first connected event only sets it; from then on it stays true,
     * including after a loss of network.
     */
    private boolean mPrintable = false;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
            int currentNetType = NetInfoUtil.getCurrentNetType(context);
            if (currentNetType > 0)
            {
                // 首次连接不提示
                if (mPrintable)
                {
                    if (currentNetType == ConnectivityManager.TYPE_WIFI)
                        ToastUtil.showShortToastMsg(R.string.netinfo_wifi);
                    else
                        ToastUtil.showShortToastMsg(R.string.netinfo_2g3g4g);
                }else
                    mPrintable = true;
            } else
            {
                ToastUtil.showShortToastMsg(R.string.network_error);
                mPrintable = true;
            }
        }

    }
}
