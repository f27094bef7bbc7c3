/*
 * Shows the user's single open commodity position for one product, its pending orders and the
 * account funds, and keeps profit and order states current from live quotes. requestData sends
 * three independent requests for the position, the fund and the pending-order list, and their
 * responses fill the header, the fund panel and the order rows. mFund is shared between the
 * position and fund handlers, so the risk-rate panel is drawn by whichever handler finds both a
 * holding and a fund record present. Each quote tick for the product recomputes profit and asks
 * the server for the status of any pending order the new bid or ask could have reached, while type
 * "0" orders are polled on mRequestTimer between onResume and onStop. A close flow through
 * LightningOperDialog sends a full or partial close, then reloads the order list to follow the new
 * order.
 */
package com.talrivex.magnifier.fragment.commodity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.commodity.ClosePositionActivity;
import com.talrivex.magnifier.activity.commodity.CommodityHoldingActivity;
import com.talrivex.magnifier.activity.commodity.CommodityOrdersActivity;
import com.talrivex.magnifier.activity.commodity.SetStopPriceActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.EntrustSuccessDialog;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityHoldingModel;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityInfo;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityUser;
import com.talrivex.magnifier.model.newmodel.commodity.Entrust;
import com.talrivex.magnifier.model.newmodel.commodity.EntrustOrder;
import com.talrivex.magnifier.model.newmodel.commodity.Fund;
import com.talrivex.magnifier.model.newmodel.commodity.Wrapper;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.netty.NettyClient;
import com.talrivex.magnifier.netty.NettyHandler;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.utils.BigDecimalUtil;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.ToastUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for the deposit, no-holding, close, stop-price and unwind views
 * wired in initListener; order-row withdraw buttons and dialog buttons use their own anonymous
 * listeners.
 */
public class CommodityHoldingFragment extends BaseFragment implements View.OnClickListener{
    private static final String TAG = CommodityHoldingFragment.class.getSimpleName();
    /**
     * Set only when the position response carries a non-empty buyOrSal; a later response without a
     * holding switches to the no-holding layout but leaves this field at its last value.
     */
    private CommodityHoldingModel mHoldingCommodity = null;
    private PullToRefreshScrollView mPullRefreshScrollView;
    private LinearLayout mCommodityNoHoldingLayout;
    private RelativeLayout mCommodityHoldingLayout;
    private TextView mStrikeThrough;
    private LinearLayout mCommodityLayout;
    /**
     * Read from the "product" argument in onCreate; its instrument id filters incoming quotes and
     * is sent as wareId on the position, order-list, revoke and close requests.
     */
    private Product mProduct;
    /**
     * Becomes true only after initView and initListener have run; the quote handler and
     * setUserVisibleHint check it so nothing touches view fields before they are looked up.
     */
    private boolean isInitSuccess;
    /**
     * Re-read from the user secret in setUserVisibleHint and requestData; its token and traderId
     * go into each request, so requestData sends nothing while it is null.
     */
    private CommodityUser mCommodityUser;
    private ImageView mLightningOpen;
    private FuturesQuotaData mFuturesQuotaData;
    /**
     * Latest last, best ask and best bid prices from the quote stream, 0.0 until the first
     * matching tick; long positions are valued and closed at the bid, short ones at the ask.
     */
    private Double mLastPrice = 0.0;
    private Double mAskPrice = 0.0;
    private Double mBidPrice = 0.0;
    /**
     * Pending orders from the last non-empty list response, kept sorted; their order matches the
     * child order of mCommodityLayout, which removeOrderAndView relies on to drop a row by index.
     */
    private ArrayList<EntrustOrder> mEntrustOrderList;
    private LightningOperDialog mOperDialog;
    private Timer mRequestTimer;
    /**
     * Maps an order id to the number of delayed status checks already scheduled for it; while an
     * id is present, polling for that type "0" order is active.
     */
    private Map<String, Integer> mRequestMap = new HashMap<>();
    private View mCommodityHoldingHead;
    private View mLine;
    private RelativeLayout mRiskRateLayout;
    private Callback mCallback;
    /**
     * Order id returned by the last successful close, compared in updateEntrustOrderListView to
     * tell whether that order is still pending.
     */
    private String mOrderId = null;
    /**
     * First fund record of the last fund response; updateRiskRateView, the no-holding branch and a
     * failed position response set it back to null, so one record feeds the risk panel at most
     * once.
     */
    private Fund mFund = null;

    /**
     * Multiplier for the mStrikeThrough amount: price 3500 and 2 lots give principal 7000 and 700.
     * new BigDecimal keeps the exact binary value of 0.1, slightly above one tenth, so the product
     * carries a tiny excess before formatting.
     */
    private static final Double SECURITY = 0.1;

    /**
     * These three forwarding helpers do nothing when no Callback was attached, which is the case
     * whenever the host is not a CommodityHoldingActivity.
     */
    private void onAvailableFundFetched(double availableMoney) {
        if (mCallback != null) {
            mCallback.onAvailableFundFetched(availableMoney);
        }
    }

    private void onPositionsSellOut() {
        if (mCallback != null) {
            mCallback.onPositionsSellOut();
        }
    }

    private void onProfitChanged(double profit) {
        if (mCallback != null) {
            mCallback.onProfitChanged(profit);
        }
    }

    /**
     * The Product travels as a Serializable argument under "product" so it survives recreation of
     * the fragment; onCreate reads it back under the same key.
     */
    public static CommodityHoldingFragment newInstance(Product product) {
        CommodityHoldingFragment fragment = new CommodityHoldingFragment();
        Bundle args = new Bundle();
        args.putSerializable("product",product);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * May be called before the view exists. The user is refreshed on every call, but data is
     * requested only once views are set up and the fragment is resumed; onResume covers the first
     * display, so becoming visible while resumed triggers another load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mCommodityUser = CommodityUser.getUser(UserInfoManager.getInstance().getUserSecret());
        if (isVisibleToUser && isInitSuccess && isResumed()) {
            requestData();
        }
    }

    /**
     * The three requests run concurrently and may answer in any order; the shared mFund field and
     * the visibility of the holding layout let the risk panel come out right either way.
     */
    private void requestData(){
        mCommodityUser = CommodityUser.getUser(UserInfoManager.getInstance().getUserSecret());
        if(getActivity() != null && mCommodityUser != null && mProduct != null) {
            requestCommodityOrder();
            requestCotsFund();
            requestCommodityEntrustOrderList(false);
        }
    }

