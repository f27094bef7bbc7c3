/*
 * Shows one stock's name, code, price, change and detail fields, with a trend chart and a K-line
 * chart stacked in one frame; the two tab buttons switch which chart is visible. The name, code
 * and code type come from the launching intent, and a cached realtime quote for that code is shown
 * immediately. initStockAndView in the parent then binds the charts and starts the network loads.
 * Realtime replies replace the shown quote, are added to the cache and redraw the text fields,
 * while chart replies only invalidate the chart views, which are already bound to the parent's
 * view models.
 */
package com.talrivex.magnifier.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockRealtime;
import com.wellebex.quote.viewmodel.KlineViewModel;
import com.wellebex.quote.viewmodel.TrendViewModel;
import com.wellebex.quote.widget.QiiKlineLandscapeWidget;
import com.wellebex.quote.widget.QwTrendViewTouchable;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.utils.DateUtil;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.StockCacheUtil;

/**
 * 证券交易Activity<br/>
 * 所展示的内容包括：证券名称、证券代码、当前价格、涨幅<br/>
 * 横屏模式下的K线图和走势图
 * 
 */
public class StockMarketExchangeActivity extends StockMarketActivity implements View.OnClickListener {
	/** K线View */
	private QiiKlineLandscapeWidget mKlineView;
	/** 走势View */
	private QwTrendViewTouchable mTrendView;

	/** 股票名称 */
	private String mStockName;
	/** 股票代码 */
	private String mStockCode;
	/** 股票类型 */
	private String mStockCodeType;
	/** 实时数据 */
	private StockRealtime mStockRealtime;
	
	/**
	 * Built from the intent's code and code type; it stays null when no code was passed, and
	 * initStockAndView then does nothing.
	 */
	private Stock stock;
	
	@Override
	protected void onInitChartModel(KlineViewModel kM, TrendViewModel tM) {
		// Called once for each new stock, so the views always point at the parent's newest models.
		mTrendView.setTrendViewModel(tM);
		mKlineView.setViewModel(kM);

	}

	@Override
	protected void onKlineChartUpdate(KlineViewModel model) {
		// The model was bound in onInitChartModel and already holds the new data, so only a redraw
		// is needed.
		mKlineView.invalidate();
	}

	@Override
	protected void onTrendChartUpdate(TrendViewModel model) {
		mTrendView.invalidate();
	}

	@Override
	protected void onRealTimeStockUpdate(StockRealtime realtime) {
		// Replaces any quote that getDataFromIntent took from the cache.
		mStockRealtime = realtime;
		// 添加股票到缓存池
		StockCacheUtil.getInstance().add(mStockRealtime);
		updateRealTimeStockInformation();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the layout set by the parent's onCreate; the timer receiver the parent
		// registered stays active.
		setContentView(R.layout.activity_stockmarketexchange);
		// The order matters: the chart views must exist before initStockAndView calls
		// onInitChartModel, and the intent must be read before the cached quote is displayed and
		// the stock is passed to the parent.
		initViews();
		getDataFromIntent(getIntent());
		initListener();
		updateRealTimeStockInformation();
		initStockAndView(stock);
	}

	/**
	 * 初始化视图
	 */
	protected void initViews() {
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.widget_quote);
		if (mKlineView == null) {
			// Both charts share the same frame, and the K-line starts invisible so the trend chart
			// shows first; the null checks stop a repeated call from adding duplicate views.
			mKlineView = new QiiKlineLandscapeWidget(this);
			frameLayout.addView(mKlineView);
			mKlineView.setVisibility(View.INVISIBLE);
		}

