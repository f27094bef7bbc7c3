/*
 * Shows the users the signed-in promoter has registered as a list that loads ten per page and
 * appends each new page when the user pulls up at the end. onCreate builds the views, attaches the
 * listeners and asks for page one. Each pull-up advances mPageNo and sends the same request again.
 * The request callbacks add the rows to mSubUsersList, redraw the adapter and stop the pull
 * indicator. mPageNo is the only paging state, and the pull listener and both callbacks share it.
 * A text link opens the official site in an in-app web view.
 */
package com.talrivex.magnifier.activity.promoter;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.web.WebZoomActivity;
import com.talrivex.magnifier.adapter.PromoteSubUsersAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.model.newmodel.PromoteSubUsersModel;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 已注册用户推广
 */
public class RegisteredUsersPromotionActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView mPullToRefreshListView;

    private ListView mListView;

    private PromoteSubUsersAdapter mAdapter;

    /**
     * The adapter gets this list in initView. Pages are only ever appended to it, so it holds
     * every loaded page in request order.
     */
    private ArrayList<PromoteSubUsersModel> mSubUsersList;

   /**
    * One-based page counter sent as "pageNo"; nothing resets it, and a failed request winds it
    * back by one.
    */
   private int mPageNo=1;

    /**
     * Sent as the "pageSize" parameter. It goes as a string, while pageNo goes as an int.
     */
    private static final String PAGESIZE = "10";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered_users_promotion);
        // initView must run before initListener and the first request, because both use the
        // pull-to-refresh view and the adapter that it creates.
        initView();
        initListener();
        requestSubUsers();
    }


    /**
     * Asks for page mPageNo with the user's token and shows the progress dialog until a callback
     * runs. Success with data appends the page. Success with null data changes nothing and leaves
     * the counter advanced. A failure reply shows the server message as a toast.
     */
    private void requestSubUsers() {
        ProgressDialog.showProgressDialog(this);
        new RequestBuilder().url(ApiConfig.getFullUrl(ApiConfig.ApiURL.PROMOTE_SUB_USERS))
                .put("token", UserInfoManager.getInstance().getToken())
                .put("pageNo",mPageNo)
                .put("pageSize",PAGESIZE)
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<ArrayList<PromoteSubUsersModel>>>() {
                }.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<ArrayList<PromoteSubUsersModel>>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<ArrayList<PromoteSubUsersModel>> response) {
                        ProgressDialog.dismissProgressDialog();
                        // Every outcome ends the pull refresh. Without this the loading footer
                        // would stay visible after the reply.
                        listViewRefreshComplete();
                        if (response.isSuccess()) {
                            if (response.getData() != null&&mSubUsersList!=null) {
                                mSubUsersList.addAll(response.getData());
                                // The adapter is handed the same list object it already holds, and
                                // notifyDataSetChanged then redraws the rows.
                                mAdapter.setmSubUsersList(mSubUsersList);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            mPageNo--;
                            ToastUtil.showShortToastMsg(response.getMsg());
                        }
                    }
                }).errorListener(new SimpleErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Runs the base listener's error handling before this screen's own cleanup.
                super.onErrorResponse(volleyError);
                ProgressDialog.dismissProgressDialog();
                listViewRefreshComplete();
                mPageNo--;
            }
        }).create().send(getRequestTag());
    }

    private void listViewRefreshComplete() {
        // Guards against a callback arriving when the view field was never assigned.
        if (mPullToRefreshListView != null) {
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    private void initView() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh);
        mListView = mPullToRefreshListView.getRefreshableView();
        // Only pulling from the end is enabled, so more rows load through onPullUpToRefresh and
        // the pull-down callback does nothing.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullToRefreshListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mSubUsersList=new ArrayList<PromoteSubUsersModel>();
        mAdapter = new PromoteSubUsersAdapter(this, mSubUsersList);
        mListView.setAdapter(mAdapter);
    }

    private void initListener() {
        findViewById(R.id.tv_official_website).setOnClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before sending; a failed request winds it back so that page is asked
                // for again.
                mPageNo++;
                requestSubUsers();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_official_website:
                WebZoomActivity.openWeb(this, getString(R.string.official_website), "http://" + getString(R.string.official_backstage_url));
                break;
            default:
                break;
        }
    }
}
