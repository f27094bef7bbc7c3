/*
 * Shows the user's entrusted (pending, filled or revoked) orders for one product as a paged list
 * with date header rows, and lets a pending order be revoked. Each request reads the logged-in
 * trader's token and id, fetches one page, appends it to mEntrustOrderList and regroups the whole
 * list into header/order sets for the adapter. Pull-up loads the next page through the same
 * request. A successful revoke changes the cached item's status in place and redraws the list,
 * without fetching it again.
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
import com.talrivex.magnifier.utils.BigDecimalUtil;
import com.talrivex.magnifier.utils.DateUtil;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.TextUtil;
import com.talrivex.magnifier.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class EntrustOrdersFragment extends CommodityOrdersFragment {
    private CommodityOrdersActivity mActivity;
    private EntrustOrdersAdapter mAdapter;
    private List<EntrustOrder>mEntrustOrderList;
    /**
     * The product travels in the arguments under the "product" key; later code reads it through
     * the inherited mProduct field for the ware id, price formatting and the row title.
     */
    public static EntrustOrdersFragment newInstance(Product product){
        EntrustOrdersFragment fragment=new EntrustOrdersFragment();
        Bundle args=new Bundle();
        args.putSerializable("product",product);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The adapter is built only when the host is a CommodityOrdersActivity, because the revoke
     * flow needs that activity to show its progress dialog; createAdapter hands back whatever was
     * built here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof CommodityOrdersActivity){
            mActivity=(CommodityOrdersActivity) activity;
            mAdapter=new EntrustOrdersAdapter(mActivity);
        }
    }

    /**
     * Paging and the accumulated list are reset here, so the first request always asks for page 1
     * with 10 rows and starts from an empty list.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPageNo=1;
        mPageSize=10;
        mEntrustOrderList=new ArrayList<EntrustOrder>();
        requestEntrustOrderList();
    }

    /**
     * Posts token, traderId, wareId, pageNo and pageSize and parses the reply as a ListResponse of
     * EntrustOrder; both the success and error paths call completeRefresh so the pull indicator
     * always stops.
     */
    private  void requestEntrustOrderList(){
        LoginModel loginModel=LoginModel.getUser();
        CommodityUser user=CommodityUser.getUser(loginModel.getTokenInfo().getUserSecret());
        new RequestBuilder()
                .url(ApiConfig.getFullUrl("/cots/cots/entrustList"))
                .put("token",user.getToken())
                .put("traderId",user.getTraderId())
                .put("wareId",mProduct.getInstrumentID())
                .put("pageNo",mPageNo)
                .put("pageSize",mPageSize)
                .type(new TypeToken<ListResponse<EntrustOrder>>(){}.getType())
                .listener(new Response.Listener<ListResponse<EntrustOrder>>()   {
                    @Override
                    public void onResponse(ListResponse<EntrustOrder> response) {
                        completeRefresh();
                        // The page counter advances only on a successful, non-empty reply. For
                        // example, after page 1 arrives mPageNo becomes 2, so the next pull-up
                        // asks for page 2, while an empty or failed reply leaves it at the same
                        // page to be retried.
                        if(response.isSuccess()&&response.hasData()){
                            mPageNo++;
                            mEntrustOrderList.addAll(response.getData());
                            // The whole accumulated list is passed, not just the new page, so the
                            // grouped sets are rebuilt from every order loaded so far.
                            updateEntrustOrderListView(mEntrustOrderList);
                        }

                    }
                })
                .errorListener(new SimpleErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                        completeRefresh();
                    }
                }).create().send(getRequestTag());
    }

    @Override
    protected void onPullUpToRefresh() {
        requestEntrustOrderList();
    }

    /**
     * The orders are copied into a List of HeaderOrder because CommodityOrderSet.process takes
     * that element type; its result replaces the adapter's sets.
     */
    private void updateEntrustOrderListView(List<EntrustOrder>data){
        List<HeaderOrder>orderList=new ArrayList<HeaderOrder>(data.size());
        orderList.addAll(data);
        List<CommodityOrderSet> orderSetList=CommodityOrderSet.process(orderList);
        mAdapter.setOrderSetList(orderSetList);
    }

    @Override
    protected ListAdapter createAdapter() {
        return mAdapter;
    }

    private class EntrustOrdersAdapter extends OrdersAdapter {

        public EntrustOrdersAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type=getItemViewType(position);
            // view type 0 is the date header row
            if(type==0){
                if(convertView==null){
                    convertView= LayoutInflater.from(getContext()).inflate(R.layout.row_commodity_order_header,null);
                }
                // For header rows getItem returns the CommodityOrderSet, whose header is a
                // yyyyMMdd date string reformatted here into a year-month-day label.
                CommodityOrderSet orderSet=(CommodityOrderSet)getItem(position);
                TextView tvTime=(TextView)convertView.findViewById(R.id.tv_time_header);
                String formattedHeader=DateUtil.getFormattedTime(orderSet.getHeader(),"yyyyMMdd","yyyy年MM月dd日");
                tvTime.setText(formattedHeader);
            }else{
                ViewHolder holder=null;
                if(convertView==null){
                    holder=new ViewHolder();
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_commodity_order, null);
                    holder.time=(TextView)convertView.findViewById(R.id.tv_time_header);
                    holder.revoke=(Button)convertView.findViewById(R.id.btn_revoke);
                    holder.orderStatus=(TextView)convertView.findViewById(R.id.tv_order_status);
                    holder.triggerPrice=(TextView)convertView.findViewById(R.id.tv_trigger_price);
                    holder.buyTypeOrderTitle=(LinearLayout)convertView.findViewById(R.id.buy_type_order_title);
                    holder.firstLine=(LinearLayout)convertView.findViewById(R.id.first_line);
                    holder.secondLine=(LinearLayout) convertView.findViewById(R.id.second_line);
                    convertView.setTag(holder);
                }else{
                    holder=(ViewHolder)convertView.getTag();
                }
                // For order rows getItem returns the EntrustOrder itself.
                bindingData(holder,(EntrustOrder)getItem(position));
            }
            return convertView;
        }

        /**
         * Every view property that any branch changes is set again on each call, because recycled
         * rows keep whatever the previous order left on them.
         */
        private void bindingData(ViewHolder viewHolder, final EntrustOrder item) {

            // The time colour is reset first because only the pending branch turns it gold;
            // without this, a recycled pending row would show a gold time on a filled or revoked
            // order.
            viewHolder.time.setTextColor(getResources().getColor(R.color.guide_point_normal));
            // The create time arrives as "yyyy-MM-dd HH:mm:ss" and only the HH:mm:ss part is
            // shown, since the date already appears in the header row.
            viewHolder.time.setText(TextUtil.getFormatString(getContext(),R.string.entrust_time,DateUtil.getFormattedTime(item.getCreateTime(),"yyyy-MM-dd HH:mm:ss","HH:mm:ss")));
            // Child positions depend on the row layout: the first line holds entrust volume at
            // index 0 and entrust price at index 1.
            TextView entrustPrice=(TextView)viewHolder.firstLine.getChildAt(1);
            entrustPrice.setText(TextUtil.getFormatString(getContext(),R.string.entrust_price,FinancialUtil.formatPriceBasedOnFuturesType(Double.valueOf(item.getPrice()),mProduct)));
            if(item.isBargainSuccess()){
                viewHolder.revoke.setVisibility(View.GONE);
                if(viewHolder.orderStatus.getVisibility()==View.GONE){
                    viewHolder.orderStatus.setVisibility(View.VISIBLE);
                }
                viewHolder.orderStatus.setText(R.string.bargained);
                // A filled order whose order type is "0" shows the market-price text instead of
                // the numeric price written just above.
                if("0".equals(item.getOrderType())){
                    entrustPrice.setText(getString(R.string.entrust_price,getString(R.string.market_price)));
                }
            }else if(item.isEntrustSuccess()){
                // The click listener is set again on each bind so a recycled button revokes the
                // order now shown, not the one it was first bound to.
                viewHolder.revoke.setVisibility(View.VISIBLE);
                viewHolder.revoke.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                     revokeEntrustOrder(item);
                    }
                });
                viewHolder.orderStatus.setVisibility(View.GONE);
                viewHolder.time.setTextColor(getResources().getColor(R.color.color_gold));
            }else{
                viewHolder.revoke.setVisibility(View.GONE);
                if(viewHolder.orderStatus.getVisibility()==View.GONE){
                    viewHolder.orderStatus.setVisibility(View.VISIBLE);
                }
                viewHolder.orderStatus.setText(R.string.revoked);
            }
            viewHolder.triggerPrice.setVisibility(View.GONE);
            viewHolder.buyTypeOrderTitle.setVisibility(View.VISIBLE);
            TextView buyType=(TextView)viewHolder.buyTypeOrderTitle.findViewById(R.id.tv_buy_type);
            TextView orderTitle=(TextView)viewHolder.buyTypeOrderTitle.findViewById(R.id.tv_order_title);
            if(item.isBuy()){
                buyType.setBackgroundColor(getResources().getColor(R.color.gold_long_pink));
                buyType.setText(R.string.long_type);
            }else{
                buyType.setBackgroundColor(getResources().getColor(R.color.gold_short_lime));
                buyType.setText(R.string.short_type);
            }
            orderTitle.setText(mProduct.getCommodityName());
            // The second line holds the filled volume at index 0 and the pre-charge at index 1.
            TextView entrustVolume=(TextView)viewHolder.firstLine.getChildAt(0);
            TextView bargainVolume=(TextView)viewHolder.secondLine.getChildAt(0);
            TextView preCharge=(TextView)viewHolder.secondLine.getChildAt(1);
            entrustVolume.setText(TextUtil.getFormatString(getContext(),R.string.entrust_volume,item.getNum()));
            bargainVolume.setText(TextUtil.getFormatString(getContext(),R.string.bargain_volume,item.getContNum()));
            if(item.isEntrustSuccess()){
                // The pre-charge is price times volume times 0.1, done with BigDecimalUtil. For
                // example, a price of 3500 and volume 2 give 7000, then 700, which is formatted
                // for the product's futures type.
                double amount= BigDecimalUtil.multiply(Double.valueOf(item.getPrice()),Double.valueOf(item.getNum())).doubleValue();
                amount=BigDecimalUtil.multiply(Double.valueOf(amount),Double.valueOf(0.1)).doubleValue();
                preCharge.setText(TextUtil.getFormatString(getContext(),R.string.pre_charge,FinancialUtil.formatPriceBasedOnFuturesType(Double.valueOf(amount),mProduct)));
            }else{
                // The text is cleared for filled and revoked orders so a recycled row does not
                // keep an old pre-charge.
                preCharge.setText(null);
            }
        }
        /**
         * Sends token, traderId, the order's serialNo, wareId and order id, with a progress dialog
         * shown until either the reply or the error arrives.
         */
        private void revokeEntrustOrder(final EntrustOrder item){
            LoginModel loginModel=LoginModel.getUser();
            CommodityUser user=CommodityUser.getUser(loginModel.getTokenInfo().getUserSecret());
            ProgressDialog.showProgressDialog(mActivity);
            new RequestBuilder()
                    .url(ApiConfig.getFullUrl("/cots/cots/entrustRevoke"))
                    .put("token",user.getToken())
                    .put("traderId",user.getTraderId())
                    .put("serialNo",item.getSerialNo())
                    .put("wareId",mProduct.getInstrumentID())
                    .put("orderId",item.getId())
                    .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<Wrapper<Entrust>>>() {}.getType())
                    .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<Wrapper<Entrust>>>() {
                        @Override
                        public void onResponse(com.talrivex.magnifier.model.newmodel.Response<Wrapper<Entrust>> response) {
                            ProgressDialog.dismissProgressDialog();
                            if(response.isSuccess()){
                                // On success the item already held by the adapter gets status "-2"
                                // and the list is redrawn, so the row is re-bound from that
                                // changed status.
                                item.setOrderStatus("-2");
                                notifyDataSetChanged();
                            }else{
                                // A business failure leaves the item unchanged and shows the
                                // server's message as a toast.
                                ToastUtil.showShortToastMsg(response.getMsg());
                            }
                        }
                    }).errorListener(new SimpleErrorListener(){
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    super.onErrorResponse(volleyError);
                    ProgressDialog.dismissProgressDialog();

                }
            }).create().send(getRequestTag());
        }
        /**
         * Holds the row's child views so a recycled order row skips the findViewById lookups.
         */
        private class ViewHolder{
            TextView time;
            Button revoke;
            TextView orderStatus;
            TextView triggerPrice;
            LinearLayout buyTypeOrderTitle;
            LinearLayout firstLine;
            LinearLayout secondLine;
        }
    }
}
