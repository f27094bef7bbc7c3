/*
 * Shows the signed-in user's favourite stocks with live quotes, under two index quote rows.
 * onAttach fetches page 1 of favourites through FavStockController, and each successful page is
 * appended to favStocks. That page is passed to H5DataCenter.loadListRealtime, and each returned
 * quote is merged into realtimeStocks through updateDataSource; realtimeStocks is the list
 * FavStockAdapter displays. A broadcast receiver counts ticks, and every third tick flagged
 * is_stock_refresh reloads both index rows and, while the fragment is shown, requotes every
 * favourite. The refreshing flag drops quote replies that arrive while page 1 is being reloaded,
 * so old quotes cannot refill the cleared lists.
 */
package com.talrivex.magnifier.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.talretia.lib.debug.SimpleLogger;
import cn.talretia.lib.module.net.volley.BaseRequest;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockRealtime;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.StockMainActivity;
import com.talrivex.magnifier.activity.StockMarketExchangeActivity;
import com.talrivex.magnifier.adapter.FavStockAdapter;
import com.talrivex.magnifier.controller.FavStockController;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.h5.DataCenterMessage;
import com.talrivex.magnifier.h5.H5DataCenter;
import com.talrivex.magnifier.model.newmodel.FavRealtimeStock;
import com.talrivex.magnifier.model.newmodel.FavStock;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.ToastUtil;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.List;

/**
 * Implements View.OnClickListener for the two index rows, which onViewCreated registers against
 * this fragment.
 */
public class FavStockFragment extends Fragment implements View.OnClickListener {

    /**
     * Favourites as returned by the server, accumulated across pages. attachFavStock uses it to
     * pair a quote with its fav id, and the timer requotes this whole list.
     */
    private List<FavStock> favStocks = new ArrayList<>();
    /**
     * Rows shown by the adapter. The adapter is built on this same list instance, so changing it
     * in place and then calling notifyDataSetChanged updates the screen.
     */
    private List<FavRealtimeStock> realtimeStocks = new ArrayList<>();
    private FavStockAdapter adapter;
    /**
     * True between onResume and onPause. Together with getUserVisibleHint it decides whether a
     * timer tick also requotes the favourites.
     */
    private boolean visible;
    private View bar;
    private ListView lv;
    private Button btAddFavStock;
    /**
     * Number of received ticks per update: with counter values 1, 2, 3, 4, 5, 6, only 3 and 6
     * trigger work.
     */
    private static final int PERIOD_TIME_UPDATE = 3;// 3秒钟更新
    private PullToRefreshScrollView ptr;
    /**
     * One-based page of favourites. Page 1 clears both lists in onFetchStart; pull-up increments
     * it so the next page is appended.
     */
    private int pageIndex = 1;