    /**
     * Only a CommodityHoldingActivity host is taken as the Callback; any other host leaves
     * mCallback null and the profit, fund and sell-out events are dropped.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof CommodityHoldingActivity) {
            mCallback = (CommodityHoldingFragment.Callback) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            mProduct = (Product) getArguments().getSerializable("product");
        }
        // The quote handler is registered here and removed in onDestroy, so ticks can arrive
        // before onActivityCreated; the isInitSuccess check in the handler covers that gap.
        NettyClient.getInstance().addNettyHandler(mNettyHandler);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_commodity_holding, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initListener();
        // Set only after every view field and listener is in place, since the tick handler and
        // setUserVisibleHint use it as their readiness check.
        isInitSuccess = true;
    }



    @Override
    public void onResume() {
        super.onResume();
        // Reloads all three sections on every resume and then recreates the poll timer that onStop
        // discarded; the first status check of a type "0" order is sent directly, so only later
        // delayed checks need the timer.
        requestData();
        if(mRequestTimer == null){
            mRequestTimer = new Timer();
        }
    }

    private NettyHandler mNettyHandler = new NettyHandler() {
        @Override
        public void onError(String message) {

        }

        @Override
        public void onReceiveSingleData(FuturesQuotaData singleData) {
            // Quotes arrive for all instruments. Only those of this product's instrument id,
            // ignoring case, are kept. Ticks with a last price of 0 or below, or ticks that arrive
            // before the views exist, update the stored prices but redraw nothing.
            if(singleData.getInstrumentID().equalsIgnoreCase(mProduct.getInstrumentID())) {
                // The whole quote is kept because the stop-price and unwind screens opened from
                // onClick receive it.
                mFuturesQuotaData = singleData;
                mLastPrice = singleData.getLastPrice();
                mAskPrice = singleData.getAskPrice1();
                mBidPrice = singleData.getBidPrice1();
                // Profit is redrawn only while the holding layout shows a position; pending orders
                // are checked on each qualifying tick, so an order whose trigger condition holds
                // gets one status request per tick while it stays in the list.
                if(mLastPrice > 0 && isInitSuccess){
                    if(mCommodityHoldingLayout.getVisibility() == View.VISIBLE &&  mHoldingCommodity != null){
                        updateProfit(true);
                    }
                    if(mEntrustOrderList != null && !mEntrustOrderList.isEmpty()){
                        queryEntrustOrderListType();
                    }
                }
            }
        }
    };

    /**
     * Looks up views once per view creation; the no-holding layout, the holding layout and the
     * close button are found inside the header view. Pull-to-refresh is switched off, so reloads
     * come only from lifecycle and response handlers.
     */
    private void initView(){
        mPullRefreshScrollView = (PullToRefreshScrollView) getView().findViewById(R.id.pull_refresh_scrollview);
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        mStrikeThrough = (TextView) getView().findViewById(R.id.strike_through);
        mCommodityLayout = (LinearLayout)getView().findViewById(R.id.layout_commodity);
        mCommodityHoldingHead = getView().findViewById(R.id.layout_commodity_holding_head);
        mCommodityNoHoldingLayout = (LinearLayout) mCommodityHoldingHead.findViewById(R.id.layout_commodity_no_holding);
        mCommodityHoldingLayout = (RelativeLayout) mCommodityHoldingHead.findViewById(R.id.layout_commodity_holding);
        mLightningOpen = (ImageView) mCommodityHoldingHead.findViewById(R.id.iv_lightning_open);
        mRiskRateLayout = (RelativeLayout) getView().findViewById(R.id.layout_risk_rate);
        mLine = getView().findViewById(R.id.line);
        // One dialog helper per view creation; its show method builds the dialogs that are
        // actually displayed.
        mOperDialog = new LightningOperDialog(getActivity(), R.style.AppTheme_Dialog);
    }

    private void initListener(){
        mCommodityNoHoldingLayout.setOnClickListener(this);
        mLightningOpen.setOnClickListener(this);
        mCommodityHoldingHead.findViewById(R.id.tv_stop_loss_Profit).setOnClickListener(this);
        mCommodityHoldingHead.findViewById(R.id.tv_unwind).setOnClickListener(this);
        getView().findViewById(R.id.deposits).setOnClickListener(this);
    }

    /**
     * With a holding, profit is (bid − average price) × lots for a long and (average price − ask)
     * × lots for a short, and the percentage is profit ÷ principal × 100. Example: long 2 lots at
     * 3500 with bid 3520 gives 40 and 40 ÷ 7000 × 100 ≈ 0.5714%. Without a holding both fields
     * show zero and the mStrikeThrough text resets.
     */
    private void updateProfit(boolean isHasHolding){
        TextView profitStatus = (TextView) mCommodityHoldingHead.findViewById(R.id.tv_profit_status);
        TextView cashProfit = (TextView) mCommodityHoldingHead.findViewById(R.id.tv_profit);
        TextView percentageStatus = (TextView) mCommodityHoldingHead.findViewById(R.id.tv_percentage_status);
        TextView percentageProfit = (TextView) mCommodityHoldingHead.findViewById(R.id.tv_percentage_profit);
        if(isHasHolding) {
            TextView latestPriceTv = (TextView) mCommodityHoldingHead.findViewById(R.id.tv_latest_price);
            latestPriceTv.setText(getString(R.string.new_price,FinancialUtil.formatPriceBasedOnFuturesType(mLastPrice, mProduct)));
            // Both checks keep the principal (price × lots) above zero so the division below
            // cannot divide by zero; if either is 0 the shown profit and the callback keep their
            // previous values.
            if (mHoldingCommodity.getPrice() > 0 && mHoldingCommodity.getAccount() > 0) {
                BigDecimal principal = getPrincipal();
                BigDecimal income;
                if (mHoldingCommodity.isBuy()) {
                    income = BigDecimalUtil.subtraction(mBidPrice,mHoldingCommodity.getPrice());
                } else {
                    income = BigDecimalUtil.subtraction(mHoldingCommodity.getPrice(),mAskPrice);
                }
                income = income.multiply(new BigDecimal(mHoldingCommodity.getAccount()));
                updateProfitView(income,profitStatus,cashProfit,"");
                // The quotient is kept to 10 decimal places with half-even rounding before scaling
                // to percent, so a non-terminating result such as 40 ÷ 7000 does not throw.
                updateProfitView(income.divide(principal,10, RoundingMode.HALF_EVEN).multiply(new BigDecimal(100)), percentageStatus, percentageProfit, "%");
                onProfitChanged(income.doubleValue());
            }
        }else{
            updateProfitView(BigDecimal.ZERO,profitStatus,cashProfit,"");
            updateProfitView(BigDecimal.ZERO,percentageStatus,percentageProfit,"%");
            mStrikeThrough.setText("￥0.00");
        }
    }

