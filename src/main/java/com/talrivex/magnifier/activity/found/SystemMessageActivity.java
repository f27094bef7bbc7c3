/*
 * Shows a paged list of system messages with pull-to-refresh at both ends, and opens
 * SysMsgInfoActivity when a row is tapped. mPageNum drives the paging: pulling down resets it to 1
 * and pulling up advances it, and then requestSysMsgPosiList asks for that page. On page 1 the
 * request clears the held list first, and each successful page is appended to mSysMsgList, which
 * is handed to the adapter. A failed request steps the page back so the same page is retried next
 * time. onCreate must create the list and the adapter before the first request, since that request
 * clears and notifies them.
 */
package com.talrivex.magnifier.activity.found;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.adapter.SystemMessageAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.gson.MessageInfoModel;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.utils.ToastUtil;

import java.util.ArrayList;

public class SystemMessageActivity extends BaseActivity {
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private SystemMessageAdapter mSysMsgAdapter;
    private ArrayList<MessageInfoModel> mSysMsgList;
    /**
     * The page number is 1-based, and the value 1 means "start a fresh list"; it never drops below
     * 1 because both failure paths decrement only when it is above 1.
     */
    private int mPageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        // The list has to exist before initView and the first request, because
        // requestSysMsgPosiList clears it on page 1.
        mSysMsgList = new ArrayList<>();
        initView();
        initListener();
        requestSysMsgPosiList();
    }

    private void initListener() {
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d("TAG", "下拉刷新");

                // Resetting to 1 makes requestSysMsgPosiList clear the old rows, so the refresh
                // replaces the list rather than appending a duplicate first page.
                mPageNum = 1;
                requestSysMsgPosiList();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request and stepped back if the request fails,
                // so the next pull up asks for the same page again.
                mPageNum++;
                requestSysMsgPosiList();
            }
        });
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(SystemMessageActivity.this, SysMsgInfoActivity.class);
                // The tapped row's id travels as the "id" extra, the same key SysMsgInfoActivity
                // reads before requesting details; parent.getItemAtPosition is used because the
                // pull-to-refresh list may offset positions for its header.
                intent.putExtra("id", ((MessageInfoModel) parent.getItemAtPosition(position)).getId());
                startActivity(intent);
            }
        });

    }

    public void requestSysMsgPosiList() {
        // Clearing and notifying before the request empties the visible list at once, so a refresh
        // never shows stale rows mixed with new ones.
        if(mPageNum==1){
            mSysMsgList.clear();
            mSysMsgAdapter.notifyDataSetChanged();
        }
        new RequestBuilder()
                .url(ApiConfig.getFullUrl("/sms/message/systemMessages"))
                .put("pageNo", "" + mPageNum)
                .put("pageSize", "10")
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<ArrayList<MessageInfoModel>>>() {
                }.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<ArrayList<MessageInfoModel>>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<ArrayList<MessageInfoModel>> response) {
                        // The refresh spinner is stopped first on every response, success or not,
                        // so the list can be pulled again.
                        listViewRefreshComplete();
                        if (response.isSuccess()) {
                            mSysMsgList.addAll(response.getData());
                            // The list is empty only when nothing has accumulated, e.g. page 1
                            // returned zero items; then the empty view is installed instead of
                            // passing the list on.
                            if (mSysMsgList.isEmpty()){
                                showEmptyView();
                            }else {
                                // The adapter is given the activity's own list reference each
                                // time, after the new page has been added.
                                mSysMsgAdapter.setmSysMsgList(mSysMsgList);
                            }
                            mSysMsgAdapter.notifyDataSetChanged();
                        } else {
                            // Undoes the pre-increment from a pull up; for example, a failed
                            // request for page 3 leaves mPageNum at 2, so the next pull up asks
                            // for 3 again.
                            if (mPageNum > 1) {
                                mPageNum--;
                            }
                            ToastUtil.showShortToastMsg(response.getMsg());
                        }
                    }
                })
                .errorListener(new SimpleErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // Same step-back as for a server-side failure, applied when the transport
                        // itself fails.
                        if (mPageNum > 1) {
                            mPageNum--;
                        }
                        listViewRefreshComplete();
                    }
                })
                .create()
                .send(getRequestTag());
    }

    private void listViewRefreshComplete() {
        if (mPullToRefreshListView != null) {
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    private void initView() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pulllist_system_message);
        // Mode BOTH enables pull down (refresh from page 1) and pull up (load the next page).
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView = mPullToRefreshListView.getRefreshableView();

        mSysMsgAdapter = new SystemMessageAdapter(this);
        mListView.setAdapter(mSysMsgAdapter);

    }

    /**
     * Builds a centred "no messages" TextView on the first call and sets it as the list's empty
     * view; later calls keep it.
     */
    private void showEmptyView() {
        if (mListView.getEmptyView() != null) {
            return;
        }
        TextView noSysMsgTv = new TextView(this);
        noSysMsgTv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        noSysMsgTv.setText("没有系统消息！");
        noSysMsgTv.setTextSize(20);
        noSysMsgTv.setGravity(Gravity.CENTER);
        noSysMsgTv.setTextColor(getResources().getColor(R.color.found_content));
        mPullToRefreshListView.setEmptyView(noSysMsgTv);
    }
}
