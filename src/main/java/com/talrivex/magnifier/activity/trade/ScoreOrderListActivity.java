/*
 * Lists the user's finished score orders and opens a detail screen for any row. onCreate sets up
 * the views and requests the first page. mHandlerFinishList appends each non-empty page to
 * mAdapterDataFinish, hands that list to the adapter, resizes the list view to its full content
 * height and only then advances the page index. Footer pulls fetch the next page while type is 2,
 * and header pulls only end the refresh. A separate path caches realtime quotes by stock code, so
 * each code is applied once.
 */
package com.talrivex.magnifier.activity.trade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockRealtime;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.adapter.TradeRecordAdapter;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.h5.DataCenterMessage;
import com.talrivex.magnifier.h5.H5DataCenter;
import com.talrivex.magnifier.h5.IDataCenter;
import com.talrivex.magnifier.model.gson.TradeRecordModel;
import com.talrivex.magnifier.model.newmodel.TradeRecord;
import com.talrivex.magnifier.network.http.HttpServiceHelper;
import com.talrivex.magnifier.utils.GsonUtil;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.utils.Util;
import com.talrivex.magnifier.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ScoreOrderListActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {

	private PullToRefreshView pull_refresh_view_record;
	private ListView listview_records;

	private TextView textview_title;

	// 请求数据源
	private IDataCenter mDataCenter = null;
	private HttpServiceHelper mHttpServiceHelper = new HttpServiceHelper();

	private LinearLayout layout_holding, layout_out;
	private View view_holding_state, view_out_state;

	// 进行中
	List<TradeRecord> mAdapterDataHolding = new ArrayList<TradeRecord>();
	// 已完成
	List<TradeRecord> mAdapterDataFinish = new ArrayList<TradeRecord>();
	/**
	 * Paging starts at 1 here and advances only after a non-empty successful page. An empty or
	 * failed reply therefore makes the next footer pull retry the same page.
	 */
	private int m_nCurPageIndex = 1;

	// 用于记录股票数据是否已请求，减小请求的次数
	private Map<String, StockRealtime> mStockMap = new HashMap<String, StockRealtime>();

	private TradeRecordAdapter mTradeRecordAdapter;

	/**
	 * Nothing shown changes this value, so onFooterRefresh always takes the finished-list branch.
	 */
	private int type = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_record);
		initView();
		requestFinishList();
	}

	private void initView() {
		pull_refresh_view_record = (PullToRefreshView) findViewById(R.id.pull_refresh_view_record);
		listview_records = (ListView) findViewById(R.id.listview_records);
		textview_title = (TextView) findViewById(R.id.textview_title);
		textview_title.setText(R.string.score_order);
		layout_holding = (LinearLayout) findViewById(R.id.layout_holding);
		layout_out = (LinearLayout) findViewById(R.id.layout_out);

		layout_holding.setOnClickListener(this);
		layout_out.setOnClickListener(this);

		// 初始化刷新头、尾部
		pull_refresh_view_record.setOnHeaderRefreshListener(this);
		pull_refresh_view_record.setOnFooterRefreshListener(this);
		// The header's last-updated text is set once, to the time this screen was created.
		pull_refresh_view_record.setLastUpdated(new Date().toLocaleString());
		mDataCenter = H5DataCenter.getInstance();

		mTradeRecordAdapter = new TradeRecordAdapter(this);
		listview_records.setAdapter(mTradeRecordAdapter);

		// Each tap converts the row's TradeRecord into the TradeRecordModel that
		// OrderDetailActivity binds, turning numbers into strings with String.valueOf. A null sale
		// price stays null, so the detail screen shows its placeholder sale text and takes profit
		// from its current-price branch. No current price is set here.
		listview_records.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				TradeRecord model = (TradeRecord) mTradeRecordAdapter
						.getItem(position);
				Intent intent = new Intent(ScoreOrderListActivity.this,
						OrderDetailActivity.class);
				// Uses the same extra key that OrderDetailActivity reads, with the model it reads.
				TradeRecordModel detail = new TradeRecordModel();
				detail.setOrderId(model.getDisplayId());
				detail.setStockName(model.getStockName());
				detail.setOperateAmt(String.valueOf(model.getFinancyAllocation()));
				detail.setBuyPrice(String.valueOf(model.getBuyPrice()));
				detail.setSalePrice(model.getSalePrice() == null ? null : String.valueOf(model.getSalePrice()));
				detail.setBuyCount(String.valueOf(model.getFactBuyCount()));
				detail.setLossFund(String.valueOf(model.getCashFund()));
				detail.setCounterFee(String.valueOf(model.getCounterFee()));
				detail.setCreateDate(model.getBuyDate());
				detail.setFinishDate(model.getSaleDate());
				intent.putExtra("order_detail", detail);
				startActivity(intent);
			}
		});

	}

	/** 已完成 */
	private void requestFinishList() {
		// Sends the token, the current page index and a page size of 10. The progress dialog is
		// shown after the send is issued and is dismissed by the handler.
		List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		httpParams.add(new BasicNameValuePair("token", UserInfoManager
				.getInstance().getToken()));
		httpParams.add(new BasicNameValuePair("pageNo", String
				.valueOf(m_nCurPageIndex)));
		httpParams.add(new BasicNameValuePair("pageSize", "10"));
		mHttpServiceHelper.send("/order/order/finishScoreOrderList", httpParams,
				mHandlerFinishList);
		ProgressDialog.showProgressDialog(this);
	}

	@Override
	public void onClick(View arg0) {

	}

	/**
	 * If the screen is finishing it returns at once, leaving the progress dialog up. A what other
	 * than 1 shows a network-error message in the base activity's tip dialog. Exceptions, for
	 * example from a non-numeric code, are printed and dropped.
	 */
	private Handler mHandlerFinishList = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			try {
				if (isFinishing()) {
					return false;
				}
				ProgressDialog.dismissProgressDialog();
				pull_refresh_view_record.onFooterRefreshComplete();
				if (msg != null) {
					// 请求失败
					if (msg.what != 1) {
						setDialogTipType(1);
						setDialogTipText(getResources().getString(
								R.string.network_error), R.string.positive, 0);
						mDialogTip.show();
					} else {
						// 获取Json串
						String responseString = (String) msg.obj;
						// 获取服务端返回码
						int nHttpCode = Integer.parseInt(Util.parseJson(
								responseString, "code"));
						// 获取服务端返回Msg
						String strHttpMsg = Util.parseJson(responseString,
								"msg");
						switch (nHttpCode) {
						case 200:
							String strHttpData = Util.parseJson(responseString,
									"data");
							List<TradeRecord> models = GsonUtil.getInstance()
									.getGson().fromJson(strHttpData,
											new TypeToken<List<TradeRecord>>() {
											}.getType());
							if (models != null && models.size() > 0) {
								// setModels receives the same list every time, so the adapter
								// holds every page loaded so far; two full pages give 20 rows.
								mAdapterDataFinish.addAll(models);
								mTradeRecordAdapter.setModels(mAdapterDataFinish);
								mTradeRecordAdapter.notifyDataSetChanged();
								// Resizing happens only here, after a non-empty page, so the
								// adapter count is at least 1 when the divider term is computed.
								updateListView();
								m_nCurPageIndex++;
							} else {
								ToastUtil
										.showShortToastMsg(R.string.cant_get_data);
							}

							break;
						// Other codes show the server message in the tip dialog, or nothing at all
						// when the message is empty.
						default:
							// 后台报错
							if (!TextUtils.isEmpty(strHttpMsg)) {
								setDialogTipType(1);
								setDialogTipText(strHttpMsg, R.string.positive,
										0);
								mDialogTip.show();
							}
							break;
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

	});

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (type == 2) {
			requestFinishList();
		} else {
			// Any other type only closes the footer, so the refresh indicator does not stay up.
			pull_refresh_view_record.onFooterRefreshComplete();
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Header pulls do not reload anything; they only end the refresh animation.
		pull_refresh_view_record.onHeaderRefreshComplete();
	}

	/**
	 * Each row is inflated and measured with an unspecified size, and the heights are summed.
	 * Dividers are then added between rows: 3 rows of 120 px with 2 px dividers give 360 + 2 × 2 =
	 * 364 px. Setting that as the list height lets every row show without the list scrolling on
	 * its own.
	 */
	private void updateListView() {
		int totalHeight = 0;
		for (int i = 0; i < mTradeRecordAdapter.getCount(); i++) {
			View listItem = mTradeRecordAdapter.getView(i, null,
					listview_records);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listview_records.getLayoutParams();
		params.height = totalHeight
				+ (listview_records.getDividerHeight() * (mTradeRecordAdapter
						.getCount() - 1));
		listview_records.setLayoutParams(params);
	}

	/**
	 * Both arguments are ignored; the method only tells the adapter to redraw from its current
	 * models.
	 */
	private void updateHoldingDataView(String code, String price) {
		mTradeRecordAdapter.getModels();
		mTradeRecordAdapter.notifyDataSetChanged();
	}

	/**
	 * True only if a quote for this code is already stored in mStockMap.
	 */
	private boolean isExistStockData(String code) {
		StockRealtime realtime = mStockMap.get(code);
		if (realtime != null) {
			return true;
		}

		return false;
	}

	/**
	 * Handles FUNC_REALTIME replies from the data center. The first quote received for a code is
	 * cached and triggers a redraw, and later quotes for a code already cached are dropped.
	 */
	private Handler mRealtimeHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Messages without a payload are skipped before the casts.
			if (msg == null || msg.obj == null) {
				return false;
			}

			if (msg.what == H5DataCenter.FUNC_REALTIME) {
				DataCenterMessage dataMessage = (DataCenterMessage) msg.obj;
				StockRealtime realtime = (StockRealtime) dataMessage
						.getMessageData(null);
				if (!isExistStockData(realtime.getCode())) {
					mStockMap.put(realtime.getCode(), realtime);

					// 更新界面数据
					updateHoldingDataView(realtime.getCode(),
							String.valueOf(realtime.getNewPrice()));
				}
			}
			return false;
		}
	});

	/**
	 * The cache fills only when a reply arrives, so two calls for one code before any reply both
	 * send a request. Each reply goes to mRealtimeHandler.
	 */
	private void requestRealtime(String code, String codeType) {
		if (!isExistStockData(code)) {
			Stock stock = new Stock(code, codeType);
			mDataCenter.loadRealtime(stock, mRealtimeHandler, null);
		}
	}

}