		if (mTrendView == null) {
			mTrendView = new QwTrendViewTouchable(this);
			frameLayout.addView(mTrendView);
		}
	}

	/**
	 * 从Intent中获取相关数据
	 */
	private void getDataFromIntent(Intent intent) {
		if (intent != null) {
			mStockName = intent.getStringExtra("stock_name");
			mStockCode = intent.getStringExtra("stock_code");
			mStockCodeType = intent.getStringExtra("stock_code_type");
			if (mStockCode != null) {
				// For a code with no cached quote, the price fields stay unchanged until the first
				// realtime reply.
				mStockRealtime = StockCacheUtil.getInstance().get(mStockCode);
				stock = new Stock(mStockCode, mStockCodeType);
			}

			// Runs even when no code was passed; initTitle then leaves the title views unchanged.
			initTitle();
		}
	}

	private void initListener() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_search).setOnClickListener(this);
		findViewById(R.id.tv_trend).setOnClickListener(this);
		findViewById(R.id.tv_kline).setOnClickListener(this);
	}

	/**
	 * 显示走势图
	 */
	protected void showTrend() {
		// The selected tab gets the bordered background and the other tab plain white; showKline
		// mirrors this.
		findViewById(R.id.tv_trend).setBackgroundResource(R.drawable.layer_orange_bottom_border_white);
		findViewById(R.id.tv_kline).setBackgroundColor(getResources().getColor(android.R.color.white));

		mTrendView.setVisibility(View.VISIBLE);
		mTrendView.invalidate();

		mKlineView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 显示K线图
	 */
	protected void showKline() {
		findViewById(R.id.tv_kline).setBackgroundResource(R.drawable.layer_orange_bottom_border_white);
		findViewById(R.id.tv_trend).setBackgroundColor(getResources().getColor(android.R.color.white));

		mKlineView.setVisibility(View.VISIBLE);
		mKlineView.invalidateKlineView();

		mTrendView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 更新名称、代码
	 */
	protected void initTitle() {
		TextView tvStockName = (TextView) findViewById(R.id.tv_stock_name);
		TextView tvStockCode = (TextView) findViewById(R.id.tv_stock_code);

		// Name and code must both be non-empty, otherwise neither view is written.
		if (!TextUtils.isEmpty(mStockName) && !TextUtils.isEmpty(mStockCode)) {
			tvStockName.setText(mStockName);
			tvStockCode.setText(mStockCode);
		}
	}

	/**
	 * 更新实时数据
	 */
	private void updateRealTimeStockInformation() {
		if (mStockRealtime != null) {
			TextView tvPrice = (TextView) findViewById(R.id.tv_stock_price);
			TextView tvPriceChange = (TextView) findViewById(R.id.tv_stock_price_change);
			TextView tvChangeTime = (TextView) findViewById(R.id.tv_stock_change_time);
			
			Resources resources = getResources();
			/*
			 * 价格与涨幅的颜色
			 */
			if (mStockRealtime.getPriceChange() < 0) {
				// A negative change shows in green with no added sign. Any other change gets a
				// plus before both the amount and the percentage, in red when positive and gray
				// when zero. For example, a change of 0 renders as plus, the formatted amount, two
				// spaces, plus and the formatted percentage, all in gray.
				String s = FinancialUtil.accurateTheSecondDecimalPlace(mStockRealtime.getPriceChange())
						+ "  "
						+ FinancialUtil.formatToPercentage(mStockRealtime
								.getPriceChangePrecent());
				tvPriceChange.setText(s);

				tvPrice.setTextColor(resources.getColor(R.color.stock_green));
				tvPriceChange.setTextColor(resources.getColor(R.color.stock_green));
			} else {
				String priceChange = "+"
						+ FinancialUtil.accurateTheSecondDecimalPlace(mStockRealtime.getPriceChange())
						+ "  "
						+ "+"
						+ FinancialUtil.formatToPercentage(mStockRealtime
								.getPriceChangePrecent());
				tvPriceChange.setText(priceChange);

				if (mStockRealtime.getPriceChange() > 0) {
					tvPrice.setTextColor(resources.getColor(R.color.stock_red));
					tvPriceChange.setTextColor(resources.getColor(R.color.stock_red));
				} else if (mStockRealtime.getPriceChange() == 0) {
					tvPrice.setTextColor(resources.getColor(R.color.stock_gray));
					tvPriceChange.setTextColor(resources.getColor(R.color.stock_gray));
				}
			}
			// The price text is set for every quote; only its color depends on the sign of the
			// change.
			tvPrice.setText(FinancialUtil.accurateTheSecondDecimalPlace(mStockRealtime.getNewPrice()));
			
			// The time shown is the device clock when the quote is displayed, not a time carried
			// in the quote.
			tvChangeTime.setText("数据更新于  " + DateUtil.getFormattedTimestamp(System.currentTimeMillis()));
	
			// Called only inside the null check, which updateStockDetailInformation depends on
			// because it reads mStockRealtime without checking.
			updateStockDetailInformation();
		}
	}

	/**
	 * 更新股票详细信息（名称，开盘价，昨收价，最高，最低，成交量）
	 */
	private void updateStockDetailInformation() {
		TextView tvStockName = (TextView) findViewById(R.id.tv_stock_information_name);
		TextView tvOpen = (TextView) findViewById(R.id.tv_open_price);
		TextView tvYesterday = (TextView) findViewById(R.id.tv_pre_close_price);
		TextView tvHighest = (TextView) findViewById(R.id.tv_highest_price);
		TextView tvLowest = (TextView) findViewById(R.id.tv_lowest_price);
		TextView tvVolume = (TextView) findViewById(R.id.tv_total_volume);

		tvStockName.setText(String.format(getString(R.string.stock_information_name),
				mStockRealtime.getName()));
		tvOpen.setText(FinancialUtil.accurateTheSecondDecimalPlace(mStockRealtime.getOpenPrice()));
		tvYesterday.setText(FinancialUtil.accurateTheSecondDecimalPlace(mStockRealtime.getPreClosePrice()));
		tvHighest.setText(FinancialUtil.accurateTheSecondDecimalPlace(mStockRealtime.getHighPrice()));
		tvLowest.setText(FinancialUtil.accurateTheSecondDecimalPlace(mStockRealtime.getLowPrice()));
		// Volume uses its own unit formatter, while the other fields go through the two-decimal
		// formatter.
		tvVolume.setText(FinancialUtil.addUnitOfHundredMillion(mStockRealtime.getTotalVolume()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search:
			// Opens the search screen with request code 0.
			Intent intent = new Intent(this, StockSearchActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_trend:
			showTrend();
			break;
		case R.id.tv_kline:
			showKline();
			break;
		default:
			break;
		}
	}
}
