/*
 * Lists the user's score flow records page by page and shows the score balances cached in
 * UserInfoManager. onCreate builds the views, binds an empty list to the adapter and requests page
 * 0. mHandlerScoreFinancyFlow appends each reply to that same list. A footer pull asks for the
 * next page, a header pull clears the list and starts again from page 0, and the order text opens
 * the score record list.
 */
package com.talrivex.magnifier.activity.trade;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.TradeRecordListActivity;
import com.talrivex.magnifier.adapter.FundsFlowAdapter;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.model.newmodel.finance.FundsFlow;
import com.talrivex.magnifier.network.http.HttpServiceHelper;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.GsonUtil;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.utils.Util;
import com.talrivex.magnifier.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/***
 * 得享分流水
 * 
 * 
 */
public class ScoreDetailActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {
	private FundsFlowAdapter mBalanceAdapter;
	private ListView listview_score;
	private TextView textview_market_score;
	private TextView textview_score;
	private TextView textview_freeze_score;
	private TextView textview_order;

	private PullToRefreshView pull_re_view_score;

	// 当前页码
	private int m_nCurPageIndex = 0;

	private HttpServiceHelper mHttpServiceHelper = new HttpServiceHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_detail);
		initUI();
		initData();
		requestScoreFinancyFlowData();
	}

	private void initUI() {

		listview_score = (ListView) findViewById(R.id.listview_score);

		pull_re_view_score = (PullToRefreshView) findViewById(R.id.pull_re_view_score);
		pull_re_view_score.setOnHeaderRefreshListener(this);
		pull_re_view_score.setOnFooterRefreshListener(this);

		textview_market_score = (TextView) findViewById(R.id.textview_market_score);
		textview_score = (TextView) findViewById(R.id.textview_score);
		textview_freeze_score = (TextView) findViewById(R.id.textview_freeze_score);

		textview_order = (TextView) findViewById(R.id.textview_order);
		textview_order.setOnClickListener(this);

		// The balances are filled only when finances were already loaded elsewhere; otherwise both
		// fields keep their layout text.
		if (UserInfoManager.getInstance().getUserFinances() != null) {
			textview_score.setText(FinancialUtil
					.formatWithThousandsSeparator(UserInfoManager.getInstance()
							.getUserFinances().getScore()));
			textview_freeze_score.setText(FinancialUtil
					.formatWithThousandsSeparator(UserInfoManager.getInstance()
							.getUserFinances().getCurCashScore()));
		}

	}

	@Override
	public void initData() {
		flows = new ArrayList<FundsFlow>();
		mBalanceAdapter = new FundsFlowAdapter(this, flows);
		listview_score.setAdapter(mBalanceAdapter);
	}

	/**
	 * This is the one list the adapter reads. The handler appends to it and onHeaderRefresh clears
	 * it, so replacing it would need a new adapter as well.
	 */
	List<FundsFlow> flows;


	/**
	 * 得享分流水及明细
	 */
	private void requestScoreFinancyFlowData() {
		// Each request sends the token, the current page index and a fixed page size of 10. The
		// reply arrives as a Message on mHandlerScoreFinancyFlow.
		ProgressDialog.showProgressDialog(this);
		List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		httpParams.add(new BasicNameValuePair("token", UserInfoManager
				.getInstance().getToken()));
		httpParams.add(new BasicNameValuePair("pageNo", String
				.valueOf(m_nCurPageIndex)));
		httpParams.add(new BasicNameValuePair("pageSize", String
				.valueOf(10)));
		mHttpServiceHelper.send("/financy/financy/apiScoreFinancyFlowList", httpParams,
				mHandlerScoreFinancyFlow);
	}

	/**
	 * Created when the activity is constructed, so it runs on that thread's looper. If the screen
	 * is finishing it returns before dismissing the progress dialog. Only what == 1 is parsed; any
	 * other value just dismisses the dialog and ends the footer refresh. Exceptions, such as one
	 * from a non-numeric code, are printed and swallowed.
	 */
	private Handler mHandlerScoreFinancyFlow = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				if (isFinishing()) {
					return false;
				}
				ProgressDialog.dismissProgressDialog();
				pull_re_view_score.onFooterRefreshComplete();
				switch (msg.what) {
				case 1:
					String responseString = (String) msg.obj;
					int nHttpCode = Integer.parseInt(Util.parseJson(
							responseString, "code"));
					String strHttpMsg = Util.parseJson(responseString, "msg");
					// A non-200 code shows the server message as a toast and leaves the list as it
					// is.
					if (nHttpCode != 200) {
						ToastUtil.showShortToastMsg(strHttpMsg);
					} else {
						String strHttpData = Util.parseJson(responseString,
								"data");
						List<FundsFlow> models = GsonUtil.getInstance()
								.getGson()
								.fromJson(
										strHttpData,
										new TypeToken<List<FundsFlow>>() {
										}.getType());
						// Rows are appended, so three full pages (0, 1 and 2) yield 30 rows. An
						// empty page shows a no-data toast instead.
						if (models != null && models.size() > 0) {
							flows.addAll(models);
							mBalanceAdapter.notifyDataSetChanged();
						} else {
							ToastUtil.showShortToastMsg(R.string.cant_get_data);
						}
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	});

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.textview_order:
			TradeRecordListActivity.showScoreRecords(ScoreDetailActivity.this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The index moves before the request and is not reset if the reply fails or is empty, so
		// the next pull asks for the page after it.
		m_nCurPageIndex++;
		requestScoreFinancyFlowData();
		// Completion is signalled right away, and again when the reply is handled.
		pull_re_view_score.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Clearing and notifying first removes the old rows at once, before page 0 is fetched
		// again.
		flows.clear();
		mBalanceAdapter.notifyDataSetChanged();
		m_nCurPageIndex = 0;
		requestScoreFinancyFlowData();
		pull_re_view_score.onHeaderRefreshComplete();
	}
}
