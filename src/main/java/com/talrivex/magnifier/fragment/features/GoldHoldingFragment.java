/*
 * Lists the user's orders for one product, keeps their floating profit current from live quotes,
 * and closes positions one at a time or all at once. Quotes from the NettyHandler added in
 * onCreate update mFuturesQuotaData, push bid and ask into the adapter and recompute profit.
 * positionList replies refill mPositions, which the adapter shows directly. Results reach the host
 * through Callback, which onAttach sets only if the activity implements it. The adapter reports
 * sells and stop triggers back through UnwindListener, and mQueryingStatus allows one status query
 * in flight, whose sold result reloads positions and funds.
 */
package com.talrivex.magnifier.fragment.features;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.futures.GoldHoldingDetailActivity;
import com.talrivex.magnifier.adapter.GoldHoldingAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.model.gson.FuturePositionListModel;
import com.talrivex.magnifier.model.gson.FuturesModel;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.OrderStatus;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.netty.NettyClient;
import com.talrivex.magnifier.netty.NettyHandler;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.utils.DateUtil;
import com.talrivex.magnifier.utils.MarketTimes;
import com.talrivex.magnifier.utils.TextUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 交易大厅的持仓页：本产品的持仓单，实时盈亏，单笔平仓、全部平仓，止损止盈触发后查询订单状态。
 * 可用余额、持仓盈亏和全部卖出通过 Callback 告诉宿主。
 */
public class GoldHoldingFragment extends BaseFragment implements GoldHoldingAdapter.UnwindListener {

    /**
     * Implemented by the host. notifyProfit calls onPositionsSellOut instead of onProfitChanged
     * when no order is in a holding state.
     */
    public interface Callback {
        void onAvailableFundFetched(BigDecimal availableFund);

        void onPositionsSellOut();

        void onProfitChanged(BigDecimal profit);
    }

    /** 平仓时行情波动过大（44032）时服务器给出的平仓盈亏 */
    public static class OrderProfit {
        /**
         * Cash and points versions of the close profit; this class has only getters and never
         * assigns them.
         */
        private Double cashLossProfit;
        private Double scoreLossProfit;

        public Double getCashLossProfit() {
            return cashLossProfit;
        }

        public Double getScoreLossProfit() {
            return scoreLossProfit;
        }
    }

    private Product mProduct;
    private Callback mCallback;
    /**
     * The same list object is given to the adapter, so it is cleared and refilled in place and the
     * adapter sees changes after notifyDataSetChanged.
     */
    private final List<FuturesModel> mPositions = new ArrayList<>();
    private GoldHoldingAdapter mAdapter;
    /**
     * Null before the first full quote; while it is null, sell does nothing and notifyProfit
     * totals stay zero.
     */
    private FuturesQuotaData mFuturesQuotaData;
    private TextView mMarketInformation;
    private View mEmptyView;
    /** 正在查询订单状态：每次行情刷新都会触发止损止盈检查，查询未返回前不再发 */
    private boolean mQueryingStatus;

    private final NettyHandler mNettyHandler = new NettyHandler() {
        @Override
        public void onReceiveSingleData(FuturesQuotaData data) {
            // Unlike the buy page, a quote is also required to have both bid and ask, because the
            // adapter prices and profit use both.
            if (data != null && mProduct != null && data.getInstrumentID().toUpperCase()
                    .contains(mProduct.getInstrumentCode().toUpperCase())
                    && data.getBidPrice1() != null && data.getAskPrice1() != null) {
                mFuturesQuotaData = data;
                if (mAdapter != null) {
                    mAdapter.setPrice(data.getBidPrice1(), data.getAskPrice1());
                    mAdapter.notifyDataSetChanged();
                }
                notifyProfit();
            }
        }
    };

