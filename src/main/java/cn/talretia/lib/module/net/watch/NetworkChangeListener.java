/*
 * Broadcast receiver with a public no-argument constructor whose onReceive takes no action on any
 * intent.
 */
package cn.talretia.lib.module.net.watch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeListener extends BroadcastReceiver {

    public NetworkChangeListener() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
