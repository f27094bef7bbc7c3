package com.talrivex.magnifier.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of network the device is connected through.
 */
public class NetInfoUtil {

    private static final int NET_TYPE_NONE = 0;
    /** Equal to ConnectivityManager.TYPE_WIFI (1), which NetworkReceiver compares with. */
    private static final int NET_TYPE_WIFI = ConnectivityManager.TYPE_WIFI;
    /**
     * These are this class's own values, not ConnectivityManager types. There TYPE_MOBILE is 0,
     * which here means no connection.
     */
    private static final int NET_TYPE_MOBILE = 2;
    private static final int NET_TYPE_OTHER = 3;

    /**
     * @return 0 without a connection, 1 on Wi-Fi, 2 on mobile data, 3 on any other connected
     * network: a positive value means connected
     */
    public static int getCurrentNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is treated like having no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that is still connecting counts as no connection.
        if (info == null || !info.isConnected()) {
            return NET_TYPE_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NET_TYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NET_TYPE_MOBILE;
            default:
                return NET_TYPE_OTHER;
        }
    }
}
