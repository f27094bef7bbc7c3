/*
 * Shows the trade-reminder list on top of RequestListActivity. This subclass supplies the screen
 * title, the adapter, the request parameters and the list styling. Most lifecycle and request
 * callbacks only call super. provideRequestData is where the request is built: it needs a
 * logged-in user and sends that user's token to the trader-messages endpoint. Item clicks are
 * registered, but the handler does nothing.
 */
package com.talrivex.magnifier.activity.found;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.activity.RequestListActivity;
import com.talrivex.magnifier.adapter.DataSourcesAdapter;
import com.talrivex.magnifier.adapter.TradeMessageAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.TradeMessage;
import com.talrivex.magnifier.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易提醒
 */
public class TradingToRemindActivity extends RequestListActivity<TradeMessage> implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);


    }

    @Override
    public void initData() {
        super.initData();


    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        setTitle("交易提醒");
        // The activity registers itself as the item click listener, but its onItemClick body is
        // empty, so taps currently have no effect.
        setOnItemClickListener(this);


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRequestStart(Request<Response<List<TradeMessage>>> resquest) {
        super.onRequestStart(resquest);

    }

    @Override
    public void onRequestSuccess(Response<List<TradeMessage>> result) {
        super.onRequestSuccess(result);

    }

    @Override
    public void onRequestFailure(VolleyError error) {
        super.onRequestFailure(error);


    }

    @Override
    protected DataSourcesAdapter<TradeMessage> provideAdapter() {

        // The adapter is built over the inherited dataset list, so the adapter and the base class
        // work on the same collection.
        return new TradeMessageAdapter(this,dataset);
    }

    @Override
    protected ListRequestData provideRequestData() {
        // When no user is logged in, a "please log in" toast is shown and null is returned instead
        // of request data.
        if (!UserInfoManager.getInstance().isLogin()) {
            ToastUtil.showShortToastMsg("请先登录");
            return null;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", UserInfoManager.getInstance().getToken());
        // The anonymous TypeToken subclass keeps the full generic type, so Gson can parse the body
        // as Response<List<TradeMessage>>.
        Type type = new TypeToken<Response<List<TradeMessage>>>() {
        }.getType();
        return new ListRequestData(ApiConfig.ApiURL.TRADER_MESSAGES, params, type);
    }

    @Override
    protected void onP2RListViewRetrieved(PullToRefreshListView ptrListView) {
        // The list is styled with no row dividers and a transparent selector; the null check skips
        // styling if no inner ListView is returned.
        ListView lv = ptrListView.getRefreshableView();
        if(lv != null){
            lv.setDividerHeight(0);
            lv.setSelector(android.R.color.transparent);
        }

    }
}
