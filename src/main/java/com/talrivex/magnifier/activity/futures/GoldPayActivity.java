/*
 * Places a long or short futures order for one product and reports the outcome to the screen that
 * started it. The caller passes the product, direction, trading status and latest quote through
 * the Intent, and parserIntent must read them before initViews, which uses the product. On
 * creation the activity requests market hours and the trader list, and live quotes from
 * NettyClient then update the shown price and the stop-price text in the config fragment. A
 * confirm click builds a FuturesPayOrderData from the fragment's choices and the current quote and
 * sends it through PayPresenter. The pay and order-query callbacks then show result dialogs, and
 * the activity finishes with RESULT_OK or RESULT_CANCELED.
 */
package com.talrivex.magnifier.activity.futures;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talretia.lib.debug.SimpleLogger;
import cn.talretia.lib.module.net.volley.BaseRequest;
import cn.talretia.lib.module.net.volley.JsonParseError;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.activity.web.WebViewActivity;
import com.talrivex.magnifier.adapter.GoldPayConfigAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;
import com.talrivex.magnifier.dialog.TradeTimeDialog;
import com.talrivex.magnifier.fragment.features.GoldPayConfigFragment;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.FuturesPayResponse;
import com.talrivex.magnifier.model.newmodel.GoldStockTrader;
import com.talrivex.magnifier.model.newmodel.MarketInfo;
import com.talrivex.magnifier.model.newmodel.OrderStatus;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.model.newmodel.futures.FuturesStatus;
import com.talrivex.magnifier.netty.NettyClient;
import com.talrivex.magnifier.netty.NettyHandler;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.presenter.MarketInfoPresenter;
import com.talrivex.magnifier.presenter.OrderQueryPresenter;
import com.talrivex.magnifier.presenter.PayConfigPresenter;
import com.talrivex.magnifier.presenter.PayPresenter;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.request.RequestBuilder;
import com.talrivex.magnifier.request.ResponseError;
import com.talrivex.magnifier.utils.DateUtil;
import com.talrivex.magnifier.utils.DisplayUtil;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.MarketTimes;
import com.talrivex.magnifier.utils.TextUtil;
import com.talrivex.magnifier.widget.TabSwitcher;
import com.talrivex.magnifier.widget.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is the listener for four flows: the trader-list request typed by BaseActivity,
 * market info, payment, and order status polling.
 */
public class GoldPayActivity extends BaseActivity<Response<List<GoldStockTrader>>> implements MarketInfoPresenter.OnFetchListener, PayPresenter.OnPayListener, OrderQueryPresenter.OnOrderQueryListener<OrderStatus> {

	/**
	 * These are the values carried in the ORIENTATION extra. Any other value, including the -1
	 * read when the extra is absent, leaves the price label and the button text unset, and the buy
	 * price stays at -1.
	 */
	public static final int TRADE_TYPE_LONG_POSITION = 0; // 多仓
	public static final int TRADE_TYPE_SHORT_POSITION = 1; // 空仓

	private Product mProduct; // 合约
	private int mTradeType; // 看多OR看空

	// 状态参数
	private FuturesStatus mFuturesStatus;

	// 行情数据
	private FuturesQuotaData mFuturesQuotaData;

	// 金积分Fragment
	private GoldPayConfigFragment mMoneyFragment;

	// 积分Fragment
	private GoldPayConfigFragment mScoreFragment;

	// 已支持，预期支持
	private TabSwitcher mTabSwitcher;

	// ViewPager
	private ViewPager mViewPager;

	// 同意交易协议
	private CheckBox cbAgreeProtocol;

	// 申购按钮
	private Button btConfirm;

	/**
	 * Filled once in initViews and rewritten by the Netty handler each time a quote for this
	 * product arrives.
	 */
	private TextView tvBuyPrice;

	// netty请求
	private NettyHandler mNettyHandler;

	/**
	 * Set only in onWindowFocusChanged, the first time the beginner guide is shown.
	 */
	private RelativeLayout mGuidePayLayout; // 操作提示新手引导

	private LinearLayout mGuideFixedOnTop; // 需要显示再最上层的区域

	private ImageView mOperationTips; // 注意提示图片,因为底部可以调整位置，所以需要重新设置边距

