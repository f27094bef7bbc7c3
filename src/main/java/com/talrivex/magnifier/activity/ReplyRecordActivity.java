/*
 * Lists the feedback replies for the logged-in user, one page of 20 at a time. Pulling down
 * reloads from page 1, and pulling up appends the next page. On open it also tells the server that
 * the replies have been read. mPage holds the page last requested and is moved back when a request
 * for a later page fails. When no user is logged in, no request is sent and the list stays empty.
 */
package com.talrivex.magnifier.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.ReplyRecordAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.model.newmodel.ReplyRecord;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.utils.ToastUtil;

import java.util.ArrayList;

public class ReplyRecordActivity extends BaseActivity {

	private ListView mListView;
	private PullToRefreshListView mPullToRefreshView;
	private ArrayList<ReplyRecord.ReplyRecordEntity> mReplyRecordList;
	/**
	 * Page numbers start at 1.
	 */
	private int mPage = 1;
	private ReplyRecordAdapter mReplyRecordAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		mReplyRecordList = new ArrayList<ReplyRecord.ReplyRecordEntity>();
		initListener();
		requestReplyRecord(mPage, 20);
		requestUpdateUnRead();
	}

	private void requestUpdateUnRead() {
		if (UserInfoManager.getInstance().isLogin()) {
			// The response body is ignored; errors go to the default SimpleErrorListener.
			new RequestBuilder().url(ApiConfig.getFullUrl(ApiConfig.ApiURL.FEED_BACK_UPDATE_IS_READ))
					.put("token", UserInfoManager.getInstance().getToken())
					.type(new TypeToken<Object>(){}.getType())
					.listener(new Response.Listener<Object>() {
						@Override
						public void onResponse(Object response) {
						}
					}).errorListener(new SimpleErrorListener()).create().send(getRequestTag());
		}
	}
	
	private void requestReplyRecord(final int page,int rows) {
		if (UserInfoManager.getInstance().isLogin()) {
			new RequestBuilder().url(ApiConfig.getFullUrl(ApiConfig.ApiURL.FEED_BACK_REPLY))
				.put("token", UserInfoManager.getInstance().getToken())
				.put("page", page)
				.put("rows", rows)
				.type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<ReplyRecord>>() {}.getType())
				.listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<ReplyRecord>>() {
					@Override
					public void onResponse(com.talrivex.magnifier.model.newmodel.Response<ReplyRecord> response) {
						// The refresh spinner is stopped first, so it ends even when the page
						// comes back empty.
						listViewRefreshComplete();
						if (response.isSuccess()) {
							ReplyRecord replyRecord = response.getData();
							// An empty page changes neither the list nor mPage.
							if (replyRecord.getOnlist() == null || replyRecord.getOnlist().isEmpty()) {
								return;
							}
							mReplyRecordList.addAll(replyRecord.getOnlist());
							mReplyRecordAdapter.setmReplyRecordList(mReplyRecordList);
							mReplyRecordAdapter.notifyDataSetChanged();
						} else {
							// The page is rolled back only if it is still the current one, so a
							// pull-down that has meanwhile reset mPage to 1 is kept. For example,
							// a failed page 3 sets mPage to 2, and the next pull-up asks for 3
							// again.
							if (page > 1 && mPage == page) { mPage = page - 1; }
							ToastUtil.showShortToastMsg(response.getMsg());
						}
					}
				}).errorListener(new SimpleErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						if (page > 1 && mPage == page) { mPage = page - 1; }
						listViewRefreshComplete();
					}
				}).create().send(getRequestTag());
		}
	}
	
	private void initListener() {
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mPage = 1;
				// Old rows are cleared before the reload so the page-1 results are not appended
				// after them.
				if (!mReplyRecordList.isEmpty()) {mReplyRecordList.clear(); mReplyRecordAdapter.notifyDataSetChanged();}
				requestReplyRecord(mPage,20);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mPage += 1;
				requestReplyRecord(mPage,20);
			}
		});
	}
	
	private void initView() {
		setContentView(R.layout.activity_reply_record);
		mPullToRefreshView = (PullToRefreshListView) findViewById(R.id.pulllist_reply_record);
		// BOTH turns on both the pull-down and the pull-up gesture handled in initListener.
		mPullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = mPullToRefreshView.getRefreshableView();
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mReplyRecordAdapter =new ReplyRecordAdapter(this, mReplyRecordList);
		mListView.setAdapter(mReplyRecordAdapter);
		
	}
	private void listViewRefreshComplete() {
        if (mPullToRefreshView != null) {
            mPullToRefreshView.onRefreshComplete();
        }
    }

}
