/*
 * Lists the user's withdrawal records page by page in a pull-to-refresh list, with a revoke action
 * and a drill-down for each row. mRecordList is shared by the activity and the adapter.
 * refreshRecord clears it and resets mPageNo to 1, pulling up moves mPageNo forward, and each
 * successful reply appends its page to that same list. Every onResume calls refreshRecord, so
 * returning from the detail screen reloads from the first page. A row's revoke image, passed back
 * through the adapter callback, sends a cancel request and marks that row in place. Tapping a row
 * opens WithdrawDetailActivity with the record id.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.adapter.WithdrawalsRecordAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.model.newmodel.WithdrawalsRecordModel;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.presenter.FinancesQuerier;
import com.talrivex.magnifier.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 提现记录页面
 */
public class WithdrawRecordActivity extends BaseActivity {
    /**
     * 1-based page number sent as pageNo. It is reset to 1 on refresh and moved forward by
     * pull-up.
     */
    private int mPageNo = 1;//当前显示的页码
    private PullToRefreshListView mPullToRefreshListView;//pullToRefreshlistview
    private ListView mListView;
    /**
     * Number of rows requested per page, sent as pageSize.
     */
    private static final int PAGE_SIZE = 20;//page最大size
    /**
     * One list instance is handed to the adapter in initView and changed in place. setRecordList
     * receives that same instance again after each change.
     */
    private ArrayList<WithdrawalsRecordModel> mRecordList;
    private WithdrawalsRecordAdapter mRecordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals_record);
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume. Because onCreate sends no request itself, this is also where
        // the first page is loaded when the screen opens.
        refreshRecord();
    }

    //请求提现记录
    private void requestWithdrawalsRecord() {
        ProgressDialog.showProgressDialog(this);
        new RequestBuilder()
                .url(ApiConfig.getFullUrl(ApiConfig.ApiURL.WITHDRAWALS_RECORD))
                .put("token", UserInfoManager.getInstance().getToken())
                .put("pageNo", mPageNo)
                .put("pageSize", PAGE_SIZE)
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<ArrayList<WithdrawalsRecordModel>>>() {
                }.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<ArrayList<WithdrawalsRecordModel>>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<ArrayList<WithdrawalsRecordModel>> response) {
                        // Ends the pull-to-refresh animation on every reply, whether it succeeded
                        // or not.
                        listViewRefreshComplete();
                        ProgressDialog.dismissProgressDialog();
                        if (response.isSuccess()) {
                            // An empty page appends nothing, and mPageNo keeps its value. For
                            // example, with 40 rows shown a pull-up asks for page 3. If 15 rows
                            // come back the list holds 55; an empty reply leaves it at 40.
                            if (!response.getData().isEmpty()) {
                                mRecordList.addAll(response.getData());
                                mRecordAdapter.setRecordList(mRecordList);
                                mRecordAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Rejected replies get the same page rollback as network errors. The
                            // guard keeps the first page at 1.
                            if (mPageNo > 1) {
                                mPageNo--;
                            }
                            ToastUtil.showShortToastMsg(response.getMsg());
                        }
                    }
                }).errorListener(new SimpleErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                if (mPageNo > 1) {
                    mPageNo--;
                }
                ProgressDialog.dismissProgressDialog();
                listViewRefreshComplete();
            }
        }).create()
                .send(getRequestTag());
    }

    //撤销提现
    private void requestCancelWithdraw(final String id, final int position, final ImageView withdrawalImg) {
        ProgressDialog.showProgressDialog(this);
        withdrawalImg.setEnabled(false);
        new RequestBuilder()
                .url(ApiConfig.getFullUrl(ApiConfig.ApiURL.CANCLE_WITHDRAW))
                .put("token", UserInfoManager.getInstance().getToken())
                .put("ioId", id)
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<Object>>() {
                }.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<Object>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<Object> response) {
                        ProgressDialog.dismissProgressDialog();
                        withdrawalImg.setEnabled(true);
                        if (response.isSuccess()) {
                            new FinancesQuerier().query(null);
                            // Marks only the tapped row through setWithdraw and redraws the
                            // adapter, rather than requesting the page again.
                            mRecordList.get(position).setWithdraw();
                            mRecordAdapter.setRecordList(mRecordList);
                            mRecordAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showShortToastMsg("已审核，不能撤销");
                        }
                    }
                }).errorListener(new SimpleErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                ProgressDialog.dismissProgressDialog();
                withdrawalImg.setEnabled(true);
            }
        }).create()
                .send(getRequestTag());
    }

    /**
     * Guarded against a null view. It is called from both the reply path and the error path of the
     * list request.
     */
    private void listViewRefreshComplete() {
        if (mPullToRefreshListView != null) {
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Must run after initView, which creates the list view and the adapter used here.
     */
    private void initListener() {
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts over from page 1 and clears the existing rows.
                refreshRecord();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request and rolled back on error, so the next pull-up asks
                // for the same page again.
                mPageNo++;
                requestWithdrawalsRecord();
            }
        });
        mRecordAdapter.setWithdrawOnClickInterface(new WithdrawalsRecordAdapter.WithdrawOnClickInterface() {
            @Override
            public void withdrawImgOnClickListener(String id, int position, ImageView withdrawalImg) {
                requestCancelWithdraw(id, position, withdrawalImg);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override//item 点击事件
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(WithdrawRecordActivity.this, WithdrawDetailActivity.class);
                // The record is read through parent.getItemAtPosition. Its id goes into the "id"
                // extra that WithdrawDetailActivity reads in processIntent.
                intent.putExtra("id", ((WithdrawalsRecordModel) parent.getItemAtPosition(position)).getId());
                startActivity(intent);
            }
        });
    }

    //刷新提现记录
    private void refreshRecord() {
        // Clearing and notifying first removes old rows from the screen while page 1 loads.
        // Without this, the new page would be appended after stale rows.
        if (mRecordList != null && !mRecordList.isEmpty()) {//若列表中有item，则清空所有item
            mRecordList.clear();
            mRecordAdapter.notifyDataSetChanged();
        }
        mPageNo = 1;//设置当前到第一页
        requestWithdrawalsRecord();//请求提现记录
    }

    private void initView() {
        mPullToRefreshListView = ((PullToRefreshListView) findViewById(R.id.pull_withdrawals_record));//绑定 pulltorefreshlistview
        mListView = mPullToRefreshListView.getRefreshableView();//绑定 listview
        // BOTH enables pull-down to refresh and pull-up to load the next page.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);//设置 上下拉刷新
        mPullToRefreshListView.setOverScrollMode(View.OVER_SCROLL_NEVER);//设置 不显示气泡回弹动画
        mRecordList = new ArrayList<>();
        mRecordAdapter = new WithdrawalsRecordAdapter(this, mRecordList);//适配器
        mListView.setAdapter(mRecordAdapter);//为listview绑定适配器
        // Inflated without a parent and passed to setEmptyView, which shows it while the adapter
        // has no rows.
        View relativeLayout = LayoutInflater.from(this).inflate(R.layout.layout_withdrawals_empty, null,false);//列表为空时，绑定空view
        mPullToRefreshListView.setEmptyView(relativeLayout);//为listview绑定空view
    }
}
