/*
 * Shows the logged-in user's coupons in a list that switches between two sides. One side holds
 * available coupons, fetched in pages of ten; the other holds used and expired coupons, fetched in
 * one request. On creation the cached available count picks the first side, and a negative count
 * is first refreshed from the server. mCouponSide records the side last requested, mPageIndex the
 * available page, and mLoadedHistoryCoupons the history fetched when no coupon is available. The
 * empty view's button and the adapter's footer callbacks swap sides. Tapping an available coupon
 * finds its product, points NettyClient at a quote server and opens a holding screen, and a
 * successful exchange in ExchangeCouponActivity reloads page one.
 */
package com.talrivex.magnifier.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.talretia.lib.module.net.RequestListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.commodity.CommodityHoldingActivity;
import com.talrivex.magnifier.activity.futures.GoldHoldingActivity;
import com.talrivex.magnifier.activity.web.WebViewActivity;
import com.talrivex.magnifier.adapter.CouponsAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.Coupon;
import com.talrivex.magnifier.model.newmodel.finance.Count;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaServer;
import com.talrivex.magnifier.model.newmodel.local.ProductListItem;
import com.talrivex.magnifier.netty.NettyClient;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.presenter.CountQuerier;
import com.talrivex.magnifier.request.RequestBuilder;
import com.talrivex.magnifier.request.ResponseError;
import com.talrivex.magnifier.utils.Logger;
import com.talrivex.magnifier.utils.ProductListHelper;
import com.talrivex.magnifier.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The generic parameter ties BaseActivity's request callbacks to the coupon-list response. Only
 * fetchAvailableCoupons goes through them; fetchHistoryCoupons has its own listener.
 */
