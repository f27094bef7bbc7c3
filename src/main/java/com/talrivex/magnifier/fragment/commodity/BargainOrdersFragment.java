/*
 * Shows a product's bargain orders in a paged list, grouped under date headers. When the activity
 * is created it resets paging and requests the first page. Each later pull-up from the list end
 * requests the next page. Each successful page is appended to the accumulated order list. The
 * whole list is then regrouped by header through CommodityOrderSet.process and handed to the
 * adapter. The adapter inflates one of two row layouts, a date header or an order row, depending
 * on the type of the position in the flattened list.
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
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.commodity.BargainOrder;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityUser;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.utils.DateUtil;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class BargainOrdersFragment extends CommodityOrdersFragment {
    private CommodityOrdersActivity      mActivity;
    private BargainOrdersAdapter         mAdapter;
    /**
     * Holds every order received so far across all pages; it is created once per activity creation
     * and only ever appended to.
     */
    private List<BargainOrder>           mBargainOrderList;

    public static BargainOrdersFragment newInstance(Product product) {
        BargainOrdersFragment fragment = new BargainOrdersFragment();
        Bundle args = new Bundle();
        args.putSerializable("product", product);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof CommodityOrdersActivity) {
            mActivity = (CommodityOrdersActivity) activity;
            // The adapter is built here, before onActivityCreated, because the base
            // onActivityCreated calls createAdapter and attaches whatever it returns. If the host
            // is not a CommodityOrdersActivity, no adapter is created.
            mAdapter = new BargainOrdersAdapter(mActivity);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The base call wires the list view and adapter first, so the request below always has a
        // list to fill and a refresh to complete.
        super.onActivityCreated(savedInstanceState);
        // Paging restarts at page 1 with 10 orders per page each time the activity is created.
        mPageNo = 1;
        mPageSize = 10;
        mBargainOrderList = new ArrayList<>();
        requestBargainOrderList();
    }

    /**
     * Sends the current page number. The page counter moves forward only when a page actually
     * arrives, so a pull-up after a failure or an empty reply asks for the same page again.
     */
    private void requestBargainOrderList() {
        LoginModel loginModel = LoginModel.getUser();
        // The commodity account's token and trader id are looked up using the secret from the
        // stored login.
        CommodityUser commodityUser = CommodityUser.getUser(loginModel.getTokenInfo().getUserSecret());
        new RequestBuilder()
                .url(ApiConfig.getFullUrl("/cots/cots/bargainList"))
                .put("token", commodityUser.getToken())
                .put("traderId", commodityUser.getTraderId())
                .put("wareId", mProduct.getInstrumentID())
                .put("pageNo", mPageNo)
                .put("pageSize", mPageSize)
                .type(new TypeToken<ListResponse<BargainOrder>>() {
                }.getType())
                .listener(new Response.Listener<ListResponse<BargainOrder>>() {
                    @Override
                    public void onResponse(ListResponse<BargainOrder> response) {
                        // Called before the success check so the pull-up indicator stops even when
                        // the reply has no data.
                        completeRefresh();
                        if (response.isSuccess() && response.hasData()) {
                            // With a page size of 10, a successful page 1 sets mPageNo to 2 for
                            // the next pull-up.
                            mPageNo++;
                            mBargainOrderList.addAll(response.getData());
                            // The full accumulated list is regrouped, not just the new page, so a
                            // header split across two pages merges back into one group.
                            updateBargainOrderListView(mBargainOrderList);
                        }
                    }
                }).errorListener(new SimpleErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                // The error path also ends the refresh, leaving the page number and list
                // unchanged.
                completeRefresh();
            }
        }).create().send(this.getRequestTag());
    }

    @Override
    protected void onPullUpToRefresh() {
        requestBargainOrderList();
    }

    /**
     * Copies into a List<HeaderOrder> because process accepts only that type, which compiles only
     * because BargainOrder is a HeaderOrder. Grouping merges only adjacent orders with equal
     * headers, so the order of the server's data decides the groups.
     */
    private void updateBargainOrderListView(List<BargainOrder> BargainOrderList) {
        final List<HeaderOrder> list = new ArrayList<>(BargainOrderList.size());
        list.addAll(BargainOrderList);
        List<CommodityOrderSet> listSet = CommodityOrderSet.process(list);
        mAdapter.setOrderSetList(listSet);
    }

    @Override
    protected ListAdapter createAdapter() {
        return mAdapter;
    }

    private class BargainOrdersAdapter extends OrdersAdapter {
        public BargainOrdersAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            int type = getItemViewType(position);
            // Header rows and order rows use different layouts; the base adapter reports the type,
            // so a recycled view always matches the layout of its type.
            if (type == CommodityOrderSet.HEADER) {
                if (v == null) {
                    v = LayoutInflater.from(getContext()).inflate(R.layout.row_commodity_order_header, null);
                }
                // At a header position getItem returns the set itself, since a set's position 0
                // maps to the set.
                CommodityOrderSet set = (CommodityOrderSet) getItem(position);
                TextView time = (TextView) v.findViewById(R.id.tv_time_header);
                // The group header is parsed as yyyyMMdd and reformatted into the display date
                // pattern.
                String stringTime = DateUtil.getFormattedTime(set.getHeader(), "yyyyMMdd", "yyyy\u5e74MM\u6708dd\u65e5");
                time.setText(stringTime);
            } else {
                ViewHolder viewHolder;
                // Child views are found once per inflated row and cached in the tag, so recycled
                // rows skip the lookups.
                if (v == null) {
                    viewHolder = new ViewHolder();
                    v = LayoutInflater.from(getContext()).inflate(R.layout.row_commodity_order, null);
                    viewHolder.time = (TextView) v.findViewById(R.id.tv_time_header);
                    viewHolder.revoke = (Button) v.findViewById(R.id.btn_revoke);
                    viewHolder.orderStatus = (TextView) v.findViewById(R.id.tv_order_status);
                    viewHolder.triggerPrice = (TextView) v.findViewById(R.id.tv_trigger_price);
                    viewHolder.buyTypeOrderTitle = (LinearLayout) v.findViewById(R.id.buy_type_order_title);
                    viewHolder.firstLine = (LinearLayout) v.findViewById(R.id.first_line);
                    viewHolder.secondLine = (LinearLayout) v.findViewById(R.id.second_line);
                    v.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) v.getTag();
                }
                bindingData(viewHolder, (BargainOrder) getItem(position));
            }
            return v;
        }

        private class ViewHolder {
            TextView       time;
            Button         revoke;
            TextView       orderStatus;
            TextView       triggerPrice;
            LinearLayout   buyTypeOrderTitle;
            LinearLayout   firstLine;
            LinearLayout   secondLine;
        }

        private void bindingData(ViewHolder holder, BargainOrder order) {
            // Only the time of day is shown, because the date already appears in the group header
            // above the row.
            String time = DateUtil.getFormattedTime(order.getBargainTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");
            holder.time.setText(TextUtil.getFormatString(getContext(), R.string.bargain_time, time));

            // Every visibility is set on every bind, so a recycled row never keeps the state of a
            // previous order.
            holder.revoke.setVisibility(View.GONE);
            holder.orderStatus.setVisibility(View.GONE);
            holder.triggerPrice.setVisibility(View.GONE);
            holder.buyTypeOrderTitle.setVisibility(View.VISIBLE);

            TextView buyType = (TextView) holder.buyTypeOrderTitle.findViewById(R.id.tv_buy_type);
            TextView orderTitle = (TextView) holder.buyTypeOrderTitle.findViewById(R.id.tv_order_title);
            if(order.isBuy()) {
                buyType.setBackgroundColor(getResources().getColor(R.color.gold_long_pink));
                buyType.setText(R.string.long_type);
            } else {
                buyType.setBackgroundColor(getResources().getColor(R.color.gold_short_lime));
                buyType.setText(R.string.short_type);
            }
            orderTitle.setText(mProduct.getCommodityName());

            // The four values are read by child index, so their order in the first and second line
            // layouts must stay price, amount, then volume, charges.
            TextView bargainPrice = (TextView) holder.firstLine.getChildAt(0);
            TextView bargainAmount = (TextView) holder.firstLine.getChildAt(1);
            TextView bargainVolume = (TextView) holder.secondLine.getChildAt(0);
            TextView bargainCharge = (TextView) holder.secondLine.getChildAt(1);

            bargainPrice.setText(TextUtil.getFormatString(getContext(), R.string.bargain_price, FinancialUtil.formatPriceBasedOnFuturesType(order.getConPrice(), mProduct)));
            // The amount is formatted with the same product-based rule as the price, as are the
            // charges.
            bargainAmount.setText(TextUtil.getFormatString(getContext(), R.string.bargain_amount, FinancialUtil.formatPriceBasedOnFuturesType(order.getContQty(), mProduct)));
            bargainVolume.setText(TextUtil.getFormatString(getContext(), R.string.bargain_volume, order.getContNum()));
            bargainCharge.setText(TextUtil.getFormatString(getContext(), R.string.bargain_charges, FinancialUtil.formatPriceBasedOnFuturesType(order.getTmpMoney(), mProduct)));
        }
    }
}
