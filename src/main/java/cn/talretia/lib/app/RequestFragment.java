/*
 * Sends Volley requests for a fragment and passes Volley's success and error callbacks on to
 * overridable hooks. When the host activity is a RequestActivity, sending, cancelling and
 * reloading are handed to that activity. Otherwise the fragment keeps the last request itself and
 * queues it through RequestManager. In both paths onRequestStart runs before the request is
 * queued.
 */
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
 * send request using volley
 */
public class RequestFragment<T> extends NetFragment implements RequestOperate<T>, RequestListener<T>, Response.ErrorListener, Response.Listener<T> {

    /**
     * Last request accepted by addRequest; reloadRequest resends it when no RequestActivity hosts
     * the fragment.
     */
    private Request<T> request;
    /**
     * Only read and written through isCurrentRequest and setCurrentRequest.
     */
    private boolean isCurrentRequest;

    /**
     * When hosted by a RequestActivity the request is recorded, started here and handed to the
     * activity.
     */
    @Override
    public void addRequest(Request<T> request) {
        // In this branch the request goes straight to the activity, without the null and empty-URL
        // checks below.
        if (getActivity() instanceof RequestActivity) {
            this.request = request;
            onRequestStart(request);
            ((RequestActivity) getActivity()).addRequest(request);
        } else if (request == null) {
            // A null or URL-less request is only logged, and the stored request is left as it was.
            SimpleLogger.log_w("addRequest", "resquest为Null");
        } else if (TextUtils.isEmpty(request.getUrl())) {
            SimpleLogger.log_w("addRequest", "不存在URL的请求");
        } else {
            this.request = request;
            onRequestStart(request);
            SimpleLogger.log_i("addRequest", request.getUrl());
            RequestManager.addRequest(request);
        }
    }

    @Override
    public void cancelRequest() {
        if (getActivity() instanceof RequestActivity) {
            ((RequestActivity) getActivity()).cancelRequest();
        } else {
            if (request != null) {
                request.cancel();
            }
        }
    }

    @Override
    public void reloadRequest() {
        if (getActivity() instanceof RequestActivity) {
            ((RequestActivity) getActivity()).reloadRequest();
        } else {
            // Resends the stored request; if none was ever stored, addRequest receives null and
            // only logs a warning.
            addRequest(request);
        }
    }

    /**
     * Volley success and error callbacks map directly onto the request hooks.
     */
    @Override
    public void onResponse(T arg0) {
        onRequestSuccess(arg0);
    }

    @Override
    public void onErrorResponse(VolleyError arg0) {
        onRequestFailure(arg0);
    }

    /**
     * Empty hooks for subclasses to override.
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

    public boolean isCurrentRequest() {
        return isCurrentRequest;
    }

    public void setCurrentRequest(boolean currentRequest) {
        isCurrentRequest = currentRequest;
    }
}
