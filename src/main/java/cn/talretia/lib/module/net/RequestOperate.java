/*
 * Operations to queue a typed Volley request, to cancel it and to reload it.
 */
package cn.talretia.lib.module.net;

import com.android.volley.Request;

public interface RequestOperate<T> {
    void addRequest(Request<T> request);
    void cancelRequest();
    void reloadRequest();
}
