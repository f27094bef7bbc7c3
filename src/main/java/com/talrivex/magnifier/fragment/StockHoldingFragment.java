/*
 * Shows a user's stock holdings screen that switches between a no-holdings panel (available funds,
 * score, Shanghai and Shenzhen index quotes, rotating profit reports, accumulated profit) and a
 * scrolling list of held orders with total cash and score profit. Data comes from three HTTP
 * requests built with RequestBuilder and from H5DataCenter quote callbacks delivered to Handler
 * fields. Those callbacks either write index text directly or fill the shared StockCacheUtil. A
 * per-second broadcast drives the periodic work: every third tick it rotates the profit report
 * and, depending on a broadcast extra or a first-refresh counter, re-requests quotes and
 * recomputes holding profits from the cache. Background changes and navigation to the buy page go
 * through the host activity's Callback.
 */
package com.talrivex.magnifier.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockRealtime;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.StockMarketExchangeActivity;
import com.talrivex.magnifier.activity.StockSaleActivity;
import com.talrivex.magnifier.adapter.PositionBigOrderAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.entity.HoldingStock;
import com.talrivex.magnifier.h5.DataCenterMessage;
import com.talrivex.magnifier.h5.H5DataCenter;
import com.talrivex.magnifier.model.gson.HoldingStocksModel;
import com.talrivex.magnifier.model.newmodel.FinanceStatistics;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.ProfitStatistics;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.ListUtil;
import com.talrivex.magnifier.utils.StockCacheUtil;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.view.ListViewLinearLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 持仓页面
 */
