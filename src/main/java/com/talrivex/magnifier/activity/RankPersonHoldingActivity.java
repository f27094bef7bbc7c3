/*
 * Shows a ranked user's profile and stock holdings from the launching intent, with one inflated
 * row per holding inside a scroll container. Each row takes its price from the shared realtime
 * cache, or asks the data center for a quote. The quote handler updates the cache, the matching
 * row and the overall return. A per-second broadcast re-requests every holding's quote on each
 * third tick. mRankPersonHoldingModel and the children of mRankScrollLy are filled in the same
 * order, so holding i is always drawn by child i. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.talrivex.magnifier.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockRealtime;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.entity.HoldingStock;
import com.talrivex.magnifier.h5.DataCenterMessage;
import com.talrivex.magnifier.h5.H5DataCenter;
import com.talrivex.magnifier.h5.IDataCenter;
import com.talrivex.magnifier.utils.StockCacheUtil;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.utils.Util;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class RankPersonHoldingActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "RankPersonHoldingActivity";
	private TextView mNickName;
	private LinearLayout mRankPersonHead;
	private ImageView mHeadPicView;
	private TextView mProfitPercent;
	private TextView mProfitSign;
	private RelativeLayout mRankPersonMiddleRecordly;
	private TextView mPersonSign;
	private LinearLayout mRankMiddleTop;
	private ScrollView mRankScrollView;
	private LinearLayout mRankScrollLy;
	private LinearLayout mPersonButtomll;
	private RelativeLayout mStateInfoly;
	private IDataCenter mDataCenter = null;
	/**
	 * Holdings in display order; updateHoldingDataView relies on index i here matching child i of
	 * mRankScrollLy.
	 */
	private ArrayList<HoldingStock> mRankPersonHoldingModel;
	public static final int PERIOD_TIME_UPDATE_STOCK = 3; //刷新频率：3秒钟
	/**
	 * Counts every per-second broadcast, whether or not that broadcast asked for a refresh.
	 */
	private int mTimerCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_person_holding);
        // Views must be bound before loadPersonStockData writes the nickname, sign and rows into
        // them.
        initUI();
        initListener();
        loadPersonStockData();
        IntentFilter filter_timer = new IntentFilter();
        filter_timer.addAction("com.action.update_per_second");
        registerReceiver(mTimerReceiver, filter_timer);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mTimerReceiver);
    }

    /**
     * Sets up the data center before any row is built, because rows without a cached quote call
     * requestRealtime, which does nothing while mDataCenter is null.
     */
    private void loadPersonStockData() {
        Intent intent = getIntent();
        if (intent != null) {
        	mRankPersonHoldingModel = new ArrayList<HoldingStock>();
        	mDataCenter = H5DataCenter.getInstance();
        	List<HoldingStock> list = intent.getParcelableArrayListExtra("model_array");
        	mNickName.setText(intent.getStringExtra("nickName"));
        	mPersonSign.setText(intent.getStringExtra("sign"));
        	String headPicUrl = intent.getStringExtra("headPic");
        	if (!TextUtils.isEmpty(headPicUrl)) {
        		Picasso.with(this).load(headPicUrl).into(mHeadPicView);
        	}
        	
            if (list != null) {
            	int count = list.size();
            	for (int i = 0; i < count; i++) {
            		initScrollView(list,i);
            	}
            	// With every holding already cached this shows the total at once; otherwise it
            	// does nothing until the last pending quote arrives.
            	updateIncomeTotal();
            }
        }
    }

    /**
     * Appends holding i to the model and its row to the layout together, which keeps the index
     * alignment. On a cache miss the price and profit views keep their layout defaults until
     * mRealtimeHandler fills them.
     */
    private void initScrollView(List<HoldingStock> list,int i) {
    	final HoldingStock holdingStock =list.get(i);
    	mRankPersonHoldingModel.add(holdingStock);
    	View view = LayoutInflater.from(this).inflate(R.layout.adapter_rank_person_stock_item, null);
    	TextView stockName = (TextView) view.findViewById(R.id.tv_stock_name);
    	TextView stockCode = (TextView) view.findViewById(R.id.tv_stock_code);
    	TextView stockPrice = (TextView) view.findViewById(R.id.tv_stock_price);
    	TextView stockProfit = (TextView) view.findViewById(R.id.tv_stock_profit);
    	LinearLayout itemLine = (LinearLayout)view.findViewById(R.id.item_line);
    	// Only the last row hides its divider line.
    	if (i ==list.size()-1) {
			itemLine.setVisibility(View.GONE);
		}
    	stockName.setText(holdingStock.getStockName());
    	stockCode.setText(holdingStock.getStockCode());
    	StockRealtime realtime = StockCacheUtil.getInstance().get(holdingStock.getStockCode());
    	if (realtime != null) {
    		holdingStock.setCurPrice(realtime.getNewPrice());
    		holdingStock.setTradeStatus(realtime.getTradeStatus());
    		updateView(stockPrice, stockProfit, holdingStock);
    	} else {
    		requestRealtime(holdingStock.getStockCode(), holdingStock.getTypeCode());
    	}
    	view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RankPersonHoldingActivity.this, StockSaleActivity.class);
				intent.putExtra("stock", holdingStock);
				intent.putExtra("buy_or_sell", "follow_buy");
				// Any result from the sale screen is handled in onActivityResult.
				startActivityForResult(intent, 0);
			}
		});
    	mRankScrollLy.addView(view);
	}
    private void requestRealtime(String stockCode, String typeCode) {
        // Failures while building the Stock or starting the load are printed and swallowed, so the
        // row-building loop and the timer loop carry on with the other holdings.
        try {
            Stock stock = new Stock(stockCode, typeCode);
            if (mDataCenter != null) {
                mDataCenter.loadRealtime(stock, mRealtimeHandler, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	private void initListener() {
		mPersonButtomll.setOnClickListener(this);
		mRankPersonMiddleRecordly.setOnClickListener(this);
		findViewById(R.id.iv_search).setOnClickListener(this);
		mRankScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				int scrollY = mRankScrollView.getScrollY();
				// Shows the pinned middle bar once the head and the middle record have both
				// scrolled out. For example, with heights of 300 and 120 px, scrollY 420 shows it
				// and 419 hides it.
				if (scrollY>= (mRankPersonHead.getHeight()+mRankPersonMiddleRecordly.getHeight())) {
					mRankMiddleTop.setVisibility(View.VISIBLE);
				} else {
					mRankMiddleTop.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Builds the overall return as total profit times 100 divided by the total cash fund, over all
	 * holdings.
	 */
	protected void updateIncomeTotal() {
    	
    	
    	int count = mRankPersonHoldingModel.size();
    	boolean bUpdate = true;
    	for (int i = 0; i < count; i++) {
    		HoldingStock model = mRankPersonHoldingModel.get(i);
    		// If any holding still lacks a current price, nothing is drawn, so a partial total
    		// never appears while quotes are pending.
    		if (model == null || model.getCurPrice() == null) {
				bUpdate = false;
			}
    	}
    	if (bUpdate) {
        	BigDecimal dIncomeDecimal = new BigDecimal(0);
        	BigDecimal dBaseDecimal = new BigDecimal(0);
        	boolean isTradingStocks = false;//true有交易股票，false为全部停牌股票
    		for (int i = 0; i < count; i++) {
    			HoldingStock model = mRankPersonHoldingModel.get(i);
    			BigDecimal dCashFundBigDecimal = BigDecimal.valueOf(model.getCashFund().doubleValue());
    			// Halted holdings, and those where isStart holds, add profit measured from the
    			// previous close. Others add their plain profit. The cash fund of each holding
    			// always goes into the base.
    			if (model.isHalt()) {
    				dIncomeDecimal = dIncomeDecimal.add(new BigDecimal(model.getCashOrScoreProfitBaseOnPreClosePrice().doubleValue()));
    				dBaseDecimal = dBaseDecimal.add(dCashFundBigDecimal);
				} else {
					if (model.isStart()) {
						dIncomeDecimal = dIncomeDecimal.add(new BigDecimal(model.getCashOrScoreProfitBaseOnPreClosePrice().doubleValue()));
						dBaseDecimal = dBaseDecimal.add(dCashFundBigDecimal);
					} else {
						dIncomeDecimal = dIncomeDecimal.add(new BigDecimal(model.getCashOrScoreProfit().doubleValue()));
						dBaseDecimal = dBaseDecimal.add(dCashFundBigDecimal);
					}
					isTradingStocks = true;
				} 
    		}
    		// isTradingStocks stays false only when every holding is halted, and then no
    		// percentage is shown.
    		if (!isTradingStocks) {
    			Log.d(TAG, "全部停牌");
    			mProfitSign.setVisibility(View.INVISIBLE);
    			mProfitPercent.setText("--");
    			mStateInfoly.setBackgroundResource(R.drawable.background_10);
			} else {
				// Example: profit -37.5 on a base of 2500 gives -37.5*100/2500 = -1.50, rounded to
				// 2 places half-even.
				dIncomeDecimal = dIncomeDecimal.multiply(new BigDecimal(100)).divide(dBaseDecimal, 2, RoundingMode.HALF_EVEN);
	    		String strIncome = Util.getKeepDoubleString(String.valueOf(dIncomeDecimal)) + "%";
				// The minus sign is moved out of the percent text into mProfitSign. In the
				// positive branch mProfitSign shows a plus sign.
				mProfitSign.setVisibility(View.VISIBLE);
				if(strIncome.charAt(0) == '-') {
					mProfitPercent.setText(strIncome.substring(1));
					mProfitSign.setText("-");
					mStateInfoly.setBackgroundResource(R.drawable.background_07);
				} else {
					mProfitPercent.setText(strIncome);
					mProfitSign.setText("+");
					mStateInfoly.setBackgroundResource(R.drawable.background_06);
				}
			}
    	}
    }
    
    // 3001: realtime quote message id
    private Handler mRealtimeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Ignores messages that carry no payload or have a different what code.
            if (msg != null && msg.obj != null && msg.what == H5DataCenter.FUNC_REALTIME) {
            	DataCenterMessage dataMessage = (DataCenterMessage) msg.obj;
            	StockRealtime realtimeObj = null;
            	realtimeObj = dataMessage.getMessageData(realtimeObj);
            	// Caching the quote lets rows built later, and the next cache lookup in
            	// initScrollView, skip a request.
            	StockCacheUtil.getInstance().add(realtimeObj);
            	updateHoldingDataView(realtimeObj.getCode(), realtimeObj);
                // update whole income
            	updateIncomeTotal();
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    } );

	/**
	 * Updates every holding whose code matches, so a code that appears twice refreshes both rows.
	 */
	protected void updateHoldingDataView(String code, StockRealtime realtimeObj) {
		int count = mRankPersonHoldingModel.size();
		for (int i = 0; i < count; i++) {
			HoldingStock model = mRankPersonHoldingModel.get(i);
			if (model.getStockCode().equals(code)) {
				model.setCurPrice(realtimeObj.getNewPrice());
				model.setTradeStatus(realtimeObj.getTradeStatus());
				View view = mRankScrollLy.getChildAt(i);
				TextView stockPrice = (TextView) view.findViewById(R.id.tv_stock_price);
		    	TextView stockProfit = (TextView) view.findViewById(R.id.tv_stock_profit);
				updateView(stockPrice, stockProfit, model);
			}
		}
	}
	/**
	 * Fills one row. A halted holding shows the stop label and "--". Otherwise it shows
	 * profit*100/cashFund to 2 places and colours the row by comparing the current price with the
	 * buy price.
	 */
	private void updateView(TextView stockPrice,TextView stockProfit, HoldingStock model) {
		BigDecimal dCurPriceDecimal = BigDecimal.valueOf(model.getCurPrice().doubleValue());
		BigDecimal dBuyPriceDecimal = BigDecimal.valueOf(model.getBuyPrice().doubleValue());
		BigDecimal dCashFoundDecimal = BigDecimal.valueOf(model.getCashFund().doubleValue());
		
		if (model.isHalt()) {
			stockProfit.setText(R.string.stock_stop);
			stockProfit.setBackgroundResource(R.drawable.gray_rounded_corner_bg);
			stockPrice.setText("--");
		} else {
			StringBuffer sb = new StringBuffer();
			BigDecimal dIncomeDecimal = new BigDecimal(model.getCashOrScoreProfit().doubleValue());
			dIncomeDecimal = dIncomeDecimal.multiply(new BigDecimal(100)).divide(dCashFoundDecimal, 2, RoundingMode.HALF_EVEN);
			// BigDecimal.compareTo returns exactly 1, 0 or -1, so the three branches cover every
			// case. For example, profit 200 on a fund of 5000 with the current price above the buy
			// price shows "+4.00%" in red.
			if (dCurPriceDecimal.compareTo(dBuyPriceDecimal)== 1) {
				String str = "+" + dIncomeDecimal +"%";
				stockProfit.setText(str);
				sb.append("<font color='#F2283A'>");
				stockProfit.setBackgroundResource(R.drawable.red_rounded_corner_bg);
			} else if (dCurPriceDecimal.compareTo(dBuyPriceDecimal) == -1) {
				String str = dIncomeDecimal+"%";
				stockProfit.setText(str);
				sb.append("<font color='#07BA43'>");
				stockProfit.setBackgroundResource(R.drawable.green_rounded_corner_bg);
			} else {
				String str  = dIncomeDecimal+ "%";
				stockProfit.setText(str);
				sb.append("<font color='#6E6E6E'>");
				stockProfit.setBackgroundResource(R.drawable.gray_rounded_corner_bg);
			}
			sb.append(Util.getKeepDoubleString(model.getCurPrice())).append("</font>");
			// The price is wrapped in a font tag and parsed by Html.fromHtml so the colour shows
			// inside the TextView.
			stockPrice.setText(Html.fromHtml(sb.toString()));
		}
	}
	private void initUI() {
		mStateInfoly = (RelativeLayout)findViewById(R.id.ry_state_info);
		mNickName = (TextView)findViewById(R.id.tv_nickname);
		mRankPersonHead = (LinearLayout)findViewById(R.id.fixed_rank_person_head);
		mHeadPicView = (ImageView) findViewById(R.id.civ_headpic);
		mProfitPercent = (TextView)findViewById(R.id.tv_profit_percent);
		mProfitSign = (TextView)findViewById(R.id.tv_sign);
		mRankPersonMiddleRecordly = (RelativeLayout)findViewById(R.id.fixed_rank_person_middle_record);
		mPersonSign = (TextView)findViewById(R.id.tv_descript);
	
		mRankMiddleTop = (LinearLayout)findViewById(R.id.rank_person_middle);

		// Starts hidden; the scroll listener shows it once the header has scrolled past.
		mRankMiddleTop.setVisibility(View.GONE);
		mRankScrollView = (ScrollView)findViewById(R.id.scrollview_rank);
		mRankScrollLy = (LinearLayout) findViewById(R.id.ll_earnings_rank);
		mPersonButtomll = (LinearLayout)findViewById(R.id.ll_buttom);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ll_buttom) {
			ToastUtil.showShortToastMsg("敬请期待");
		} else if (id == R.id.fixed_rank_person_middle_record) {
			//查看炒股记录
			ToastUtil.showShortToastMsg("敬请期待");
		} else if (id == R.id.iv_search) {
			Intent intent = new Intent(this, StockSearchActivity.class);
			startActivityForResult(intent, 0);
		}
	}
	@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// When a child screen returns RESULT_STOCK_PAGE, this screen passes the same result
			// and data to its own caller and closes. Every other result is ignored.
			switch (resultCode) {
			case StockHallActivity.RESULT_STOCK_PAGE:
				setResult(StockHallActivity.RESULT_STOCK_PAGE, data);
				finish();
				break;

			default:
				break;
			}
		}

	BroadcastReceiver mTimerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.action.update_per_second".equals(intent.getAction())) {
				mTimerCounter++;
				// every time refresh stock data separate [period_time]
				if (mTimerCounter % PERIOD_TIME_UPDATE_STOCK == 0
						&& intent.getBooleanExtra("is_stock_refresh", false)) {
					// for holding list
					int count = mRankPersonHoldingModel.size();
					for (int i = 0; i < count; i++) {
						HoldingStock model = mRankPersonHoldingModel.get(i);
						if (model != null) {
							requestRealtime(model.getStockCode(),
									model.getTypeCode());
						}
					}
				}
			}
		}
	};
}
