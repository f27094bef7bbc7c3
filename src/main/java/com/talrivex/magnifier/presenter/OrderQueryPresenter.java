/*
 * Polls the status of futures orders after a payment by POSTing the token, fund type and order-id
 * string to the orderStatus endpoint. determineResult counts a reply as success when any order in
 * it succeeded. Otherwise customerError builds a FinalOrderError that records whether the batch
 * has finally failed or is still waiting. onRequestFailure sends a final failure or any other
 * error to the listener, but a waiting result goes to reQuery, which calls query again until the
 * timeout, measured from construction, has passed, and then reports onOrderQueryTimeout.
 */
package com.talrivex.magnifier.presenter;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.newmodel.FuturesPayResponse;
import com.talrivex.magnifier.model.newmodel.OrderStatus;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.request.RequestBuilder;
import com.talrivex.magnifier.request.ResponseError;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderQueryPresenter {
    /**
     * This is the default polling window in milliseconds, and setTimeout can replace it.
     */
    private static final long ORDER_TIMEOUT_DURATION = 5000;
    private OnOrderQueryListener<OrderStatus> listener;
    private String fundType;
    private String futuredOrderIdsStr;
    private String token;
    /**
     * Set when the presenter is created, and used by reQuery as the start of the polling window.
     */
    private long mTimeMillisWhenPaySuccess;
    private long timeout;
    private FuturesPayResponse fpr;

    public OrderQueryPresenter(String token, String fundType, String futuredOrderIdsStr) {
        this.token = token;
        this.fundType = fundType;
        this.futuredOrderIdsStr = futuredOrderIdsStr;
        this.mTimeMillisWhenPaySuccess = System.currentTimeMillis();
        this.timeout = ORDER_TIMEOUT_DURATION;

    }

    public OrderQueryPresenter(String token, FuturesPayResponse fpr) {
        // The three query fields come from the pay response, so fpr and its fund type must be
        // non-null because toString is called on the fund type.
        this(token, fpr.getFundType().toString(), fpr.getFuturedOrderIdsStr());
    }


    public void query(final OnOrderQueryListener<OrderStatus> listener) {
        // Kept in a field so that reQuery can send again with the same listener.
        this.listener = listener;
        String url = ApiConfig.getHost() + "/order/futures/orderStatus";
        Map<String, Object> mapParams = new HashMap<>();
        mapParams.put("token", token);
        mapParams.put("fundType", fundType);
        mapParams.put("futuredOrderIdsStr", futuredOrderIdsStr);
        Type type = new TypeToken<Response<List<OrderStatus>>>() {
        }.getType();
        RequestBuilder.with(url).method(Request.Method.POST).param(mapParams).setResponseType(type)
                .listen(new RequestBuilder.RequestStateListener<Response<List<OrderStatus>>>() {
                    @Override
                    public void onRequestStart(Request<Response<List<OrderStatus>>> request) {
                        if (listener != null) {
                            listener.onOrderQueryStart(request);
                        }
                    }

                    @Override
                    public void onRequestSuccess(Response<List<OrderStatus>> response) {
                        if (listener != null) {
                            listener.onOrderQuerySuccess(response);
                        }
                    }

                    @Override
                    public boolean determineResult(Response<List<OrderStatus>> response) {
                        // A null response or a null data list never counts as success, and null
                        // entries in the list are skipped.
                        if (response != null && response.getData() != null) {
                            List<OrderStatus> statusList = response.getData();
                            // succeeds as soon as any order reports success
                            for (OrderStatus orderStatus : statusList) {
                                if (orderStatus == null) {
                                    continue;
                                }
                                if (orderStatus.isSuccess()) {
                                    return true;
                                }
                            }
                            return false;
                        }
                        return false;
                    }

                    @Override
                    public VolleyError customerError(Response<List<OrderStatus>> response) {
                        // Builds the error handed to onRequestFailure: a FinalOrderError when
                        // there is a status list, a ResponseError when the data is null, and a
                        // plain VolleyError when there is no response at all.
                        VolleyError e;
                        if (response != null) {
                            if (response.getData() != null) {
                                List<OrderStatus> statusList = response.getData();
                                boolean finalFailed = false;
                                for (OrderStatus orderStatus : statusList) {
                                    if (orderStatus == null) {
                                        continue;
                                    }
                                    //一个等待，后面所有则等待；一个失败，后面所有必然失败
                                    if (orderStatus.isFail()) {
                                        finalFailed = true;
                                    } else if (orderStatus.isWait()) {
                                        finalFailed = false;
                                        break;
                                    }
                                }
                                e = new FinalOrderError(finalFailed);
                            } else {
                                e = new ResponseError(response);
                            }
                        } else {
                            e = new VolleyError("response is null");
                        }
                        return e;
                    }

                    @Override
                    public void onRequestFailure(Throwable e) {
                        if (listener != null) {
                            if (e instanceof VolleyError) {
                                // A finally failed FinalOrderError goes to the listener, a waiting
                                // one triggers another query instead of a callback, and any other
                                // VolleyError is passed through. All of this sits inside the
                                // listener null check, so with a null listener a waiting result
                                // does not re-query.
                                if (e instanceof FinalOrderError
                                        && ((FinalOrderError) e).isFinalFailed()) {
                                    listener.onOrderQueryFailure((FinalOrderError) e);
                                } else if (e instanceof FinalOrderError
                                        && ((FinalOrderError) e).isWait()) {
                                    reQuery();
                                } else {
                                    listener.onOrderQueryFailure((VolleyError) e);
                                }
                            } else {
                                listener.onOrderQueryFailure(new VolleyError(e));
                            }
                        }
                        Log.d("RequestLOG", "OrderQuery: notifyCurrentRequestComplete");
                    }
                }).send();
    }

    private void reQuery() {
        // Polling stops once more than timeout milliseconds have passed since construction. With
        // the default 5000, a wait result 5001 ms after creation reports a timeout, while one at
        // 4000 ms calls query again at once, with no delay between attempts.
        if (mTimeMillisWhenPaySuccess > 0 && System.currentTimeMillis() - mTimeMillisWhenPaySuccess > timeout) {
            if (listener != null) {
                listener.onOrderQueryTimeout();
            }
        } else {
            query(listener);
        }
    }

    /**
     * Only later reQuery checks use the new value, and the window still starts at construction.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public interface OnOrderQueryListener<T> {
        void onOrderQueryStart(Request<Response<List<T>>> request);

        void onOrderQuerySuccess(Response<List<T>> response);

        void onOrderQueryFailure(VolleyError error);

        void onOrderQueryTimeout();
    }

    /**
     * A non-static inner class, so each instance holds a reference to its presenter. isFinalFailed
     * and isWait are exact opposites, so every FinalOrderError is either finally failed or
     * waiting.
     */
    public class FinalOrderError extends VolleyError {
        boolean finalFailed = false;

        public FinalOrderError(boolean isFailed) {
            this.finalFailed = isFailed;
        }

        public boolean isFinalFailed() {
            return finalFailed;
        }

        public boolean isWait() {
            return !finalFailed;
        }
    }

}
