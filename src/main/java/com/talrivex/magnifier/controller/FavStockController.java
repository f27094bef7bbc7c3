/*
 * Keeps an in-memory list of the logged-in user's favourite stocks and syncs it with the server
 * through Volley POST requests built as GsonRequest objects. One shared instance holds the user
 * token, and every request sends that token. The response callbacks update the cached list before
 * notifying the caller's listener: a full fetch replaces the list, an add appends to it, and a
 * delete by id removes matching entries. Each operation calls the listener's start method with the
 * request before queuing it, then later either its success or its fail method. To switch users,
 * call exitUser before getInstance with the new token; otherwise the old instance, with the old
 * token, is returned.
 */
package com.talrivex.magnifier.controller;

import cn.talretia.lib.debug.SimpleLogger;
import cn.talretia.lib.module.net.volley.BaseRequest;
import cn.talretia.lib.module.net.volley.GsonRequest;
import cn.talretia.lib.module.net.volley.RequestManager;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.wellebex.quote.model.Stock;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.newmodel.FavStock;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.request.ResponseError;
import com.talrivex.magnifier.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class FavStockController
{
    // Created lazily by getInstance and cleared only by exitUser.
    private static FavStockController instance;
    // Cache that fetchFavStocks refills, addFav appends to and removeFav by id prunes;
    // getFavStocks hands out this same list object, so holders see later updates.
    private List<FavStock> favStocks;
    
    /** 当前登录用户的token */
    private String mUserToken;
    // Starts a full fetch at once with no listener, because the new list is empty; the cache fills
    // in the background when the response arrives.
    private FavStockController(String userToken)
    {
        mUserToken = userToken;
        favStocks = new ArrayList<FavStock>();
        initFavs(null);
    }
    /**
     * 获取单例，切换用户前需调用{@link #exitUser}
     */
    public static FavStockController getInstance(String userToken)
    {
        // Not synchronized, and the token argument is used only when no instance exists yet, so a
        // later call with another token still returns the first controller.
        if(instance == null) {
            instance = new FavStockController(userToken);
        }
        return instance;
    }
    /**
     * 本地无自选时从服务器获取当前用户的自选列表
     * @see FavStockController#fetchFavStocks(com.talrivex.magnifier.controller.FavStockController.OnFetchListener)
     */
    public void initFavs(OnFetchListener listener) {
        // A non-empty cache skips the network call entirely, and in that case the listener gets no
        // callback at all.
        if(favStocks.isEmpty()) {
            fetchFavStocks(listener);
        }
    }
    /**
     * 退出登录时调用
     */
    public static void exitUser(String userToken) {
        instance = null;
    }
    public List<FavStock> getFavStocks()
    {
        // Returns the live cache rather than a copy; it can still be empty right after
        // construction because the first fetch is asynchronous.
        return favStocks;
    }
    public void refreshFavList(OnFetchListener listener) {
        // Unlike initFavs, always refetches and replaces the cache, even when it is not empty.
        fetchFavStocks(listener);
    }
    /** 分页获取 如果想要一次获取全部自选，调用{@link FavStockController#fetchFavStocks(OnFetchListener)} */
    public void fetchFavStocksByPage(int pageIndex, final OnFetchListener listener)
    {
        String url = ApiConfig.getHost() + ApiConfig.ApiURL.FAV_STOCK_LIST;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", mUserToken);
        map.put("pageNo", pageIndex);
        map.put("pageSize", 10);//默认10个
        Type type = new TypeToken<Response<List<FavStock>>>() {}.getType();
        // Results from this paged request go only to the listener and never touch favStocks, so
        // paged reads leave the cache unchanged.
        GsonRequest<Response<List<FavStock>>> request = new GsonRequest<Response<List<FavStock>>>(Method.POST, url, map,
                type, new com.android.volley.Response.Listener<Response<List<FavStock>>>()
                {
                    @Override
                    public void onResponse(Response<List<FavStock>> response)
                    {
                        // A null body is reported as a bare VolleyError, while a body that is not
                        // successful or has null data is wrapped in ResponseError so the listener
                        // can inspect the server's reply.
                        if (response != null) {
                            if(response.isSuccess()) {
                                if(response.getData() != null) {
                                    if(listener != null) {
                                        listener.onFetchSuccess(response.getData());
                                    }
                                }else {
                                    if(listener != null) {
                                        listener.onFetchFail(new ResponseError(response));
                                    }
                                }
                            }else {
                                if(listener != null) {
                                    listener.onFetchFail(new ResponseError(response));
                                }
                            }
                        } else {
                            if(listener != null) {
                                listener.onFetchFail(new VolleyError());
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (listener != null) {
                            listener.onFetchFail(error);
                        }
                    }
                });
        if(listener != null) {
            listener.onFetchStart(request);
        }
        RequestManager.addRequest(request, request.getUrlWithParams());
    }
    /** 发送请求获取自选 */
    public void fetchFavStocks(final OnFetchListener listener)
    {
        String url = ApiConfig.getHost() + ApiConfig.ApiURL.FAV_STOCK_LIST;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", mUserToken);
        map.put("pageNo", 1);
        // Page 1 with a page size of 10000 returns the whole list as long as the user has at most
        // 10000 favourites.
        map.put("pageSize", 10000);//不分页，获取全部自选
        Type type = new TypeToken<Response<List<FavStock>>>() {}.getType();
        GsonRequest<Response<List<FavStock>>> request = new GsonRequest<Response<List<FavStock>>>(Method.POST, url, map,
                type, new com.android.volley.Response.Listener<Response<List<FavStock>>>()
                {
                    @Override
                    public void onResponse(Response<List<FavStock>> response)
                    {
                        if (response != null) {
                            if(response.isSuccess()) {
                                if(response.getData() != null) {
                                    SimpleLogger.log_e("onFetchSuccess", response.getData());
                                    // Clearing and then calling addAll keeps the same list object
                                    // that getFavStocks returned, and the listener receives
                                    // favStocks itself rather than the response list.
                                    favStocks.clear();
                                    favStocks.addAll(response.getData());
                                    if(listener != null) {
                                        listener.onFetchSuccess(favStocks);
                                    }
                                }else {
                                    if(listener != null) {
                                        listener.onFetchFail(new ResponseError(response));
                                    }
                                }
                            }else {
                                if(listener != null) {
                                    listener.onFetchFail(new ResponseError(response));
                                }
                            }
                        } else {
                            if(listener != null) {
                                listener.onFetchFail(new VolleyError());
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (listener != null) {
                            listener.onFetchFail(error);
                        }
                    }
                });
        if(listener != null) {
            // Called synchronously before the request is queued, so the caller holds the request
            // before any response can arrive.
            listener.onFetchStart(request);
        }
        SimpleLogger.log_e("url", url);
        RequestManager.addRequest(request);
    }
    /**
     * 添加自选
     */
    public void addFav(final Stock stock, final OnAddListener listener) {
        String url = ApiConfig.getHost() + ApiConfig.ApiURL.ADD_FAV_STOCK;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", mUserToken);
        map.put("stockName", stock.getStockName());
        map.put("stockCode", stock.getStockCode());
        // stockCodeType is sent only when the stock has one; otherwise the parameter is left out.
        if(stock.getCodeType() != null) {
            map.put("stockCodeType", stock.getCodeType());
        }
        Type type = new TypeToken<Response<FavStock>>() {}.getType();
        GsonRequest<Response<FavStock>> request = new GsonRequest<Response<FavStock>>(Method.POST, url, map,
                type, new com.android.volley.Response.Listener<Response<FavStock>>()
                {
                    @Override
                    public void onResponse(Response<FavStock> response)
                    {
                        if (response != null) {
                            if(response.isSuccess()) {
                                if(response.getData() != null) {
                                    SimpleLogger.log_e("onAddSuccess", response.getData());
                                    // The FavStock returned by the server, not the input Stock, is
                                    // appended, with no check for an existing entry, so two
                                    // accepted adds of one stock leave two cache entries.
                                    favStocks.add(response.getData());
                                    if(listener != null) {
                                        listener.onAddSuccess(response.getData());
                                    }
                                }else {
                                    if(listener != null) {
                                        listener.onAddFail(new ResponseError(response));
                                    }
                                }
                            }else {
                                if(response.getCode() == 412) {// token过期提示
                                    // The toast is shown in addition to the listener's failure
                                    // callback, not instead of it.
                                    ToastUtil.showShortToastMsg("添加失败，token过期");
                                }
                                if(listener != null) {
                                    listener.onAddFail(new ResponseError(response));
                                }
                            }
                        } else {
                            if(listener != null) {
                                listener.onAddFail(new VolleyError());
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (listener != null) {
                            listener.onAddFail(error);
                        }
                    }
                });
        if(listener != null) {
            listener.onAddStart(request);
        }
        SimpleLogger.log_e("url", url);
        RequestManager.addRequest(request);
    }
    /** 根据自选股票模型删除自选 */
    public void removeFav(Stock favStock, final OnRemoveListener listener) {
        // A null stock, or one whose isFav() is false, sends no request and triggers no listener
        // callback.
        if(favStock != null && favStock.isFav()) {
            removeFav(favStock.getFavId(), listener);
        }
    }
    /** 根据自选id删除 */
    public void removeFav(final int favId, final OnRemoveListener listener) {
        String url = ApiConfig.getHost() + ApiConfig.ApiURL.DEL_FAV_STOCK;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", mUserToken);
        // The server deletes by favourite record id, not by stock code.
        map.put("id", favId);
        Type type = new TypeToken<Response<String>>(){}.getType();
        GsonRequest<Response<String>> request = new GsonRequest<Response<String>>(Method.POST, url, map,
                type, new com.android.volley.Response.Listener<Response<String>>()
                {
                    @Override
                    public void onResponse(Response<String> response)
                    {
                        if (response != null)
                        {
                            if(response.isSuccess()) {
                                // Success also requires non-null data; otherwise the delete is
                                // reported as failed and the cached entry is kept.
                                if(response.getData() != null) {
                                    SimpleLogger.log_e("onRemoveSuccess", response.getData());
                                    // The cache is pruned only after the server confirms, and
                                    // every entry with this favId is removed.
                                    remove(favId);
                                    if(listener != null) {
                                        listener.onRemoveSuccess(response.getData());
                                    }
                                }else {
                                    if(listener != null) {
                                        listener.onRemoveFail(new ResponseError(response));
                                    }
                                }
                            }else {
                                if(response.getCode() == 412) {// token过期提示
                                    ToastUtil.showShortToastMsg("删除失败，token过期");
                                }
                                if(listener != null) {
                                    listener.onRemoveFail(new ResponseError(response));
                                }
                            }
                        }
                        else
                        {
                            if (listener != null) {
                                listener.onRemoveFail(new VolleyError());
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (listener != null) {
                            listener.onRemoveFail(error);
                        }
                    }
                });
        SimpleLogger.log_e("url", url);
        if (listener != null) {
            listener.onRemoveStart(request);
        }
        RequestManager.addRequest(request);
    }
    private void remove(Stock stock) {
        // Removes every cached entry that FavStock.equals reports equal to the given Stock.
        Iterator<FavStock> iterator = favStocks.iterator();
        while (iterator.hasNext()) {
            FavStock favStock = iterator.next();
            if(favStock.equals(stock)) {
                iterator.remove();
            }
        }
    }
    private void remove(int favId) {
        // Iterator.remove allows deleting during traversal without
        // ConcurrentModificationException; an absent id leaves the list unchanged.
        Iterator<FavStock> iterator = favStocks.iterator();
        while (iterator.hasNext()) {
            FavStock favStock = iterator.next();
            if(favId == favStock.getFavId()) {
                iterator.remove();
            }
        }
    }
    /** 添加结果回调接口 */
    public interface OnAddListener {
        /**
         * onAddStart comes before the request is queued; onAddSuccess or onAddFail follows when
         * Volley delivers the result.
         */
        public void onAddStart(BaseRequest<Response<FavStock>> baseRequest);
        public void onAddSuccess(FavStock result);
        public void onAddFail(VolleyError error);
    }
    /** 删除结果回调接口 */
    public interface OnRemoveListener {
        public void onRemoveStart(BaseRequest<Response<String>> baseRequest);
        public void onRemoveSuccess(String result);
        public void onRemoveFail(VolleyError error);
    }
    /** 获取结果回调接口 */
    public interface OnFetchListener {
        /**
         * Shared by both fetch methods; from fetchFavStocks the success list is the controller's
         * own cache, while from the paged fetch it is the raw response data.
         */
        public void onFetchStart(BaseRequest<Response<List<FavStock>>> baseRequest);
        public void onFetchSuccess(List<FavStock> results);
        public void onFetchFail(VolleyError error);
    }
}