public class StockHoldingFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Number of per-second timer broadcasts between periodic updates, so the profit rotation and
	 * quote refresh run about every three seconds.
	 */
	private static final int PERIOD_TIME_UPDATE = 3;
	/**
	 * Host activity cast in onAttach; it stays null when the activity does not implement Callback,
	 * and every use checks for null first.
	 */
	private Callback mCallback;
	// 没有股票
	private LinearLayout mNoStocksLayout;
	// 有股票
	private ScrollView mMyStocksLayout;
	/**
	 * Header copy outside the scroll view, shown only once the embedded header has scrolled to or
	 * past the top.
	 */
	private LinearLayout mFixedMyStocksHeader;
	/**
	 * Header inside the scroll view whose top position is the threshold for showing the fixed
	 * header.
	 */
	private LinearLayout mEmbeddedMyStocksHeader;
	private ListViewLinearLayout mListViewLinearLayout;
	/**
	 * Created on the first list refresh and then reused, receiving each new order list through
	 * setPositionBigOrderList.
	 */
	private PositionBigOrderAdapter mPositionBigOrderAdapter;
	// 盈利列表 and 下标（循环使用）
	private ViewSwitcher mViewSwitcher;
	/**
	 * Set only by a successful, non-empty profit report response; while it is null or empty the
	 * rotating banner is left unchanged.
	 */
	private List<ProfitStatistics> mProfitReportList;
	/**
	 * Grows by one per rotation and is reduced modulo the list size when read, so the banner
	 * cycles through the whole list.
	 */
	private int updateProfitIndex = 0;
	// 计时
	private int mTimerCounter;
	// 交易持仓
	private List<HoldingStock> mPositionBigOrderList;
	// 第一次刷新
	private boolean mForceRefreshForOnce = true;
	// 股票计数
	private int mStockCounter = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails when the host is not a Callback; the exception is swallowed and mCallback
		// is left null.
		try {
			mCallback = (Callback) activity;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_stock_holding, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views must be looked up before listeners are attached and before any response or
		// broadcast handler touches them, so initUI runs first.
		initUI();
		initReceiver();
		initListeners();
		// Profit reports and index quotes are loaded once here, while holdings and accumulated
		// profit are reloaded on every resume.
		requestProfitReportData();
		requestStocksData();
	}

	private void initUI() {
		initNoStocksLayout();
		initMyStocksLayout();
	}

	private void initListeners() {
		getView().findViewById(R.id.tv_to_buy).setOnClickListener(this);
		getView().findViewById(R.id.ll_sh_stock).setOnClickListener(this);
		getView().findViewById(R.id.ll_sz_stock).setOnClickListener(this);
	}

	private void initReceiver() {
		IntentFilter timerFilter = new IntentFilter();
		timerFilter.addAction("com.action.update_per_second");
		// Registered on the activity here and unregistered only in onDestroy, so broadcasts keep
		// arriving while the fragment is stopped; the visibility-hint check in onReceive limits
		// the work done.
		getActivity().registerReceiver(mTimerReceiver, timerFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mTimerReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		requestDataAndUpdateUI();
	}

	public void requestDataAndUpdateUI() {
		// Logged-in users get their holdings fetched, and the response later picks the panel;
		// logged-out users get the no-login panel at once.
		if (UserInfoManager.getInstance().isLogin()) {
			requestUserHoldingData();
		} else {
			showNoLoginView();
		}
		// The accumulated-profit request is sent only if the no-holdings panel is visible at this
		// moment; because the holdings response arrives later, the check sees the panel from an
		// earlier load or the no-login panel just shown.
		requestFinanceStatistics();
	}

	/** 未登录页面 **/
	private void showNoLoginView() {
		mNoStocksLayout.setVisibility(View.VISIBLE);
		mMyStocksLayout.setVisibility(View.GONE);
		onChangBackground(R.drawable.background_05);
		TextView availableAmount = (TextView) mNoStocksLayout
				.findViewById(R.id.tv_available_amount);
		TextView availableScore = (TextView) mNoStocksLayout
				.findViewById(R.id.tv_available_score);
		// Logged-out users see fixed zero funds and a zero score rather than server values.
		availableAmount.setText(FinancialUtil.scaleUnitFontSize("0.00", 0.24f,
				"元"));
		availableScore.setText("0");
	}

	/** 我的股票页面 **/
	private void showMyStocksLayout(HoldingStocksModel data) {
		mNoStocksLayout.setVisibility(View.GONE);
		mMyStocksLayout.setVisibility(View.VISIBLE);
		// The order objects from the response are kept here, and refreshMyStocksData later updates
		// them in place with cached quote fields.
		mPositionBigOrderList = data.getOrderList();
		refreshMyStocksData();
	}

	/** 没有股票页面 **/
	private void showNoStocksLayout(HoldingStocksModel data) {
		mNoStocksLayout.setVisibility(View.VISIBLE);
		mMyStocksLayout.setVisibility(View.GONE);
		onChangBackground(R.drawable.background_05);
		TextView availableAmount = (TextView) mNoStocksLayout
				.findViewById(R.id.tv_available_amount);
		TextView availableScore = (TextView) mNoStocksLayout
				.findViewById(R.id.tv_available_score);
		// Funds get a unit suffix above the hundred-thousand threshold before being combined with
		// the 元 unit at a 0.24 scale factor.
		availableAmount.setText(FinancialUtil.scaleUnitFontSize(FinancialUtil
				.addUnitWhenLargerThanHundredThousand(data.getUsedAmt()),
				0.24f, "元"));
		availableScore.setText(FinancialUtil
				.formatWithThousandsSeparatorAndAccurate(data.getScore()));
	}

	private void requestStocksData() {
		H5DataCenter dataCenter = H5DataCenter.getInstance();
		// Shanghai and Shenzhen index quotes go to separate handlers that write into the
		// no-holdings panel; nothing is requested when H5DataCenter has no instance.
		if (dataCenter != null) {
			Stock stock = new Stock("1A0001", "XSHG.MRI");
			dataCenter.loadRealtime(stock, mRealtimeSHHandler, null);
        Stock szStock = new Stock("2A01", "XSHE.MRI");
        dataCenter.loadRealtime(szStock, mRealtimeSZHandler, null);
		}
	}

	/** 刷新可用资金界面的盈利信息 */
	private void updateProfitStatistics() {
		// Rotation happens only while the no-holdings panel is shown; while holdings are displayed
		// the index stays unchanged.
		if (mNoStocksLayout != null
				&& mNoStocksLayout.getVisibility() != View.GONE) {
			// The off-screen child of the switcher is filled first and then brought in with
			// showNext, so the new entry slides in over the old one.
			View topEarningView = mViewSwitcher.getNextView();
			ImageView head = (ImageView) topEarningView
					.findViewById(R.id.iv_head);
			TextView sbTradeProfit = (TextView) topEarningView
					.findViewById(R.id.tv_sb_trade_profit);
			TextView tradeProfit = (TextView) topEarningView
					.findViewById(R.id.tv_trade_profit);
			if (ListUtil.isNotEmpty(mProfitReportList)) {
				head.setVisibility(View.VISIBLE);
				// Example: with three reports and updateProfitIndex 4, entry 4 % 3 = 1 is shown
				// and the index becomes 5.
				ProfitStatistics profitStatistics = mProfitReportList
						.get(updateProfitIndex % mProfitReportList.size());
				String sbTradeProfitStr = String.format(
						getResources().getString(R.string.sb_trade_profit),
						profitStatistics.getNickName());
				sbTradeProfit.setText(sbTradeProfitStr);
				tradeProfit.setText(FinancialUtil
						.accurateTheSecondDecimalPlace(profitStatistics
								.getProfit()) + "元");
				mViewSwitcher.showNext();
				updateProfitIndex++;
			}
		}
	}

	/** 获取用户持仓数据 **/
	private void requestUserHoldingData() {
		// Holdings need the login token; a successful response picks the panel in
		// updateHoldingFragments, a failed one shows the server message, and transport errors go
		// to SimpleErrorListener.
		new RequestBuilder()
				.url(ApiConfig.getFullUrl(ApiConfig.ApiURL.CURRENT_ORDER_LIST))
				.put("token", UserInfoManager.getInstance().getToken())
				.type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<HoldingStocksModel>>() {
				}.getType())
				.listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<HoldingStocksModel>>() {
					@Override
					public void onResponse(com.talrivex.magnifier.model.newmodel.Response<HoldingStocksModel> response) {
						if (response.isSuccess()) {
							updateHoldingFragments(response.getData());
						} else {
							ToastUtil.showShortToastMsg(response.getMsg());
						}
					}
				}).errorListener(new SimpleErrorListener()).create()
				.send(getRequestTag());
	}

	/** 获取盈利统计列表 **/
	private void requestProfitReportData() {
		// Profit reports are fetched without a token; the list only feeds the rotating banner.
		new RequestBuilder()
				.url(ApiConfig.getFullUrl("/financy/fs/profitStatisticsList"))
				.type(new TypeToken<ListResponse<ProfitStatistics>>() {
				}.getType())
				.listener(
						new Response.Listener<ListResponse<ProfitStatistics>>() {
							@Override
							public void onResponse(
									ListResponse<ProfitStatistics> response) {
								// A success with no data also shows the message toast and leaves
								// the previous list in place.
								if (response.isSuccess() && response.hasData()) {
									mProfitReportList = response.getData();
								} else {
									ToastUtil.showShortToastMsg(response
											.getMsg());
								}
							}
						}).errorListener(new SimpleErrorListener()).create()
				.send(getRequestTag());
	}

	/** 获取总获利 **/
	private void requestFinanceStatistics() {
		if (mNoStocksLayout != null
				&& mNoStocksLayout.getVisibility() == View.VISIBLE) {
			new RequestBuilder()
					.url(ApiConfig.getFullUrl("/financy/fs/financyStatistics"))
					.type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<FinanceStatistics>>() {
					}.getType())
					.listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<FinanceStatistics>>() {
						@Override
						public void onResponse(com.talrivex.magnifier.model.newmodel.Response<FinanceStatistics> response) {
							if (response.isSuccess()) {
								updateAccumulatedProfitsView(response);
							} else {
								ToastUtil.showShortToastMsg(response.getMsg());
							}
						}
					}).errorListener(new SimpleErrorListener()).create()
					.send(getRequestTag());
		}
	}

	/** 更新总获利显示 **/
	private void updateAccumulatedProfitsView(
			com.talrivex.magnifier.model.newmodel.Response<FinanceStatistics> response) {
		// The response can arrive after the view is gone, so the view is checked before the
		// lookup.
		if (getView() != null) {
			TextView accumulatedProfits = (TextView) getView().findViewById(
					R.id.tv_accumulated_profits);
			// Accumulated profit uses the million threshold for its unit, unlike funds and cash
			// profit, which use the hundred-thousand one.
			accumulatedProfits.setText(FinancialUtil.scaleUnitFontSize(
					FinancialUtil.addUnitWhenBeyondMillion(response.getData()
							.getProfit()), 0.24f, "元"));
		}
	}

	/** 更新股票界面数据 **/
	private void updateHoldingFragments(HoldingStocksModel data) {
		// A non-empty order list shows the holdings list; otherwise the no-holdings panel shows
		// funds and score from the same response.
		if (ListUtil.isNotEmpty(data.getOrderList())) {
			showMyStocksLayout(data);
		} else {
			showNoStocksLayout(data);
		}
	}

	/** 刷新我的股票页面的盈亏数据 */
	private void refreshMyStocksData() {
		// An empty list leaves the totals, background and list as they were.
		if (ListUtil.isNotEmpty(mPositionBigOrderList)) {
			/** 统计总盈亏 */
			BigDecimal totalCashProfit = new BigDecimal(0);
			BigDecimal totalScoreProfit = new BigDecimal(0);
			for (int i = 0, size = mPositionBigOrderList.size(); i < size; i++) {
				HoldingStock order = mPositionBigOrderList.get(i);
				// 刷新缓存的报价行情
				StockRealtime stockRealtime = StockCacheUtil.getInstance().get(
						order.getStockCode());
				// Cached quote fields override the order's price, previous close, name and trade
				// status; orders without a cached quote keep their values.
				if (stockRealtime != null) {
					order.setCurPrice(stockRealtime.getNewPrice());
					order.setPreClosePrice(stockRealtime.getPreClosePrice());
					order.setStockName(stockRealtime.getName());
					order.setTradeStatus(stockRealtime.getTradeStatus());
				}
				// 刷新H5中的报价行情
				refreshStockCacheFromDataCenter(order);
				// The fresh quote requested just above reaches the cache asynchronously, so this
				// pass uses the previous quote and the next refresh sees the new one.
				BigDecimal bigDecimalSpread = new BigDecimal(order
						.getCashOrScoreProfit().doubleValue());
				// 这两种状态下按昨收价计算盈亏
				if (order.isHalt() || order.isStart()) {
					// For halted or starting orders, profit is measured against the previous close
					// instead of the current price.
					bigDecimalSpread = new BigDecimal(order
							.getCashOrScoreProfitBaseOnPreClosePrice()
							.doubleValue());
				}
				// Fund type 0 counts toward cash profit and any other value toward score profit;
				// for example, orders of type 0 with 12.5 and type 1 with -3 give cash 12.5 and
				// score -3.
				if (order.getFundType().intValue() == 0) {
					totalCashProfit = totalCashProfit.add(bigDecimalSpread);
				} else {
					totalScoreProfit = totalScoreProfit.add(bigDecimalSpread);
				}
			}
			// UI刷新
			updateMyStocksEarnings(totalCashProfit, totalScoreProfit);
			updatePullToRefreshListView();
		}
	}

	/** 刷新大单的列表 */
	private void updatePullToRefreshListView() {
		// The first call builds the adapter and later calls hand it the new list; setAdapter runs
		// every time either way.
		if (mPositionBigOrderAdapter == null) {
			mPositionBigOrderAdapter = new PositionBigOrderAdapter(getActivity(),
					mPositionBigOrderList);
		} else {
			mPositionBigOrderAdapter
					.setPositionBigOrderList(mPositionBigOrderList);
		}
		mListViewLinearLayout.setAdapter(mPositionBigOrderAdapter);
	}

	/** 刷新界面上的盈亏 */
	private void updateMyStocksEarnings(BigDecimal totalCashProfit,
			BigDecimal totalScoreProfit) {
		TextView profitStatus = (TextView) mMyStocksLayout
				.findViewById(R.id.tv_profit_status);
		TextView cashProfit = (TextView) mMyStocksLayout
				.findViewById(R.id.tv_profit);

		TextView scoreProfit = (TextView) mMyStocksLayout
				.findViewById(R.id.tv_score_profit);

		// Cash profit decides the sign and background, and score profit decides only when cash is
		// exactly zero; both zero gives the neutral background_05 with "+". Example: cash 0 and
		// score -20 give background_07 and "-".
		if (totalCashProfit.doubleValue() > 0) {
			onChangBackground(R.drawable.background_06);
			profitStatus.setText("+");
		} else if (totalCashProfit.doubleValue() == 0) {
			if (totalScoreProfit.doubleValue() > 0) {
				onChangBackground(R.drawable.background_06);
				profitStatus.setText("+");
			} else if (totalScoreProfit.doubleValue() < 0) {
				onChangBackground(R.drawable.background_07);
				profitStatus.setText("-");
			} else {
				onChangBackground(R.drawable.background_05);
				profitStatus.setText("+");
			}
		} else {
			onChangBackground(R.drawable.background_07);
			profitStatus.setText("-");
		}
		// The cash amount is shown as an absolute value because its sign is shown separately in
		// tv_profit_status.
		cashProfit.setText(FinancialUtil.scaleUnitFontSize(FinancialUtil
				.addUnitWhenBeyondHundredThousand(totalCashProfit.abs()), 0.24f,
				"元"));
		String strTotalScoreProfit = FinancialUtil
				.formatWithThousandsSeparatorAndAccurate(totalScoreProfit);
		// Non-negative score profit gets an explicit "+" prefix, while negative values are passed
		// on as formatted, with no sign added.
		if (totalScoreProfit.doubleValue() >= 0) {
			scoreProfit.setText(FinancialUtil.scaleUnitFontSize("+"
					+ strTotalScoreProfit, 0.49f, "积分"));
		} else {
			scoreProfit.setText(FinancialUtil.scaleUnitFontSize(
					strTotalScoreProfit, 0.49f, "积分"));
		}
	}

	/** 接受一秒刷新一次的事件 **/
	private BroadcastReceiver mTimerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other action reaching this receiver is ignored.
			if ("com.action.update_per_second".equals(intent
					.getAction())) {
				mTimerCounter++;
				// The counter advances on every matching broadcast, but work happens only on
				// multiples of three and while getUserVisibleHint is true; ticks 3, 6 and 9
				// qualify, while 4 and 5 do not.
				if (mTimerCounter % PERIOD_TIME_UPDATE == 0 && getUserVisibleHint()) {
					updateProfitStatistics();
					boolean stockRefresh = intent.getBooleanExtra(
							"is_stock_refresh", false);
					// With the stock refresh extra set, index quotes are re-requested and holdings
					// are recomputed from the current cache.
					if (stockRefresh) {
						requestStocksData();
						refreshMyStocksData();
					} else if (!ListUtil.isEmpty(mPositionBigOrderList)
							&& mForceRefreshForOnce) {
						// Otherwise, until the first forced refresh has happened, it waits until
						// the single-quote handler has counted exactly as many responses as there
						// are orders, then recomputes once, clears the flag and resets the
						// counter.
						if (mStockCounter == mPositionBigOrderList.size()) {
							mForceRefreshForOnce = false;
							mStockCounter = 0;
							refreshMyStocksData();
						}
					}
				}
			}
		}
	};
	// 上证指数用
	private Handler mRealtimeSHHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				int msgType = msg.what;

				// Only messages with what 3001 are handled, and nothing is written before the
				// panel views exist.
				if ((msgType != 3001) || (mNoStocksLayout == null)) {
					return;
				}
				DataCenterMessage dataMessage = (DataCenterMessage) msg.obj;
				StockRealtime realtimeObj = dataMessage.getMessageData(null);
				double priceChange = realtimeObj.getPriceChange();
				String strSign = "";
				TextView shIndex = (TextView) mNoStocksLayout
						.findViewById(R.id.tv_sh_index);
				View shState = mNoStocksLayout.findViewById(R.id.v_sh_state);
				// A zero or positive change is shown red with "+" before both the change and the
				// percentage; a negative change is shown green with no sign added.
				if (priceChange >= 0) {
					strSign = "+";
					shState.setBackgroundResource(R.color.stock_red);
				} else {
					shState.setBackgroundResource(R.color.stock_green);
				}
				// Text layout: price, two spaces, signed change to two decimals, two spaces,
				// signed percentage.
				shIndex.setText(FinancialUtil
						.formatWithThousandsSeparator(realtimeObj.getNewPrice())
						+ "  "
						+ strSign
						+ FinancialUtil
								.accurateTheSecondDecimalPlace(realtimeObj
										.getPriceChange())
						+ "  "
						+ strSign
						+ FinancialUtil.formatToPercentage(realtimeObj
								.getPriceChangePrecent()));
			}

		}
	};
	// 深圳指数用
	private Handler mRealtimeSZHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				int msgType = msg.what;

				// Same handling as the Shanghai handler, but it writes tv_sz_index and v_sz_state.
				if ((msgType != 3001) || (mNoStocksLayout == null)) {
					return;
				}
				DataCenterMessage dataMessage = (DataCenterMessage) msg.obj;
				StockRealtime realtimeObj = dataMessage.getMessageData(null);
				double priceChange = realtimeObj.getPriceChange();
				String strSign = "";
				TextView szIndex = (TextView) mNoStocksLayout
						.findViewById(R.id.tv_sz_index);
				View szState = mNoStocksLayout.findViewById(R.id.v_sz_state);
				if (priceChange >= 0) {
					strSign = "+";
					szState.setBackgroundResource(R.color.stock_red);
				} else {
					szState.setBackgroundResource(R.color.stock_green);
				}
				szIndex.setText(FinancialUtil
						.formatWithThousandsSeparator(realtimeObj.getNewPrice())
						+ "  "
						+ strSign
						+ FinancialUtil
								.accurateTheSecondDecimalPlace(realtimeObj
										.getPriceChange())
						+ "  "
						+ strSign
						+ FinancialUtil.formatToPercentage(realtimeObj
								.getPriceChangePrecent()));
			}

		}
	};

	/** 初始化没有股票界面 **/
	private void initNoStocksLayout() {
		mNoStocksLayout = (LinearLayout) getView().findViewById(
				R.id.layout_no_stocks);
		mViewSwitcher = (ViewSwitcher) mNoStocksLayout
				.findViewById(R.id.vs_top_profits);
		mViewSwitcher.setInAnimation(getActivity(),
				R.anim.slide_in_from_top);
		mViewSwitcher.setOutAnimation(getActivity(),
				R.anim.slide_out_to_bottom);
		// The switcher uses this factory to create its two children, both inflated from
		// layout_top_profit, and updateProfitStatistics alternates between them.
		mViewSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				return View.inflate(getActivity(), R.layout.layout_top_profit, null);
			}
		});
	}

	/** 初始化持有股票界面 **/
	private void initMyStocksLayout() {
		mMyStocksLayout = (ScrollView) getView()
				.findViewById(R.id.sv_my_stocks);
		// The listener reads header fields that are assigned below; it only runs on later scroll
		// events, after they are set.
		mMyStocksLayout.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						if (mMyStocksLayout.getVisibility() == View.VISIBLE) {
							int scrollY = mMyStocksLayout.getScrollY();
							// Example: with the embedded header's top at 400 px, a scrollY of 400
							// or more shows the fixed header and anything less hides it.
							if (scrollY >= mEmbeddedMyStocksHeader.getTop()) {
								mFixedMyStocksHeader.setVisibility(View.VISIBLE);
							} else {
								mFixedMyStocksHeader.setVisibility(View.GONE);
							}
						}
					}
				});
		mFixedMyStocksHeader = (LinearLayout) getView().findViewById(
				R.id.fixed_my_stocks_header);
		mEmbeddedMyStocksHeader = (LinearLayout) getView().findViewById(
				R.id.embedded_my_stocks_header);
		mListViewLinearLayout = (ListViewLinearLayout) getView().findViewById(
				R.id.lv_orders);
		mListViewLinearLayout
				.setOnItemClickListener(new ListViewLinearLayout.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position,
							Object data) {
						HoldingStock stock = (HoldingStock) data;
						// Only orders with status 3 open the sale screen, in sell mode with the
						// order attached; clicks on other orders do nothing.
						if (stock != null && stock.getStatus().equals(3)) {
							Intent intent = new Intent(getActivity(),
									StockSaleActivity.class);
							intent.putExtra("stock", stock);
							intent.putExtra("buy_or_sell",
									"sell");
							startActivity(intent);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_to_buy:
			if (mCallback != null) {
				mCallback.goToFollowBuyPage();
			}
			break;
		case R.id.ll_sh_stock:
			// The code and type here match those requested for the index quote in
			// requestStocksData.
			Intent intent = new Intent(getActivity(), StockMarketExchangeActivity.class);
			intent.putExtra("stock_code", "1A0001");
			intent.putExtra("stock_code_type", "XSHG.MRI");
			intent.putExtra("stock_name", "上证指数");
			startActivity(intent);
			break;
		case R.id.ll_sz_stock:
			Intent szintent = new Intent(getActivity(), StockMarketExchangeActivity.class);
			szintent.putExtra("stock_code", "2A01");
			szintent.putExtra("stock_code_type", "XSHE.MRI");
			szintent.putExtra("stock_name", "深证成指");
			startActivity(szintent);
			break;
		default:
			break;
		}
	}

	/** 宿主 Activity 回调 */
	public interface Callback {
		/**
		 * Implemented by the host activity: goToFollowBuyPage serves the buy button, and
		 * changeActivityBackground serves the profit-dependent backgrounds.
		 */
		public void goToFollowBuyPage();

		public void changeActivityBackground(int backgroudRes);
	}

	/**
	 * 更新缓存(由数据中心更新单个)
	 */
	private Handler mStockRealtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				int type = msg.what;
				// Each single quote is stored in the shared cache; during the first-refresh phase
				// it also counts toward mStockCounter, which the timer compares with the order
				// count.
				if (type == H5DataCenter.FUNC_REALTIME) {
					DataCenterMessage dataMessage = (DataCenterMessage) msg.obj;
					StockRealtime realtimeObj = dataMessage
							.getMessageData(null);
					if (realtimeObj != null) {
						StockCacheUtil.getInstance().add(realtimeObj);
						if (mForceRefreshForOnce) {
							mStockCounter++;
						}
					}
				}
			}
		}
	};
	/**
	 * 更新缓存(由数据中心更新一组)
	 */
	private Handler mStockRealtimeListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				int type = msg.what;
				// Every quote in the list is cached, then holdings are recomputed right away,
				// unlike the single-quote handler, which waits for the timer.
				if (type == H5DataCenter.FUNC_REALTIME) {
					DataCenterMessage dataMessage = (DataCenterMessage) msg.obj;
					ArrayList<StockRealtime> stockRealtimeArrayList = dataMessage
							.getMessageData(null);
					if (ListUtil.isNotEmpty(stockRealtimeArrayList)) {
						int size = stockRealtimeArrayList.size();
						for (int i = 0; i < size; i++) {
							StockCacheUtil.getInstance().add(
									stockRealtimeArrayList.get(i));
						}
						refreshMyStocksData();
					}
				}
			}
		}
	};

	private void refreshStockCacheFromDataCenter(HoldingStock order) {
		// Orders missing either the stock code or the type code are not requested.
		if (!TextUtils.isEmpty(order.getStockCode()) && !TextUtils.isEmpty(order.getTypeCode())) {
			Stock stock = new Stock(order.getStockCode(), order.getTypeCode());
			H5DataCenter dataCenter = H5DataCenter.getInstance();
			if (dataCenter != null) {
				dataCenter.loadRealtime(stock, mStockRealtimeHandler, null);
			}
		}
	}

	/**
	 * All background changes go through the host, and they are dropped when there is no Callback.
	 */
	private void onChangBackground(int bgRes) {
		if (mCallback != null) {
			mCallback.changeActivityBackground(bgRes);
		}
	}
}
