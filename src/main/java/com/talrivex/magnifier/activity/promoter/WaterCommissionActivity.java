/*
 * Lists the promoter's commission records page by page, ten at a time, and adds the next page when
 * the user pulls up past the bottom. onCreate sets up the list, its empty view and the pull
 * listener, then loads page one. Each pull-up raises mPageNo and calls requestCommission. Its
 * callbacks append rows to mCommissionArray, tell the adapter to redraw and end the pull refresh.
 * mPageNo is the only paging state, and the listener and both callbacks share it. While no rows
 * are loaded, a hint view stands in for the list.
 */
package com.talrivex.magnifier.activity.promoter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.adapter.WaterCommissionAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.model.newmodel.WaterCommissionModel;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.utils.ToastUtil;

import java.util.ArrayList;

public class WaterCommissionActivity extends BaseActivity {

    private ListView mListView;
    private PullToRefreshListView mPullToRefreshListView;
    private WaterCommissionAdapter mCommissionAdapter;
    /**
     * Shared with the adapter from initView onward. Fetched pages are appended in order, so the
     * list grows across pulls and is never cleared.
     */
    private ArrayList<WaterCommissionModel> mCommissionArray;

    /**
     * Passed as the "pageSize" request parameter in string form.
     */
    private static final String PAGESIZE = "10";

    /**
     * One-based page counter; pull-up increments it before each request and a failed fetch steps
     * it back.
     */
    private int mPageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_commission);
        initView();
        // The listener and the first request both rely on the pull-to-refresh view found in
        // initView, so initView comes first.
        initListener();
        requestCommission();
    }

    /**
     * Fetches page mPageNo with the user's token while the progress dialog is showing. A
     * successful reply with data appends it. A successful reply with null data leaves the list and
     * the counter as they are. An unsuccessful reply shows its message as a toast.
     */
    private void requestCommission() {
        ProgressDialog.showProgressDialog(this);
        new RequestBuilder().url(ApiConfig.getFullUrl(ApiConfig.ApiURL.COMMISSION_WATER))
                .put("token", UserInfoManager.getInstance().getToken())
                .put("pageNo", mPageNo)
                .put("pageSize", PAGESIZE)
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<ArrayList<WaterCommissionModel>>>() {
                }.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<ArrayList<WaterCommissionModel>>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<ArrayList<WaterCommissionModel>> response) {
                        ProgressDialog.dismissProgressDialog();
                        // Called on every reply, so the pull footer stops spinning whether or not
                        // rows arrived.
                        listViewRefreshComplete();
                        if (response.isSuccess()) {
                            if (response.getData() != null && mCommissionArray != null) {
                                mCommissionArray.addAll(response.getData());
                                // The adapter gets back the same list object it was built with.
                                // notifyDataSetChanged then makes it redraw.
                                mCommissionAdapter.setmCommissionList(mCommissionArray);
                                mCommissionAdapter.notifyDataSetChanged();
                            }
                        } else {
                            mPageNo--;
                            ToastUtil.showShortToastMsg(response.getMsg());
                        }
                    }
                }).errorListener(new SimpleErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The base listener handles the error first. The page counter and the loading
                // state are then reset here.
                super.onErrorResponse(volleyError);
                mPageNo--;
                ProgressDialog.dismissProgressDialog();
                listViewRefreshComplete();
            }
        }).create().send(getRequestTag());
    }

    private void listViewRefreshComplete() {
        // Null check so a reply after a failed setup cannot throw here.
        if (mPullToRefreshListView != null) {
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    private void initListener() {

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request; a failed fetch steps it back so the next pull
                // retries that page.
                mPageNo++;
                requestCommission();
            }
        });
    }

    private void initView() {

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh);
        mListView = mPullToRefreshListView.getRefreshableView();
        // Only pulling up from the bottom is enabled, so the empty pull-down callback is not used
        // for loading.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullToRefreshListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mCommissionArray = new ArrayList<WaterCommissionModel>();
        mCommissionAdapter = new WaterCommissionAdapter(this, mCommissionArray);
        mListView.setAdapter(mCommissionAdapter);
        //设置empty view
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_withdrawals_empty, null, false);
        TextView mEmptyTv = (TextView) emptyView.findViewById(R.id.tv_empty_hint);
        mEmptyTv.setText("没有佣金流水");
        mPullToRefreshListView.setEmptyView(emptyView);
    }
}