    /**
     * Sign and colour come from the value, the digits from its absolute value: cash amounts use
     * the product's price format and percentages (non-empty unit) use the two-decimal helper. Any
     * value the helper does not report as positive, including zero, gets "-" and the short colour.
     */
    private void updateProfitView(BigDecimal profitBigDecimal, TextView mStatus,TextView mProfit,String unitStr){
        String profitStr;
        if(TextUtils.isEmpty(unitStr)){
            profitStr = FinancialUtil.formatPriceBasedOnFuturesType(profitBigDecimal.abs().doubleValue(), mProduct);
        }else{
            profitStr = FinancialUtil.accurateTheSecondDecimalPlace(profitBigDecimal.abs().doubleValue());
        }
        mProfit.setText(profitStr + unitStr);
        if(BigDecimalUtil.isPositiveNumber(profitBigDecimal)) {
            mStatus.setText("+");
            mStatus.setTextColor(getActivity().getResources().getColor(R.color.gold_long_pink));
            mProfit.setTextColor(getActivity().getResources().getColor(R.color.gold_long_pink));
        } else {
            mStatus.setText("-");
            mStatus.setTextColor(getActivity().getResources().getColor(R.color.gold_short_lime));
            mProfit.setTextColor(getActivity().getResources().getColor(R.color.gold_short_lime));
        }
    }

    /**
     * Decides from the latest bid and ask which pending orders might have traded and asks the
     * server for each one's status. Type "1" orders are tested on the side they would trade: a buy
     * at 3500 once the ask is 3500 or lower, a sell at 3500 once the bid is 3500 or higher. Type
     * "0" orders are not tested here; they are polled on the timer.
     */
    private void queryEntrustOrderListType(){
        EntrustOrder entrustOrderModel;
        for(int i = 0; i < mEntrustOrderList.size(); i++){
            entrustOrderModel = mEntrustOrderList.get(i);
            // Stop orders (type "2") carry a lower price (getDownPrice) and an upper price
            // (getUpPrice). A lower price of 0 is treated as unset and skipped, and on the long
            // side so is an upper price of 0.
            if(!TextUtils.isEmpty(entrustOrderModel.getBuyOrSal()) && "2".equals(entrustOrderModel.getOrderType())){
                if(entrustOrderModel.isBuy()){
                    // A long stop pair is tested against the bid: down 3400 and up 3600 triggers a
                    // check when the bid falls to 3400 or below, or rises to 3600 or above.
                    if(entrustOrderModel.getDownPrice() > 0 && entrustOrderModel.getDownPrice()>= mBidPrice){
                        requestEntrustOrderStatus(entrustOrderModel);
                    }else if(entrustOrderModel.getUpPrice() > 0 && entrustOrderModel.getUpPrice() <= mBidPrice){
                        requestEntrustOrderStatus(entrustOrderModel);
                    }
                }else{
                    // A short stop pair is tested against the ask, with the lower price triggering
                    // when the ask is at or above it.
                    if(entrustOrderModel.getDownPrice() > 0 &&  entrustOrderModel.getDownPrice() <= mAskPrice){
                        requestEntrustOrderStatus(entrustOrderModel);
                    }else if(entrustOrderModel.getUpPrice() >= 0 && entrustOrderModel.getUpPrice() >= mAskPrice){
                        requestEntrustOrderStatus(entrustOrderModel);
                    }
                }
            }else if("1".equals(entrustOrderModel.getOrderType())){
                if(entrustOrderModel.isBuy()){
                    if(entrustOrderModel.getPrice() >= mAskPrice){
                        requestEntrustOrderStatus(entrustOrderModel);
                    }
                }else{
                    if(entrustOrderModel.getPrice() <= mBidPrice){
                        requestEntrustOrderStatus(entrustOrderModel);
                    }
                }
            }
        }
    }


