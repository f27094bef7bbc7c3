/*
 * Each onResume sends two independent requests, one for the product list and one for the user's
 * per-product order counts, both tagged so BaseFragment cancels them in onStop. Each response
 * stores its data in its own field and calls updateProductList, which rebuilds the rows from
 * whatever both fields hold, so the screen ends up correct whichever reply arrives last. A product
 * tap shows the progress indicator, asks for the quote server address, points NettyClient at it
 * and then opens the trading screen. A failed lookup still opens the screen.
 */
package com.talrivex.magnifier.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.commodity.CommodityHoldingActivity;
import com.talrivex.magnifier.activity.futures.GoldHoldingActivity;
import com.talrivex.magnifier.activity.simulation.HolidayGameActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaServer;
import com.talrivex.magnifier.model.newmodel.local.ProductListItem;
import com.talrivex.magnifier.netty.NettyClient;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.utils.ProductListHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 大厅：行情大厅标签页。列表头部是股票一行和节日游戏一行，下面是现金产品（lobby 1）及其交易状态和用户的持仓标记；
 * 点一个产品取行情 socket 的地址，再进入该产品的交易页。
 */
public class HallFragment extends BaseFragment {

    private ListView mListView;
    private View mStockRow;
    /**
     * The rows the adapter reads. This same instance is cleared and refilled, never replaced, so
     * the adapter always reads current data.
     */
    private final List<ProductListItem> mProductList = new ArrayList<>();
    private List<Product> mProducts;
    private List<PositionOrderCount> mFuturesCounts;
    private ProductAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hall, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onCreateView always returns the inflated layout.
        mListView = (ListView) getView().findViewById(R.id.listView);
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_hall_list, mListView, false);
        mStockRow = header.findViewById(R.id.hall_stock_row);
        mStockRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStockHall();
            }
        });
        header.findViewById(R.id.hall_holiday_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HolidayGameActivity.enter(getActivity());
            }
        });
        // The header is added before setAdapter, which older Android versions require. From then
        // on, list positions include the header, so position 0 is the header, not the first
        // product.
        mListView.addHeaderView(header);
        mAdapter = new ProductAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition maps the position past the header. A tap on the header yields
                // no ProductListItem, so the instanceof test ignores it; the header's own rows
                // have their own listeners.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof ProductListItem) {
                    requestFuturesQuotationServer((ProductListItem) item);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both lists are refetched on every resume, so a login or a new order made on another
        // screen shows when the user returns.
        requestProductList();
        requestFuturesPositionOrderCount();
    }

    private void requestProductList() {
        new RequestBuilder().url(ApiConfig.getFullUrl("/market/futureCommodity/selectByType"))
                .put("lobby", 1)
                .put("token", UserInfoManager.getInstance().getToken())
                .type(new TypeToken<ListResponse<Product>>() {
                }.getType())
                .listener(new Response.Listener<ListResponse<Product>>() {
                    @Override
                    public void onResponse(ListResponse<Product> response) {
                        // A failed or empty reply keeps the previous products rather than clearing
                        // the list.
                        if (response.isSuccess() && response.hasData()) {
                            mProducts = response.getData();
                            updateProductList();
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(false))
                .create().send(getRequestTag());
    }

    /** 持仓单数：未登录时去掉标记，不发请求 */
    private void requestFuturesPositionOrderCount() {
        // Without a login the marks are cleared at once, so the holdings of a user who has logged
        // out disappear on the next resume.
        if (!UserInfoManager.getInstance().isLogin()) {
            mFuturesCounts = null;
            updateProductList();
            return;
        }
        new RequestBuilder().url(ApiConfig.getFullUrl("/order/posiOrderCount"))
                .put("token", UserInfoManager.getInstance().getToken())
                .put("version", 20150915)
                .type(new TypeToken<ListResponse<PositionOrderCount>>() {
                }.getType())
                .listener(new Response.Listener<ListResponse<PositionOrderCount>>() {
                    @Override
                    public void onResponse(ListResponse<PositionOrderCount> response) {
                        // Unlike the product request, success alone is enough here, so a
                        // successful reply without data clears the marks.
                        if (response.isSuccess()) {
                            mFuturesCounts = response.getData();
                            updateProductList();
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(false))
                .create().send(getRequestTag());
    }

    private void updateProductList() {
        // Each call rebuilds the rows from scratch out of the two fields, so they never duplicate
        // however many replies arrive.
        mProductList.clear();
        ProductListItem.updateProductList(mProductList, mProducts, mFuturesCounts, null);
        ProductListHelper.getInstance().setProductList(mProductList);
        mAdapter.notifyDataSetChanged();
    }

    private void requestFuturesQuotationServer(final ProductListItem productListItem) {
        final Product product = productListItem.getProduct();
        // The indicator covers the lookup and is dismissed on both outcomes before the trading
        // screen opens.
        ProgressDialog.showProgressDialog(getActivity());
        new RequestBuilder().url(ApiConfig.getFullUrl("/futuresquota/getQuotaUrl"))
                .clazz(FuturesQuotaServer.class)
                .listener(new Response.Listener<FuturesQuotaServer>() {
                    @Override
                    public void onResponse(FuturesQuotaServer response) {
                        ProgressDialog.dismissProgressDialog();
                        // The socket address and instrument are set on the shared NettyClient
                        // before the screen is started.
                        NettyClient.getInstance().setHostAndPort(response.getIp(), response.getPort());
                        NettyClient.getInstance().setFutureType(product.getInstrumentCode());
                        startProductActivity(productListItem);
                    }
                })
                .errorListener(new SimpleErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                        ProgressDialog.dismissProgressDialog();
                        // On error the product still opens, after the default error handling in
                        // super, without updating NettyClient.
                        startProductActivity(productListItem);
                    }
                }).create().send(getRequestTag());
    }

    private void startProductActivity(ProductListItem productListItem) {
        Product product = productListItem.getProduct();
        PositionOrderCount orderCount = productListItem.getOrderCount();
        // Only cash orders count towards the flag passed to the trading screen, the same test the
        // row's holding mark uses.
        boolean hasOrders = orderCount != null && orderCount.hasCashOrders();
        // A reply can arrive after the fragment has left its activity; in that case nothing is
        // started.
        if (getActivity() == null) {
            return;
        }
        // 现货产品在现货交易页交易
        if (product.isCashCommodity()) {
            CommodityHoldingActivity.enter(getActivity(), product, hasOrders);
        } else {
            GoldHoldingActivity.enter(getActivity(), product, hasOrders);
        }
    }

    private class ProductAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mProductList.size();
        }

        @Override
        public ProductListItem getItem(int position) {
            return mProductList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every field below, including the holding mark's
            // visibility, is set on each call rather than only when inflating.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.row_product_list, parent, false);
            }
            ProductListItem item = getItem(position);
            Product product = item.getProduct();
            ((TextView) convertView.findViewById(R.id.tv_product_name)).setText(product.getCommodityName());
            ((TextView) convertView.findViewById(R.id.tv_instrument_id)).setText(product.getInstrumentID());
            // Only a market status of exactly 1 shows as open; null or any other value shows
            // closed. The null check keeps the comparison from unboxing null.
            boolean open = product.getMarketStatus() != null && product.getMarketStatus() == 1;
            TextView status = (TextView) convertView.findViewById(R.id.tv_market_status);
            status.setText(open ? R.string.market_open : R.string.market_closed);
            status.setTextColor(getResources().getColor(open ? R.color.gold_long_pink : R.color.gray3));
            boolean holding = item.getOrderCount() != null && item.getOrderCount().hasCashOrders();
            convertView.findViewById(R.id.tv_holding_mark).setVisibility(holding ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    /** 股票一行：打开股票大厅 */
    private void openStockHall() {
        // Unlike the product rows, this opens the stock hall directly, with no quote server
        // lookup.
        startActivity(new android.content.Intent(getActivity(), com.talrivex.magnifier.activity.StockHallActivity.class));
    }
}
