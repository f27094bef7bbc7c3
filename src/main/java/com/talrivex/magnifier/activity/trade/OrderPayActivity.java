/*
 * Shows a leveraged stock purchase screen and places the order. The caller passes the stock, its
 * price, the share count and the allocation amount, and the screen then asks the server for trader
 * configurations at that amount. The results are grouped by fund type (cash or points) and by
 * multiple, and the seekbar moves across those multiples while the tab switcher picks the fund
 * type. Choosing a multiple fills in the deposit, fee, total and maximum-loss fields. Confirming
 * submits the order, then the order status is polled until it settles or five seconds pass, and
 * the outcome goes back to the caller through setResult.
 */
package com.talrivex.magnifier.activity.trade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.talretia.lib.module.net.volley.BaseRequest;
import cn.talretia.lib.module.net.volley.GsonRequest;
import cn.talretia.lib.module.net.volley.JsonParseError;
import cn.talretia.lib.module.net.volley.RequestManager;
import cn.talretia.lib.debug.SimpleLogger;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.StockHallActivity;
import com.talrivex.magnifier.activity.account.finance.RechargeActivity;
import com.talrivex.magnifier.activity.web.WebViewActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.BuyOrderDetailManager;
import com.talrivex.magnifier.controller.BuyStockOrderManager;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.StockPayOrderData;
import com.talrivex.magnifier.model.newmodel.StockStatus;
import com.talrivex.magnifier.model.newmodel.StockTrader;
import com.talrivex.magnifier.network.http.HttpConfig;
import com.talrivex.magnifier.service.TimerService;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.Util;
import com.talrivex.magnifier.widget.TabSwitcher;
import com.talrivex.magnifier.widget.TabSwitcher.Part;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderPayActivity extends BaseActivity {
	/**
	 * Lowest seekbar progress the user can land on; progress 0 is pushed back to this value, so
	 * the smallest selectable multiple is 2.
	 */
	private static final int SEEKABLE_POSITION_START = 1;
	/**
	 * Progress is clamped to one less than this value, so the highest selectable progress is 9,
	 * shown as multiple 1:10.
	 */
	private static final int SEEKABLE_POSITION_MAX = 10;
	private static final String STOCK_BUY_NUM = "STOCK_BUY_NUM";
	private static final String STOCK_CODE = "STOCK_CODE";
	private static final String STOCK_NEW_PRICE = "STOCK_NEW_PRICE";
	private static final String STOCK_NAME = "STOCK_NAME";
	private static final String STOCK_STATUS = "STOCK_STATUS";
	private static final String MATCH_FUNDS_QUATO = "MATCH_FUNDS_QUATO";
	/**
	 * Text sizes in sp: the small size marks an ordinary indicator, the large size marks the
	 * selected in-range multiple.
	 */
	private static final int INDICATOR_TEXT_SIZE_SMALL = 12;
	private static final int INDICATOR_TEXT_SIZE_LARGE = 17;

	/** 现金方式 */
	public static final int FUND_TYPE_MONEY = 0;
	/** 积分方式 */
	public static final int FUND_TYPE_SCORE = 1;
	/**
	 * Both constants resolve to 1, and TRADE_DAY_COUNT is sent as the trade-day count of every
	 * order.
	 */
	public static final Integer DAY_ADD_ONE = 1;
	protected static final Integer TRADE_DAY_COUNT = DAY_ADD_ONE;
	
	private BuyStockOrderManager mBuyStockOrder = null;
	private BuyOrderDetailManager mBuyOrderDetailManager = null;
	/**
	 * Trader configuration for the selected fund type and multiple; null when nothing matches, and
	 * then the confirm click does nothing.
	 */
	private StockTrader mStockTrader;
	private TabSwitcher mTabSwitcher;
	private TextView tvMatchFundsQuato;
	private TextView tvStockName, tvStockCode;
	private TextView tvMatchFundsRatio;// 股票策略随仓倍数
	private SeekBar seekBar;
	private LinearLayout progressIndicatorContainer;// seekbar进度指示
	private TextView tvSeekTipBellowSeekbar;
	private TextView tvEarnestFunds;
	private TextView tvServiceCharge;// 操作费
	private TextView tvPreferentialTag;
	private TextView tvShouldServiceCharge;// 理论操作，（假如有优惠）
	private TextView tvPayAmount;// 支付费用
	private TextView tvWarnAmtTip;// 警告线提示
	private TextView tvMaxLoss;// 最大亏损
	private Button btConfirm;// 购买按钮
	private CheckBox cbAgreeProtocol;// 配资协议同意checkbox
	private Drawable mThumbAvailable, mThumbUnavailable;
	/**
	 * Outer keys 0 and 1 equal FUND_TYPE_MONEY and FUND_TYPE_SCORE, and they are read for the Left
	 * and Right tabs. Inner keys are multiples truncated to int. The map stays empty until the
	 * trader list arrives.
	 */
	private SparseArray<Map<Integer, StockTrader>> mUserStockTraderMap;// key为资金类型，内层key为倍数，value为StockTrader
	/**
	 * Holds {min multiple, max multiple}; both stay 0 until the trader list supplies a cash entry,
	 * and every range check is skipped while either is 0.
	 */
	private float mMoneyChooseRange[] = new float[2];// 现金有效范围
	private float mScoreChooseRange[] = new float[2];// 积分有效范围
	private StockStatus mStockStatus;// 股票状态
	// 自定义字段
	private double mMatchFundsQuato;
	private String mStockCode;
	private String mStockName;
	/**
	 * Order id parsed from the buy reply; each status poll re-sends it.
	 */
	private String mStockOrderId;
	private double stockNewPrice;
	private int mStockNum;
	/**
	 * Time in milliseconds when the order id arrived; 0 means no order has been submitted, and
	 * that keeps the polling timeout switched off.
	 */
	private long timeMillisWhenOrderIdGet;

	/**
	 * 5000 ms budget for status polling before the screen gives up and returns to holdings.
	 */
	private static final long ORDER_TIMEOUT_DURATION = 5 * 1000;
	/**
	 * In-layout popup view; any touch on the main containers hides it.
	 */
	private View popView;

	/**
	 * Starts this screen for a result; the caller gets back RESULT_STOCK_PAGE with an "activity"
	 * extra naming the page to show. stockStatus must not be null, because parseIntent reads the
	 * name and code from it.
	 */
	public static void enter(Activity context, int requestCode, StockStatus mStockStatus, double matchFundsQuato,
			double newPrice, int stockNum) {
		Intent intent = new Intent(context, OrderPayActivity.class);
		intent.putExtra(STOCK_STATUS, mStockStatus);
		intent.putExtra(MATCH_FUNDS_QUATO, matchFundsQuato);
		intent.putExtra(STOCK_NEW_PRICE, newPrice);
		intent.putExtra(STOCK_BUY_NUM, stockNum);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the intent fields and managers must exist before the views are built, and
		// the request needs mMatchFundsQuato already parsed.
		super.onCreate(savedInstanceState);
		parseIntent(getIntent());
		initData();
		initViews(R.layout.activity_order_pay);
		getUserStockTraderList(mMatchFundsQuato);
	}

	/**
	 * Reads the extras; missing numeric extras keep their defaults (0). enter never puts a name or
	 * code, so those normally come from the StockStatus.
	 */
	private void parseIntent(Intent intent) {
		if (intent.hasExtra(MATCH_FUNDS_QUATO)) {
			mMatchFundsQuato = intent.getDoubleExtra(MATCH_FUNDS_QUATO, 0);
		}
		if (intent.hasExtra(STOCK_BUY_NUM)) {
			mStockNum = intent.getIntExtra(STOCK_BUY_NUM, 0);
		}

		mStockStatus = intent.getParcelableExtra(STOCK_STATUS);

		if (intent.hasExtra(STOCK_NAME)) {
			mStockName = intent.getStringExtra(STOCK_NAME);
		} else {
			// Throws NullPointerException if no StockStatus extra was supplied.
			mStockName = mStockStatus.getStockName();
		}

		if (intent.hasExtra(STOCK_CODE)) {
			mStockCode = intent.getStringExtra(STOCK_CODE);
		} else {
			mStockCode = mStockStatus.getStockCode();
		}

		// Defaults to 0 when absent; this value is sent as the buy price.
		stockNewPrice = intent.getDoubleExtra(STOCK_NEW_PRICE, 0);
	}

	@Override
	public void initData() {
		mUserStockTraderMap = new SparseArray<Map<Integer, StockTrader>>();
		mBuyStockOrder = new BuyStockOrderManager(OrderPayActivity.this);
		mBuyOrderDetailManager = new BuyOrderDetailManager(OrderPayActivity.this);
		// Gives each thumb drawable bounds equal to its intrinsic size; the seekbar listener later
		// reads those bounds with copyBounds to centre the tip text under the thumb.
		mThumbUnavailable = getResources().getDrawable(R.drawable.range_seek_thumb);
		mThumbUnavailable.setBounds(0, 0, mThumbUnavailable.getIntrinsicWidth(), mThumbUnavailable.getIntrinsicHeight());
		mThumbAvailable = getResources().getDrawable(R.drawable.range_seek_thumb_focus);
		mThumbAvailable.setBounds(0, 0, mThumbAvailable.getIntrinsicWidth(), mThumbAvailable.getIntrinsicHeight());
	}

	/**
	 * Binds every view and listener. Several later steps depend on this order: cbAgreeProtocol
	 * must be bound before isSellEnable runs, and the tab switcher can fire before seekBar exists.
	 */
	@Override
	public void initViews(int layoutResID) {
		setContentView(layoutResID);
		tvMatchFundsQuato = (TextView) findViewById(R.id.match_funds_quato_tv);
		mTabSwitcher = (TabSwitcher) findViewById(R.id.tab_switcher);
		// On a tab change, the amount is shown again in the new unit, and the seekbar is kicked so
		// the panel is recomputed for the new fund type.
		mTabSwitcher.setOnTabSwitchListener(new TabSwitcher.OnTabSwitchListener() {
			@Override
			public void onTabSwitch(TabSwitcher tabSwitcher, Part checkedPart) {
				if (tvMatchFundsQuato != null) {
					tvMatchFundsQuato.setText(getCurrentMoneyUnit(mMatchFundsQuato));
				}
				// 重置滑动条
				if (seekBar != null) {
					// SeekBar only notifies on a real change, so the progress goes to 0 and back.
					// The listener turns 0 into 1 and recomputes, and restoring the old value
					// recomputes again at the user's position.
					int oldProgree = seekBar.getProgress();
					seekBar.setProgress(0);
					seekBar.setProgress(oldProgree);
				}
			}
		});

		// 第一次进入余额不足时，自动切换到可用的tab
		if (UserInfoManager.getInstance().getUserFinances() != null) {
			// Cash balance and point balance decide the starting tab: with no cash and some
			// points, the points tab is selected up front.
			double userAvailableBalance = UserInfoManager.getInstance().getUserFinances().getUsedAmt();
			double userAvailableScore = UserInfoManager.getInstance().getUserFinances().getScore();
			if (userAvailableBalance <= 0 && userAvailableScore > 0) {
				// This may fire the tab listener before seekBar is assigned, which is why that
				// listener checks for null.
				mTabSwitcher.switchPart(Part.Right);
			}
		}

		tvStockName = (TextView) findViewById(R.id.stock_name_tv);
		tvStockName.setText(mStockName);
		tvStockCode = (TextView) findViewById(R.id.stock_code_tv);
		tvStockCode.setText(mStockCode);
		// Set after the tab may have switched, so the unit matches the chosen tab.
		tvMatchFundsQuato.setText(getCurrentMoneyUnit(mMatchFundsQuato));

		tvMatchFundsRatio = (TextView) findViewById(R.id.march_funds_ratio_tv);
		progressIndicatorContainer = (LinearLayout) findViewById(R.id.proress_indicator_contrainer);
		// Must run before the seekbar listener is used, because the listener reads indicator
		// children by position.
		fillSeekbarIndicator();
		tvSeekTipBellowSeekbar = (TextView) findViewById(R.id.seek_tip_tv);
		seekBar = (SeekBar) findViewById(R.id.range_seek_bar);
		// Eleven positions, 0 to 10, line up with the eleven indicator columns; the listener keeps
		// only 1 to 9 reachable.
		seekBar.setMax(10);
		seekBar.setThumb(mThumbAvailable);
		seekBar.setThumbOffset(0);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Last accepted progress, used to shrink the previous indicator; it starts at 0, which
			// no in-range multiple uses.
			private int oldProgress;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@SuppressLint("NewApi")
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// 滑动响应事件处理
				if (progress == 0) {
					// The corrective setProgress calls re-enter this listener with the adjusted
					// value, which then takes the else branch.
					seekBar.setProgress(SEEKABLE_POSITION_START);// 去除0起点
				} else if (progress > SEEKABLE_POSITION_MAX - 1) {
					// For example progress 10 becomes 9, which is multiple 10.
					seekBar.setProgress(SEEKABLE_POSITION_MAX - 1);
				} else {
					// Fills or clears the payment panel for multiple progress+1, then updates the
					// indicator sizes and the tip text.
					onSeekToPosition(progress);
					updateIndicatorTextSize(progress, oldProgress);
					oldProgress = progress;
					if (Build.VERSION.SDK_INT >= 16) {
					}
					// Thumb bounds are read after the progress change, so the tip follows the new
					// thumb position.
					Rect thumbRect = seekBar.getThumb().copyBounds();
					updateTextTip(progress, thumbRect.exactCenterX());
				}
			}
		});
		tvEarnestFunds = (TextView) findViewById(R.id.earnest_funds_tv);
		tvServiceCharge = (TextView) findViewById(R.id.service_charge_tv);
		tvPreferentialTag = (TextView) findViewById(R.id.preferential_tag_tv);// 优惠标签及操作费
		tvShouldServiceCharge = (TextView) findViewById(R.id.should_service_charge_tv);// 本来操作费
		// The theoretical fee is drawn struck through, to sit beside the discounted fee.
		tvShouldServiceCharge.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tvShouldServiceCharge.getPaint().setAntiAlias(true);
		tvPayAmount = (TextView) findViewById(R.id.pay_amount_tv);
		tvWarnAmtTip = (TextView) findViewById(R.id.handling_charge_question);
		tvMaxLoss = (TextView) findViewById(R.id.max_loss_tv);
		btConfirm = (Button) findViewById(R.id.confirm_bt);
		// Builds the order from the intent data plus the chosen trader; it does nothing until a
		// valid multiple has set mStockTrader.
		btConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mStockTrader != null) {
					StockPayOrderData data = new StockPayOrderData();
					data.setStockCode(mStockStatus.getStockCode());
					data.setStockName(mStockStatus.getStockName());
					data.setTradeDayCount(TRADE_DAY_COUNT);
					data.setTraderId(mStockTrader.getId());
					data.setTypeCode(mStockStatus.getTypeCode());
					data.setUserBuyCount(mStockNum);
					data.setUserBuyPrice(stockNewPrice);
					Time nowTime = new Time();
					nowTime.setToNow();
					// Fields are not zero-padded and Time.month counts from 0, so month index 2
					// gives "3" and 9:05:07 gives "9:5:7".
					String strDate = nowTime.year + "-" + (nowTime.month + 1) + "-" + nowTime.monthDay + " "
							+ nowTime.hour + ":" + nowTime.minute + ":" + nowTime.second;
					data.setUserBuyDate(strDate);
					pay(data);
				}
			}
		});
		// Bound before the isSellEnable call below, which reads isChecked on it.
		cbAgreeProtocol = (CheckBox) findViewById(R.id.agree_protocol_cb);
		// 初始化购买按钮
		btConfirm.setText(getCurrentStatusDesc());
		// At this point the ranges are still {0,0} and progress is 0, so inAllowSeekRange compares
		// 1 <= 0. That is false, and the button stays disabled until the trader list arrives.
		btConfirm.setEnabled(isSellEnable());

		// Re-evaluates the button each time the box is ticked or cleared.
		cbAgreeProtocol.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				btConfirm.setEnabled(isSellEnable() && isChecked);
			}
		});
		popView = findViewById(R.id.pop);
		// The listener returns false, so touches still reach each view's normal handling after the
		// popup is hidden.
		popView.setOnTouchListener(touchListnerToDismissPop);

		findViewById(R.id.rootView).setOnTouchListener(touchListnerToDismissPop);
		findViewById(R.id.header).setOnTouchListener(touchListnerToDismissPop);
		findViewById(R.id.footer).setOnTouchListener(touchListnerToDismissPop);
		findViewById(R.id.scroll_content).setOnTouchListener(touchListnerToDismissPop);

	}

	/**
	 * Enlarges the indicator at the current position when it lies in the allowed range, and
	 * shrinks the previous one. With range {3,8}, positions 2 to 7 qualify.
	 */
	private void updateIndicatorTextSize(int curPosition, int oldPosition) {
		// 当前倍数选取范围
		float[] curChooseRange = getCurrentMultypleChooseRange();
		if (curChooseRange[0] > 0 && curChooseRange[1] > 0) {
			TextView tvMultyIndicator = (TextView) progressIndicatorContainer.getChildAt(curPosition);
			// Position p shows multiple p+1, so the range bounds are shifted down by one for this
			// comparison.
			if (curPosition >= curChooseRange[0] - 1 && curPosition <= curChooseRange[1] - 1) {
				tvMultyIndicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, INDICATOR_TEXT_SIZE_LARGE);
			}
			// Skipped when the position has not changed, so the indicator just enlarged is not
			// shrunk straight back.
			if (curPosition != oldPosition && oldPosition >= curChooseRange[0] - 1
					&& oldPosition <= curChooseRange[1] - 1) {
				tvMultyIndicator = (TextView) progressIndicatorContainer.getChildAt(oldPosition);
				tvMultyIndicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, INDICATOR_TEXT_SIZE_SMALL);
			}
		}
	}

	/**
	 * Sets the tip below the seekbar, then moves it so its text is centred on the thumb.
	 */
	@SuppressLint("NewApi")
	private void updateTextTip(int curPosition, float thumbCenterX) {
		// 当前倍数选取范围
		float[] curChooseRange = getCurrentMultypleChooseRange();
		if (curChooseRange[0] > 0 && curChooseRange[1] > 0) {
			// With range {3,8}: positions 2 to 6 show no tip, position 7 shows "Max", and
			// positions outside the range show the no-permission text.
			if (curPosition >= curChooseRange[0] - 1 && curPosition < curChooseRange[1] - 1) {
				tvSeekTipBellowSeekbar.setText("");
			} else if (curPosition == curChooseRange[1] - 1) {
				tvSeekTipBellowSeekbar.setText("Max");
			} else {
				tvSeekTipBellowSeekbar.setText("暂无权限");
			}
		}

		// The width comes from the painted text bounds of the tip just set; an empty tip gives
		// width 0 and sits at the thumb centre.
		Rect tipTextBounds = new Rect();
		tvSeekTipBellowSeekbar.getPaint().getTextBounds(tvSeekTipBellowSeekbar.getText().toString(), 0,
				tvSeekTipBellowSeekbar.getText().length(), tipTextBounds);
		// View.setX exists only from API 11, so older devices leave the tip where it is.
		if (Build.VERSION.SDK_INT >= 11) {
			tvSeekTipBellowSeekbar.setX(thumbCenterX - tipTextBounds.width() / 2);
		}
	}

	/**
	 * 获取当前倍数范围
	 * 
	 * @return
	 */
	private float[] getCurrentMultypleChooseRange() {
		float[] curChooseRange;
		// The cash range is also the fallback when neither tab reports as checked.
		if (mTabSwitcher.getCheckedPart() == Part.Left) {
			curChooseRange = mMoneyChooseRange;
		} else if (mTabSwitcher.getCheckedPart() == Part.Right) {
			curChooseRange = mScoreChooseRange;
		} else {
			curChooseRange = mMoneyChooseRange;
		}
		return curChooseRange;
	}

	/**
	 * Adds eleven equal-weight columns labelled "1" to "11", one for each seekbar position. Column
	 * p shows p+1, so it lines up with the multiple at that progress.
	 */
	private void fillSeekbarIndicator() {
		// The container stays hidden while its children are added, and is shown once they are all
		// in place.
		progressIndicatorContainer.setVisibility(View.INVISIBLE);
		for (int i = 0; i <= SEEKABLE_POSITION_MAX; i++) {
			TextView progressIndicator = new TextView(OrderPayActivity.this);
			progressIndicator.setText(String.valueOf(i + 1));
			progressIndicator.setTextColor(getResources().getColor(R.color.black_light_secondry));
			// Columns 0 and 10 can never be reached, so they stay invisible but still take up
			// space to keep the alignment.
			if (i >= SEEKABLE_POSITION_START && i < SEEKABLE_POSITION_MAX) {
				progressIndicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, INDICATOR_TEXT_SIZE_SMALL);
			} else {
				progressIndicator.setVisibility(View.INVISIBLE);
				progressIndicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, INDICATOR_TEXT_SIZE_LARGE);
			}
			progressIndicator.setGravity(Gravity.CENTER);
			// Zero width with weight 1 makes every column the same width.
			progressIndicator.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
			progressIndicatorContainer.addView(progressIndicator);
		}
		progressIndicatorContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * 是否在开放时间内且可以按下"买入"按钮，不包括网络判断
	 */
	private boolean isSellEnable() {
		SimpleLogger.log_e("getStatus", mStockStatus.getStatus());
		// The market state is only checked once TimerService has one; without it, just the stock's
		// own state, the agreement box and the range decide.
		if (TimerService.getCurrentMarketStock() != null) {
			return TimerService.getCurrentMarketStock().allowSell() && mStockStatus.allowSell() && cbAgreeProtocol.isChecked()
					&& inAllowSeekRange();
		} else {
			return mStockStatus.allowSell() && cbAgreeProtocol.isChecked() && inAllowSeekRange();
		}
	}

	/**
	 * 当前选择的倍数是否可交易
	 * 
	 * @return
	 */
	private boolean inAllowSeekRange() {
		// Checks that the chosen multiple (progress+1) lies in the current fund type's {min,max}.
		// With range {3,8}, progress 4 gives 5 and passes, while progress 8 gives 9 and fails.
		boolean available = true;
		if (mTabSwitcher.getCheckedPart() == Part.Left) {
			// Before the trader list arrives the range is {0,0}, so this is always false.
			available &= (seekBar.getProgress() + 1 >= mMoneyChooseRange[0])
					&& (seekBar.getProgress() + 1 <= mMoneyChooseRange[1]);
		} else if (mTabSwitcher.getCheckedPart() == Part.Right) {
			available &= (seekBar.getProgress() + 1 >= mScoreChooseRange[0])
					&& (seekBar.getProgress() + 1 <= mScoreChooseRange[1]);
		} else {
			available = false;
		}
		return available;
	}

	/**
	 * Builds the confirm button label. Market state takes priority: with no known market state, or
	 * market status 2, the label is the no-buy text; otherwise the market's own description is
	 * used, or, when the market allows it, a label from the stock status.
	 */
	private String getCurrentStatusDesc() {
		String desc;
		if (TimerService.getCurrentMarketStock() != null) {
			if (TimerService.getCurrentMarketStock().allowSell()) {
				SimpleLogger.log_e("市场状态-可买", TimerService.getCurrentMarketStock());
				desc = getStockStatusText(mStockStatus.getStatus());
			} else if (2 == TimerService.getCurrentMarketStock().getMarketStatus().intValue()) {
				SimpleLogger.log_e("市场状态-可卖不可买", "null");
				desc = "今日禁买";
			} else {
				SimpleLogger.log_e("市场状态-不可交易:" + TimerService.getCurrentMarketStock().getMarketStatus(),
						"股票状态：" + mStockStatus.getStatus());
				desc = TimerService.getCurrentMarketStock().getMarketDesc();
			}
		} else {
			SimpleLogger.log_e("市场状态-尚未获取", "null");
			desc = "今日禁买";
		}
		return desc;
	}

	/**
	 * Only sellable and suspended map to their own labels; every other status keeps the no-buy
	 * default.
	 */
	private String getStockStatusText(int status) {
		String desc = "今日禁买";
		switch (status) {
		case StockStatus.STATUS_SELLABLE:
			desc = "确认购买";
			break;
		case StockStatus.STATUS_SUSPENSION:// 停牌
			desc = "停牌";
			break;
		}
		return desc;
	}

	private void getStockStatus(String stockId, String stockCode) {
	}

	/**
	 * POSTs the allocation amount and the user token to fetch trader configurations. The reply
	 * fills mUserStockTraderMap and both ranges, then redraws the indicators.
	 */
	private void getUserStockTraderList(double financyAllocation) {
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("financyAllocation", financyAllocation);
		mapParams.put("token", UserInfoManager.getInstance().getToken());
		// The TypeToken keeps the generic type Response<List<StockTrader>> so Gson can parse the
		// nested list.
		GsonRequest<Response<List<StockTrader>>> request = new GsonRequest<Response<List<StockTrader>>>(
				Method.POST, "http://" + HttpConfig.SERVER_DOMAIN + "/financy/financy/getUserStockTraderList", mapParams,
				new TypeToken<Response<List<StockTrader>>>() {
				}.getType(), new Listener<Response<List<StockTrader>>>() {
					@Override
					@SuppressLint("UseSparseArrays")
					public void onResponse(Response<List<StockTrader>> arg0) {
						// A failed, null or empty reply changes nothing: the ranges stay at 0 and
						// the button stays disabled.
						if (arg0 != null && arg0.isSuccess() && arg0.getData() != null && !arg0.getData().isEmpty()) {
							Map<Integer, StockTrader> mapMoney = new HashMap<Integer, StockTrader>();
							Map<Integer, StockTrader> mapScore = new HashMap<Integer, StockTrader>();
							// The running min starts at 0, which means unset; the first entry of a
							// type replaces it.
							float tmpMoneyMultipleMax = 0;
							float tmpMoneyMultipleMin = 0;
							float tmpScoreMultipleMax = 0;
							float tmpScoreMultipleMin = 0;
							for (StockTrader stockTrader : arg0.getData()) {
								// An unparsable multiple becomes 0 through toFloat.
								final Float multiple = toFloat(stockTrader.getMultiple());
								if (stockTrader.getFundType() == FUND_TYPE_MONEY) {
									// Without this reset, Math.min against the initial 0 would
									// keep the minimum at 0 for good.
									if (tmpMoneyMultipleMin <= 0) {
										tmpMoneyMultipleMin = multiple;
									}
									// Example cash multiples "5", "3", "8": the minimum goes 5, 3,
									// 3 and the maximum goes 5, 5, 8, so the range ends as {3,8}.
									mMoneyChooseRange[0] = Math.min(tmpMoneyMultipleMin, multiple);
									mMoneyChooseRange[1] = Math.max(tmpMoneyMultipleMax, multiple);
									tmpMoneyMultipleMax = mMoneyChooseRange[1];
									tmpMoneyMultipleMin = mMoneyChooseRange[0];
									// The key is truncated, so "2.5" maps to 2; entries with the
									// same key overwrite, and the last one wins.
									mapMoney.put(multiple.intValue(), stockTrader);
								} else if (stockTrader.getFundType() == FUND_TYPE_SCORE) {
									if (tmpScoreMultipleMin <= 0) {
										tmpScoreMultipleMin = multiple;
									}
									mScoreChooseRange[0] = Math.min(tmpScoreMultipleMin, multiple);
									mScoreChooseRange[1] = Math.max(tmpScoreMultipleMax, multiple);
									tmpScoreMultipleMax = mScoreChooseRange[1];
									tmpScoreMultipleMin = mScoreChooseRange[0];
									mapScore.put(multiple.intValue(), stockTrader);
								}

							}
							// Keys 0 and 1 match FUND_TYPE_MONEY, FUND_TYPE_SCORE and
							// isStockTraderEmptyOrNull's argument.
							mUserStockTraderMap.put(0, mapMoney);
							mUserStockTraderMap.put(1, mapScore);
							// 更新进度指示显示
							updateSeekbarIndicator();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						SimpleLogger.log_e("onErrorResponse", arg0);
					}
				});
		// Queues the request; Volley delivers the listener callbacks on the main thread, so they
		// can touch the views.
		RequestManager.addRequest(request);
		if (request instanceof BaseRequest<?>) {
			SimpleLogger.log_e("onRequestStart", request.getUrlWithParams());
		} else {
			SimpleLogger.log_e("onRequestStart", request.getUrl());
		}
	}

	/**
	 * Parses a multiple string, returning 0 when it is not a number so one bad entry does not
	 * abort the loop. A null string also goes through Float.valueOf.
	 */
	private float toFloat(String str) {
		float resultFloat;
		try {
			resultFloat = Float.valueOf(str);
		} catch (NumberFormatException e) {
			resultFloat = 0.0f;
			e.printStackTrace();
		}
		return resultFloat;
	}

	@SuppressWarnings("unused")
	private void printUserStockTraderMap() {
		for (int i = 0; i < mUserStockTraderMap.size(); i++) {
			if (i == 0) {
				SimpleLogger.log_e("现金配置：", "===>");
			} else if (i == 1) {
				SimpleLogger.log_e("积分配置：", "===>");
			}
			for (Map.Entry<Integer, StockTrader> entry : mUserStockTraderMap.get(i).entrySet()) {
				SimpleLogger.log_e("倍数：" + String.valueOf(entry.getKey()), entry.getValue());
			}
		}

	}

	/**
	 * Colours the indicator column of each multiple available for the current tab, then moves the
	 * seekbar back to the first selectable position.
	 */
	private void updateSeekbarIndicator() {
		if (mTabSwitcher.getCheckedPart() == Part.Left) {
			for (Map.Entry<Integer, StockTrader> entry : mUserStockTraderMap.get(0).entrySet()) {
				// Multiple m is drawn in column m-1, the column labelled m; a multiple outside 1
				// to 11 would give a null child.
				TextView progressIndicator = (TextView) progressIndicatorContainer.getChildAt(entry.getKey() - 1);
				progressIndicator.setTextColor(getResources().getColor(R.color.title_bg_color));
			}
		} else if (mTabSwitcher.getCheckedPart() == Part.Right) {
			for (Map.Entry<Integer, StockTrader> entry : mUserStockTraderMap.get(1).entrySet()) {
				TextView progressIndicator = (TextView) progressIndicatorContainer.getChildAt(entry.getKey() - 1);
				progressIndicator.setTextColor(getResources().getColor(R.color.title_bg_color));
			}
		}
		// 重置滑动条为有效第一个位置
		float[] chooseRange = getCurrentMultypleChooseRange();
		// Both branches set progress 1; the listener only runs if the progress was not already 1.
		if (chooseRange[0] > 0 && chooseRange[1] > 0) {
			SimpleLogger.log_e("chooseRange-有效", (int) chooseRange[0] - 1);
			seekBar.setProgress(SEEKABLE_POSITION_START);
		} else {
			SimpleLogger.log_e("chooseRange", "无效");
			seekBar.setProgress(SEEKABLE_POSITION_START);
		}
	}

	/**
	 * Refreshes the ratio text, thumb and payment panel for progress position.
	 */
	private void onSeekToPosition(int postion) {
		// 已拿到配置时，保证当前类型有可交易配置
		if (mUserStockTraderMap.size() > 0) {
			if (mTabSwitcher.getCheckedPart() == Part.Left) {
				if (isStockTraderEmptyOrNull(0)) {
					mStockTrader = null;
					clearManifestOfPay();
					return;
				}
			} else if (mTabSwitcher.getCheckedPart() == Part.Right) {
				if (isStockTraderEmptyOrNull(1)) {
					mStockTrader = null;
					clearManifestOfPay();
					return;
				}
			}
		}
		// The ratio shows the multiple: position 4 gives "1:5".
		tvMatchFundsRatio.setText("1:" + (postion + 1));
		// 当前倍数选取范围
		float[] curChooseRange = getCurrentMultypleChooseRange();
		// While no range is known, only the ratio text changes and the thumb and panel are left as
		// they are.
		if (curChooseRange[0] > 0 && curChooseRange[1] > 0) {
			// Outside the range, the dimmed thumb and black ratio mark the multiple as
			// unavailable, and the panel is reset to dashes.
			if (!(postion >= curChooseRange[0] - 1 && postion <= curChooseRange[1] - 1)) {
				seekBar.setThumb(mThumbUnavailable);
				seekBar.setThumbOffset(0);
				tvMatchFundsRatio.setTextColor(getResources().getColor(android.R.color.black));
				clearManifestOfPay();
			} else {
				seekBar.setThumb(mThumbAvailable);
				seekBar.setThumbOffset(0);
				tvMatchFundsRatio.setTextColor(getResources().getColor(R.color.title_bg_color));
				replaceManifestOfPay(postion);
			}
		}
	}

	/**
	 * 当前mUserStockTraderMap是空或拿不到对应类型的mUserStockTraderMap
	 * 
	 * @param fundType
	 *            （现金或积分）
	 * @return
	 */
	private boolean isStockTraderEmptyOrNull(int fundType) {
		// SparseArray.get returns null for a missing key, so both a missing type and an empty type
		// count as empty.
		return mUserStockTraderMap.get(fundType) == null || mUserStockTraderMap.get(fundType).isEmpty();
	}

	/**
	 * Looks up the trader for multiple position+1 under the current tab and shows its figures.
	 * When no trader has that exact multiple, mStockTrader becomes null and only a log line is
	 * written.
	 */
	private void replaceManifestOfPay(int postion) {
		// 保证有可交易配置
		if (mTabSwitcher.getCheckedPart() == Part.Left) {
			if (isStockTraderEmptyOrNull(0)) {
				return;
			}
			// A range such as {3,8} can include multiples with no entry, for example 4 when only
			// 3, 5 and 8 exist.
			mStockTrader = mUserStockTraderMap.get(0).get(postion + 1);
		} else if (mTabSwitcher.getCheckedPart() == Part.Right) {
			if (isStockTraderEmptyOrNull(1)) {
				return;
			}
			mStockTrader = mUserStockTraderMap.get(1).get(postion + 1);
		}
		// Each figure is written only when its value is present, so a null field leaves whatever
		// the view already showed.
		if (mStockTrader != null) {
			btConfirm.setEnabled(isSellEnable());
			if (mStockTrader.getCashFund() != null) {
				tvEarnestFunds.setTextColor(getResources().getColor(R.color.title_bg_color));
				tvEarnestFunds.setText(getCurrentMoneyUnit(mStockTrader.getCashFund()));
			}
			if (mStockTrader.getInterest() != null) {
				tvServiceCharge.setTextColor(getResources().getColor(R.color.title_bg_color));
				// 操作费为利息的两倍
				tvServiceCharge.setText(getCurrentMoneyUnit(mStockTrader.getInterest() * 2));
			}

			// With no theoretical fee, or one equal to the real fee, the discount tag is hidden
			// and the struck-through text is blanked.
			if (mStockTrader.getTheoryInterest() == null
					|| mStockTrader.getTheoryInterest().equals(mStockTrader.getInterest())) {
				tvPreferentialTag.setVisibility(View.GONE);
				tvShouldServiceCharge.setVisibility(View.VISIBLE);
				tvShouldServiceCharge.setText("");
			} else {
				tvPreferentialTag.setVisibility(View.VISIBLE);
				tvShouldServiceCharge.setVisibility(View.VISIBLE);
				tvShouldServiceCharge.setText(getCurrentMoneyUnit(mStockTrader.getTheoryInterest() * 2));
			}

			if (mStockTrader.getCashFund() != null && mStockTrader.getInterest() != null) {
				tvPayAmount.setTextColor(getResources().getColor(R.color.title_bg_color));
				// Total = deposit + fee; cashFund 1000 and interest 15 give a fee of 30 and a
				// total of 1030.
				tvPayAmount.setText(getCurrentMoneyUnit(mStockTrader.getCashFund() + mStockTrader.getInterest() * 2));
			}

			if (mStockTrader.getWarnAmt() != null) {
			}
			if (mStockTrader.getMaxLoss() != null) {
				tvMaxLoss.setText("允许最大亏损" + getCurrentMoneyUnit(mStockTrader.getMaxLoss()));
			}
		} else {
			SimpleLogger.log_e("replaceManifestOfPay" + postion, mStockTrader == null);
		}
	}

	/**
	 * Disables buying and resets every amount to "--" in the dim colour, hiding the discount
	 * parts.
	 */
	private void clearManifestOfPay() {
		btConfirm.setEnabled(false);
		tvEarnestFunds.setText("--");
		tvEarnestFunds.setTextColor(getResources().getColor(R.color.black_light));
		tvServiceCharge.setText("--");
		tvServiceCharge.setTextColor(getResources().getColor(R.color.black_light));
		tvPreferentialTag.setVisibility(View.GONE);
		tvShouldServiceCharge.setVisibility(View.GONE);
		tvPayAmount.setText("--");
		tvPayAmount.setTextColor(getResources().getColor(R.color.black_light));
		tvMaxLoss.setText("--");
	}

	/**
	 * 根据当前fundType加单位
	 * 
	 * @param money
	 * @return
	 */
	private String getCurrentMoneyUnit(double money) {
		// Cash amounts get a "￥" prefix and points get a "积分" suffix, with FinancialUtil doing the
		// formatting; with no tab checked the result is an empty string.
		return mTabSwitcher.getCheckedPart() == Part.Left ? "￥" + FinancialUtil.formatWithThousandsSeparator(money)
				: mTabSwitcher.getCheckedPart() == Part.Right
						? FinancialUtil.formatWithThousandsSeparatorAndAccurate(money) + "积分" : "";
	}

	// 获取当前委托状态
	private void queryOrderInfo(String orderId) {
		// 5s超时后直接返回持仓
		if (timeMillisWhenOrderIdGet > 0 && (System.currentTimeMillis() - timeMillisWhenOrderIdGet) > ORDER_TIMEOUT_DURATION) {
			// Once more than 5000 ms have passed since the order id arrived, the poll stops and
			// the screen returns to holdings.
			backToHolding();
		} else {
			// Request bundle for the order-detail manager; the order id goes under the "orderId"
			// key.
			Bundle bundle = new Bundle();
			bundle.putString("orderId", orderId);
			
			mBuyOrderDetailManager.ProcessGetOrderDetail(bundle);
		}
	}

	/**
	 * 委托中，继续查询
	 * 
	 * @param orderId
	 */
	private void onQueryOrderWaiting(String orderId) {
		// Statuses 0 and 1 poll again straight away with no delay, and the timeout in
		// queryOrderInfo is what ends the loop.
		queryOrderInfo(orderId);
	}

	/**
	 * 提示提交成功，确认后返回持仓
	 */
	private void onQueryOrderSuc() {
		// Can only be closed with its button, which returns the user to holdings.
		new AlertDialog.Builder(this).setMessage(R.string.submit_success)
				.setLeftButton(R.string.positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						backToHolding();
					}
				}).setCanceledOnTouchOutside(false).create().show();
	}

	/**
	 * 持仓
	 */
	private void onQueryOrderHolding() {
		// Status 3 gets the same success dialog as status 2.
		onQueryOrderSuc();
	}

	/**
	 * 查询失败
	 */
	private void onQueryOrderFail(String failedMessage, String displayMessage) {
		// The failure text logged is tagged with the allocation amount; the user sees
		// displayMessage, or the default text when it is empty.
		onPayFail("onQueryOrderFail#" + mMatchFundsQuato, displayMessage);
	}

	/**
	 * Shows the progress dialog and hands the order to mBuyStockOrder. processHttpResponse holds
	 * the handling for replies on the buy path.
	 */
	protected void pay(StockPayOrderData data) {
		// Every reply path in processHttpResponse and onPayFail dismisses this dialog.
		ProgressDialog.showProgressDialog(this);
		mBuyStockOrder.ProcessBuyStockOrder(data);
		
		String url = "http://" + HttpConfig.SERVER_DOMAIN + "/order/order/buy";
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("orderData", new Gson().toJson(data));
		mapParams.put("token", UserInfoManager.getInstance().getToken());
		new GsonRequest<Response<String>>(Method.POST, url, mapParams, String.class,
				new Listener<Response<String>>() {
					@Override
					public void onResponse(Response<String> arg0) {
						ProgressDialog.dismissProgressDialog();
						SimpleLogger.log_e("onResponse", arg0.getData());
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						ProgressDialog.dismissProgressDialog();
						if (arg0 instanceof JsonParseError) {
							SimpleLogger.log_e("onRequestFailure", ((JsonParseError) arg0).getOriginJson());
						} else {
							SimpleLogger.log_e("onErrorResponse", arg0);
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = super.getParams();
				for (Map.Entry<String, String> entry : map.entrySet()) {
					SimpleLogger.log_e("key:" + entry.getKey(), "value:" + entry.getValue());
				}
				return super.getParams();
			}
		};
	}

	/**
	 * Dialog type 2 gives two buttons; choosing recharge opens RechargeActivity through
	 * processDialogTipEvent.
	 */
	private void showMoneyNoEnoughDialog() {
		setDialogTipType(2);
		setDialogTipText("您当前现金余额不足，请先充值", R.string.back, R.string.recharge);
		mDialogTip.show();
	}

	/**
	 * Single-button dialog, and its positive result does nothing.
	 */
	private void showScoreNoEnoughDialog() {
		setDialogTipType(1);
		setDialogTipText("您当前积分不足，无法买入", R.string.positive, 0);
		mDialogTip.show();
	}

	/**
	 * Routes replies by path: the buy path yields an order id or a specific error, and the status
	 * path drives polling.
	 */
	@Override
	public void processHttpResponse(Message msg, String url) {
		super.processHttpResponse(msg, url);
		if (msg != null) {
			// Compares with equals, so url must not be null once msg is non-null.
			if (url.equals("/order/order/buy")) {
				if (msg.what == 200) {
					// The order id is the "data" field of the JSON body; an empty value counts as
					// a failed order.
					mStockOrderId = Util.parseJson((String) msg.obj, "data");
					if (TextUtils.isEmpty(mStockOrderId)) {
						onPayFail("没拿到订单id", "申报失败");
					} else {
						onPaySuc(mStockOrderId);
					}
				} else if (msg.what == 44007) {
					// Code 44007 shows the not-enough-funds dialog that matches the current tab.
					ProgressDialog.dismissProgressDialog();
					if (mTabSwitcher.getCheckedPart() == Part.Left) {
						showMoneyNoEnoughDialog();
					} else if (mTabSwitcher.getCheckedPart() == Part.Right) {
						showScoreNoEnoughDialog();
					}
				} else if (msg.what == 49998) {
					// Code 49998 offers a switch to the points tab.
					ProgressDialog.dismissProgressDialog();
					showMoneyNoSuuportDialog();
				} else {
					// Any other code only logs the server message; the user sees the generic
					// failure text.
					String message = Util.parseJson((String) msg.obj, "msg");
					SimpleLogger.log_e("message:", message);
					onPayFail("下单接口异常，状态码" + msg.what, "申报失败");
				}
			} else if (url.equals("/order/order/orderStatus")) {
				// Dismissed before polling again, so the dialog does not stay up through the next
				// query.
				ProgressDialog.dismissProgressDialog();
				if (msg.what == 200) {
					// Status arrives as a string in the "data" field: -2 fails, 0 and 1 keep
					// polling, 2 and 3 succeed, and other values are ignored.
					String status = Util.parseJson((String) msg.obj, "data");
					try {
						// A null or non-numeric status throws NumberFormatException and goes to
						// the catch.
						switch (Integer.valueOf(status)) {
						case -2:// 服务器返回错误
							onQueryOrderFail("服务器返回下单失败", null);
							break;
						case 0:
							onQueryOrderWaiting(mStockOrderId);
							break;
						case 1:
							onQueryOrderWaiting(mStockOrderId);
							break;
						case 2:
							onQueryOrderSuc();
							break;
						case 3:
							onQueryOrderHolding();
							break;
						default:
							break;
						}
					} catch (NumberFormatException e) {
						onQueryOrderFail("查单失败，返回订单id有误", status);
					}
				} else {
					onQueryOrderFail("查单接口异常，状态码" + msg.what, url);
				}
			}
		}
	}

	/**
	 * 显示暂不支持现金交易dialog
	 */
	private void showMoneyNoSuuportDialog() {
		// The right button switches to the points tab, which fires the tab listener and recomputes
		// the seekbar.
		new AlertDialog.Builder(this).setMessage("抱歉，目前暂不支持现金交易！")
				.setLeftButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setRightButton("积分模拟", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mTabSwitcher.switchPart(Part.Right);
					}
				}).create().show();
	}

	/**
	 * 上传信息失败
	 */
	private void onPayFail(String failedMessage, String displayMessage) {
		// Closes any progress dialog, then shows a two-button dialog with give up and submit
		// again.
		ProgressDialog.dismissProgressDialog();
		SimpleLogger.log_e("onPayFail", failedMessage);
		setDialogTipType(2);
		// An empty or null display message falls back to the submit-failed resource text.
		if (TextUtils.isEmpty(displayMessage)) {
			setDialogTipText(getResources().getString(R.string.submit_failed), R.string.give_up, R.string.submit_again);
		} else {
			setDialogTipText(displayMessage, R.string.give_up, R.string.submit_again);
		}
		mDialogTip.show();
	}

	/**
	 * 提交成功
	 */
	private void onPaySuc(String orderId) {
		// Starts the 5 second polling window before the first status query.
		timeMillisWhenOrderIdGet = System.currentTimeMillis();
		queryOrderInfo(orderId);
	}

	/**
	 * Handles the dialog buttons by the string id they carry in "tip_result_strid".
	 */
	@Override
	protected void processDialogTipEvent(Bundle bundle) {
		super.processDialogTipEvent(bundle);

		int idStr = bundle.getInt("tip_result_strid");
		if (idStr == R.string.positive) {

		} else if (idStr == R.string.give_up) {
			// Giving up sends the caller back to the follow-buy page.
			Intent intent = new Intent();
			intent.putExtra("activity", StockHallActivity.PAGE_FOLLOW_BUY);
			setResult(StockHallActivity.RESULT_STOCK_PAGE, intent);
			finish();
		} else if (idStr == R.string.submit_again) {
			// Submit again only closes the progress dialog, so the user can press confirm once
			// more.
			ProgressDialog.dismissProgressDialog();
		} else if (idStr == R.string.recharge) {
			RechargeActivity.enter(this);
		}

	}

	/**
	 * 返回持仓
	 */
	private void backToHolding() {
		// Sends the caller to the holdings page and closes this screen.
		Intent intent = new Intent();
		intent.putExtra("activity", StockHallActivity.PAGE_HOLDING);
		setResult(StockHallActivity.RESULT_STOCK_PAGE, intent);
		finish();
	}

	/**
	 * Both network event hooks only pass through to BaseActivity.
	 */
	@Override
	public void onEventHttpServerException() {
		super.onEventHttpServerException();
	}

	@Override
	public void onEventHttpSendFailed() {
		super.onEventHttpSendFailed();
	}

	/**
	 * Its public (View) signature is the form Android requires for a handler named in a layout's
	 * onClick attribute.
	 */
	public void viewProtocol(View v) {
		WebViewActivity.openWeb(OrderPayActivity.this, "股票T+1参与规则 ", "http://" + HttpConfig.SERVER_DOMAIN + ApiConfig.ApiURL.RULE_T1);
	}

	/**
	 * Shows the in-layout popup view; the touch listener hides it again.
	 */
	public void showQuestionDescription(View v) {
		View popView = getLayoutInflater().inflate(R.layout.pop_text, null);
		new PopupWindow(popView, -1, -2);

		// 浮动层的位置
		int[] location = new int[2];
		v.getLocationInWindow(location);
		popView.getHeight();
		findViewById(R.id.pop).setVisibility(View.VISIBLE);
	}

	/**
	 * Shared by the popup and the main containers, so a touch anywhere hides the popup.
	 */
	private OnTouchListener touchListnerToDismissPop = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			popView.setVisibility(View.GONE);
			return false;
		}
	};
}
