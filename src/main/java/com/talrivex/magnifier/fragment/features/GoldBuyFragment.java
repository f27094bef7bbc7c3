/*
 * Shows one product's live quote and trading-session text, and turns a long or short button press
 * into either a saved quick-buy order or a visit to the order page. A NettyHandler is added in
 * onCreate and removed in onDestroy. It stores each matching quote in mFuturesQuotaData and
 * repaints the price views. onResume fetches the trading status into mFuturesStatus, and
 * onBuyClick needs that status before it will buy. The host must be GoldHoldingActivity, because
 * the account check and the holding click cast to it; the host pushes balance, profit and timed
 * refreshes in through the public methods.
 */
package com.talrivex.magnifier.fragment.features;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.futures.GoldHoldingActivity;
import com.talrivex.magnifier.activity.futures.GoldPayActivity;
import com.talrivex.magnifier.activity.futures.QuickBuySettingActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.dialog.StrategyDialog;
import com.talrivex.magnifier.dialog.TradeTimeDialog;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.FuturesPayResponse;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.MarketInfo;
import com.talrivex.magnifier.model.newmodel.OrderStatus;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Strategy;
import com.talrivex.magnifier.model.newmodel.account.AccountInfoListModel;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.model.newmodel.futures.FuturesStatus;
import com.talrivex.magnifier.netty.NettyClient;
import com.talrivex.magnifier.netty.NettyHandler;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.presenter.OrderQueryPresenter;
import com.talrivex.magnifier.presenter.PayPresenter;
import com.talrivex.magnifier.utils.DateUtil;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.MarketTimes;
import com.talrivex.magnifier.utils.TextUtil;
import com.talrivex.magnifier.utils.ToastUtil;

import java.math.BigDecimal;
import java.util.List;

/**
 * 交易大厅的买入页：实时报价、交易时段、可用余额或持仓盈亏，看多、看空买入，闪电（快捷）下单，实时策略。
 */