	/************************************************************ methods ************************************************************/
	public static Intent prepare(Context context, int orientation, Product product, FuturesStatus status, FuturesQuotaData quotaData) {
		Intent intent = new Intent(context, GoldPayActivity.class);
		intent.putExtra("product", product);
		intent.putExtra("ORIENTATION", orientation);
		intent.putExtra("STATUS", status);
		intent.putExtra("QUOTA_DATA", quotaData);
		return intent;
	}

	/**
	 * Starts the activity with request code 1652. The caller later gets RESULT_OK from
	 * backToHolding, or RESULT_CANCELED with action PAY_GIVE_UP from backToHall.
	 */
	public static void enterWithShortPosition(Activity context, Product product, FuturesStatus status, FuturesQuotaData quotaData) {
		Intent intent = prepare(context, TRADE_TYPE_SHORT_POSITION, product, status, quotaData);
		context.startActivityForResult(intent, 1652);
	}

	public static void enterWithLongPosition(Activity context, Product product, FuturesStatus status, FuturesQuotaData quotaData) {
		Intent intent = prepare(context, TRADE_TYPE_LONG_POSITION, product, status, quotaData);
		context.startActivityForResult(intent, 1652);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first: initViews dereferences mProduct and reads mTradeType.
		parserIntent(getIntent());
		initData();
		initViews(R.layout.activity_gold_pay);
		// The handler is registered after the views exist, so tvBuyPrice is already set when the
		// first quote arrives.
		registerNettyHandler();
		// Each fetch is skipped if its extra was missing.
		if (mFuturesStatus != null) {
			fetchMarketInfo(mFuturesStatus.getMarketId(), mFuturesStatus.getCode());
		}
		if (mProduct != null) {
			fetchTraderList(mProduct.getInstrumentCode());
		}
	}

	@Override
	public void parserIntent(Intent savedIntent) {
		super.parserIntent(savedIntent);
		// Gives -1 when the extra is missing, which matches neither trade type.
		mTradeType = savedIntent.getIntExtra("ORIENTATION", -1);
		mProduct = (Product) savedIntent.getSerializableExtra("product");
		mFuturesStatus = (FuturesStatus) savedIntent.getSerializableExtra("STATUS");
		mFuturesQuotaData = (FuturesQuotaData) savedIntent.getSerializableExtra("QUOTA_DATA");
	}

	@Override
	public void initData() {
	}

