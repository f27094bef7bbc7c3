package cn.talretia.lib.app;

import android.text.TextUtils;

import cn.talretia.lib.debug.SimpleLogger;
import cn.talretia.lib.module.net.RequestListener;
import cn.talretia.lib.module.net.RequestOperate;
import cn.talretia.lib.module.net.volley.RequestManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * send request using volley: the activity twin of {@link RequestFragment}, which hands its
 * requests to a RequestActivity host. Requests are queued under this activity as tag.
 */
public class RequestActivity<T> extends StandardActivity implements RequestOperate<T>, RequestListener<T>, Response.Listener<T>, Response.ErrorListener {

    private Request<T> request;

    @Override
    public void addRequest(Request<T> request) {
        // A null or url-less request is only logged, in debug builds, and dropped. The stored
        // request stays as it was.
        if (request == null) {
            SimpleLogger.log_w("addRequest", "resquest为Null");
        } else if (TextUtils.isEmpty(request.getUrl())) {
            SimpleLogger.log_w("addRequest", "不存在URL的请求");
        } else {
            // Stored so reloadRequest can send it again.
            this.request = request;
            onRequestStart(request);
            SimpleLogger.log_i("addRequest", request.getUrl());
            // Tagged with this activity, so cancelRequest cancels all of its queued requests.
            RequestManager.addRequest(request, this);
        }
    }

    /**
     * Cancels every pending request that this activity queued.
     */
    @Override
    public void cancelRequest() {
        RequestManager.cancelAll(this);
    }

    @Override
    public void reloadRequest() {
        // Before any accepted addRequest this passes null, which addRequest logs and ignores.
        addRequest(request);
    }

    @Override
    public void onResponse(T response) {
        // Volley delivers responses and errors on the main thread by default, so these hooks may
        // touch views.
        onRequestSuccess(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        onRequestFailure(error);
    }

    /**
     * Empty hook for subclasses, called just before the request is queued.
     */
    @Override
    public void onRequestStart(Request<T> resquest) {

    }

    @Override
    public void onRequestSuccess(T result) {

    }

    @Override
    public void onRequestFailure(VolleyError error) {

    }
}
