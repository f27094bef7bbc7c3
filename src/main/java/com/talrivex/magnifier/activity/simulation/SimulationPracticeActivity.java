/*
 * Shows a list of score-based products, with the user's available and frozen score in a clickable
 * list header, and refreshes live quotations for the rows on screen on a fixed schedule. On
 * creation it builds the views, fills the list from cached products and starts a scheduled job
 * that delivers messages to mHandler. Each post-resume reloads products, position order counts
 * and, for a logged-in user, finances, and toggles the floating login fragment. mProductList and
 * mFuturesCounts are shared state merged by ProductListItem.updateProductList, so whichever of the
 * product and count responses arrives later picks up the other's data. Tapping a row fetches a
 * quotation server address for NettyClient and then opens the holding screen.
 */
package com.talrivex.magnifier.activity.simulation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.futures.GoldHoldingActivity;
import com.talrivex.magnifier.activity.trade.ScoreDetailActivity;
import com.talrivex.magnifier.adapter.ScoreProductAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaServer;
import com.talrivex.magnifier.model.newmodel.local.ProductListItem;
import com.talrivex.magnifier.netty.NettyClient;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.ListUtil;
import com.talrivex.magnifier.utils.Storage;
import com.talrivex.magnifier.utils.TextUtil;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class SimulationPracticeActivity extends BaseActivity {

    /**
     * Passed as both arguments of startScheduleJob in onCreate, so the first quotation refresh and
     * each later one are one PERIOD apart.
     */
    private static final int PERIOD = 5000;
    private TitleBar mTitleBar;
    private ListView mListView;
    private TextView mAvailableScore;
    private TextView mFrozenScore;

    private ScoreProductAdapter mProductAdapter;
    /**
     * Each adapter item is itself a List<ProductListItem> (see updateProductQuotations), so one
     * list row can hold several products.
     */
    private List<ProductListItem> mProductList;

    /**
     * Latest position order counts from the server. It is null until the first successful response
     * and is reset to null when the user is logged out; it is merged into mProductList whenever
     * products are rebuilt.
     */
    private List<PositionOrderCount> mFuturesCounts;

    /**
     * Set true in onPostResume and false in onPause. Scheduled messages keep arriving while paused
     * but are ignored, so no quotation requests go out for a hidden screen.
     */
    private boolean isResumed;

    /**
     * A null context is ignored without starting anything.
     */
    public static void enter(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, SimulationPracticeActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simulation_practice);
        // Must run before updateViewsFromCache, which fills mProductList and relies on the list
        // and adapter created here.
        initViews();
        updateViewsFromCache();
        startScheduleJob(mHandler, PERIOD, PERIOD);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        isResumed = true;
        // Runs on every resume, not only the first, so returning from the holding screen reloads
        // products, counts and finances.
        requestScoreProductList();
        requestFuturesPositionOrderCount();
        // The floating login fragment is looked up by container id. For a logged-in user it is
        // hidden and finances are requested; otherwise it is shown and the header is redrawn from
        // whatever UserInfoManager holds, which shows zeros when that is null.
        if (UserInfoManager.getInstance().isLogin()) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.float_login);
            getSupportFragmentManager().beginTransaction().hide(fragment).commit();
            requestUserFinanceData();
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.float_login);
            getSupportFragmentManager().beginTransaction().show(fragment).commit();
            updateUserFinancesView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * Treats every message the same way, whatever its content; the refresh only runs while
     * isResumed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isResumed) {
                updateProductQuotations();
            }
        }
    };

    /**
     * Requests quotations only for rows currently on screen, and only for items whose market
     * status equals 1.
     */
    private void updateProductQuotations() {
        if (mListView == null || mProductAdapter == null) {
            return;
        }

        // ListView positions count the header at index 0, so list position i maps to adapter
        // position i - 1. For example, visible positions 0 to 4 request adapter rows 0 to 3.
        int firstVisiblePos = mListView.getFirstVisiblePosition();
        int lastVisiblePos = mListView.getLastVisiblePosition();

        for (int i = firstVisiblePos; i <= lastVisiblePos; i++) {
            // 排除Header View
            if (i != 0) {
                int position = i - 1;
                // The adapter returns a whole row as a list. j is the item's index within that row
                // and is passed so the adapter can update the matching cell.
                List<ProductListItem> items = (List<ProductListItem>) mProductAdapter
                        .getItem(position);
                for (int j = 0; j < items.size(); j++) {
                    ProductListItem item = items.get(j);
                    if (item.getProduct().getMarketStatus().intValue() == 1) {
                        mProductAdapter.requestQuotation(position, item, mListView, j);
                    }
                }
            }
        }
    }

    /**
     * On success the finances are stored in UserInfoManager first, and the header then reads them
     * back from there. An unsuccessful response shows the server's message, and network errors go
     * to SimpleErrorListener.
     */
    private void requestUserFinanceData() {
        new RequestBuilder()
                .url(ApiConfig.getFullUrl("/financy/financy/apiFinancyMain"))
                .put("token", UserInfoManager.getInstance().getToken())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<UserFinances>>(){}.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<UserFinances>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<UserFinances> response) {
                        if (response != null) {
                            if (response.isSuccess()) {
                                UserFinances model = response.getData();
                                UserInfoManager.getInstance().setUserFinances(model);
                                updateUserFinancesView();
                            } else {
                                ToastUtil.showShortToastMsg(response.getMsg());
                            }
                        }
                    }
                })
                .errorListener(new SimpleErrorListener())
                .create()
                .send(getRequestTag());
    }

    /**
     * Fills the list immediately from the products that the last successful
     * requestScoreProductList saved under "product_cache_score", before any network response.
     * Counts are normally still null at this point.
     */
    private void updateViewsFromCache() {
        List<Product> productList = (List<Product>) Storage.getInstance().readFromCache("product_cache_score",
                new TypeToken<List<Product>>() {
                }.getType());
        ProductListItem.updateProductList(mProductList, productList, mFuturesCounts, null);
        updateScoreProductListView();
    }

    /**
     * When logged out, rows that already exist have their counts removed and the stored counts are
     * cleared, so numbers from a previous session are not shown.
     */
    private void requestFuturesPositionOrderCount() {
        if (!UserInfoManager.getInstance().isLogin()) {
            // 登录的时候需要更新，清除状态的时候也需要将计算标志去除
            if (ListUtil.isNotEmpty(mProductList)) {
                mFuturesCounts = null;
                ProductListItem.removePositionCounts(mProductList);
                updateScoreProductListView();
            }
            return;
        }
        new RequestBuilder()
                .url(ApiConfig.getFullUrl("/order/posiOrderCount"))
                .put("token", UserInfoManager.getInstance().getToken())
                .put("version", 20150915)
                .type(new TypeToken<ListResponse<PositionOrderCount>>() {
                }.getType())
                .listener(new Response.Listener<ListResponse<PositionOrderCount>>() {
                    @Override
                    public void onResponse(ListResponse<PositionOrderCount> response) {
                        if (response != null) {
                            if (response.isSuccess()) {
                                // Stored even while mProductList is empty, so a later product
                                // response can merge these counts in.
                                mFuturesCounts = response.getData();
                                if (ListUtil.isNotEmpty(mProductList)) {
                                    ProductListItem.updateProductList(mProductList, mFuturesCounts);
                                    updateScoreProductListView();
                                }
                            } else {
                                ToastUtil.showShortToastMsg(response.getMsg());
                            }
                        }
                    }
                })
                .errorListener(new SimpleErrorListener())
                .create()
                .send(getRequestTag());
    }

    /**
     * Shows a blocking progress dialog that both the success path and the error path dismiss. The
     * request sends lobby 2 and the current token.
     */
    public void requestScoreProductList() {
        ProgressDialog.showProgressDialog(this);
        new RequestBuilder().url(ApiConfig.getFullUrl("/market/futureCommodity/selectByType"))
                .put("lobby", 2)
                .put("token",UserInfoManager.getInstance().getToken())
                .type(new TypeToken<ListResponse<Product>>() {
                }.getType())
                .listener(new Response.Listener<ListResponse<Product>>() {
                    @Override
                    public void onResponse(ListResponse<Product> response) {
                        ProgressDialog.dismissProgressDialog();
                        // A failed or empty response leaves the current rows, whether from the
                        // cache or an earlier load, untouched.
                        if (response.isSuccess() && response.hasData()) {
                            if (ListUtil.isNotEmpty(mProductList)) {
                                mProductList.clear();
                            }

                            List<Product> productList = response.getData();
                            // Cached here so the next onCreate can show these products before the
                            // network answers.
                            Storage.getInstance().writeToCache("product_cache_score", productList);
                            ProductListItem.updateProductList(mProductList, productList, mFuturesCounts, null);
                            updateScoreProductListView();
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(false) {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                        // Without this dismissal the progress dialog would stay on screen after a
                        // network error.
                        ProgressDialog.dismissProgressDialog();
                    }
                })
                .create().send(getRequestTag());
    }

    /**
     * Does nothing for an empty list, so an empty cache leaves the adapter as it is. A new adapter
     * is created only if none exists; initViews normally creates one first.
     */
    private void updateScoreProductListView() {
        if (ListUtil.isNotEmpty(mProductList)) {
            if (mProductAdapter != null) {
                mProductAdapter.setProductList(mProductList);
            } else {
                mProductAdapter = new ScoreProductAdapter(mProductList, this);
                mListView.setAdapter(mProductAdapter);
            }
        }
    }

    private void initViews() {
        mListView = (ListView) findViewById(android.R.id.list);

        // The header is inflated without a parent and added before setAdapter, which older
        // ListView versions require.
        View view = LayoutInflater.from(this).inflate(R.layout.header_available_score, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SimulationPracticeActivity.this,
                        ScoreDetailActivity.class));
            }
        });
        mAvailableScore = (TextView) view.findViewById(R.id.tv_available_score);
        mFrozenScore = (TextView) view.findViewById(R.id.tv_frozen_score);
        // Fills the header text right away from the finances UserInfoManager already holds, before
        // any request is made.
        updateUserFinancesView();
        mListView.addHeaderView(view);

        mProductList = new ArrayList<>();
        mProductAdapter = new ScoreProductAdapter(this);
        mListView.setAdapter(mProductAdapter);
        // Null items are ignored. A tap goes through requestFuturesQuotationServer rather than
        // straight to the next screen.
        mProductAdapter.setOnRowItemClickListener(new ScoreProductAdapter.OnRowItemClickListener() {
            @Override
            public void onItemClick(ProductListItem item) {
                if (item != null) {
                    requestFuturesQuotationServer(item);
                }
            }
        });

        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setOnButtonsClickListener(
                new TitleBar.OnRightButtonClickListener() {

                    @Override
                    public void onRightClick(View view) {
                        // The right title-bar button only shows a toast.
                        ToastUtil.showLongToastMsg(R.string.features_coming_soon);
                    }
                });
    }

    /**
     * Points NettyClient at the host and port returned by the server and sets the product's
     * instrument code, then opens the product screen. If the request fails, the screen still opens
     * and NettyClient keeps its previous host, port and type.
     */
    private void requestFuturesQuotationServer(final ProductListItem productListItem) {
        final Product product = productListItem.getProduct();
        ProgressDialog.showProgressDialog(this);
        new RequestBuilder().url(ApiConfig.getFullUrl("/futuresquota/getQuotaUrl"))
                .clazz(FuturesQuotaServer.class)
                .listener(new Response.Listener<FuturesQuotaServer>() {
                    @Override
                    public void onResponse(FuturesQuotaServer response) {
                        ProgressDialog.dismissProgressDialog();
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
                        startProductActivity(productListItem);
                    }
                }).create().send(getRequestTag());
    }

    /**
     * hasOrders is false when the row has no count attached, for example when logged out or before
     * counts arrive. For cash commodities nothing is opened.
     */
    private void startProductActivity(ProductListItem productListItem) {
        Product product = productListItem.getProduct();
        PositionOrderCount orderCount = productListItem.getOrderCount();
        boolean hasOrders;
        if (orderCount != null) {
            hasOrders = orderCount.hasScoreOrders();
        } else {
            hasOrders = false;
        }
        if (!product.isCashCommodity()) {
            GoldHoldingActivity.enter(this, product, hasOrders);
        }
    }

    /**
     * Both header values are formatted with thousands separators. The frozen value comes from
     * getCurCashScore and is inserted into the frozen_score string.
     */
    private void updateUserFinancesView() {
        UserFinances userFinances = UserInfoManager.getInstance().getUserFinances();
        if (userFinances != null) {
            mAvailableScore.setText(FinancialUtil.formatWithThousandsSeparatorAndAccurate(userFinances.getScore()));
            String frozenScore = TextUtil.getFormatString(this, R.string.frozen_score,
                    FinancialUtil.formatWithThousandsSeparatorAndAccurate(userFinances.getCurCashScore()));
            mFrozenScore.setText(frozenScore);
        } else {
            mAvailableScore.setText("0");
            String frozenScore = TextUtil.getFormatString(this, R.string.frozen_score, "0");
            mFrozenScore.setText(frozenScore);
        }
    }
}