	@Override
	public void initViews(View rootView) {
		super.initViews(rootView);

		TitleBar tb = (TitleBar) findViewById(R.id.titleBar);
		// Requires the product extra. The title is built from the commodity name and the
		// instrument ID.
		tb.setTitle(mProduct.getCommodityName(), mProduct.getInstrumentID());

		mTabSwitcher = (TabSwitcher) findViewById(R.id.tab_switcher);
		mTabSwitcher.setOnTabSwitchListener(new TabSwitcher.OnTabSwitchListener() {
			@Override
			public void onTabSwitch(TabSwitcher tabSwitcher, TabSwitcher.Part checkedPart) {
				// Only the left tab can be used. Picking the right tab shows a coming-soon dialog
				// and switches back to the left, so the pager stays on page 0.
				if (checkedPart == TabSwitcher.Part.Left) {
					mViewPager.setCurrentItem(0);
				} else if (checkedPart == TabSwitcher.Part.Right) {
					showExceptedDialog();
					mTabSwitcher.switchPart(TabSwitcher.Part.Left);
				}
			}
		});

		TextView tvBuyPriceOrientation = (TextView) findViewById(R.id.tv_buy_price_orientation);
		if (mTradeType == TRADE_TYPE_LONG_POSITION) {
			tvBuyPriceOrientation.setText("看多价");
		} else if (mTradeType == TRADE_TYPE_SHORT_POSITION) {
			tvBuyPriceOrientation.setText("看空价");
		}

		tvBuyPrice = (TextView) findViewById(R.id.tv_buy_price);
		// The first price comes from the quote in the Intent. It shows "— —" until a price of 0 or
		// more exists.
		tvBuyPrice.setText(getCurrentBuyPriceDisplay());

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		List<GoldPayConfigFragment> fragments = new ArrayList<>();
		// getLoddyType 1 builds only the money fragment (mode 0). Types 2 and 3 build only the
		// score fragment (mode 1). Any other value builds none, so the pager is empty. The
		// accessors further down choose a fragment with the same test: type 1 means the money
		// fragment, anything else the score fragment.
		switch (mProduct.getLoddyType()) {
			case 1:
				mMoneyFragment = GoldPayConfigFragment.newInstance(mProduct, 0, mTradeType);
				fragments.add(mMoneyFragment);
				break;
			case 2:
				mScoreFragment = GoldPayConfigFragment.newInstance(mProduct, 1, mTradeType);
				fragments.add(mScoreFragment);
				break;
			case 3:
				mScoreFragment = GoldPayConfigFragment.newInstance(mProduct, 1, mTradeType);
				fragments.add(mScoreFragment);
				break;
			default:
				break;
		}
		SimpleLogger.log_e("GoldPayActivity#initViews", mProduct.getLoddyType());
		mViewPager.setAdapter(new GoldPayConfigAdapter(getSupportFragmentManager(), fragments));

		btConfirm = (Button) findViewById(R.id.confirm_bt);
		// The buy label and colour are used only while the status is salable. Otherwise the button
		// reads as closed and stays disabled.
		if (mFuturesStatus != null && mFuturesStatus.isSalable()) {
			if (mTradeType == TRADE_TYPE_LONG_POSITION) {
				btConfirm.setText("看多买入");
				btConfirm.setBackgroundResource(R.drawable.button_buy_long);
			} else if (mTradeType == TRADE_TYPE_SHORT_POSITION) {
				btConfirm.setText("看空买入");
				btConfirm.setBackgroundResource(R.drawable.button_buy_short);
			}
		} else {
			btConfirm.setText("已闭市");
		}

		cbAgreeProtocol = (CheckBox) findViewById(R.id.agree_protocol_cb);
		cbAgreeProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Whenever the agreement box toggles, the button is re-enabled only if trading is
				// open and the box is checked.
				btConfirm.setEnabled(isSellEnable() && isChecked);
			}
		});

		// The starting state is enabled only if the status is salable and the box is already
		// checked.
		btConfirm.setEnabled(isSellEnable());

		btConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoldStockTrader gst = getCurrentTrader();
				// 判断是否选择止损、止盈额度
				boolean isUserChosenStopPrice = isUserChosenStopPrice();
				// An order is sent only with a trader, a live quote with a price for the chosen
				// side and a chosen stop amount. If the quote or its price is missing, the click
				// only writes a log line and the user sees nothing.
				if (gst != null && mFuturesQuotaData != null && getCurrentBuyPrice() >= 0 && isUserChosenStopPrice) {

					// Trader, direction and count come from the active fragment. The futures code
					// comes from the latest quote, not from the product.
					FuturesPayOrderData data = new FuturesPayOrderData();
					data.setTraderId(gst.getId());
					data.setTradeType(mTradeType);
					data.setCount(getCurrentTradeCount());

					data.setFuturesCode(mFuturesQuotaData.getInstrumentID());
					// The cast truncates the stop amount, so 150.7 is sent as 150.
					data.setStopProfit((int) getCurrentStopProfit());
					data.setUserBuyDate(DateUtil.getFormattedCurrentTime());
					// This is the ask or bid price at the moment of the click. It may have changed
					// since the label was last drawn.
					data.setUserBuyPrice(getCurrentBuyPrice());
					data.setRate(gst.getRate());

					// Coupons are attached only on the left tab, for type 1, with the coupon box
					// checked. mMoneyFragment exists only for type 1, so the type test comes
					// before the fragment is used.
					if (mTabSwitcher.getCheckedPart() == TabSwitcher.Part.Left && mProduct.getLoddyType() == 1 && mMoneyFragment.isCouponChecked()) {
						data.setCouponIds(mMoneyFragment.getCouponList());
					}

					String token = UserInfoManager.getInstance().getToken();

					// start pay request
					PayPresenter payPresenter = new PayPresenter(token, data);
					Log.e("pay_debug", "GoldPayActivity>>>" + data.toString());
					payPresenter.setQueryListener(GoldPayActivity.this);
					payPresenter.pay(GoldPayActivity.this);
				}
				else if (!isUserChosenStopPrice)
				{
					showDialogWhenNotChooseStopPrice();
				}
				else {
					SimpleLogger.log_e("btConfirm:", "mFuturesQuotaData==null");
				}
			}
		});
	}

	/**
	 * Returns false until cbAgreeProtocol is assigned in initViews, and while the status is
	 * missing or not salable.
	 */
	public boolean isSellEnable() {
		return mFuturesStatus != null && cbAgreeProtocol != null && mFuturesStatus.isSalable() && cbAgreeProtocol.isChecked();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The quote stream runs only while the screen is in the foreground. The handler stays
		// registered with NettyClient until onDestroy.
		NettyClient.getInstance().start();
		registerNetworkReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		NettyClient.getInstance().stop();
		unregisterNetworkReceiver();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		String userSecret = UserInfoManager.getInstance().getUserSecret();
		// The guide is shown once per user secret and class name. The flag is saved only when the
		// overlay is tapped, so leaving without tapping shows it again next time.
		if (!AppPrefs.getInstance().hasShowedBeginnersGuide(userSecret, getClass().getName())) { // 用户未显示过新手引导页面

			// 交易页面
			mGuidePayLayout = (RelativeLayout) findViewById(R.id.ly_beginners_guide_pay);
			// 首次提醒
			if (mGuidePayLayout.getVisibility() == View.GONE) {
				mGuideFixedOnTop = (LinearLayout) findViewById(R.id.fixed_on_top);
				mOperationTips = (ImageView) mGuidePayLayout.findViewById(R.id.iv_operation_tips);

				mGuidePayLayout.setVisibility(View.VISIBLE);
				mGuidePayLayout.setClickable(true);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mOperationTips.getLayoutParams();
				// The top margin equals the measured height of fixed_on_top, which is laid out by
				// the time focus arrives, so the tip image sits just below it. The left and right
				// margins are 25dp.
				params.setMargins((int) DisplayUtil.convertDp2Px(25), mGuideFixedOnTop.getHeight(), (int) DisplayUtil.convertDp2Px(25), 0);
				mOperationTips.setLayoutParams(params);
				mGuidePayLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mGuidePayLayout.setVisibility(View.GONE);
						mGuidePayLayout.setClickable(false);
						AppPrefs.getInstance().setHasShowedBeginnersGuide(UserInfoManager.getInstance().getUserSecret(), GoldPayActivity.this.getClass().getName(), true);
					}
				});
			}
		}
	}

	/**
	 * A long position uses ask price 1 and a short position uses bid price 1. -1 means there is no
	 * quote, no price for that side, or an unknown trade type. For example, a long order with ask
	 * 1850.5 gives 1850.5. Callers treat any value of 0 or more as valid.
	 */
	private double getCurrentBuyPrice() {
		if (null != mFuturesQuotaData) {
			if (mTradeType == TRADE_TYPE_LONG_POSITION) {
				if (mFuturesQuotaData.getAskPrice1() != null) {
					return mFuturesQuotaData.getAskPrice1();
				} else {
					return -1;
				}
			} else if (mTradeType == TRADE_TYPE_SHORT_POSITION) {
				if (mFuturesQuotaData.getBidPrice1() != null) {
					return mFuturesQuotaData.getBidPrice1();
				} else {
					return -1;
				}
			}
		}
		return -1;
	}

	/**
	 * The status must also be present. Otherwise the placeholder is shown even when a price
	 * exists.
	 */
	private String getCurrentBuyPriceDisplay() {
		if (mFuturesStatus != null) {
			double curBuyPrice = getCurrentBuyPrice();
			if (curBuyPrice >= 0) {
				return FinancialUtil.formatPriceBasedOnFuturesType(curBuyPrice, mProduct);
			}
		}
		return "— —";
	}

	private void registerNettyHandler() {
		mNettyHandler = new NettyHandler() {
			@Override
			public void onReceiveSingleData(FuturesQuotaData quotaData) {
				if (quotaData != null) {
					// Matching ignores case and only checks that the ID contains the code: code
					// "ab" accepts ID "AB2001". The stored quote is the one the confirm click
					// later sends.
					if (null != mProduct && quotaData.getInstrumentID().toUpperCase().contains(mProduct.getInstrumentCode().toUpperCase())) {
						mFuturesQuotaData = quotaData;
						if (tvBuyPrice != null) {
							tvBuyPrice.setText(getCurrentBuyPriceDisplay());
						}
						// Both fragments are checked because only one of them is created.
						if (mMoneyFragment != null) {
							mMoneyFragment.updateStopPriceText(getCurrentBuyPrice());
						}
						if (mScoreFragment != null) {
							mScoreFragment.updateStopPriceText(getCurrentBuyPrice());
						}
						SimpleLogger.log_e("NettyHandler.onReceiveSingleData", "CurrentBuyPrice:" + getCurrentBuyPrice());
					}
				}
			}
		};

		NettyClient.getInstance().addNettyHandler(mNettyHandler);
	}

	/**
	 * Setting the field to null makes later calls do nothing.
	 */
	private void releaseNettyHandler() {
		if (mNettyHandler != null) {
			NettyClient.getInstance().removeNettyHandler(mNettyHandler);
			mNettyHandler = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseNettyHandler();
	}

	private String getProtocolDisplayName() {
		String protocolName = null;
		// Returns null when there is no product. Otherwise the commodity name is wrapped in title
		// brackets.
		if (mProduct != null) {
			protocolName = "《" + mProduct.getCommodityName() + "合作协议》";
		}
		return protocolName;
	}

	// 获取当前的交易对象
	private GoldStockTrader getCurrentTrader() {
		// A null product gives null, -1, 0 or false in this method and the next three. Otherwise
		// the type-1 check picks the fragment built in initViews.
		return mProduct == null ? null : mProduct.getLoddyType() == 1 ? mMoneyFragment.getCurGoldStockTrader() : mScoreFragment.getCurGoldStockTrader();
	}

	// 获取当前已选中的止损、止盈额度
	private double getCurrentStopProfit() {
		return mProduct == null ? -1 : mProduct.getLoddyType() == 1 ? mMoneyFragment.getSelectedStopProfit() : mScoreFragment.getSelectedStopProfit();
	}

	private int getCurrentTradeCount() {
		return mProduct == null ? 0 : mProduct.getLoddyType() == 1 ? mMoneyFragment.getCurrentTradeCount() : mScoreFragment.getCurrentTradeCount();
	}

	private boolean isUserChosenStopPrice() {
		return mProduct == null ? false : mProduct.getLoddyType() == 1 ? mMoneyFragment.isStopProfitButtonEnabled() : mScoreFragment.isStopProfitButtonEnabled();
	}

	private void fetchTraderList(String productCode) {
		// The activity is passed as both context and listener, so the result arrives in the
		// onRequest callbacks below.
		PayConfigPresenter<Response<List<GoldStockTrader>>> configPresenter = new PayConfigPresenter<>(productCode);
		Request request = configPresenter.buildRequest(this, this);
		addRequest(request);
	}

	@Override
	public void onRequestStart(Request<Response<List<GoldStockTrader>>> request) {
		// The shared progress dialog is shown here and dismissed in onRequestSuccess or
		// onRequestFailure. The market and pay flows use the same dialog.
		ProgressDialog.showProgressDialog(this);
		SimpleLogger.log_e("onRequestStart", ((BaseRequest) request).getUrlWithParams());
	}

	@Override
	public void onRequestSuccess(Response<List<GoldStockTrader>> result) {
		ProgressDialog.dismissProgressDialog();
		List<GoldStockTrader> data = result.getData();

		// If the response has no data, neither fragment is updated.
		if (data != null) {
			Map<Double, GoldStockTrader> mapMoney = new HashMap<>();
			Map<Double, GoldStockTrader> mapScore = new HashMap<>();
			List<GoldStockTrader> listMoney = new ArrayList<>();
			List<GoldStockTrader> listScore = new ArrayList<>();

			for (GoldStockTrader goldStockTrader : data) {
				// Traders are split by fund type, 0 for money and 1 for score. Entries with a null
				// fund type or null cash fund are dropped, and any other fund type is ignored.
				if (null != goldStockTrader.getFundType() && goldStockTrader.getCashFund() != null) {
					if (goldStockTrader.getFundType() == 0) {// 金币模拟
						mapMoney.put(goldStockTrader.getMaxLoss(), goldStockTrader);
						listMoney.add(goldStockTrader);
					} else if (1 == goldStockTrader.getFundType()) {// 积分模拟
						mapScore.put(goldStockTrader.getMaxLoss(), goldStockTrader);
						listScore.add(goldStockTrader);
					}
				}
			}

			if (mMoneyFragment != null) {
				mMoneyFragment.setAndUpdateStockTraders(listMoney);
				// The stop-price text is refreshed straight away with the current price, so the
				// new traders show values before the next quote arrives.
				mMoneyFragment.updateStopPriceText(getCurrentBuyPrice());
			}

			if (mScoreFragment != null) {
				mScoreFragment.setAndUpdateStockTraders(listScore);
				mScoreFragment.updateStopPriceText(getCurrentBuyPrice());
			}
		}

	}

	@Override
	public void onRequestFailure(VolleyError error) {
		ProgressDialog.dismissProgressDialog();
		SimpleLogger.log_e("onPullConfigDataFailure", error.getMessage());

	}

	private void fetchMarketInfo(int marketId, String code) {
		MarketInfoPresenter presenter = new MarketInfoPresenter(marketId, code);
		presenter.fetch(this);
	}

	@Override
	public void onFetchMarketInfoStart(Request<Response<List<MarketInfo>>> request) {
		ProgressDialog.showProgressDialog(this);
		SimpleLogger.log_e("onPullMarketInfoStart:", ((BaseRequest) request).getUrlWithParams());
	}

	@Override
	public void onFetchMarketInfoSuccess(List<MarketInfo> marketInfoList) {
		// mFuturesStatus is non-null here, because this fetch starts only when it exists. While
		// trading is closed, the session list is shown in a dialog.
		if (!mFuturesStatus.isSalable()) {
			new TradeTimeDialog(this).show(marketInfoList);
		}
		// The MarketTimes singleton must be initialised with the list and product before its
		// current, display and end-time getters are used.
		MarketTimes.getInstance().init(marketInfoList, mProduct);
		MarketInfo currentMarketInfo = MarketTimes.getInstance().getCurrentMarketInfo();
		if (currentMarketInfo != null && !currentMarketInfo.isInvalid()) {
			MarketInfo displayMarketInfo = MarketTimes.getInstance().getDisplayMarketInfo();
			// Both calls write the same TextView. When MarketTimes has an end time, it replaces
			// the end time from the display info.
			showCurrentValidMarketInfo(displayMarketInfo);
			Long endTime = MarketTimes.getInstance().getEndTime();
			if (null != endTime) {
				showCurrentValidMarketInfo(endTime);
			}
		}
		ProgressDialog.dismissProgressDialog();
	}

	@Override
	public void onFetchMarketInfoFailure(VolleyError error) {
		// Market-info failures are only logged by error type. The end-time text keeps its layout
		// default.
		ProgressDialog.dismissProgressDialog();
		if (error instanceof JsonParseError) {
			SimpleLogger.log_e("onPayFailure-JsonParseError:", ((JsonParseError) error).getOriginJson());
		} else if (error instanceof EmptyDataError) {
			SimpleLogger.log_e("onPayFailure-EmptyDataError:" + ((ResponseError) error).getCode(), ((ResponseError) error).getMessage());
		} else if (error instanceof ResponseError) {
			SimpleLogger.log_e("onPayFailure-ResponseError:" + ((ResponseError) error).getCode(), ((ResponseError) error).getMessage());
		} else {
			SimpleLogger.log_e("onPayFailure-VolleyError:", error);
		}
	}

	@Override
	public void onPayStart(Request<Response<FuturesPayResponse>> request) {
		ProgressDialog.showProgressDialog(this);
		SimpleLogger.log_e("onPayStart:", ((BaseRequest) request).getUrlWithParams());
	}

	@Override
	public void onPaySuccess(Response<FuturesPayResponse> result) {
		// Only logs the order IDs. The progress dialog stays up until an order-query callback
		// dismisses it.
		SimpleLogger.log_e("onPaySuccess:", result.getData().getFuturedOrderIdsStr());
	}

	@Override
	public void onPayFailure(VolleyError error) {
		ProgressDialog.dismissProgressDialog();
		if (error instanceof JsonParseError) {
			showOrderFailDialog();
			SimpleLogger.log_e("onPayFailure-JsonParseError:", ((JsonParseError) error).getOriginJson());
		} else if (error instanceof ResponseError) {
			ResponseError responseError = (ResponseError) error;
			// Error codes are compared as boxed values. For a balance failure, fund type 0 opens
			// the recharge dialog and type 1 the score dialog. With no current trader, nothing is
			// shown beyond the log line.
			if (responseError.getCode().equals(44007)) { // 余额不足
				SimpleLogger.log_e("onPayFailure-ResponseError:", ((ResponseError) error).getMessage());
				GoldStockTrader gst = getCurrentTrader();
				if (gst != null) {
					if (gst.getFundType() == 0) {// 金币模拟
						showMoneyNoEnoughDialog();
					} else if (gst.getFundType() == 1) {// 积分模拟
						showScoreNoEnoughDialog();
					}
				}
			} else if (responseError.getCode().equals(49999) || responseError.getCode().equals(49997)) { // 当前商品不支持当前类型交易
				SimpleLogger.log_e("onPayFailure:", responseError.getResponse().getCode());
				showMoneyNoSupportDialog();
			} else if (responseError.getCode().equals(44026)) { // 申购失败，超过涨跌幅限制
				SimpleLogger.log_e("onPayFailure:", responseError.getResponse().getCode());
				showPriceLimitDialog();
			} else if (responseError.getCode().equals(44031) || responseError.getCode().equals(44032)) { // 行情波幅过大
				// The server message holds up to two display lines separated by "|".
				showQuotationFluctuationHugeDialog(responseError.getMessage());
			} else {
				SimpleLogger.log_e("onPayFailure:", responseError.getResponse().getCode());
				// A failure with an empty server message shows no dialog, because
				// showOrderFailDialog(String) ignores empty text.
				showOrderFailDialog(responseError.getMessage());
			}
		} else {
			showOrderFailDialog();
			SimpleLogger.log_e("onPayFailure:", error.getMessage());
		}
	}

	private void showExceptedDialog() {
		SimpleAlertDialog.Builder builder = new SimpleAlertDialog.Builder(this);
		builder.setMessage(R.string.hall_coming_soon).setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	private void showQuotationFluctuationHugeDialog(String msg) {
		// The pipe is escaped because split takes a regex. "A|B|C" shows A and B and drops C. An
		// empty message splits into one empty part.
		String[] content = msg.split("\\|");

		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_view_qutation_fluctuation, null);
		TextView message = (TextView) dialogView.findViewById(R.id.message);
		TextView firstLine = (TextView) dialogView.findViewById(R.id.first_line);
		if (content.length > 1) {
			message.setText(content[0]);
			firstLine.setText(content[1]);
		} else if (content.length == 1) {
			message.setText(content[0]);
		}

		SimpleAlertDialog.Builder builder = new SimpleAlertDialog.Builder(this);
		builder.setContentView(dialogView).setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();

	}

	@Override
	public void onOrderQueryStart(Request<Response<List<OrderStatus>>> resquest) {
	}

	@Override
	public void onOrderQuerySuccess(Response<List<OrderStatus>> result) {
		ProgressDialog.dismissProgressDialog();
		showOrderSuccessDialog();
	}

	@Override
	public void onOrderQueryFailure(VolleyError error) {
		ProgressDialog.dismissProgressDialog();
		// A final order error shows the generic failure dialog. Other response errors show the
		// server message, and the rest go to SimpleErrorListener.
		if (error instanceof OrderQueryPresenter.FinalOrderError) { // 最终申购失败
			OrderQueryPresenter.FinalOrderError e = (OrderQueryPresenter.FinalOrderError) error;
			showOrderFailDialog();
		} else if (error instanceof ResponseError) {
			showAlertDialog(error.getMessage());
		} else {
			new SimpleErrorListener(true).onErrorResponse(error);
		}
		// Runs on every failure path so RequestBuilder can move on. The success path does this
		// only when its dialog is confirmed.
		RequestBuilder.notifyCurrentRequestComplete();
	}

	@Override
	public void onOrderQueryTimeout() {
		// On timeout the screen finishes with RESULT_OK as if the order went through, without
		// showing a dialog.
		backToHolding();
		RequestBuilder.notifyCurrentRequestComplete();
	}

	public void updateTradeEndTime(String tradeEndTime) {
		TextView tvTradeEndTime = (TextView) findViewById(R.id.tv_trade_end_time);
		if (tvTradeEndTime != null) {
			// Empty text hides the view instead of showing an empty time.
			if (!TextUtils.isEmpty(tradeEndTime)) {
				tvTradeEndTime.setText("本时段持仓时间至：" + tradeEndTime);
			} else {
				tvTradeEndTime.setVisibility(View.GONE);
			}
		}
	}

	private void showCurrentValidMarketInfo(MarketInfo displayMarketInfo) {
		showCurrentValidMarketInfo(displayMarketInfo.getEndTime());
	}

	private void showCurrentValidMarketInfo(Long endTime) {
		TextView marketInformation = (TextView) findViewById(R.id.tv_trade_end_time);
		// The timestamp is formatted by DateUtil and placed into the the_deadline_to string
		// resource.
		marketInformation.setText(TextUtil.getFormatString(this, R.string.the_deadline_to, DateUtil.getFormattedTimestamp(endTime)));
	}

	private void cutTimeOnlyRetainDate(Calendar c) {
		// Sets the hour, minute and second to zero. The millisecond field keeps its value, so
		// 14:35:20.500 becomes 00:00:00.500.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
	}

	/**
	 * 弹出提示，首次购买需要选择止损止盈
	 */
	private void showDialogWhenNotChooseStopPrice()
	{
		new AlertDialog.Builder(this)
				.setMessage("首次下单需要选择止损、止盈额度\n下次将会记住您的选择")
				.setLeftButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	private void showMoneyNoEnoughDialog() {
		SimpleAlertDialog.Builder builder = new SimpleAlertDialog.Builder(this);
		builder.setMessage(R.string.balance_is_not_enough).setPositiveButton(R.string.recharge, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The recharge button closes the dialog and opens the H5 top-up page through
				// WebActivity.
				WebActivity.openH5MoneyIn(GoldPayActivity.this);
			}
		}).setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	private void showPriceLimitDialog() {
		new AlertDialog.Builder(this).setMessage("申报失败，超过涨跌幅限制").setLeftButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	private void showMoneyNoSupportDialog() {
		new AlertDialog.Builder(this).setMessage("抱歉，目前暂不支持现金交易！").setLeftButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setRightButton("积分模拟", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Switching to the right tab goes through the tab listener, which shows the
				// coming-soon dialog and switches back to the left.
				mTabSwitcher.switchPart(TabSwitcher.Part.Right);
			}
		}).create().show();
	}

	private void showScoreNoEnoughDialog() {
		new AlertDialog.Builder(this).setMessage("您当前积分余额不足，无法买入").setLeftButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	private void showOrderSuccessDialog() {
		// Outside taps can't dismiss this dialog, so the user has to confirm. Confirming returns
		// to the caller with RESULT_OK.
		new AlertDialog.Builder(this).setMessage("已申报成功").setLeftButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				backToHolding();
				RequestBuilder.notifyCurrentRequestComplete(); // 直接退出时通知RequestBuilder自己操作已经完成
			}
		}).setCanceledOnTouchOutside(false).create().show();
	}

	private void showOrderFailDialog(String errorMsg) {
		// Does nothing for empty text. The right button only closes the dialog, and the left
		// button gives up and returns to the hall.
		if (!TextUtils.isEmpty(errorMsg)) {
			new AlertDialog.Builder(this).setMessage(errorMsg).setRightButton(R.string.positive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setLeftButton(R.string.back_to_hall, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					backToHall();
				}
			}).setCanceledOnTouchOutside(false).create().show();
		}
	}

	private void showOrderFailDialog() {
		showOrderFailDialog("申报失败");
	}

	protected void backToHolding() {
		// The caller gets RESULT_OK with no data.
		setResult(RESULT_OK);
		finish();
	}

	private void backToHall() {
		// The PAY_GIVE_UP action lets the caller tell giving up apart from a plain back press,
		// which returns RESULT_CANCELED with no data.
		Intent data = new Intent("PAY_GIVE_UP");
		setResult(RESULT_CANCELED, data);
		finish();
	}

	/**
	 * Takes a View so it can serve as a layout click handler. The URL is the API host plus the
	 * transaction path, and nothing happens when there is no product.
	 */
	public void viewProtocol(View v) {
		if (mProduct != null) {
			openProtocolWeb(getString(R.string.help_protocol), ApiConfig.ApiURL.TRANSACTION);
		}
	}

	private void openProtocolWeb(String title, String url) {
		WebViewActivity.openWeb(this, title, ApiConfig.getHost() + url);
	}

}
