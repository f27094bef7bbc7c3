/*
 * Base activity that loads quote data for one stock and hands it to subclasses. A stock is set
 * either directly through initStockAndView or from the first result of a code search. Either path
 * builds a fresh K-line and trend view model, passes both to onInitChartModel, then requests chart
 * and realtime data. Each request's reply arrives on its own Handler, which fills the matching
 * view model or extracts the quote and calls the matching abstract update hook. A receiver
 * registered in onCreate and unregistered in onDestroy counts per-second broadcasts and
 * re-requests chart and realtime data on every third tick.
 */
package com.talrivex.magnifier.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockKlineItem;
import com.wellebex.quote.model.StockRealtime;
import com.wellebex.quote.model.StockTrendData;
import com.wellebex.quote.viewmodel.KlineViewModel;
import com.wellebex.quote.viewmodel.TrendViewModel;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.h5.DataCenterMessage;
import com.talrivex.magnifier.h5.H5DataCenter;

import java.util.ArrayList;

/**
 * 证券相关Activity的父类<br/>
 * 该类完成了行情数据的获取
 *
 */
public abstract class StockMarketActivity extends BaseActivity {

	/** 刷新周期（计时广播次数） */
	public static final int PERIOD_TIME_UPDATE_STOCK_PRICE = 3;

	/**
	 * Current stock; null until initStockAndView or a search result sets it, and both request
	 * methods do nothing while it is null.
	 */
	private Stock mStock;

	/**
	 * Hook called on every timer broadcast with the tick count before it is incremented, so the
	 * first call receives 0; it does nothing by default.
	 */
	protected void onTime(int time) {
	}

	private KlineViewModel mKlineViewModel;
	private TrendViewModel mTrendViewModel;

	private int mTimerCounter = 0;

	private BroadcastReceiver mTimerReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the per-second action is counted; any other broadcast leaves the counter
			// unchanged.
			if ("com.action.update_per_second".equals(intent.getAction())) {
				onTime(mTimerCounter);
				// The counter is incremented after onTime, so refreshes fall on counts 3, 6, 9 and
				// so on: the third broadcast calls onTime(2), the counter becomes 3, and 3 % 3 ==
				// 0. Both requests fire only if that intent also carries is_stock_refresh as true;
				// a tick without the extra still advances the count.
				mTimerCounter++;
				/*
				 * 定时拉取数据以保持K线和走势与服务器上的数据同步
				 */
				if (mTimerCounter % PERIOD_TIME_UPDATE_STOCK_PRICE == 0
						&& intent.getBooleanExtra("is_stock_refresh", false)) {
					requestStockChart();
					requestStockRealTime();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A subclass may call setContentView again after super.onCreate, which replaces this
		// layout.
		setContentView(R.layout.activity_stock_deal);
		initReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made by initReceiver during onCreate.
		unregisterReceiver(mTimerReceiver);
	}

	private void initReceiver() {
		IntentFilter filter_timer = new IntentFilter();
		filter_timer.addAction("com.action.update_per_second");
		registerReceiver(mTimerReceiver, filter_timer);
	}

	/**
	 * 搜索股票交易代码
	 * 
	 * @param code
	 */
	protected void requestRealTimeStockData(String code) {
		// Null or empty codes are ignored; the search reply goes to mStockSearchHandler, which
		// keeps only the first match.
		if (!TextUtils.isEmpty(code)) {
			H5DataCenter dataCenter = H5DataCenter.getInstance();
			dataCenter.queryStocks(code, 0, mStockSearchHandler, null);

		}
	}

	protected void initStockAndView(Stock stock) {
		if (stock != null) {
			this.mStock = stock;
			// New view models are built for each stock, so subclasses must rebind their views in
			// onInitChartModel before the requests below fill these models.
			mKlineViewModel = new KlineViewModel(mStock);
			mTrendViewModel = new TrendViewModel(mStock);
			onInitChartModel(mKlineViewModel, mTrendViewModel);

			requestStockChart();
			requestStockRealTime();
		}
	}

	/**
	 * 获取实时行情数据
	 */
	private void requestStockRealTime() {
		H5DataCenter dataCenter = H5DataCenter.getInstance();
		if (dataCenter != null && null != mStock) {
			dataCenter.loadRealtime(mStock, mRealtimeHandler, null);
		}
	}

	/**
	 * 获取走势和K线数据
	 */
	private void requestStockChart() {
		H5DataCenter dataCenter = H5DataCenter.getInstance();
		if (dataCenter != null && null != mStock) {
			// Trend and K-line loads are issued separately, and each reply goes to its own
			// handler.
			dataCenter.loadTrends(mStock, mTrendHandler, null);
			dataCenter.loadKline(mStock, 0L, 0L, 6, 100, mKlineHandler, null);
		}
	}

	/** 初始化K线和走势图的模型 */
	protected abstract void onInitChartModel(KlineViewModel kM, TrendViewModel tM);

	/** 实时数据回调函数 */
	protected abstract void onRealTimeStockUpdate(StockRealtime realtime);

	/** K线图数据回调函数 */
	protected abstract void onKlineChartUpdate(KlineViewModel model);

	/** 走势图数据回调函数 */
	protected abstract void onTrendChartUpdate(TrendViewModel model);

	/** 搜索股票回调函数 */
	private Handler mStockSearchHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Messages with another what code or no payload are ignored.
			if (null != msg && null != msg.obj && msg.what == H5DataCenter.FUNC_SEARCH) {
				DataCenterMessage message = (DataCenterMessage) msg.obj;
				ArrayList<Stock> stocks = message.getMessageData((ArrayList<Stock>) null);

				// An empty result list or a null first entry leaves the current stock and models
				// unchanged.
				if (null != stocks && !stocks.isEmpty() && null != stocks.get(0)) {
					mStock = stocks.get(0);

					mKlineViewModel = new KlineViewModel(mStock);
					mTrendViewModel = new TrendViewModel(mStock);
					onInitChartModel(mKlineViewModel, mTrendViewModel);

					requestStockChart();
					requestStockRealTime();
				}
			}

		}
	};

	/** 实时数据回调 */
	private Handler mRealtimeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg != null && msg.obj != null && msg.what == H5DataCenter.FUNC_REALTIME) {
				DataCenterMessage message = (DataCenterMessage) msg.obj;

				StockRealtime realtime = message.getMessageData((StockRealtime) null);
				onRealTimeStockUpdate(realtime);
			}
		}
	};

	/** 获取K线数据回调 */
	private Handler mKlineHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (null != msg && null != msg.obj && msg.what == H5DataCenter.FUNC_KLINE) {
				DataCenterMessage message = (DataCenterMessage) msg.obj;

				ArrayList<StockKlineItem> klineItems = message
						.getMessageData((ArrayList<StockKlineItem>) null);
				// Writes into whichever model the field holds when the reply arrives, then asks
				// the subclass to redraw.
				mKlineViewModel.setStockDatas(klineItems);

				onKlineChartUpdate(mKlineViewModel);
			}

		}
	};

	/** 获取走势数据回调 */
	private Handler mTrendHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (null != msg && null != msg.obj && msg.what == H5DataCenter.FUNC_TREND) {
				DataCenterMessage message = (DataCenterMessage) msg.obj;
				StockTrendData trendData = message.getMessageData((StockTrendData) null);
				// As with the K-line reply, the trend data fills the current model before the
				// subclass hook runs.
				mTrendViewModel.setTrends(trendData);
				onTrendChartUpdate(mTrendViewModel);
			}

		}
	};

}
