/*
 * Loads a product's stop-profit/stop-loss orders from the server page by page and shows them in a
 * list grouped under date headers. onAttach creates the adapter when the host is a
 * CommodityOrdersActivity, onActivityCreated resets paging and requests the first page, and each
 * pull-up requests the next one. Each successful page is appended to one accumulated list, which
 * is regrouped through CommodityOrderSet.process and handed to the adapter. Pending orders get a
 * revoke button; a successful revoke only updates the in-memory order and redraws the rows.
 */
package com.talrivex.magnifier.fragment.commodity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.commodity.CommodityOrdersActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityUser;
import com.talrivex.magnifier.model.newmodel.commodity.Entrust;
import com.talrivex.magnifier.model.newmodel.commodity.EntrustOrder;
import com.talrivex.magnifier.model.newmodel.commodity.Wrapper;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.utils.DateUtil;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.TextUtil;
import com.talrivex.magnifier.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 止盈止损
 */

public class StopLossProfitFragment extends CommodityOrdersFragment {

    /**
     * Created only in onAttach and only for a CommodityOrdersActivity host, so under any other
     * host it stays null and createAdapter returns null.
     */
    private StopLossProfitAdapter mAdapter;
    private CommodityOrdersActivity mActivity;
    /**
     * Holds every page loaded so far; new pages are appended and the whole list is regrouped on
     * each update.
     */
    private List<EntrustOrder> mStopLossProfitOrderList;