    /**
     * Counts every matching broadcast since the fragment was created and is never reset; only its
     * remainder modulo PERIOD_TIME_UPDATE matters.
     */
    private int mTimerCounter;
    /**
     * Keeps initReceiver from registering the same receiver twice when onViewCreated runs again
     * for a new view.
     */
    private boolean mTimerReceiverRegistered;
    private BroadcastReceiver mTimerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.action.update_per_second".equals(action)) {
                mTimerCounter++;
                if (mTimerCounter % PERIOD_TIME_UPDATE == 0) {
                    // The extra defaults to false, so a tick sent without it only logs and
                    // refreshes nothing.
                    boolean isStockRefresh = intent.getBooleanExtra("is_stock_refresh", false);
                    if (isStockRefresh) {
                        SimpleLogger.log_e("mTimerReceiver:", favStocks);
                        //刷新指数
                        requestStocksData();
                        if (favStocks == null || !getUserVisibleHint() || !visible) {
                            return;
                        }
                        // Requotes the full accumulated list, not just the most recently fetched
                        // page.
                        queryRealtimeData(favStocks);
                    } else {
                        SimpleLogger.log_e("mTimerReceiver:", "NOT_STOCK_REFRESH");
                    }

                }
            }
        }
    };
    /**
     * Set in onFetchStart only for page 1, and cleared on both fetch success and failure. While it
     * is true, the quote handler discards replies.
     */
    private boolean refreshing;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a signed-in user triggers the first fetch. Otherwise the lists stay empty and the
        // list's empty view, the add button, is shown.
        if (UserInfoManager.getInstance().isLogin()) {
            UserInfoManager.getInstance().getToken();
            // A new list is made before the first fetch; onViewCreated later hands this same
            // instance to the adapter.
            realtimeStocks = new ArrayList<>();
            refresh(pageIndex);
        }


    }

    @Override
    public void onResume() {
        visible = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
    }

    /**
     * loadListRealtime takes a Stock array, so each FavStock is copied into one in list order. A
     * null list returns without any request.
     */
    private void queryRealtimeData(List<FavStock> favStocks) {
        if (favStocks == null) {
            return;
        }
        Stock[] stocks = new Stock[favStocks.size()];
        for (int i = 0; i < favStocks.size(); i++) {
            stocks[i] = favStocks.get(i);
        }
        queryRealtimeStocks(stocks);
    }

    private void initReceiver() {
        if (mTimerReceiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.action.update_per_second");
        getActivity().registerReceiver(mTimerReceiver, filter);
        mTimerReceiverRegistered = true;
    }

    /**
     * Fills the first index row. It returns when the view is gone, because a reply can arrive
     * after the view has been destroyed.
     */
    private Handler mRealtimeSHHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (getView() == null) {
                return;
            }
            // 3001: data loaded successfully
            if (msg != null && msg.what == H5DataCenter.FUNC_REALTIME) {
                DataCenterMessage message = (DataCenterMessage) msg.obj;
                StockRealtime stockRealTime = message.getMessageData(null);
                double cur = stockRealTime.getPriceChange();
                TextView tv = (TextView) getView().findViewById(R.id.tv_sh_index);
                View state = getView().findViewById(R.id.v_sh_state);
                String sign = "";
                // Zero counts as a rise: the state bar turns red and both numbers get a plus sign.
                // A fall turns it green and adds no sign, so a negative value shows only whatever
                // sign the formatter produces.
                if (cur >= 0) {
                    sign = "+";
                    state.setBackgroundResource(R.color.stock_red);
                } else {
                    state.setBackgroundResource(R.color.stock_green);
                }
                tv.setText(FinancialUtil.formatWithThousandsSeparator(stockRealTime.getNewPrice()));
                tv = (TextView) getView().findViewById(R.id.tv_sh_index1);
                // Shows the change and the percentage change separated by two spaces, each with
                // the same prefix.
                tv.setText(sign + FinancialUtil.accurateTheSecondDecimalPlace(stockRealTime.getPriceChange()) + "  " + sign + FinancialUtil.formatToPercentage(stockRealTime.getPriceChangePrecent()));
            }
        }
    };
    /**
     * Same handling as the first index handler, but for the second row's views.
     */
    private Handler mRealtimeSZHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (getView() == null) {
                return;
            }
            if (msg != null && msg.what == H5DataCenter.FUNC_REALTIME) {
                DataCenterMessage message = (DataCenterMessage) msg.obj;
                StockRealtime stockRealTime = message.getMessageData(null);
                double cur = stockRealTime.getPriceChange();
                TextView tv = (TextView) getView().findViewById(R.id.tv_sz_index);
                View state = getView().findViewById(R.id.v_sz_state);
                String sign = "";
                if (cur >= 0) {
                    state.setBackgroundResource(R.color.stock_red);
                    sign = "+";
                } else {
                    state.setBackgroundResource(R.color.stock_green);
                }
                tv.setText(FinancialUtil.formatWithThousandsSeparator(stockRealTime.getNewPrice()));
                tv = (TextView) getView().findViewById(R.id.tv_sz_index1);
                tv.setText(sign + FinancialUtil.accurateTheSecondDecimalPlace(stockRealTime.getPriceChange()) + "  " + sign + FinancialUtil.formatToPercentage(stockRealTime.getPriceChangePrecent()));
            }
        }
    };

    /**
     * Each index gets its own handler, so every reply updates only its own row. Nothing is
     * requested when getInstance returns null.
     */
    private void requestStocksData() {
        H5DataCenter dataCenter = H5DataCenter.getInstance();
        if (dataCenter != null) {
            Stock stock = new Stock("1A0001", "XSHG.MRI");
            dataCenter.loadRealtime(stock, mRealtimeSHHandler, null);
            stock = new Stock("2A01", "XSHE.MRI");
            dataCenter.loadRealtime(stock, mRealtimeSZHandler, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fav_stock, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The receiver is registered once, on the first view creation, and unregistered in onDestroy.
        initReceiver();
        requestStocksData();
        bar = view.findViewById(R.id.ll_current_price_bar);
        // The current-price bar stays hidden until updateDataSource adds at least one quote.
        if (realtimeStocks == null || realtimeStocks.isEmpty()) {
            bar.setVisibility(View.GONE);
        }
        lv = (ListView) view.findViewById(R.id.lv);
        adapter = new FavStockAdapter(getActivity(), realtimeStocks);
        lv.setAdapter(adapter);


        btAddFavStock = (Button) view.findViewById(R.id.bt_add_fav_stock);
        // Adding a favourite is delegated to the host activity's iv_search view, so the host
        // layout must contain that id.
        btAddFavStock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().findViewById(R.id.iv_search).performClick();
                }
            }
        });
        // The add button doubles as the empty view, so the list shows it whenever there are no
        // rows.
        lv.setEmptyView(btAddFavStock);
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // The position indexes realtimeStocks directly because the adapter was built on
                // that list.
                final FavRealtimeStock stockRealtime = realtimeStocks
                        .get(position);
                // Without a fav id, removal cannot be sent to the server, so only a short failure
                // toast is shown.
                if (stockRealtime.getFavId() == null) {
                    ToastUtil.showShortToastMsg("删除失败");
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("是否要删除这支自选股?")
                            .setLeftButton("取消",
                                    new android.content.DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setRightButton("确定",
                                    new android.content.DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                            // Removal uses a controller obtained with the user
                                            // secret, while refresh obtains it with the token.
                                            FavStockController controller = FavStockController
                                                    .getInstance(UserInfoManager
                                                            .getInstance()
                                                            .getUserSecret());
                                            controller
                                                    .removeFav(
                                                            stockRealtime.getFavId(),
                                                            new FavStockController.OnRemoveListener() {

                                                                @Override
                                                                public void onRemoveStart(
                                                                        BaseRequest<Response<String>> request) {

                                                                }

                                                                @Override
                                                                public void onRemoveSuccess(
                                                                        String favId) {
                                                                    // Rows are removed locally only after the server
                                                                    // reports success. The empty fail callback leaves
                                                                    // the list unchanged.
                                                                    onFavStockRemove(stockRealtime);
                                                                }

                                                                @Override
                                                                public void onRemoveFail(
                                                                        VolleyError erro) {

                                                                }
                                                            });
                                        }
                                    }).create().show();
                }

                // Returning true consumes the long press, so the item click does not fire as well.
                return true;
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Opens the detail screen for the tapped row, passing its name and code.
                StockRealtime stockRealTime = realtimeStocks.get(position);
                if (stockRealTime == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), StockMainActivity.class);
                intent.putExtra("stock_name", stockRealTime.getName());
                intent.putExtra("stock_code", stockRealTime.getCode());
                startActivity(intent);
            }
        });
        // getView() is already set here because onCreateView has returned. Both index rows go to
        // this fragment's onClick.
        getView().findViewById(R.id.ll_sh_stock).setOnClickListener(this);
        getView().findViewById(R.id.ll_sz_stock).setOnClickListener(this);
        ptr = (PullToRefreshScrollView) view.findViewById(R.id.ptrSV);
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which appends the next
        // page.
        ptr.setMode(PullToRefreshBase.Mode.BOTH);
        // Lets the scroll content fill the viewport, so pulling works even when the list is short.
        ptr.getRefreshableView().setFillViewport(true);
        ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                refresh();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                pageIndex++;
                refresh(pageIndex);
            }
        });
    }

    /**
     * Removes the row from both lists, so the timer stops requoting it. Once no favourites remain,
     * the bar is hidden and the add button is shown.
     */
    private void onFavStockRemove(FavRealtimeStock stockRealtime) {
        realtimeStocks.remove(stockRealtime);
        favStocks.remove(stockRealtime);
        if (favStocks.isEmpty()) {
            bar.setVisibility(View.GONE);
            btAddFavStock.setVisibility(View.VISIBLE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Public entry point that restarts paging at page 1.
     */
    public void refresh() {
        pageIndex = 1;
        refresh(pageIndex);
    }

    /**
     * The parameter hides the field of the same name, so onFetchStart reads the field through
     * FavStockFragment.this.
     */
    private void refresh(int pageIndex) {
        String accessToken = UserInfoManager.getInstance()
                .getToken();
        FavStockController controller = FavStockController
                .getInstance(accessToken);
        controller.fetchFavStocksByPage(pageIndex,
                new FavStockController.OnFetchListener() {

                    @Override
                    public void onFetchStart(
                            BaseRequest<Response<List<FavStock>>> request) {
                        // Only a page-1 fetch clears the lists, showing an empty list at once and
                        // setting refreshing. Later pages keep what is already loaded.
                        if (FavStockFragment.this.pageIndex == 1) {
                            favStocks.clear();
                            realtimeStocks.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            refreshing = true;
                        }
                        SimpleLogger.log_e("onFetchStart", request.getUrlWithParams());
                    }

                    @Override
                    public void onFetchSuccess(List<FavStock> stocks) {
                        if (ptr != null) {
                            ptr.onRefreshComplete();
                        }
                        refreshing = false;
                        // The page is appended. After pages 1 and 2 of, for example, 20 items
                        // each, favStocks holds 40.
                        favStocks.addAll(stocks);
                        if (favStocks.isEmpty()) {
                            bar.setVisibility(View.GONE);
                            btAddFavStock.setVisibility(View.VISIBLE);
                        } else {
                            bar.setVisibility(View.VISIBLE);
                            btAddFavStock.setVisibility(View.GONE);
                        }
                        // Only the newly fetched page is quoted here; the timer later requotes the
                        // whole list.
                        queryRealtimeData(stocks);
                    }

                    @Override
                    public void onFetchFail(VolleyError erro) {
                        // The pull indicator is stopped on failure too, otherwise it would keep
                        // spinning.
                        if (ptr != null) {
                            ptr.onRefreshComplete();
                        }
                        refreshing = false;
                    }
                });
    }

    /**
     * The parameter hides the favStocks field. The array is forwarded unchanged, and replies come
     * back on this handler.
     */
    private void queryRealtimeStocks(Stock[] favStocks) {
        H5DataCenter dataCenter = H5DataCenter.getInstance();
        dataCenter.loadListRealtime(favStocks, new Handler() {

            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Replies are ignored once the fragment is detached, or while a page-1 reload has
                // cleared the lists.
                if (isDetached() || refreshing) {
                    SimpleLogger.log_e("查到了数据", "isDetached");
                    return;
                }
                if (msg != null && msg.what == H5DataCenter.FUNC_REALTIME) {
                    DataCenterMessage message = (DataCenterMessage) msg.obj;

                    // The payload is unchecked, hence the suppressed warning. A null payload adds
                    // nothing.
                    ArrayList<StockRealtime> fav = message.getMessageData(null);
                    if (fav != null) {
                        for (StockRealtime favRealTimes : fav) {
                            SimpleLogger.log_e("queryRealtimeStocks:", favRealTimes.getName());
                            updateDataSource(favRealTimes);
                        }
                    }
                }
            }

        }, null);
    }

    /**
     * Merges one quote into the shown rows. A quote whose code matches no favourite is ignored. A
     * code already shown is updated in place, and a new code is appended, so rows appear in the
     * order the quotes arrive.
     */
    private void updateDataSource(StockRealtime realtimeStock) {
        if (realtimeStock != null) {
            FavRealtimeStock favRealtimeStock = attachFavStock(realtimeStock);
            if (favRealtimeStock == null) {
                SimpleLogger.log_e("updateDataSource:", "查出来的股票" + realtimeStock.getName() + "不在自选股列表");
            } else {
                // The lookup compares codes case-insensitively against the rows already shown.
                if (isDataSourceContains(realtimeStock)) {
                    SimpleLogger.log_e("favRealtimeStock-isDataSourceContains:", favRealtimeStock.getName());
                    updateFavRealtimeStock(favRealtimeStock);
                } else {
                    if (refreshing) {
                        SimpleLogger.log_e("updateDataSource-刷新后", realtimeStocks.isEmpty());
                    }
                    SimpleLogger.log_e("updateDataSource-刷新后", favRealtimeStock.getName());
                    realtimeStocks.add(favRealtimeStock);
                }
                // The bar is visible exactly when at least one row exists.
                if (bar != null) {
                    bar.setVisibility(realtimeStocks != null
                            && !realtimeStocks.isEmpty() ? View.VISIBLE
                            : View.GONE);
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            SimpleLogger.log_e("updateDataSource:", "favRealtimeStock==null");
        }
    }

    /**
     * Linear scan of the shown rows by code, ignoring case. It stops at the first match and
     * returns false for a null quote.
     */
    private boolean isDataSourceContains(StockRealtime realtimeStock) {
        boolean contains = false;
        if (realtimeStock != null) {
            for (FavRealtimeStock favRealtimeStock : realtimeStocks) {
                if (favRealtimeStock.getCode().equalsIgnoreCase(realtimeStock.getCode())) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    /**
     * Replaces the first element that equals the new row through ListIterator.set, so the list
     * keeps its size and order. With no match, the list is left unchanged.
     */
    private void updateFavRealtimeStock(FavRealtimeStock favRealtimeStock) {
        ListIterator<FavRealtimeStock> e = realtimeStocks.listIterator();
        while (e.hasNext()) {
            FavRealtimeStock favStock = e.next();
            if (favStock.equals(favRealtimeStock)) {
                e.set(favRealtimeStock);
                break;
            }
        }
    }

    /**
     * Wraps the quote with the fav id of the first favourite whose code matches, ignoring case.
     * For example, a favourite with code abc1 and fav id 7 matches a quote with code ABC1 and
     * gives a row with fav id 7. It returns null when no favourite matches.
     */
    private FavRealtimeStock attachFavStock(StockRealtime realtimeStock) {
        FavRealtimeStock favRealtimeStock = null;
        for (FavStock favStock : favStocks) {
            if (favStock.getStockCode().equalsIgnoreCase(
                    realtimeStock.getCode())) {
                favRealtimeStock = new FavRealtimeStock(realtimeStock);
                favRealtimeStock.setFavId(favStock.getFavId());
                break;
            }
        }
        return favRealtimeStock;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver and clears the flag, so a later initReceiver can register it
        // again.
        getActivity().unregisterReceiver(mTimerReceiver);
        mTimerReceiverRegistered = false;
    }

    /**
     * Opens the market screen for the tapped index row, using the same code and code-type pairs as
     * requestStocksData plus a display name.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.ll_sh_stock) {
            Intent i = new Intent(getActivity(), StockMarketExchangeActivity.class);
            i.putExtra("stock_code", "1A0001");
            i.putExtra("stock_code_type", "XSHG.MRI");
            i.putExtra("stock_name", "上证指数");
            startActivity(i);
        } else if (id == R.id.ll_sz_stock) {
            Intent i = new Intent(getActivity(),
                    StockMarketExchangeActivity.class);
            i.putExtra("stock_code", "2A01");
            i.putExtra("stock_code_type", "XSHE.MRI");
            i.putExtra("stock_name", "深证成指");
            startActivity(i);
        }
    }
}
