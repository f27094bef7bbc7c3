/*
 * Callbacks for a typed Volley request: when it starts, when it succeeds with the parsed response,
 * and when it fails with a VolleyError.
 */
package cn.talretia.lib.module.net;

import com.android.volley.Request;
import com.android.volley.VolleyError;

public interface RequestListener<T> {
    public void onRequestStart(Request<T> request);

    public void onRequestSuccess(T response);

    public void onRequestFailure(VolleyError error);
}
