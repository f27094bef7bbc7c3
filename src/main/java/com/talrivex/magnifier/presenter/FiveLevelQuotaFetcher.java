/*
 * Fetches the five-level quote for one instrument code and, when looping is on, schedules the next
 * fetch a set delay after each success, so a single fetch() call starts a poll that keeps itself
 * going. mPending marks that a request is in flight or a repeat is posted. It goes false on any
 * failure, or when a success arrives while looping is off. After setLoopPullEnable(false), a
 * repeat that is already posted still runs once and the poll ends after its reply. Callers can
 * check isPending() before fetch() to avoid starting a second loop alongside the first.
 */
package com.talrivex.magnifier.presenter;

import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.commodity.FiveLevelQuota;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.request.RequestBuilder;
import com.talrivex.magnifier.request.ResponseError;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取五档行情的数据
 */
public class FiveLevelQuotaFetcher {

    public interface OnFetchListener {
        void onFetchStart(Request request);

        void onFetchSuccess(Response<FiveLevelQuota> response);

        void onFetchFailure(VolleyError error);
    }

    /**
     * A default for callers to pass in. The mLoopPullDelay field itself starts at 0, so enabling
     * looping without setting a delay repeats straight after each success.
     */
    public static final long DEFAULT_LOOP_DELAY = 500;

    private String mInstrumentCode;
    private boolean mLoopPullEnable;
    private long mLoopPullDelay;
    /** A fetch is on its way or posted: the loop goes on by itself. */
    private boolean mPending;

    public FiveLevelQuotaFetcher(String instrumentCode) {
        mInstrumentCode = instrumentCode;
    }

    public void setLoopPullEnable(boolean enable) {
        mLoopPullEnable = enable;
    }

    public boolean isPending() {
        return mPending;
    }

    public void setLoopPullDelay(long delayMillis) {
        mLoopPullDelay = delayMillis;
    }

    /**
     * Fluent form: new FiveLevelQuotaFetcher(code).loop(DEFAULT_LOOP_DELAY).fetch(l) fetches again
     * 500 ms after each reply arrives, so the period is that delay plus the request time.
     */
    public FiveLevelQuotaFetcher loop(long delayMillis) {
        setLoopPullEnable(true);
        setLoopPullDelay(delayMillis);
        return this;
    }

    /**
     * mPending is set before sending, so isPending() is true from the first call onward.
     */
    public void fetch(final OnFetchListener l) {
        mPending = true;
        Map<String, Object> params = new HashMap<>();
        params.put("futuresType", mInstrumentCode);
        RequestBuilder.with(ApiConfig.getFullUrl("/futuresquota/getNewCotsData"))
                .method(Request.Method.POST)
                .param(params)
                .setResponseType(new TypeToken<Response<FiveLevelQuota>>() {
                }.getType())
                .listen(new RequestBuilder.RequestStateListener<Response<FiveLevelQuota>>() {
                    @Override
                    public void onRequestStart(Request<Response<FiveLevelQuota>> request) {
                        if (l != null) l.onFetchStart(request);
                    }

                    @Override
                    public void onRequestSuccess(Response<FiveLevelQuota> response) {
                        if (l != null) l.onFetchSuccess(response);
                        // Example: with looping on, mPending stays true and the next fetch is
                        // posted after mLoopPullDelay; with looping off it drops to false and the
                        // poll ends here.
                        mPending = mLoopPullEnable;
                        if (mLoopPullEnable) {
                            delayPull(mLoopPullDelay, l);
                        }
                    }

                    @Override
                    public void onRequestFailure(Throwable e) {
                        // Any failure ends the loop; calling fetch() again starts a new one.
                        mPending = false;
                        VolleyError error;
                        if (e instanceof VolleyError) {
                            error = (VolleyError) e;
                        } else {
                            error = new VolleyError(e);
                        }
                        // With no listener, the error is shown through SimpleErrorListener
                        // instead, so it is never silent.
                        if (l != null) {
                            l.onFetchFailure(error);
                        } else {
                            new SimpleErrorListener(true).onErrorResponse(error);
                        }
                    }

                    @Override
                    public boolean determineResult(Response<FiveLevelQuota> response) {
                        return response != null && response.isSuccess() && response.getData() != null;
                    }

                    @Override
                    public VolleyError customerError(Response<FiveLevelQuota> response) {
                        return response != null ? new ResponseError(response) : new EmptyDataError(response);
                    }
                }).send();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one; the repeat then calls fetch on that thread with the same listener.
     */
    private void delayPull(long delayMillis, final OnFetchListener l) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fetch(l);
            }
        }, delayMillis);
    }

}