    public static GoldHoldingFragment newInstance(Product product) {
        GoldHoldingFragment fragment = new GoldHoldingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("product", product);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement Callback leaves mCallback null; profit and fund results
        // are then skipped silently.
        if (activity instanceof Callback) {
            mCallback = (Callback) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProduct = (Product) getArguments().getSerializable("product");
        NettyClient.getInstance().addNettyHandler(mNettyHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gold_holding, container, false);
        mMarketInformation = (TextView) view.findViewById(R.id.tv_market_information);
        mEmptyView = view.findViewById(R.id.tv_no_holding);
        ListView listView = (ListView) view.findViewById(R.id.lv_holding);
        // The adapter gets the product multiple as a BigDecimal, the same multiplier notifyProfit
        // passes to getGoldEarnings.
        mAdapter = new GoldHoldingAdapter(getActivity(), mPositions, mProduct,
                BigDecimal.valueOf(mProduct.getMultiple()));
        mAdapter.setmUnwindListener(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FuturesModel model = mPositions.get(position);
                // Only orders in STATUS_POSITION open the detail page; taps on other rows are
                // ignored.
                if (model.getStatus() == OrderStatus.STATUS_POSITION) {
                    GoldHoldingDetailActivity.enter(getActivity(), model, mFuturesQuotaData, mProduct);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.setOnResumeNotifyDataSetChanged(true);
        }
        // Both requests return at once when the user is not logged in.
        requestPositions();
        requestAvailableFund();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NettyClient.getInstance().removeNettyHandler(mNettyHandler);
    }

    /** 每分钟一次：刷新持仓 */
    public void onEndOfSchedule() {
        requestPositions();
    }

    /**
     * Reloads positions and funds together; it also runs after every sell reply.
     */
    public void refreshPositionsPostBuyQuickly() {
        requestPositions();
        requestAvailableFund();
    }

    public void updateMarketInformationView() {
        // Unlike the buy page, this always shows the deadline form, using MarketTimes' end time or
        // the displayed session's end.
        if (mMarketInformation == null || MarketTimes.getInstance().getCurrentMarketInfo() == null
                || MarketTimes.getInstance().getDisplayMarketInfo() == null) {
            return;
        }
        Long endTime = MarketTimes.getInstance().getEndTime();
        mMarketInformation.setText(TextUtil.getFormatString(getActivity(), R.string.the_deadline_to,
                DateUtil.getFormattedTimestamp(endTime != null ? endTime
                        : MarketTimes.getInstance().getDisplayMarketInfo().getEndTime())));
    }

    /** 闪电平仓：平掉全部持仓中的订单 */
    public void lightCloseOut() {
        List<FuturesModel> holding = new ArrayList<>();
        for (FuturesModel model : mPositions) {
            // Only orders in STATUS_POSITION are sold; orders already in a later state are left
            // out of the batch.
            if (model.getStatus() == OrderStatus.STATUS_POSITION) {
                holding.add(model);
            }
        }
        sell(holding);
    }

    private int getFundType() {
        // Lobby type 1 maps to fund type 0 (cash) and every other type to 1 (points); requests
        // send it and it also picks the fund field.
        return mProduct.getLoddyType() == 1 ? 0 : 1;
    }

    private void requestPositions() {
        if (!UserInfoManager.getInstance().isLogin()) {
            return;
        }
        new RequestBuilder().url(ApiConfig.getFullUrl("/order/futures/positionList"))
                .put("token", UserInfoManager.getInstance().getToken())
                .put("futuresType", mProduct.getInstrumentCode())
                .put("fundType", getFundType())
                .type(new TypeToken<ListResponse<FuturePositionListModel>>() {
                }.getType())
                .listener(new Response.Listener<ListResponse<FuturePositionListModel>>() {
                    @Override
                    public void onResponse(ListResponse<FuturePositionListModel> response) {
                        // An unsuccessful reply keeps the old list. Only entries that carry a
                        // futures order are kept, and the empty view is toggled only once the
                        // adapter exists.
                        if (response.isSuccess() && response.getData() != null) {
                            mPositions.clear();
                            for (FuturePositionListModel item : response.getData()) {
                                if (item.getFuturesOrder() != null) {
                                    mPositions.add(item.getFuturesOrder());
                                }
                            }
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                                mEmptyView.setVisibility(mPositions.isEmpty() ? View.VISIBLE : View.GONE);
                            }
                            notifyProfit();
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(false))
                .create().send(getRequestTag());
    }

    private void requestAvailableFund() {
        if (!UserInfoManager.getInstance().isLogin()) {
            return;
        }
        new RequestBuilder().url(ApiConfig.getFullUrl("/financy/financy/apiFinancyMain"))
                .put("token", UserInfoManager.getInstance().getToken())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<UserFinances>>() {
                }.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<UserFinances>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<UserFinances> response) {
                        if (response.isSuccess() && response.getData() != null && mCallback != null) {
                            UserInfoManager.getInstance().setUserFinances(response.getData());
                            // Fund type 0 reads curDrawAmt and type 1 reads score, with null sent
                            // as 0. The finances are stored only when a callback exists.
                            Double fund = getFundType() == 0 ? response.getData().getCurDrawAmt() : response.getData().getScore();
                            mCallback.onAvailableFundFetched(BigDecimal.valueOf(fund == null ? 0 : fund));
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(false))
                .create().send(getRequestTag());
    }

    /** 持仓中（3～5）订单的浮动盈亏合计；没有这样的订单时告诉宿主已全部卖出 */
    private void notifyProfit() {
        if (mCallback == null) {
            return;
        }
        // Sums earnings of orders whose status lies in the inclusive range STATUS_POSITION to
        // STATUS_SALE_ENTRUST_SUCCSS. For example, orders earning 12.5 and -3 report 9.5; without
        // a quote a holding order still reports 0.
        BigDecimal total = BigDecimal.ZERO;
        boolean holding = false;
        for (FuturesModel model : mPositions) {
            if (model.getStatus() >= OrderStatus.STATUS_POSITION && model.getStatus() <= OrderStatus.STATUS_SALE_ENTRUST_SUCCSS) {
                holding = true;
                if (mFuturesQuotaData != null) {
                    total = total.add(model.getGoldEarnings(mFuturesQuotaData.getBidPrice1(),
                            mFuturesQuotaData.getAskPrice1(), BigDecimal.valueOf(mProduct.getMultiple())));
                }
            }
        }
        if (holding) {
            mCallback.onProfitChanged(total);
        } else {
            mCallback.onPositionsSellOut();
        }
    }

    private void sell(List<FuturesModel> models) {
        // Needs a quote because the sale price comes from it; an empty list sends nothing.
        if (models.isEmpty() || mFuturesQuotaData == null) {
            return;
        }
        // One SaleOrderId per order, each with that order's fund type and id, sent as a JSON
        // array.
        List<FuturesModel.SaleOrderId> orderIds = new ArrayList<>();
        for (FuturesModel model : models) {
            FuturesModel.SaleOrderId saleOrderId = new FuturesModel.SaleOrderId("" + model.getFundType());
            saleOrderId.addOrderId("" + model.getId());
            orderIds.add(saleOrderId);
        }
        FuturesModel first = models.get(0);
        new RequestBuilder().url(ApiConfig.getFullUrl("/order/futures/sale"))
                .put("token", UserInfoManager.getInstance().getToken())
                .put("orderId", new Gson().toJson(orderIds))
                .put("userSalePrice", first.getLastPrice(mFuturesQuotaData.getBidPrice1(), mFuturesQuotaData.getAskPrice1()))
                .put("userSaleDate", DateUtil.getFormattedCurrentTime())
                .put("version", "0.0.3")
                .put("shouldCheckPrice", false)
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<Object>>() {
                }.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<Object>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<Object> response) {
                        // Refreshes on any reply, successful or not; network errors go to the
                        // default SimpleErrorListener.
                        refreshPositionsPostBuyQuickly();
                    }
                })
                .errorListener(new SimpleErrorListener())
                .create().send(getRequestTag());
    }

    @Override
    public void onSellSingleOrder(FuturesModel futuresModel) {
        List<FuturesModel> models = new ArrayList<>();
        models.add(futuresModel);
        sell(models);
    }

    @Override
    public void onSellingOrderPollStatus(ArrayList<FuturesModel> futuresList) {
        requestOrderStatus(futuresList);
    }

    /** 止损、止盈触发：查询订单状态，服务器已平仓时刷新持仓 */
    @Override
    public void onRequestFuturesStatus(FuturesModel futuresModel, int sellOrderType) {
        List<FuturesModel> models = new ArrayList<>();
        models.add(futuresModel);
        requestOrderStatus(models);
    }

    private void requestOrderStatus(List<FuturesModel> models) {
        // While a query is pending, new requests are dropped rather than queued, even for other
        // orders; they are only tried again on the next trigger.
        if (mQueryingStatus) {
            return;
        }
        mQueryingStatus = true;
        StringBuilder ids = new StringBuilder("[");
        for (FuturesModel model : models) {
            // Builds a JSON-like id list: ids 7 and 9 give "[7,9]". A comma is added only when
            // something follows the opening bracket.
            ids.append(ids.length() > 1 ? "," : "").append(model.getId());
        }
        new RequestBuilder().url(ApiConfig.getFullUrl("/order/futures/orderStatus"))
                .put("token", UserInfoManager.getInstance().getToken())
                .put("fundType", getFundType())
                .put("futuredOrderIdsStr", ids.append("]").toString())
                .type(new TypeToken<ListResponse<OrderStatus>>() {
                }.getType())
                .listener(new Response.Listener<ListResponse<OrderStatus>>() {
                    @Override
                    public void onResponse(ListResponse<OrderStatus> response) {
                        // The flag is cleared before the reply is handled, and the error path
                        // clears it too, so a failure does not block later queries.
                        mQueryingStatus = false;
                        if (response.hasData()) {
                            for (OrderStatus status : response.getData()) {
                                // Stops at the first order at or past STATUS_SALE_SUCCSS, so each
                                // reply triggers at most one reload.
                                if (status.getStatus() >= OrderStatus.STATUS_SALE_SUCCSS) {
                                    requestPositions();
                                    requestAvailableFund();
                                    return;
                                }
                            }
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(false) {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                        mQueryingStatus = false;
                    }
                })
                .create().send(getRequestTag());
    }
}