public class CouponListActivity extends BaseActivity<Response<List<Coupon>>>
        implements CouponsAdapter.FooterViewHolder.OnFooterEvent,
        CouponsAdapter.ItemClickListener {

    private RecyclerView mRecyclerView;
    private List<Coupon> mCouponList;
    private View mHeaderView;
    private CouponsAdapter mAdapter;
    private View mEmptyContainer;
    private TextView tvEmpty;
    private Button btEmptyAction;
    /**
     * A 1-based page of available coupons. onLoadMore raises it, a failed later page lowers it
     * again, and resetPageIndex sets it back to 1 whenever the list restarts.
     */
    private int mPageIndex;
    /**
     * The side last requested: 4 for available coupons (the same value is sent as the status
     * parameter) and -1 for used and expired. It stays 0 until the first fetch starts.
     */
    private int mCouponSide;

    /**
     * Read from UserInfoManager in initData, and a negative value makes onCreate ask the server
     * first. It also chooses the empty-view texts and whether the switch button appears.
     */
    private int mAvailableCouponCount;

    /**
     * 因为已使用及已过期优惠券不支持分页
     * 故将进入优惠券界面时的已使用及已过期优惠券缓存下来
     * 直接用于显示
     */
    private List<Coupon> mLoadedHistoryCoupons;

    /**
     * Nothing happens when no user is logged in, so this entry point opens the screen only when a
     * token exists.
     */
    public static void enter(Context context) {
        if (UserInfoManager.getInstance().isLogin()) {
            context.startActivity(
                    new Intent(context, CouponListActivity.class)
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parserIntent(getIntent());
        // initData must run before initViews because initViews registers an observer on mAdapter,
        // which initData creates.
        initData();
        initViews(R.layout.activity_coupon_list);
        // For example, a cached count of 2 loads available page 1 at once, 0 fetches the history
        // silently to set up the empty view, and -1 queries the count first.
        if (mAvailableCouponCount < 0) {
            queryAvailableCouponCount();
        } else {
            determineCouponListOfWhichSide(mAvailableCouponCount);
        }
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
    }

    @Override
    public void initData() {
        super.initData();
        mPageIndex = 1; // 打开页面时，直接请求第一页数据
        mCouponList = new ArrayList<>();
        mAvailableCouponCount = UserInfoManager.getInstance().getAvailableCouponCount();
        // The adapter shares mCouponList itself, so each clear or addAll on that list must be
        // followed by notifyDataSetChanged.
        mAdapter = new CouponsAdapter(mCouponList, mAvailableCouponCount);
        mAdapter.setOnFooterEvent(this);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        final TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setOnBackPressedListener(new TitleBar.OnBackPressedListener() {
            @Override
            public void onBackPressed(View v) {
                backToMainActivity();
            }
        });
        titleBar.setOnButtonsClickListener(new TitleBar.OnRightButtonClickListener() {
            @Override
            public void onRightClick(View v) {
                ExchangeCouponActivity.enter(CouponListActivity.this);
            }
        });

        mHeaderView = findViewById(R.id.list_header);
        mHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewCouponUsage(v);
            }
        });

        mEmptyContainer = findViewById(R.id.empty_container);
        tvEmpty = (TextView) mEmptyContainer.findViewById(R.id.tv_empty);
        btEmptyAction = (Button) mEmptyContainer.findViewById(R.id.bt_action);
        btEmptyAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action depends on the side shown. On the history side it shows the cached
                // history if there is one, otherwise it reloads available page 1. On the available
                // side it shows the cached history and does nothing when none is cached.
                if (mCouponSide == -1) { // 已使用及已过期
                    if (mLoadedHistoryCoupons != null) {
                        clearCurrentList();
                        mCouponList.addAll(mLoadedHistoryCoupons);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        resetPageIndex();
                        fetchAvailableCoupons(mPageIndex);
                    }
                } else if (mCouponSide == 4) { // 可用
                    if (mLoadedHistoryCoupons != null) {
                        clearCurrentList();
                        mCouponList.addAll(mLoadedHistoryCoupons);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // RecyclerView calls onChanged synchronously on each notifyDataSetChanged. An empty list
        // therefore gets the first empty text with the button hidden, and callers that need
        // another empty state call updateEmptyView again after notifying.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (mCouponList.isEmpty()) {
                    updateEmptyView(true, false);
                } else {
                    hideEmptyViews();
                }
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
    }

    private void backToMainActivity() {
        // The parent comes from the manifest declaration, and a position extra of 3 is added
        // before navigating up to it.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        upIntent.putExtra("position", 3);
        NavUtils.navigateUpTo(this, upIntent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Both the system back key and the title bar's back arrow end in backToMainActivity.
        backToMainActivity();
    }

    /**
     * 优惠券使用规则
     *
     * @see ApiConfig.ApiURL#COUPON_RULES
     */
    public void viewCouponUsage(View v) {
        WebViewActivity.openWeb(this, getString(R.string.use_rule),
                ApiConfig.getFullUrl(ApiConfig.ApiURL.COUPON_RULES));
    }

    /**
     * 请求可用优惠券数量
     */
    private void queryAvailableCouponCount() {
        CountQuerier querier = new CountQuerier(
                ApiConfig.getFullUrl("/user/coupon/usefulCouponCount"),
                UserInfoManager.getInstance().getToken()
        );
        querier.query(new RequestListener<Response<Count>>() {
            @Override
            public void onRequestStart(Request<Response<Count>> request) {
                ProgressDialog.showProgressDialog(CouponListActivity.this);
                Logger.e("queryAvailableCouponCount", request.getUrl());
            }

            @Override
            public void onRequestSuccess(Response<Count> result) {
                // A failed or empty count result leaves the list unrequested. The progress dialog
                // is dismissed here; a page-1 list request shows it again.
                ProgressDialog.dismissProgressDialog();
                if (result != null && result.isSuccess() && result.getData() != null) {
                    // The fresh count is stored back in UserInfoManager, so the next opening of
                    // this screen can skip this query.
                    mAvailableCouponCount = result.getData().getCount();
                    UserInfoManager.getInstance().setAvailableCouponCount(mAvailableCouponCount);
                    determineCouponListOfWhichSide(mAvailableCouponCount); // 请求优惠券列表
                }
            }

            @Override
            public void onRequestFailure(VolleyError e) {
                ProgressDialog.dismissProgressDialog();
                // On failure the error is reported through SimpleErrorListener and no list is
                // requested.
                new SimpleErrorListener(true).onErrorResponse(e);
            }
        });
    }

    /**
     * 根据可用优惠券数量判定去请求，可用还是已使用及已过期
     *
     * @param availableCouponsCount 可用优惠券数量
     */
    private void determineCouponListOfWhichSide(int availableCouponsCount) {
        // A negative count matches neither branch, so nothing is fetched.
        if (availableCouponsCount > 0) { // 有可用优惠券，则默认显示可用优惠券
            fetchAvailableCoupons(mPageIndex);
        } else if (availableCouponsCount == 0) { // 无可用优惠券
            fetchHistoryCoupons(false);
        }
    }

    /**
     * The side is set before sending so that the response and the footer treat the result as
     * available coupons. Pages are requested ten at a time by their 1-based number.
     */
    private void fetchAvailableCoupons(int pageIndex) {
        mCouponSide = 4;
        Map<String, Object> param = new HashMap<>();
        param.put("token", UserInfoManager.getInstance().getToken());
        param.put("status", 4);
        param.put("pageSize", 10);
        param.put("pageNo", pageIndex);
        Request request = RequestBuilder.with(ApiConfig.getFullUrl("/user/coupon/availableCouponList"))
                .method(Request.Method.POST)
                .setResponseType(new TypeToken<Response<List<Coupon>>>() {
                }.getType())
                .param(param)
                .setResponseListener(this)
                .setErrorListener(this)
                .build();
        // addRequest hands the request to BaseActivity, and its results come back through this
        // class's onRequestStart, onRequestSuccess and onRequestFailure.
        addRequest(request);
    }

    /**
     * When showList is true, the list is replaced with the history. When it is false, a non-empty
     * history is only cached and the empty view is set up.
     */
    private void fetchHistoryCoupons(final boolean showList) {
        mCouponSide = -1;
        Map<String, Object> param = new HashMap<>();
        param.put("token", UserInfoManager.getInstance().getToken());
        RequestBuilder.with(ApiConfig.getFullUrl("/user/coupon/usedAndExpiredCouponList"))
                .method(Request.Method.POST)
                .setResponseType(new TypeToken<Response<List<Coupon>>>() {
                }.getType())
                .param(param)
                .listen(new RequestBuilder.RequestStateListener<Response<List<Coupon>>>() {
                    @Override
                    public void onRequestStart(Request<Response<List<Coupon>>> request) {
                        Logger.e("fetchHistoryCoupons#onRequestStart", request.getUrl());
                    }

                    @Override
                    public void onRequestSuccess(Response<List<Coupon>> response) {
                        // The list is cleared even when showList is false, so the silent check
                        // made on a zero count leaves the screen empty until the button is used.
                        clearCurrentList();
                        if (showList) {
                            mCouponList.addAll(response.getData());
                            mAdapter.notifyDataSetChanged();
                            if (response.getData().isEmpty()) {
                                // When the history is empty, the view-available button appears
                                // only if the count is above 0. With a count of 0 the screen shows
                                // the no-coupons text and no button.
                                updateEmptyView(false, mAvailableCouponCount > 0);
                            } else {
                                hideEmptyViews();
                            }
                        } else {
                            Logger.e("fetchHistoryCoupons#onRequestSuccess", response.getData().isEmpty());
                            if (response.getData().isEmpty()) {
                                updateEmptyView(false, mAvailableCouponCount > 0);
                            } else {
                                // 缓存已使用及已过期优惠券，并更新
                                mLoadedHistoryCoupons = response.getData();
                                // When the history is not empty, the first empty text appears with
                                // a visible button. Because the side is now -1, tapping the button
                                // shows the cache.
                                updateEmptyView(true, true);
                            }
                        }
                    }

                    @Override
                    public void onRequestFailure(Throwable throwable) {

                    }

                    @Override
                    public boolean determineResult(Response<List<Coupon>> response) {
                        return response != null && response.isSuccess();
                    }

                    @Override
                    public VolleyError customerError(Response<List<Coupon>> response) {
                        return new ResponseError(response);
                    }
                }).send();
    }

    @Override
    public void onRequestStart(Request<Response<List<Coupon>>> request) {
        super.onRequestStart(request);
        // Later pages load without the dialog. The success and failure callbacks dismiss it either
        // way.
        if (mPageIndex == 1) {
            ProgressDialog.showProgressDialog(this);
        }
        Logger.e("onRequestStart", request.getUrl());
    }

    @Override
    public void onRequestSuccess(Response<List<Coupon>> result) {
        super.onRequestSuccess(result);
        ProgressDialog.dismissProgressDialog();
        if (result != null) {
            Logger.e("onRequestSuccess", result);
            if (result.isSuccess() && result.getData() != null) {
                // Page 1, or a side that has switched to history meanwhile, replaces the list,
                // while later available pages append to it. For example, loading pages 1 and 2 of
                // ten each leaves 20 items.
                if (mPageIndex == 1 || mCouponSide == -1) {
                    clearCurrentList();
                }

                mCouponList.addAll(result.getData());
                mAdapter.notifyDataSetChanged();

                // This runs after the observer fired from notifyDataSetChanged and overrides it.
                // With cached history the button to view it is shown; otherwise a text chosen by
                // the available count appears with no button.
                if (mCouponList.isEmpty()) {
                    boolean hasLoadedHistoryCoupons = mLoadedHistoryCoupons != null;
                    updateEmptyView(hasLoadedHistoryCoupons, hasLoadedHistoryCoupons);
                } else {
                    hideEmptyViews();
                }
            }
        }
    }

    @Override
    public void onRequestFailure(VolleyError error) {
        super.onRequestFailure(error);
        ProgressDialog.dismissProgressDialog();
        // Only later pages are rolled back, so the next onLoadMore retries the same page, while
        // page 1 stays at 1.
        if (mPageIndex > 1) {
            resumePageIndex();
        }
    }

    public void updateEmptyView(boolean hasHistoryCoupons, boolean visible) {
        // The list header is hidden and the empty container shown. hasHistoryCoupons picks the
        // text and button label, and visible only controls the button.
        mHeaderView.setVisibility(View.INVISIBLE);
        mEmptyContainer.setVisibility(View.VISIBLE);
        if (hasHistoryCoupons) {
            tvEmpty.setText(R.string.no_got_available_coupons);
            String actionText = getString(R.string.view_history_coupons);
            // The button label is the view-history string with its last two characters removed.
            btEmptyAction.setText(actionText.substring(0, actionText.length() - 2));
        } else {
            tvEmpty.setText(
                    mAvailableCouponCount > 0
                            ? R.string.no_got_history_coupons
                            : R.string.no_got_any_coupons
            );
            btEmptyAction.setText(R.string.view_available_coupons);
        }
        btEmptyAction.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void hideEmptyViews() {
        mHeaderView.setVisibility(View.VISIBLE);
        mEmptyContainer.setVisibility(View.GONE);
        btEmptyAction.setVisibility(View.GONE);
    }

    /**
     * 滑动到底部时
     */
    @Override
    public void onLoadMore() {
        // The page index is raised before the request and is lowered again in onRequestFailure
        // if the request fails.
        incrementPageIndex();
        fetchAvailableCoupons(mPageIndex);
    }

    @Override
    public void onLoadComplete(int couponSide) {
        // The adapter's footer passes the side it just finished. After available coupons the list
        // is replaced with the history; after history, available coupons reload from page 1. Any
        // other value does nothing.
        switch (couponSide) {
            case 4:
                fetchHistoryCoupons(true);
                break;
            case -1: // 已使用以及已过期
                resetPageIndex();
                fetchAvailableCoupons(mPageIndex);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1924 is the request code used by ExchangeCouponActivity.enter. A successful exchange
        // reloads available page 1 and raises the local count by one without asking the server.
        if (requestCode == 1924 && resultCode == RESULT_OK) {
            resetPageIndex();
            fetchAvailableCoupons(mPageIndex);
            mAvailableCouponCount += 1;
            if (mAdapter != null) {
                mAdapter.setAvailableCouponCount(mAvailableCouponCount);
            }
        }
    }

    private void incrementPageIndex() {
        mPageIndex++;
    }

    private void resumePageIndex() {
        mPageIndex--;
    }

    private void resetPageIndex() {
        mPageIndex = 1;
    }

    private void clearCurrentList() {
        if (mCouponList != null) {
            mCouponList.clear();
        }
    }

    /**
     * 根据优惠券中的商品编码请求商品信息
     */
    private void requestProductByCoupon(Coupon coupon) {
        //优惠券和商品都是根据variety来关联的
        List<ProductListItem> productList = ProductListHelper.getInstance().getProductList();
        if (productList != null) {
            ProductListItem productitem = null;
            for (ProductListItem item : productList) {
                // The loop keeps scanning, so if several products share the variety, the last one
                // wins. With no match, or no product list, nothing happens.
                if (item.getProduct().getId().equals(coupon.getVariety())) {
                    productitem = item;
                }
            }
            if (productitem != null) {
                requestFuturesQuotationServer(productitem);
            }
        }
    }

    /**
     * 获取期货行情服务器
     */
    private void requestFuturesQuotationServer(final ProductListItem productListItem) {
        final Product product = productListItem.getProduct();
        ProgressDialog.showProgressDialog(CouponListActivity.this);
        com.talrivex.magnifier.network.RequestBuilder requestBuilder = new com.talrivex.magnifier.network.RequestBuilder();
        // On success, NettyClient is set to the returned host and port and to the product's
        // instrument code before the screen opens. On failure the screen opens with whatever
        // NettyClient already held. The request carries this activity's tag.
        requestBuilder.url(ApiConfig.getFullUrl("/futuresquota/getQuotaUrl"))
                .clazz(FuturesQuotaServer.class)
                .listener(new com.android.volley.Response.Listener<FuturesQuotaServer>() {
                    @Override
                    public void onResponse(FuturesQuotaServer response) {
                        ProgressDialog.dismissProgressDialog();

                        //设置netty端口和host
                        NettyClient.getInstance().setHostAndPort(response.getIp(), response.getPort());
                        //设置期货品种
                        NettyClient.getInstance().setFutureType(product.getInstrumentCode());

                        startProductActivity(productListItem);
                    }
                })
                .errorListener(new SimpleErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                        //如果失败，进入默认行情服务器页面
                        ProgressDialog.dismissProgressDialog();
                        startProductActivity(productListItem);
                    }
                })
                .create()
                .send(getRequestTag());
    }

    private void startProductActivity(ProductListItem productListItem) {
        final Product product = productListItem.getProduct();
        final PositionOrderCount orderCount = productListItem.getOrderCount();
        // hasOrder is false when the item has no order count.
        boolean hasOrder = orderCount != null && orderCount.hasCashOrders();
        // Cash commodities open CommodityHoldingActivity, and every other product opens
        // GoldHoldingActivity.
        if (product.isCashCommodity()) {
            CommodityHoldingActivity.enter(CouponListActivity.this, product, hasOrder);
        } else {
            GoldHoldingActivity.enter(CouponListActivity.this, product, hasOrder);
        }
    }

    @Override
    public void onClick(View view, int position) {
        if (mCouponList != null) {
            // The tapped position indexes mCouponList directly, and coupons with any status other
            // than available are only logged.
            Coupon coupon = mCouponList.get(position);
            Logger.e("coupon -> " + coupon.toString());
            //可使用的才能进入行情或交易界面
            if (coupon.getStatus() == Coupon.STATUS_AVAILABLE) {
                requestProductByCoupon(coupon);
            }
        }
    }
}