    /**
     * Asks for one order's current state by id. isMarketOrder comes from the list entry, not from
     * the response, and decides whether the order's poll-map entry is cleared or continued.
     */
    private void requestEntrustOrderStatus(final EntrustOrder entrustOrder){
        final boolean isMarketOrder = "0".equals(entrustOrder.getOrderType());
        new RequestBuilder()
                .url(ApiConfig.getFullUrl("/cots/cots/entrustCashOrder"))
                .put("token", mCommodityUser.getToken())
                .put("id",entrustOrder.getId())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<EntrustOrder>>() {}.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<EntrustOrder>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<EntrustOrder> response) {
                        if(response.isSuccess() && response.hasData()){
                            EntrustOrder responseOrder = response.getData();
                            // While the order still stands, type "2" orders leave the list when
                            // their state is "C" (which also reloads position and fund) or any
                            // non-empty state other than "A"; "A" or an empty state keeps them. A
                            // standing type "0" order with an active poll entry is polled again.
                            if(responseOrder.isEntrustSuccess()){
                                if("2".equals(responseOrder.getOrderType())){
                                    String state = responseOrder.getState();
                                    if(!TextUtils.isEmpty(state) && state.equalsIgnoreCase("C")) {
                                        updatePollMapAndView(isMarketOrder,entrustOrder);
                                        requestOrderAndFund();
                                    }else if(!TextUtils.isEmpty(state) && !state.equalsIgnoreCase("A")){
                                        updatePollMapAndView(isMarketOrder,entrustOrder);
                                    }
                                }else if(isMarketOrder && mRequestMap.containsKey(entrustOrder.getId())){
                                    pollRequestEntrustOrderStatus(entrustOrder);
                                }
                            }else{
                                // Once the order no longer stands it leaves the list and the poll
                                // map; position and fund are reloaded only when the response also
                                // reports a bargain success.
                                updatePollMapAndView(isMarketOrder, entrustOrder);
                                if(responseOrder.isBargainSuccess()){
                                    requestOrderAndFund();
                                }
                            }
                        }
                    }
                })
                .errorListener(new SimpleErrorListener())
                .create()
                .send(getRequestTag());
    }

    /**
     * Clearing the poll entry first means a later status response for this id no longer
     * reschedules; then the row is dropped and the fund refreshed.
     */
    private void updatePollMapAndView(boolean isMarketOrder, EntrustOrder entrustOrder){
        if (isMarketOrder && mRequestMap.containsKey(entrustOrder.getId())) {
            mRequestMap.remove(entrustOrder.getId());
        }
        removeOrderAndView(entrustOrder);
    }
    /**
     * 商品持仓单查询
     */
    private void requestCommodityOrder(){
        // Loads the single position for this product. Data counts as a holding only with a
        // non-empty buyOrSal; otherwise the no-holding layout, zero profit and onPositionsSellOut
        // follow. A failed response keeps the current layout and only discards mFund.
        ProgressDialog.showProgressDialog(getActivity());
        new RequestBuilder()
                .url(ApiConfig.getFullUrl("/cots/cots/querySinglePosition"))
                .put("token", mCommodityUser.getToken())
                .put("traderId",mCommodityUser.getTraderId())
                .put("wareId",mProduct.getInstrumentID())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<CommodityHoldingModel>>() {}.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<CommodityHoldingModel>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<CommodityHoldingModel> response) {
                        ProgressDialog.dismissProgressDialog();
                        if (response.isSuccess()) {
                            if (response.getData() != null && !TextUtils.isEmpty(response.getData().getBuyOrSal())) {
                                mHoldingCommodity = response.getData();
                                showHoldingLayout();
                                updateHoldingHeadView();
                                // If the fund response arrived first and left mFund set, the risk
                                // panel is drawn now; otherwise updateCotsFundView draws it when
                                // the fund arrives.
                                if(mFund != null && mFund.getSafeRate() != null) {
                                    updateRiskRateView();
                                }
                            } else {
                                showNoHoldingLayout();
                                showLine();
                                updateProfit(false);
                                // Without a position there is no risk panel to draw, so a pending
                                // fund record is discarded.
                                mFund = null;
                                CommodityHoldingFragment.this.onPositionsSellOut();
                            }
                        } else {
                            ToastUtil.showShortToastMsg(response.getMsg());
                            mFund = null;
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(){

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                        ProgressDialog.dismissProgressDialog();
                    }
                })
                .create()
                .send(getRequestTag());

    }

    /**
     * Shows the risk panel with the rate and total assets when the safe rate is 70 or more, so 75
     * shows the panel and 69 shows the plain divider line. The fund record is cleared afterwards
     * so the other handler does not draw it again.
     */
    private void updateRiskRateView(){
        Integer riskRate = mFund.getSafeRate();
        if(riskRate != null && riskRate >= 70){
            showRiskRateView();
            ((TextView) getView().findViewById(R.id.risk_rate)).setText(getString(R.string.risk_rate, riskRate));
            ((TextView) getView().findViewById(R.id.total_assets)).setText(getString(R.string.total_assets, mFund.getAssetTotalValue()));
        }else{
            showLine();
        }
        mFund = null;
    }

    /**
     * The risk panel and the divider line are alternatives: this method and showLine each make one
     * visible and hide the other, checking visibility first.
     */
    private void showRiskRateView(){
        if(mLine.getVisibility() == View.VISIBLE) {
            mLine.setVisibility(View.GONE);
        }
        if(mRiskRateLayout.getVisibility() == View.GONE) {
            mRiskRateLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showLine(){
        if(mLine.getVisibility() == View.GONE) {
            mLine.setVisibility(View.VISIBLE);
        }
        if(mRiskRateLayout.getVisibility() == View.VISIBLE) {
            mRiskRateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The no-holding and holding layouts are alternatives in the same way; the tick handler reads
     * the holding layout's visibility to decide whether to redraw profit.
     */
    private void showNoHoldingLayout(){
        if(mCommodityNoHoldingLayout.getVisibility() == View.GONE) {
            mCommodityNoHoldingLayout.setVisibility(View.VISIBLE);
        }
        if(mCommodityHoldingLayout.getVisibility() == View.VISIBLE) {
            mCommodityHoldingLayout.setVisibility(View.GONE);
        }
    }

    private void showHoldingLayout(){
        if(mCommodityNoHoldingLayout.getVisibility() == View.VISIBLE) {
            mCommodityNoHoldingLayout.setVisibility(View.GONE);
        }
        if(mCommodityHoldingLayout.getVisibility() == View.GONE) {
            mCommodityHoldingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the header from the position response. The latest price here comes from the position's
     * own newPrice; later ticks overwrite that text with mLastPrice in updateProfit.
     */
    private void updateHoldingHeadView(){
        TextView directionTv = (TextView) mCommodityHoldingHead.findViewById(R.id.tv_commodity_direction);
        TextView commodityNameTv = (TextView) mCommodityHoldingHead.findViewById(R.id.tv_commodity_name);
        TextView holdingNumTv = (TextView) mCommodityHoldingHead.findViewById(R.id.tv_holding_num);
        TextView latestPriceTv = (TextView)mCommodityHoldingHead.findViewById(R.id.tv_latest_price);
        TextView holdingAveragePrice = (TextView)mCommodityHoldingHead.findViewById(R.id.tv_holding_average_price);
        TextView guaranteedPriceTv = (TextView)mCommodityHoldingHead.findViewById(R.id.tv_guaranteed_price);
        if(mHoldingCommodity.isBuy()){
            directionTv.setText(R.string.long_type);
            directionTv.setBackgroundResource(R.drawable.shape_gold_orange);
        }else{
            directionTv.setText(R.string.short_type);
            directionTv.setBackgroundResource(R.drawable.shape_gold_lime);
        }
        commodityNameTv.setText(mProduct.getCommodityName());
        holdingNumTv.setText(getString(R.string.holding_num,mHoldingCommodity.getAccount()));
        latestPriceTv.setText(getString(R.string.new_price, FinancialUtil.formatPriceBasedOnFuturesType(mHoldingCommodity.getNewPrice(), mProduct)));
        holdingAveragePrice.setText(getString(R.string.holding_average_price,FinancialUtil.formatPriceBasedOnFuturesType(mHoldingCommodity.getPrice(), mProduct)));
        guaranteedPriceTv.setText(getString(R.string.guaranteed_price,FinancialUtil.formatPriceBasedOnFuturesType(mHoldingCommodity.getConsultCost(), mProduct)));
        BigDecimal strikeThrough = getPrincipal().multiply(new BigDecimal(SECURITY));
        mStrikeThrough.setText("￥" + FinancialUtil.addUnitWhenBeyondTenThousand(strikeThrough));
    }

    /**
     * Principal is average price times lots, for example 3500 × 2 = 7000; it is the base of both
     * the percentage profit and the mStrikeThrough amount.
     */
    private BigDecimal getPrincipal(){
        BigDecimal averagePriceDecimal = new BigDecimal(mHoldingCommodity.getPrice());
        BigDecimal holdingNumDecimal = new BigDecimal(mHoldingCommodity.getAccount());
        return averagePriceDecimal.multiply(holdingNumDecimal);
    }

    /**
     * Takes only the first record of the wrapped fund list; a missing or empty list leaves mFund
     * and the fund views as they were.
     */
    private void requestCotsFund(){
        ProgressDialog.showProgressDialog(getActivity());
        new RequestBuilder()
                .url(ApiConfig.getFullUrl("/cots/cots/queryFund"))
                .put("token", mCommodityUser.getToken())
                .put("traderId",mCommodityUser.getTraderId())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<Wrapper<Fund>>>() {}.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<Wrapper<Fund>>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<Wrapper<Fund>> response) {
                        ProgressDialog.dismissProgressDialog();
                        if (response.isSuccess()) {
                            if(response.hasData() && response.getData().getData() != null
                                    && !response.getData().getData().isEmpty()){
                                mFund = response.getData().getData().get(0);
                                updateCotsFundView();
                            }
                        } else {
                            ToastUtil.showShortToastMsg(response.getMsg());
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                        ProgressDialog.dismissProgressDialog();
                    }
                })
                .create()
                .send(getRequestTag());
    }

    /**
     * An available amount of -1 skips the whole update, leaving the fund views and the callback
     * untouched. The risk panel is drawn here only when the holding layout already shows;
     * otherwise the next position response draws it from mFund.
     */
    private void updateCotsFundView(){
        if(getView() != null && mFund.getAvailableMoney() != -1) {
            ((TextView) getView().findViewById(R.id.enable_money)).setText("￥" + FinancialUtil.addUnitWhenBeyondTenThousand(new BigDecimal(mFund.getAvailableMoney())));
            onAvailableFundFetched(mFund.getAvailableMoney());
            ((TextView) getView().findViewById(R.id.asset_net_value)).setText("￥" + FinancialUtil.addUnitWhenBeyondTenThousand(new BigDecimal(mFund.getAssetNetValue())));
            if(mCommodityHoldingLayout.getVisibility() == View.VISIBLE){
                updateRiskRateView();
            }
        }
    }

    /**
     * 商品委托单查询
     */
    private void requestCommodityEntrustOrderList(final boolean isLightning){
        // isLightning is true only after a successful close and makes the handler reload position
        // and fund once the new order is gone: at once on an empty list, or from
        // updateEntrustOrderListView when mOrderId is not among the rows. A null data list changes
        // nothing.
        ProgressDialog.showProgressDialog(getActivity());
        new RequestBuilder()
                .url(ApiConfig.getFullUrl("/cots/cots/newEntrustList"))
                .put("token",mCommodityUser.getToken())
                .put("traderId",mCommodityUser.getTraderId())
                .put("wareId",mProduct.getInstrumentID())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<ArrayList<EntrustOrder>>>() {}.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<ArrayList<EntrustOrder>>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<ArrayList<EntrustOrder>> response) {
                        ProgressDialog.dismissProgressDialog();
                        if (response.isSuccess()) {
                            if (response.getData() != null) {
                                if (!response.getData().isEmpty()) {
                                    mCommodityHoldingHead.findViewById(R.id.layout_entrust).setVisibility(View.VISIBLE);
                                    mEntrustOrderList = response.getData();
                                    updateEntrustOrderListView(isLightning);
                                } else {
                                    showEmptyView();
                                    if(isLightning){
                                        requestOrderAndFund();
                                    }
                                }
                            }
                        } else {
                            ToastUtil.showLongToastMsg(response.getMsg());
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                        ProgressDialog.dismissProgressDialog();
                    }
                })
                .create()
                .send(getRequestTag());
    }

    /**
     * Reloads fund and position together; called whenever a status or list response shows an order
     * has left the pending list through a trade.
     */
    private void requestOrderAndFund(){
        requestCotsFund();
        requestCommodityOrder();
    }

    /**
     * Replaces every row with one placeholder image and hides the orders header. After this
     * mCommodityLayout no longer mirrors mEntrustOrderList, so rows come back only through
     * updateEntrustOrderListView.
     */
    private void showEmptyView(){
        mCommodityLayout.removeAllViews();
        mCommodityHoldingHead.findViewById(R.id.layout_entrust).setVisibility(View.GONE);
        ImageView noEntrustIV = new ImageView(getActivity());
        noEntrustIV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 17.0F));
        noEntrustIV.setImageResource(R.drawable.no_entrust_order);
        noEntrustIV.setScaleType(ImageView.ScaleType.CENTER);
        noEntrustIV.setBackgroundResource(R.color.transparent);
        mCommodityLayout.addView(noEntrustIV);
    }

    /**
     * Rebuilds every row from the sorted list so that child i shows mEntrustOrderList element i.
     * Type "2" rows show up/down prices and withdraw through entrustStopRevoke; other rows show
     * direction and price and withdraw through entrustRevoke, and type "0" rows are passed to
     * pollRequestEntrustOrderStatus.
     */
    private void updateEntrustOrderListView(boolean isLightningOper){
        if(getActivity() != null){
            boolean isUpdateFundAndOrder = false;
            Collections.sort(mEntrustOrderList);
            mCommodityLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for(int i = 0; i < mEntrustOrderList.size(); i++){
                View view = inflater.inflate(R.layout.layout_commodity_holding_item,null);
                TextView entrustNum = (TextView) view.findViewById(R.id.tv_entrust_num);
                TextView entrustWithdrawals = (TextView) view.findViewById(R.id.tv_entrust_withdrawals);
                TextView entrustPrice = (TextView) view.findViewById(R.id.tv_entrust_price);
                TextView entrustType = (TextView) view.findViewById(R.id.tv_entrust_type);
                TextView entrustTime = (TextView) view.findViewById(R.id.tv_entrust_time);
                final EntrustOrder entrustOrderModel = mEntrustOrderList.get(i);
                entrustNum.setText(getString(R.string.hand,entrustOrderModel.getNum()));
                // createTime must contain a space; the second space-separated part is shown, so a
                // value of the form "day time" shows only "time".
                entrustTime.setText(entrustOrderModel.getCreateTime().split(" ")[1]);
                if("2".equals(entrustOrderModel.getOrderType())){//一键止损
                    entrustType.setText(getString(R.string.pending_settings_orders));
                    entrustType.setTextColor(getActivity().getResources().getColor(R.color.color_gold));
                    entrustPrice.setText(FinancialUtil.formatPriceBasedOnFuturesType(entrustOrderModel.getUpPrice(),mProduct) + "/" +  FinancialUtil.formatPriceBasedOnFuturesType(entrustOrderModel.getDownPrice(),mProduct));
                    entrustWithdrawals.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            entrustStopRevoke(entrustOrderModel);
                        }
                    });
                }else{
                    if(entrustOrderModel.isBuy()){
                        entrustType.setText(R.string.long_type);
                        entrustType.setTextColor(getActivity().getResources().getColor(R.color.gold_long_pink));
                        entrustType.setBackgroundResource(R.drawable.shape_gold_pink_stroke);
                    }else{
                        entrustType.setText(R.string.short_type);
                        entrustType.setTextColor(getActivity().getResources().getColor(R.color.gold_short_lime));
                        entrustType.setBackgroundResource(R.drawable.shape_gold_lime_stroke);
                    }
                    entrustPrice.setText(FinancialUtil.formatPriceBasedOnFuturesType(entrustOrderModel.getPrice(),mProduct));
                    entrustWithdrawals.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            entrustRevoke(entrustOrderModel);
                        }
                    });
                    if("0".equals(entrustOrderModel.getOrderType())){//市价
                        pollRequestEntrustOrderStatus(entrustOrderModel);
                    }
                }
                // Notes whether the order just placed by a close is still pending; if it is,
                // reloading waits until a status check removes it, otherwise position and fund
                // reload below.
                if(isLightningOper && mOrderId.equals(entrustOrderModel.getId())){
                    isUpdateFundAndOrder = true;
                }
                mCommodityLayout.addView(view);
            }
            if(isLightningOper && !isUpdateFundAndOrder){
                requestOrderAndFund();
            }
        }
    }

    /**
     * The first call for an id records count 0 and checks at once. Each later call, made by the
     * status handler while the order stands, raises the count: counts 1 to 4 wait 1 s, 5 to 9 wait
     * 2 s, and count 10 drops the id. That is ten checks in all with 14 s of scheduled delay.
     */
    private void pollRequestEntrustOrderStatus(EntrustOrder entrustOrderModel){
        String key = entrustOrderModel.getId();
        int requestCount = 0;
        if(mRequestMap.containsKey(key)){
            if(mRequestTimer == null){
                return;
            }
            RequestEntrustTask requestEntrustTask = new RequestEntrustTask(entrustOrderModel);
            requestCount = mRequestMap.get(key) + 1;
            mRequestMap.put(key, requestCount);
            if(requestCount < 5){
                // mRequestTimer is created in onResume and set to null in onStop. While it is null
                // the id stays in mRequestMap and polling goes on when the list reloads on resume.
                mRequestTimer.schedule(requestEntrustTask,1000);
            }else if(requestCount < 10){
                mRequestTimer.schedule(requestEntrustTask,2000);
            }else{
                mRequestMap.remove(key);
            }
        }else{
            mRequestMap.put(key, requestCount);
            requestEntrustOrderStatus(entrustOrderModel);
        }
    }

    /**
     * 一键止损委托单撤定
     */
    private void entrustStopRevoke(EntrustOrder entrustOrderModel){
        // Type "2" orders are revoked on their own endpoint with billNo in the serialNo field;
        // entrustRevoke uses the order's serialNo and the plain revoke endpoint instead.
        String url = ApiConfig.getFullUrl("/cots/cots/bullishBearishRevoke");
        String serialNo = entrustOrderModel.getBillNo();
        requestEntrustRevoke(entrustOrderModel, url, serialNo);
    }

    /**
     * 委托单撤定
     */
    private void entrustRevoke(EntrustOrder entrustOrderModel){
        String url = ApiConfig.getFullUrl("/cots/cots/entrustRevoke");
        String serialNo = entrustOrderModel.getSerialNo();
        requestEntrustRevoke(entrustOrderModel, url, serialNo);
    }

    /**
     * Both revoke kinds share this request and differ only in URL and serial number; the row is
     * removed only when the server reports success, otherwise its message is shown.
     */
    private void requestEntrustRevoke(final EntrustOrder entrustOrderModel, String url,String serialNo){
        new RequestBuilder()
                .url(url)
                .put("token", mCommodityUser.getToken())
                .put("traderId", mCommodityUser.getTraderId())
                .put("wareId", mProduct.getInstrumentID())
                .put("serialNo", serialNo)
                .put("orderId", entrustOrderModel.getId())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<Wrapper<Entrust>>>() {}.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<Wrapper<Entrust>>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<Wrapper<Entrust>> response) {
                        withdrawalsResult(response, entrustOrderModel);
                    }
                })
                .errorListener(new SimpleErrorListener())
                .create()
                .send(getRequestTag());
    }

    private void withdrawalsResult(com.talrivex.magnifier.model.newmodel.Response<Wrapper<Entrust>> response,EntrustOrder entrustOrderModel){
        if (response.isSuccess()) {
            removeOrderAndView(entrustOrderModel);
        } else {
            ToastUtil.showLongToastMsg(response.getMsg());
        }
    }

    /**
     * Finds the row by the order's list position, which equals its child index in
     * mCommodityLayout; an order already gone from the list leaves the rows alone. The fund is
     * reloaded each time.
     */
    private void removeOrderAndView(EntrustOrder entrustOrderModel){
        int position = mEntrustOrderList.indexOf(entrustOrderModel);
        if (position != -1) {
            mEntrustOrderList.remove(entrustOrderModel);
            mCommodityLayout.removeViewAt(position);
        }
        if (mEntrustOrderList.isEmpty()) {
            showEmptyView();
        }
        requestCotsFund();
    }

    /**
     * The stop-price and unwind entries pass the latest quote and the held lots, so they need a
     * loaded position; the quote stays null until the first matching tick.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.deposits:
                if (getActivity() != null) {
                    WebActivity.openMoneyIn(getActivity());
                }
                break;
            case R.id.layout_commodity_no_holding:
                // The no-holding card switches the host to page 0, so this case needs a
                // CommodityHoldingActivity host.
                if(getActivity() != null){
                    ((CommodityHoldingActivity)getActivity()).switchToFragment(0);
                }
                break;
            case R.id.iv_lightning_open:
                if(getActivity() != null) {
                    requestSingleInfo();
                }
                break;
            case R.id.tv_stop_loss_Profit:
                SetStopPriceActivity.start(getActivity(), mProduct, mFuturesQuotaData, mHoldingCommodity.getAccount(), mHoldingCommodity.isBuy());
                break;
            case R.id.tv_unwind:
                ClosePositionActivity.start(getActivity(), mProduct, mFuturesQuotaData, mHoldingCommodity.getAccount(), mHoldingCommodity.isBuy());
                break;
            default:
                break;
        }
    }

    /**
     * Lets the host start the close flow as if the button were tapped; before initView there is no
     * button and the call does nothing.
     */
    public void performLightningClosePosition() {
        if (mLightningOpen != null) {
            mLightningOpen.performClick();
        }
    }

    /**
     * Fetches the product's tradable limits; the first record opens the close dialog, while no
     * record or a failure re-enables the button. The button stays disabled until a path of the
     * close flow enables it again, so repeated taps cannot start parallel flows.
     */
    private void requestSingleInfo() {
        mLightningOpen.setEnabled(false);
        ProgressDialog.showProgressDialog(getActivity());
        new RequestBuilder()
                .url(ApiConfig.getFullUrl("/cots/cots/querySingleInfo"))
                .put("token",mCommodityUser.getToken())
                .put("traderId",mCommodityUser.getTraderId())
                .put("wareId", mProduct.getInstrumentID())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<Wrapper<CommodityInfo>>>() {}.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<Wrapper<CommodityInfo>>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<Wrapper<CommodityInfo>> response) {
                        ProgressDialog.dismissProgressDialog();
                        if (response.isSuccess()) {
                            CommodityInfo commodityInfo = null;
                            if (response.getData() != null && response.getData().getData() != null
                                    && !response.getData().getData().isEmpty()) {
                                commodityInfo = response.getData().getData().get(0);
                            }
                            if(commodityInfo != null) {
                                mOperDialog.show(commodityInfo);
                            } else {
                                mLightningOpen.setEnabled(true);
                            }
                        } else {
                            mLightningOpen.setEnabled(true);
                            ToastUtil.showShortToastMsg(response.getMsg());
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                        ProgressDialog.dismissProgressDialog();
                        mLightningOpen.setEnabled(true);
                    }
                })
                .create()
                .send(getRequestTag());
    }

    /**
     * Closes the whole position through the sale endpoint; only token, trader and product are
     * sent, no quantity or price.
     */
    private void requestLightningClosePositions(){
        ProgressDialog.showProgressDialog(getActivity());
        new RequestBuilder()
                .url(ApiConfig.getFullUrl("/cots/sale/saleOrder"))
                .put("token",mCommodityUser.getToken())
                .put("traderId",mCommodityUser.getTraderId())
                .put("wareId", mProduct.getInstrumentID())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<Wrapper<Entrust>>>() {}.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<Wrapper<Entrust>>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<Wrapper<Entrust>> response) {
                        responseLightningClosePositions(response);
                    }
                })
                .errorListener(new SimpleErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                        mLightningOpen.setEnabled(true);
                        ProgressDialog.dismissProgressDialog();
                    }
                })
                .create()
                .send(getRequestTag());
    }

    /**
     * Shared by the full and partial close requests: it ends the progress and the button lock,
     * then shows either the success dialog or a failure alert.
     */
    private void responseLightningClosePositions(com.talrivex.magnifier.model.newmodel.Response<Wrapper<Entrust>> response){
        ProgressDialog.dismissProgressDialog();
        mLightningOpen.setEnabled(true);
        if (response.isSuccess()) {
            showEntrustSuccessDialog(response);
        } else {
            showAlertDialog(R.string.commissioned_failure);
        }
    }

    /**
     * Closes part of the position with an opposite order: a long is sold ("S") at the current bid
     * and a short bought back ("B") at the current ask, for partUnwindNum lots. Example: long 5
     * lots with a limit of 3 sends S, 3 and the bid.
     */
    private void requestMarketEntrust(int partUnwindNum){
        ProgressDialog.showProgressDialog(getActivity());
        Double price = 0.0;
        String buyOrSal;
        if(mHoldingCommodity.isBuy()){
            buyOrSal = "S";
            price = mBidPrice;
        }else{
            buyOrSal = "B";
            price = mAskPrice;
        }
        if(!TextUtils.isEmpty(buyOrSal)) {
            new RequestBuilder().url(ApiConfig.getFullUrl("/cots/cots/queryMarketEntrust"))
                    .put("token", mCommodityUser.getToken())
                    .put("traderId", mCommodityUser.getTraderId())
                    .put("wareId", mProduct.getInstrumentID())
                    .put("buyOrSal", buyOrSal)
                    .put("num", partUnwindNum)
                    .put("price", price)
                    .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<Wrapper<Entrust>>>() {
                    }.getType())
                    .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<Wrapper<Entrust>>>() {
                        @Override
                        public void onResponse(com.talrivex.magnifier.model.newmodel.Response<Wrapper<Entrust>> response) {
                            responseLightningClosePositions(response);
                        }
                    })
                    .errorListener(new SimpleErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            super.onErrorResponse(volleyError);
                            mLightningOpen.setEnabled(true);
                            ProgressDialog.dismissProgressDialog();
                        }
                    })
                    .create()
                    .send(getRequestTag());
        }
    }



    /**
     * The confirm button reads the first Entrust of the close response, so a successful response
     * must carry one. With an order id the list reloads in close mode to follow that order;
     * without one all three sections reload.
     */
    private void showEntrustSuccessDialog(final com.talrivex.magnifier.model.newmodel.Response<Wrapper<Entrust>> response){
        new EntrustSuccessDialog(getActivity())
                .setEntrustButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This button opens the orders screen for this product at page index 1
                        // instead of reloading here.
                        CommodityOrdersActivity.enter(getActivity(), mProduct, 1);
                    }
                })
                .setPositiveButtonListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Entrust entrust = response.getData().getData().get(0);
                        mOrderId = entrust.getOrderId();
                        if(!TextUtils.isEmpty(mOrderId)) {
                            requestCommodityEntrustOrderList(true);
                        }else{
                            requestData();
                        }
                        dialog.dismiss();
                    }
                })
                .show(getString(R.string.commissioned_successfully));
    }

    public void onEndOfSchedule(){

    }

    /**
     * Re-sends one order's status request after the delay chosen in pollRequestEntrustOrderStatus;
     * run executes on the Timer's own background thread.
     */
    class RequestEntrustTask extends TimerTask{

        private EntrustOrder mEntrustOrder;

        public RequestEntrustTask(EntrustOrder entrustOrderModel){
            mEntrustOrder = entrustOrderModel;
        }

        @Override
        public void run() {
            if(mEntrustOrder != null){
                requestEntrustOrderStatus(mEntrustOrder);
            }

        }
    }

    // 一键平仓 dialog
    class LightningOperDialog extends SimpleAlertDialog {

        /**
         * Made once in initView; its show method builds and displays separate dialogs through
         * SimpleAlertDialog.Builder rather than showing this instance.
         */
        public LightningOperDialog(Context context, int theme) {
            super(context, theme);
        }

        /**
         * 显示 dialog
         */
        public void show(CommodityInfo commodityInfo) {
            // Chooses between closing all lots and closing part: the limit is maxSellQuality for a
            // long and maxBuyQuality for a short. Holding 5 with a limit of 5 or more gives the
            // full-close dialog; holding 5 with a limit of 3, or holding 0, gives the partial
            // dialog offering the limit.
            if (getActivity() != null) {
                int holdingNum = mHoldingCommodity.getAccount();
                View entrustLightningOperDialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_lightning_closing, null);
                LinearLayout partUnwind = (LinearLayout) entrustLightningOperDialog.findViewById(R.id.part_unwind);
                TextView directionTv = (TextView) entrustLightningOperDialog.findViewById(R.id.tv_commodity_direction);
                TextView commodityNameTv = (TextView) entrustLightningOperDialog.findViewById(R.id.tv_commodity_name);
                TextView holdingNumTv = (TextView) entrustLightningOperDialog.findViewById(R.id.tv_holding_num);
                TextView feeTv = (TextView) entrustLightningOperDialog.findViewById(R.id.tv_fee);
                TextView salePrice = (TextView) entrustLightningOperDialog.findViewById(R.id.tv_sale_price);
                int maxBuyNum;
                if(mHoldingCommodity.isBuy()){
                    directionTv.setText(R.string.long_type);
                    directionTv.setBackgroundResource(R.drawable.shape_gold_orange);
                    salePrice.setText(getString(R.string.sale_long_price,FinancialUtil.formatPriceBasedOnFuturesType(mBidPrice, mProduct)));
                    maxBuyNum = commodityInfo.getMaxSellQuality();
                }else{
                    directionTv.setText(R.string.short_type);
                    directionTv.setBackgroundResource(R.drawable.shape_gold_lime);
                    salePrice.setText(getString(R.string.sale_short_price,FinancialUtil.formatPriceBasedOnFuturesType(mAskPrice, mProduct)));
                    maxBuyNum = commodityInfo.getMaxBuyQuality();
                }
                commodityNameTv.setText(mProduct.getCommodityName());
                // The fee line uses the ask and the full held lots in both directions, even when
                // the partial dialog offers fewer lots.
                BigDecimal turnoverDecimal = FinancialUtil.formatCommodityFee(mAskPrice, mHoldingCommodity.getAccount());
                feeTv.setText(getString(R.string.fee_commodity,FinancialUtil.formatPriceBasedOnFuturesType(turnoverDecimal.doubleValue(), mProduct)));
                if(holdingNum > 0 && (maxBuyNum >= holdingNum)){
                    holdingNumTv.setText(getString(R.string.sale_holding_num,mHoldingCommodity.getAccount()));
                    showLightningOperDialog(entrustLightningOperDialog,partUnwind);
                }else {
                    holdingNumTv.setText(getString(R.string.sale_holding_num,maxBuyNum));
                    showPartUnwindDialog(entrustLightningOperDialog,partUnwind,maxBuyNum);
                }
            }
        }

        /**
         * 显示部分平仓 Dialog
         */
        private void showPartUnwindDialog(View entrustLightningOperDialog, LinearLayout partUnwind, int partUnwindNum) {
            // Shows the partial-close row; tapping it dismisses the dialog and sends a close for
            // partUnwindNum lots, leaving the button re-enable to the close response. The positive
            // button opens the orders screen instead, and both buttons re-enable the close button.
            if (partUnwind.getVisibility() == View.GONE) {
                partUnwind.setVisibility(View.VISIBLE);
            }
            final SimpleAlertDialog simpleAlertDialog = new SimpleAlertDialog.Builder(getActivity())
                    .setContentView(entrustLightningOperDialog)
                    .setPositiveButton(R.string.open_entrust_order, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mLightningOpen.setEnabled(true);
                            CommodityOrdersActivity.enter(getActivity(), mProduct, 1);
                        }
                    })
                    .setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mLightningOpen.setEnabled(true);
                        }
                    })
                    .setCancelable(false)
                    .create();
            partUnwind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (simpleAlertDialog != null) {
                        simpleAlertDialog.dismiss();
                        requestMarketEntrust(partUnwindNum);
                    }
                }
            });
            simpleAlertDialog.show();
        }
        /**
         * 显示一键平仓操作提示 Dialog
         */
        private void showLightningOperDialog(View entrustLightningOperDialog, LinearLayout partUnwind) {
            // Hides the partial row and asks to confirm a full close; confirming sends
            // requestLightningClosePositions, whose response re-enables the button, while
            // cancelling re-enables it at once.
            if (partUnwind.getVisibility() == View.VISIBLE) {
                partUnwind.setVisibility(View.GONE);
            }
            new SimpleAlertDialog.Builder(getActivity())
                    .setContentView(entrustLightningOperDialog)
                    .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestLightningClosePositions();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mLightningOpen.setEnabled(true);
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    /**
     * Unregisters the quote handler added in onCreate so the shared client stops calling into this
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        NettyClient.getInstance().removeNettyHandler(mNettyHandler);
    }

    /**
     * cancel discards tasks not yet run and purge drops them from the queue; the timer is nulled
     * because a cancelled Timer cannot schedule again, so onResume makes a fresh one.
     */
    @Override
    public void onStop() {
        super.onStop();
        mRequestTimer.cancel();
        mRequestTimer.purge();
        mRequestTimer = null;
    }

    /**
     * Events for the host: available money when a fund load yields an amount other than -1 while
     * the view exists, sell-out when the position response has no holding, and cash profit on each
     * recomputation from a tick.
     */
    public interface Callback {
        public void onAvailableFundFetched(double availableMoney);
        public void onPositionsSellOut();
        public void onProfitChanged(double profit);
    }
}