    /**
     * Puts the product into the fragment arguments under the key "product", which the framework
     * keeps when it recreates the fragment.
     */
    public static StopLossProfitFragment newInstance(Product product) {
        StopLossProfitFragment fragment = new StopLossProfitFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("product", product);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Under any other host both mActivity and mAdapter stay null, and the revoke progress
        // dialog would have no activity.
        if (activity instanceof CommodityOrdersActivity) {
            mActivity = (CommodityOrdersActivity) activity;
            mAdapter = new StopLossProfitAdapter(mActivity);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each creation starts from page 1 with 10 orders per page and an empty list, so a
        // recreated fragment reloads from the start.
        mPageNo = 1;
        mPageSize = 10;
        mStopLossProfitOrderList = new ArrayList<>();
        requestStopLossProfitOrderList();
    }

    @Override
    protected void onPullUpToRefresh() {
        // Fetches the page mPageNo currently points to, which the last successful non-empty
        // response advanced.
        requestStopLossProfitOrderList();
    }

    /**
     * Token and trader id come from the commodity user looked up by the login's user secret, and
     * wareId is the product's instrument ID; the request is sent with the base class tag.
     */
    private void requestStopLossProfitOrderList() {
        LoginModel loginModel = LoginModel.getUser();
        CommodityUser user = CommodityUser.getUser(loginModel.getTokenInfo().getUserSecret());
        new RequestBuilder()
                .url(ApiConfig.getFullUrl("/cots/cots/upDownList"))
                .put("token", user.getToken())
                .put("traderId", user.getTraderId())
                .put("wareId", mProduct.getInstrumentID())
                .put("pageNo", mPageNo)
                .put("pageSize", mPageSize)
                .type(new TypeToken<ListResponse<EntrustOrder>>() {
                }.getType())
                .listener(new Response.Listener<ListResponse<EntrustOrder>>() {
                    @Override
                    public void onResponse(ListResponse<EntrustOrder> response) {
                        // Ends the refresh indicator before checking the result, so it also stops
                        // for failed or empty responses.
                        completeRefresh();
                        // The page number advances only when data came back. After pages 1 and 2
                        // it is 3; if page 3 is empty it stays 3, and the next pull asks for page
                        // 3 again.
                        if (response.isSuccess() && response.hasData()) {
                            mPageNo++;
                            mStopLossProfitOrderList.addAll(response.getData());
                            // The full accumulated list is regrouped, not just the new page, so a
                            // date spread over two pages still gets one header.
                            updateStopLossProfitOrderListView(mStopLossProfitOrderList);
                        }
                    }
                })
                .errorListener(new SimpleErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // A network error leaves the page number and list unchanged, so the next
                        // pull retries the same page.
                        completeRefresh();
                    }
                })
                .create()
                .send(getRequestTag());
    }


    private void updateStopLossProfitOrderListView(List<EntrustOrder> data) {
        // The orders are copied into a List<HeaderOrder> because a List<EntrustOrder> cannot be
        // passed where CommodityOrderSet.process expects that element type.
        List<HeaderOrder> orderList = new ArrayList<HeaderOrder>(data.size());
        orderList.addAll(data);
        List<CommodityOrderSet> orderSetList = CommodityOrderSet.process(orderList);
        mAdapter.setOrderSetList(orderSetList);
    }

    @Override
    protected ListAdapter createAdapter() {
        // Returns the instance built in onAttach, or null if the host was not a
        // CommodityOrdersActivity.
        return mAdapter;
    }

    private class StopLossProfitAdapter extends OrdersAdapter {

        public StopLossProfitAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // View type 0 is a date header backed by a CommodityOrderSet; any other type is a
            // single EntrustOrder row.
            int type = getItemViewType(position);
            if (type == 0) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_commodity_order_header, null);
                }
                CommodityOrderSet commodityOrderSet = (CommodityOrderSet) getItem(position);
                TextView timeHeader = (TextView) convertView.findViewById(R.id.tv_time_header);
                // The header holds a yyyyMMdd string that is reformatted into the year-month-day
                // form shown above each group.
                String timeStr = DateUtil.getFormattedTime(commodityOrderSet.getHeader(), "yyyyMMdd", "yyyy年MM月dd日");
                timeHeader.setText(timeStr);
            } else {
                ViewHolder viewHolder;
                if (convertView == null) {
                    // The ViewHolder caches the child lookups and is stored as the view's tag, so
                    // recycled rows skip findViewById.
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_commodity_order, null);
                    viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time_header);
                    viewHolder.revoke = (Button) convertView.findViewById(R.id.btn_revoke);
                    viewHolder.orderStatus = (TextView) convertView.findViewById(R.id.tv_order_status);
                    viewHolder.triggerPrice = (TextView) convertView.findViewById(R.id.tv_trigger_price);
                    viewHolder.buyTypeOrderTitle = (LinearLayout) convertView.findViewById(R.id.buy_type_order_title);
                    viewHolder.firstLine = (LinearLayout) convertView.findViewById(R.id.first_line);
                    viewHolder.secondLine = (LinearLayout) convertView.findViewById(R.id.second_line);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                bindingData(viewHolder, (EntrustOrder) getItem(position));
            }
            return convertView;
        }

        private void bindingData(ViewHolder viewHolder, final EntrustOrder item) {
            // The colour is reset on every bind because the pending branch turns it gold, and a
            // recycled row would otherwise keep that.
            viewHolder.time.setTextColor(getResources().getColor(R.color.guide_point_normal));
            viewHolder.time.setText(TextUtil.getFormatString(getContext(), R.string.entrust_time,
                    DateUtil.getFormattedTime(item.getCreateTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm:ss")));
            // Visibility is restored first because the pending branch hides the status, and
            // recycling would otherwise carry that over.
            if (viewHolder.orderStatus.getVisibility() == View.GONE) {
                viewHolder.orderStatus.setVisibility(View.VISIBLE);
            }
            // A bargained order shows the contract price as its trigger price. An entrusted but
            // unfilled order is labelled by its state letter. Anything else is shown as revoked
            // with no trigger price.
            if (item.isBargainSuccess()) {  //止盈止损触发
                viewHolder.revoke.setVisibility(View.GONE);
                viewHolder.orderStatus.setText(R.string.bargained);
                viewHolder.triggerPrice.setText(TextUtil.getFormatString(getContext(), R.string.trigger_price, FinancialUtil.formatPriceBasedOnFuturesType(item.getConPrice(), mProduct)));
            } else if (item.isEntrustSuccess()) {   //止盈止损未成交
                // "A" is pending, so only it shows the revoke button, with the status hidden and
                // the time in gold; "B" is expired, "C" triggered, and any other letter counts as
                // revoked.
                if (item.getState().equalsIgnoreCase("A")) {    //待执行
                    viewHolder.revoke.setVisibility(View.VISIBLE);
                    viewHolder.orderStatus.setVisibility(View.GONE);
                    viewHolder.time.setTextColor(getResources().getColor(R.color.color_gold));
                    // A new listener is set on every bind, so a recycled button always revokes the
                    // order now bound to it.
                    viewHolder.revoke.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            revokeEntrustOrder(item);
                        }
                    });
                } else if (item.getState().equalsIgnoreCase("B")) { //过期
                    viewHolder.orderStatus.setText(R.string.expired);
                    viewHolder.revoke.setVisibility(View.GONE);
                } else if (item.getState().equalsIgnoreCase("C")) {  //触发
                    viewHolder.orderStatus.setText(R.string.triggered);
                    viewHolder.revoke.setVisibility(View.GONE);
                } else {
                    viewHolder.orderStatus.setText(R.string.revoked);
                    viewHolder.revoke.setVisibility(View.GONE);
                }
                // Every entrusted-but-unfilled state, pending included, shows the not-triggered
                // placeholder as its trigger price.
                viewHolder.triggerPrice.setText(TextUtil.getFormatString(getContext(), R.string.trigger_price, getString(R.string.not_trigger)));
            } else {
                viewHolder.revoke.setVisibility(View.GONE);
                viewHolder.orderStatus.setText(R.string.revoked);
                viewHolder.triggerPrice.setText(TextUtil.getFormatString(getContext(), R.string.trigger_price, getString(R.string.not_trigger)));
            }
            // These visibilities are set on every bind instead of relying on how the recycled row
            // was left.
            viewHolder.triggerPrice.setVisibility(View.VISIBLE);
            viewHolder.buyTypeOrderTitle.setVisibility(View.GONE);
            // Depends on row_commodity_order's layout: child 0 of each line is the left cell
            // (volumes) and child 1 the right cell (prices).
            TextView entrustVolume = (TextView) viewHolder.firstLine.getChildAt(0);
            TextView stopProfitPrice = (TextView) viewHolder.firstLine.getChildAt(1);
            TextView bargainVolume = (TextView) viewHolder.secondLine.getChildAt(0);
            TextView stopLossPrice = (TextView) viewHolder.secondLine.getChildAt(1);
            entrustVolume.setText(TextUtil.getFormatString(getContext(), R.string.entrust_volume, item.getNum()));
            stopProfitPrice.setText(TextUtil.getFormatString(getContext(), R.string.stop_profit_price, FinancialUtil.formatPriceBasedOnFuturesType(item.getUpPrice(), mProduct)));
            bargainVolume.setText(TextUtil.getFormatString(getContext(), R.string.bargain_volume, item.getContNum()));
            stopLossPrice.setText(TextUtil.getFormatString(getContext(), R.string.stop_loss_price, FinancialUtil.formatPriceBasedOnFuturesType(item.getDownPrice(), mProduct)));
        }

        private class ViewHolder {
            private TextView time;
            private TextView triggerPrice;
            private Button revoke;
            private TextView orderStatus;
            private LinearLayout buyTypeOrderTitle;
            private LinearLayout firstLine;
            private LinearLayout secondLine;
        }

        /**
         * Shows a blocking progress dialog, then sends the order's bill number as serialNo and its
         * id as orderId; both the success and the error path dismiss the dialog.
         */
        private void revokeEntrustOrder(final EntrustOrder item) {
            LoginModel loginModel = LoginModel.getUser();
            CommodityUser user = CommodityUser.getUser(loginModel.getTokenInfo().getUserSecret());
            ProgressDialog.showProgressDialog(mActivity);
            new RequestBuilder()
                    .url(ApiConfig.getFullUrl("/cots/cots/bullishBearishRevoke"))
                    .put("token", user.getToken())
                    .put("traderId", user.getTraderId())
                    .put("serialNo", item.getBillNo())
                    .put("wareId", mProduct.getInstrumentID())
                    .put("orderId", item.getId())
                    .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<Wrapper<Entrust>>>() {
                    }.getType())
                    .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<Wrapper<Entrust>>>() {
                        @Override
                        public void onResponse(com.talrivex.magnifier.model.newmodel.Response<Wrapper<Entrust>> response) {
                            ProgressDialog.dismissProgressDialog();
                            if (response.isSuccess()) {
                                // Only the in-memory item is changed and nothing is re-requested;
                                // notifyDataSetChanged rebinds the visible rows from the updated
                                // item.
                                item.setOrderStatus("-2");
                                notifyDataSetChanged();
                            } else {
                                // On a failed revoke the order is left untouched and the server's
                                // message is shown as a toast.
                                ToastUtil.showShortToastMsg(response.getMsg());
                            }
                        }
                    })
                    .errorListener(new SimpleErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            // The dialog is dismissed after the base listener's own error handling
                            // has run.
                            ProgressDialog.dismissProgressDialog();
                        }
                    })
                    .create()
                    .send(getRequestTag());
        }
    }
}
