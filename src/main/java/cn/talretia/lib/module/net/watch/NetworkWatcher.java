/*
 * Callback that receives a network state code: mobile, Wi-Fi, other, or disconnected.
 */
package cn.talretia.lib.module.net.watch;

public interface NetworkWatcher {
    int NETWORK_TYPE_MOBLECONN = 1;
    int NETWORK_TYPE_WIFICONN = 2;
    int NETWORK_TYPE_OTHERCONN = 0;
    int NETWORK_TYPE_DISCONN = -1;

    void change(int networkTypes);
}