public class GoldBuyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onCreate; every request, price format and preference key uses its
     * instrument code, instrument ID or lobby type.
     */
    protected Product mProduct;
    /**
     * Latest quote whose instrument ID matched this product. It stays null until the first one
     * arrives, and while it is null quick buy is not used and the price views stay unpainted.
     */
    protected FuturesQuotaData mFuturesQuotaData;
    /**
     * Set by the last buy button pressed; buyFutures and quickBuy read it, so onClick must set it
     * before calling onBuyClick.
     */
    protected boolean mIsLongPosition;
    /**
     * Status from the last successful status request. onBuyClick treats null (no reply yet) the
     * same as a closed market.
     */
    private FuturesStatus mFuturesStatus;

    private TextView mLastPrice;
    private TextView mPriceChange;
    private TextView mBuyLongPrice;
    private TextView mBuyShortPrice;
    private TextView mMarketInformation;
    private TextView mBalance;
    private TextView mProfit;
    private View mBalanceView;
    private View mHoldingView;
    private TextView mLightning;

    /**
     * The match ignores case and tests containment, so an ID such as "XY1906" matches a code "xy".
     * The repaint returns early while the views are unbound, but the quote is still kept.
     */
    private final NettyHandler mNettyHandler = new NettyHandler() {
        @Override
        public void onReceiveSingleData(FuturesQuotaData data) {
            if (data != null && mProduct != null && data.getInstrumentID().toUpperCase()
                    .contains(mProduct.getInstrumentCode().toUpperCase())) {
                mFuturesQuotaData = data;
                updateQuotaViews();
            }
        }
    };

    /**
     * The product travels as a serializable argument so onCreate can read it back when the
     * fragment is recreated.
     */
    public static GoldBuyFragment newInstance(Product product) {
        GoldBuyFragment fragment = new GoldBuyFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("product", product);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProduct = (Product) getArguments().getSerializable("product");
        // Registered for the fragment's whole life rather than its view's; removal happens in
        // onDestroy.
        NettyClient.getInstance().addNettyHandler(mNettyHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gold_buy, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are bound here, after the view exists, and then painted from any quote or session
        // data that already arrived.
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        mLastPrice = (TextView) view.findViewById(R.id.tv_last_price);
        mPriceChange = (TextView) view.findViewById(R.id.tv_quotation_change);
        mBuyLongPrice = (TextView) view.findViewById(R.id.tv_buy_long_price);
        mBuyShortPrice = (TextView) view.findViewById(R.id.tv_buy_short_price);
        mMarketInformation = (TextView) view.findViewById(R.id.tv_market_information);
        mBalance = (TextView) view.findViewById(R.id.tv_balance);
        mProfit = (TextView) view.findViewById(R.id.tv_holding_profit);
        mBalanceView = view.findViewById(R.id.ll_balance);
        mHoldingView = view.findViewById(R.id.ll_holding);
        mLightning = (TextView) view.findViewById(R.id.btn_lightning);
        view.findViewById(R.id.btn_buy_long).setOnClickListener(this);
        view.findViewById(R.id.btn_buy_short).setOnClickListener(this);
        view.findViewById(R.id.btn_activate).setOnClickListener(this);
        view.findViewById(R.id.btn_strategy).setOnClickListener(this);
        mLightning.setOnClickListener(this);
        mHoldingView.setOnClickListener(this);
        updateQuotaViews();
        updateMarketInformationView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-fetched on every resume so a session opening or closing while the page was hidden
        // affects the next buy.
        requestFuturesStatus();
        updateAccountViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NettyClient.getInstance().removeNettyHandler(mNettyHandler);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_buy_long || id == R.id.btn_buy_short) {
            // The button id decides the direction: btn_buy_long gives long, btn_buy_short gives
            // short.
            mIsLongPosition = id == R.id.btn_buy_long;
            onBuyClick();
        } else if (id == R.id.btn_lightning) {
            if (checkAccount()) {
                // Hands over the current session text for display; null if the view was never
                // bound.
                QuickBuySettingActivity.enter(getActivity(), mProduct,
                        mMarketInformation == null ? null : mMarketInformation.getText().toString());
            }
        } else if (id == R.id.btn_activate) {
            performActivateAccountButtonClick();
        } else if (id == R.id.btn_strategy) {
            requestStrategy();
        } else if (id == R.id.ll_holding) {
            ((GoldHoldingActivity) getActivity()).switchToFragment(GoldHoldingActivity.TAB_HOLDING);
        }
    }

    /** 已登录并已开通本产品的账户；否则提示登录或开户 */
    private boolean checkAccount() {
        // Casts the host to GoldHoldingActivity, so a different host would throw here; not logged
        // in is checked before the account, so a logged-out user sees only the login prompt.
        GoldHoldingActivity activity = (GoldHoldingActivity) getActivity();
        if (!activity.isUserLogin()) {
            activity.showLoginDialog();
            return false;
        }
        if (!activity.isAvailableAccountActive()) {
            activity.showNoAvailableAccount();
            return false;
        }
        return true;
    }

    /**
     * Checks run in order: account, then market state, then the buy. When the market is closed and
     * no trade times are loaded, nothing is shown.
     */
    private void onBuyClick() {
        if (!checkAccount()) {
            return;
        }
        // 休市时显示交易时段
        if (mFuturesStatus == null || !mFuturesStatus.isSalable()) {
            List<MarketInfo> marketInfos = MarketTimes.getInstance().getMarketInfoList();
            if (marketInfos != null) {
                new TradeTimeDialog(getActivity()).show(marketInfos);
            }
            return;
        }
        buyFutures();
    }

    /**
     * 开启了闪电下单时按保存的模板直接下单，否则进入下单页
     */
    protected void buyFutures() {
        // The quick-buy template is looked up by lobby type, user secret and instrument ID, so
        // each user and product has its own.
        String userSecret = UserInfoManager.getInstance().getUserSecret();
        FuturesPayOrderData quickBuyData = AppPrefs.getInstance().getQuickBuyData(mProduct.getLoddyType(),
                userSecret, mProduct.getInstrumentID());
        // A template alone is not enough: the quick-buy price comes from the quote, so without a
        // quote the user is sent to the order page instead.
        if (quickBuyData != null && mFuturesQuotaData != null) {
            quickBuy(quickBuyData);
        } else if (mIsLongPosition) {
            GoldPayActivity.enterWithLongPosition(getActivity(), mProduct, mFuturesStatus, mFuturesQuotaData);
        } else {
            GoldPayActivity.enterWithShortPosition(getActivity(), mProduct, mFuturesStatus, mFuturesQuotaData);
        }
    }

    private void quickBuy(FuturesPayOrderData data) {
        // A long order buys at ask price 1 and a short order at bid price 1; a missing side ends
        // quick buy silently, before any dialog opens.
        Double price = mIsLongPosition ? mFuturesQuotaData.getAskPrice1() : mFuturesQuotaData.getBidPrice1();
        if (price == null) {
            return;
        }
        // Direction, price and the current time are written into the template object just before
        // paying.
        data.setTradeType(mIsLongPosition ? GoldPayActivity.TRADE_TYPE_LONG_POSITION : GoldPayActivity.TRADE_TYPE_SHORT_POSITION);
        data.setUserBuyPrice(price);
        data.setUserBuyDate(DateUtil.getFormattedCurrentTime());
        PayPresenter presenter = new PayPresenter(UserInfoManager.getInstance().getToken(), data);
        // Query outcomes map to onQuickBuyDone: success and timeout both report success, and only
        // a failed query reports failure.
        presenter.setQueryListener(new OrderQueryPresenter.OnOrderQueryListener<OrderStatus>() {
            @Override
            public void onOrderQueryStart(Request<com.talrivex.magnifier.model.newmodel.Response<List<OrderStatus>>> request) {
            }

            @Override
            public void onOrderQuerySuccess(com.talrivex.magnifier.model.newmodel.Response<List<OrderStatus>> result) {
                onQuickBuyDone(true);
            }

            @Override
            public void onOrderQueryFailure(VolleyError error) {
                onQuickBuyDone(false);
            }

            @Override
            public void onOrderQueryTimeout() {
                onQuickBuyDone(true);
            }
        });
        presenter.pay(new PayPresenter.OnPayListener() {
            @Override
            public void onPayStart(Request<com.talrivex.magnifier.model.newmodel.Response<FuturesPayResponse>> request) {
                // The dialog opened here is closed either in onQuickBuyDone or in onPayFailure.
                ProgressDialog.showProgressDialog(getActivity());
            }

            // Nothing happens here; the dialog stays up until a query callback or onPayFailure
            // closes it.
            @Override
            public void onPaySuccess(com.talrivex.magnifier.model.newmodel.Response<FuturesPayResponse> result) {
            }

            @Override
            public void onPayFailure(VolleyError error) {
                // Same clean-up as onQuickBuyDone: close the dialog and notify the request-package
                // RequestBuilder that the current request is complete.
                ProgressDialog.dismissProgressDialog();
                com.talrivex.magnifier.request.RequestBuilder.notifyCurrentRequestComplete();
                // Shows the error's own message when it has one, otherwise the quick_buy_failed
                // text.
                new AlertDialog.Builder(getActivity()).setMessage(error.getMessage() != null ? error.getMessage()
                        : getString(R.string.quick_buy_failed)).setLeftButton(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });
    }

    /**
     * Shared end of the quick-buy path. Positions are refreshed only on success, and only when the
     * host is GoldHoldingActivity.
     */
    private void onQuickBuyDone(boolean success) {
        ProgressDialog.dismissProgressDialog();
        com.talrivex.magnifier.request.RequestBuilder.notifyCurrentRequestComplete();
        ToastUtil.showShortToastMsg(success ? R.string.quick_buy_success : R.string.quick_buy_failed);
        Activity activity = getActivity();
        if (success && activity instanceof GoldHoldingActivity) {
            ((GoldHoldingActivity) activity).refreshPositionsPostBuyQuickly();
        }
    }

    /** 实时策略：本品种分析师的最新策略，没有时提示暂无 */
    private void requestStrategy() {
        // Sent under the fragment's request tag. A successful reply with data opens the dialog;
        // any other reply shows no_strategy, and network errors go to SimpleErrorListener.
        new RequestBuilder().url(ApiConfig.getFullUrl("/futuresquota/getStrategy"))
                .put("futuresType", mProduct.getInstrumentCode())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<Strategy>>() {
                }.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<Strategy>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<Strategy> response) {
                        // If the fragment has lost its activity, the strategy is dropped and the
                        // no_strategy toast is shown instead.
                        if (response.isSuccess() && response.getData() != null && getActivity() != null) {
                            StrategyDialog dialog = new StrategyDialog(getActivity());
                            dialog.setStrategy(response.getData());
                            dialog.show();
                        } else {
                            ToastUtil.showShortToastMsg(R.string.no_strategy);
                        }
                    }
                })
                .errorListener(new SimpleErrorListener())
                .create().send(getRequestTag());
    }

    /** 本产品的交易状态（开市 0 / 休市 9），下单页要用 */
    private void requestFuturesStatus() {
        // Errors are passed to SimpleErrorListener(false). After a failure or an unsuccessful
        // reply, mFuturesStatus keeps its previous value.
        new RequestBuilder().url(ApiConfig.getFullUrl("/market/market/futuresStatus"))
                .put("futureType", mProduct.getInstrumentCode())
                .put("futureCode", mProduct.getInstrumentID())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<FuturesStatus>>() {
                }.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<FuturesStatus>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<FuturesStatus> response) {
                        if (response.isSuccess()) {
                            mFuturesStatus = response.getData();
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(false))
                .create().send(getRequestTag());
    }

    /**
     * Returns until the views are bound and a quote exists. For example, last 101.5 and previous
     * close 100 give change 1.5 and ratio 0.015, both shown with "+".
     */
    private void updateQuotaViews() {
        if (mLastPrice == null || mFuturesQuotaData == null) {
            return;
        }
        Double last = mFuturesQuotaData.getLastPrice();
        Double preClose = mFuturesQuotaData.getPreClosePrice();
        mLastPrice.setText(FinancialUtil.formatPriceBasedOnFuturesType(last, mProduct));
        // Without a positive previous close, the change text and colours keep their old values.
        // The colour is pink for zero or a rise and lime for a fall.
        if (preClose != null && preClose > 0) {
            double change = last - preClose;
            mPriceChange.setText((change >= 0 ? "+" : "") + FinancialUtil.formatPriceBasedOnFuturesType(change, mProduct)
                    + "  " + (change >= 0 ? "+" : "") + FinancialUtil.formatToPercentage(change / preClose));
            int color = getResources().getColor(change >= 0 ? R.color.gold_long_pink : R.color.gold_short_lime);
            mLastPrice.setTextColor(color);
            mPriceChange.setTextColor(color);
        }
        // The long button shows ask price 1 and the short button bid price 1, the same sides
        // quickBuy pays.
        mBuyLongPrice.setText(formatPrice(mFuturesQuotaData.getAskPrice1()));
        mBuyShortPrice.setText(formatPrice(mFuturesQuotaData.getBidPrice1()));
    }

    private String formatPrice(Double price) {
        // A missing price is shown as a dash placeholder instead of a number.
        return price == null ? "— —" : FinancialUtil.formatPriceBasedOnFuturesType(price, mProduct);
    }

    /** 每秒一次：刷新闪电下单的开关状态 */
    public void onEndOfSchedule() {
        if (mLightning != null && mProduct != null) {
            // The preference is read again on each tick, so a change made in
            // QuickBuySettingActivity appears here without any other signal.
            boolean enabled = AppPrefs.getInstance().isQuickBuyEnable(mProduct.getLoddyType(),
                    UserInfoManager.getInstance().getUserSecret(), mProduct.getInstrumentID());
            mLightning.setText(enabled ? R.string.quick_buy_on : R.string.quick_buy_off);
        }
    }

    /** 交易时段：开市时显示本时段持仓截止时间，休市时显示下一时段 */
    public void updateMarketInformationView() {
        if (mMarketInformation == null) {
            return;
        }
        // Both MarketTimes entries are needed; if either is missing, the old text stays.
        MarketInfo current = MarketTimes.getInstance().getCurrentMarketInfo();
        MarketInfo display = MarketTimes.getInstance().getDisplayMarketInfo();
        if (current == null || display == null) {
            return;
        }
        // An invalid current session means the market is closed, so the next session's start and
        // end are shown as HH:mm. Otherwise the session deadline is shown, from MarketTimes' end
        // time or, failing that, the displayed session's end.
        if (current.isInvalid()) {
            mMarketInformation.setText(TextUtil.getFormatString(getActivity(), R.string.the_next_deal_time_is,
                    DateUtil.getFormattedTimestamp(display.getStartTime(), "HH:mm"),
                    DateUtil.getFormattedTimestamp(display.getEndTime(), "HH:mm")));
        } else {
            Long endTime = MarketTimes.getInstance().getEndTime();
            mMarketInformation.setText(TextUtil.getFormatString(getActivity(), R.string.the_deadline_to,
                    DateUtil.getFormattedTimestamp(endTime != null ? endTime : display.getEndTime())));
        }
    }

    private void updateAccountViews() {
        // The activate button is visible only for a logged-in user whose account for this product
        // is not active; nothing happens before the view exists.
        View activate = getView() == null ? null : getView().findViewById(R.id.btn_activate);
        if (activate != null) {
            GoldHoldingActivity activity = (GoldHoldingActivity) getActivity();
            activate.setVisibility(activity.isUserLogin() && !activity.isAvailableAccountActive() ? View.VISIBLE : View.GONE);
        }
    }

    public void updateBalance(BigDecimal balance) {
        if (mBalance != null) {
            // Lobby type 1 is labelled in yuan and every other type in points. The activate button
            // is refreshed afterwards as well.
            String unit = mProduct.getLoddyType() == 1 ? "元" : "积分";
            mBalance.setText(getString(R.string.available_balance, FinancialUtil.formatWithThousandsSeparator(balance) + unit));
        }
        updateAccountViews();
    }

    /**
     * Balance and holding rows are exclusive; checking mBalanceView alone is enough because both
     * views are bound together in onActivityCreated.
     */
    public void showBalanceView() {
        if (mBalanceView != null) {
            mBalanceView.setVisibility(View.VISIBLE);
            mHoldingView.setVisibility(View.GONE);
        }
    }

    public void showHoldingView() {
        if (mBalanceView != null) {
            mBalanceView.setVisibility(View.GONE);
            mHoldingView.setVisibility(View.VISIBLE);
        }
    }

    public void updateProfitView(BigDecimal profit) {
        if (mProfit != null) {
            String unit = mProduct.getLoddyType() == 1 ? "元" : "积分";
            // Zero and gains get an explicit "+"; the colour uses the same rule as the price
            // change.
            mProfit.setText(getString(R.string.holding_profit, (profit.signum() >= 0 ? "+" : "")
                    + FinancialUtil.formatWithThousandsSeparatorAndAccurate(profit) + unit));
            mProfit.setTextColor(getResources().getColor(profit.signum() >= 0 ? R.color.gold_long_pink : R.color.gold_short_lime));
        }
    }

    /**
     * 开通账户：实盘产品绑定交易账户（网页），积分产品开通模拟账户后重新取账户列表
     */
    public void performActivateAccountButtonClick() {
        // Lobby type 1 opens the web page for binding an account and stops. Other types open a
        // points account, and a successful reply reloads the account list.
        if (mProduct.getLoddyType() == 1) {
            WebActivity.openBindAccount(getActivity());
            return;
        }
        // The token is captured once, so the follow-up account request uses the same one.
        final String token = UserInfoManager.getInstance().getToken();
        new RequestBuilder().url(ApiConfig.getFullUrl(ApiConfig.ApiURL.USER_ACCOUNT_OPEN_SCORE))
                .put("token", token)
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<String>>() {
                }.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<String>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<String> response) {
                        if (response.isSuccess()) {
                            requestAccounts(token);
                        }
                    }
                })
                .errorListener(new SimpleErrorListener())
                .create().send(getRequestTag());
    }

    /**
     * Adds the returned accounts to UserInfoManager and then re-evaluates the activate button;
     * failures are passed to SimpleErrorListener(false).
     */
    private void requestAccounts(String token) {
        new RequestBuilder().url(ApiConfig.getFullUrl("/user/account/getAccountsInfo"))
                .put("token", token)
                .type(new TypeToken<ListResponse<AccountInfoListModel>>() {
                }.getType())
                .listener(new Response.Listener<ListResponse<AccountInfoListModel>>() {
                    @Override
                    public void onResponse(ListResponse<AccountInfoListModel> response) {
                        if (response.isSuccess() && response.hasData()) {
                            UserInfoManager.getInstance().addAccountInfoList(response.getData());
                            updateAccountViews();
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(false))
                .create().send(getRequestTag());
    }
}
