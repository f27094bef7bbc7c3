/*
 * Shows a pull-to-refresh list of hot-profit ranking entries, topped by a header with the three
 * leading blocks and a rank title. Each onResume fires two independent requests: block ranking
 * through H5DataCenter, answered in mStockRankHandler, and page 1 of the hot-profit list over
 * HTTP, answered in mHandlerHotProfit. A successful list page is appended to mHotEarningListData,
 * and then one realtime quote is requested per holding stock; each quote lands in
 * mRealtimeHandler, which caches it and redraws the adapter. mPageNo is shared by the request and
 * response paths: it is set when a page is requested and stepped back when that page fails or
 * comes back empty. Views must be built in onActivityCreated before any handler callback touches
 * them.
 */
package com.talrivex.magnifier.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockRealtime;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.RankPersonHoldingActivity;
import com.talrivex.magnifier.activity.StockHotIndustryActivity;
import com.talrivex.magnifier.activity.StockPlateActivity;
import com.talrivex.magnifier.activity.StockSearchActivity;
import com.talrivex.magnifier.adapter.HotEarningsAdapter;
import com.talrivex.magnifier.entity.HoldingStock;
import com.talrivex.magnifier.h5.DataCenterMessage;
import com.talrivex.magnifier.h5.H5DataCenter;
import com.talrivex.magnifier.model.StockBlockModel;
import com.talrivex.magnifier.model.gson.HotEarningModel;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.network.http.HttpServiceHelper;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.ListUtil;
import com.talrivex.magnifier.utils.StockCacheUtil;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.view.TodayLeadStocks;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 理财买点
 */
public class FinancingToBuyFragment extends Fragment implements View.OnClickListener {

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private HotEarningsAdapter mHotEarningsAdapter;
    private LinearLayout mTop1Stock;
    private LinearLayout mTop2Stock;
    private LinearLayout mTop3Stock;
    private TextView mMoreStocks;
    private TodayLeadStocks mTodayLeadStocks;
    private TextView mFixedLatestEarningsRankHeader;
    private TextView mEmbeddedLatestEarningsRankHeader;

    /**
     * One-based number of the last page requested. The response handlers read it to decide between
     * replacing and appending, and decrement it on failure so the next pull-up asks for the same
     * page again.
     */
    private int mPageNo;

    /**
     * Rows accumulated across all loaded pages; page 1 empties it first.
     */
    private List<HotEarningModel> mHotEarningListData = new ArrayList<>();
    /**
     * Block rankings in response order; the first three fill the header views, and header clicks
     * open them by index.
     */
    private List<StockBlockModel> mStockBlockModelList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_financing_to_buy, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
    }

    private void initUI() {
        // Order matters: the pull-to-refresh view must exist before initListView takes its inner
        // ListView, and mTodayLeadStocks must exist before it is added as a header.
        initTitle();
        initPullToRefreshListView();
        initTodayLeadStocks();
        initListView();
        mFixedLatestEarningsRankHeader = (TextView) getView().findViewById(R.id.fixed_latest_earning_rank_header);
        // The pinned copy of the rank title starts hidden; the scroll listener shows it once the
        // embedded copy has scrolled away.
        mFixedLatestEarningsRankHeader.setVisibility(View.GONE);
    }

    private void initTitle() {
        TextView title = (TextView) getView().findViewById(R.id.tv_title);
        title.setText(R.string.finance_purchases);
        View backView = getView().findViewById(R.id.iv_back);
        // INVISIBLE rather than GONE keeps the back icon's space, so the title layout does not
        // shift.
        backView.setVisibility(View.INVISIBLE);
        View searchView = getView().findViewById(R.id.iv_search);
        searchView.setOnClickListener(this);
    }

    private void initListView() {
        mEmbeddedLatestEarningsRankHeader = (TextView) View.inflate(getActivity(), R.layout.layout_latest_earnings_rank_header, null);
        mListView = mPullToRefreshListView.getRefreshableView();
        // Both list headers are added before setAdapter, which older Android releases require.
        mListView.setDivider(null);
        mListView.setHeaderDividersEnabled(false);
        mListView.addHeaderView(mTodayLeadStocks);
        mListView.addHeaderView(mEmbeddedLatestEarningsRankHeader);
        mHotEarningsAdapter = new HotEarningsAdapter(getActivity());
        mListView.setAdapter(mHotEarningsAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows were added without data, so their item is null and the check below
                // ignores taps on them.
                HotEarningModel model = (HotEarningModel) parent.getItemAtPosition(position);
                if (model != null) {
                    Intent intent = new Intent(getActivity(), RankPersonHoldingActivity.class);
                    ArrayList<HoldingStock> orderList = model.getOrderList();
                    intent.putExtra("nickName", model.getNickName());
                    intent.putExtra("headPic", model.getHeadPic());
                    intent.putExtra("sign", model.getPersonalSign());
                    intent.putParcelableArrayListExtra("model_array", orderList);
                    startActivityForResult(intent, 0);
                }
            }
        });
    }

    private void initTodayLeadStocks() {
        mTodayLeadStocks = new TodayLeadStocks(getActivity());
        mTop1Stock = mTodayLeadStocks.getTop1Stock();
        mTop2Stock = mTodayLeadStocks.getTop2Stock();
        mTop3Stock = mTodayLeadStocks.getTop3Stock();
        mMoreStocks = mTodayLeadStocks.getMoreStocks();

        mTop1Stock.setOnClickListener(this);
        mTop2Stock.setOnClickListener(this);
        mTop3Stock.setOnClickListener(this);
        mMoreStocks.setOnClickListener(this);
    }

    private void initPullToRefreshListView() {
        mPullToRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.lv_latest_earnings_rank);
        // BOTH enables pull-down (reload from page 1) and pull-up (next page).
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestHotProfitListData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up loads the page after the last one loaded. Pull-down restarts from
                // page 1.
                requestHotProfitListData(mPageNo + 1);
            }
        });


        mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Rows 0 and 1 are at the top of the list, where the embedded title is still on
                // screen. From index 2 on, the fixed title is shown in its place.
                if (firstVisibleItem > 1) {
                    mFixedLatestEarningsRankHeader.setVisibility(View.VISIBLE);
                } else {
                    mFixedLatestEarningsRankHeader.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the fragment, which lets it touch views directly.
     */
    private Handler mHandlerHotProfit = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mPullToRefreshListView != null) {
                // Stopped first so the refresh spinner ends whatever the outcome below.
                mPullToRefreshListView.onRefreshComplete();
            }
            // what == 1 marks a delivered response, with the JSON body as a string in msg.obj; any
            // other value is treated as a network failure.
            if (msg.what == 1) {
                String error = (String) msg.obj;
                Type type = new TypeToken<ListResponse<HotEarningModel>>() {
                }.getType();
                Gson gson = new Gson();
                ListResponse<HotEarningModel> tempModel = gson.fromJson(error, type);

                if (tempModel.isSuccess()) {
                    processResponseData(tempModel.getData());
                } else {
                    // Rollback example: if page 3 fails, mPageNo becomes 2 and the next pull-up
                    // requests page 3 again. After a failed page 1 it becomes 0, and a pull-up
                    // then asks for page 1.
                    mPageNo--;
                    ToastUtil.showShortToastMsg(tempModel.getMsg());
                }
            } else {
                mPageNo--;
                ToastUtil.showShortToastMsg(R.string.network_error);
            }
        }
    };

    private Handler mStockRankHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.obj != null) {
                switch (msg.what) {
                    case H5DataCenter.FUNC_BLOCK_RANKING: {
                        DataCenterMessage message = (DataCenterMessage) msg.obj;
                        ArrayList<StockRealtime> list = message.getMessageData((ArrayList<StockRealtime>) null);
                        // The list is rebuilt from scratch on each response, and null entries are
                        // skipped. Indexes 0 to 2 therefore refer to the first three non-null
                        // blocks.
                        mStockBlockModelList.clear();
                        for (int i = 0, size = list.size(); i < size; i++) {
                            StockRealtime rtStockItem = list.get(i);
                            if (rtStockItem != null) {
                                StockBlockModel tempStockBlockModel = new StockBlockModel();
                                tempStockBlockModel.setBlockName(rtStockItem.getName());
                                tempStockBlockModel.setChangePercent(FinancialUtil.formatToPercentage(rtStockItem.getPriceChangePrecent()));
                                tempStockBlockModel.setBlockCode(rtStockItem.getCode());
                                tempStockBlockModel.setFallCount(rtStockItem.FallCount);
                                tempStockBlockModel.setRiseCount(rtStockItem.RiseCount);
                                tempStockBlockModel.setTotalStocks(rtStockItem.TotalStocks);
                                tempStockBlockModel.setChange(FinancialUtil.accurateTheSecondDecimalPlace(Double.valueOf(rtStockItem.getPriceChange())));
                                tempStockBlockModel.setPrice(FinancialUtil.accurateTheSecondDecimalPlace(Double.valueOf(rtStockItem.getNewPrice())));
                                mStockBlockModelList.add(tempStockBlockModel);
                            }
                        }
                        // The header is updated only when at least three blocks arrived;
                        // updateViewData checks this.
                        updateViewData();
                    }
                    break;
                }
            }
        }
    };

    private Handler mRealtimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.obj != null) {
                switch (msg.what) {
                    case H5DataCenter.FUNC_REALTIME: {
                        DataCenterMessage message = (DataCenterMessage) msg.obj;
                        StockRealtime realtimeResult = message.getMessageData((StockRealtime) null);
                        // Each quote is cached and then triggers a full adapter redraw, one per
                        // holding stock requested.
                        StockCacheUtil.getInstance().add(realtimeResult);
                        mHotEarningsAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    };

    public void requestHotProfitListData(int pageNo) {
        // Set before sending because the response handler reads it. If a second request goes out
        // before the first answers, both responses are judged against the later page number.
        mPageNo = pageNo;
        List<NameValuePair> httpParams = new ArrayList<>();
        httpParams.add(new BasicNameValuePair("pageNo", String.valueOf(mPageNo)));
        // Ten rows per page.
        httpParams.add(new BasicNameValuePair("pageSize", String.valueOf(10)));
        HttpServiceHelper service = new HttpServiceHelper();
        service.send("/order/order/hotProfitRank", httpParams, mHandlerHotProfit);
    }

    public void requestRankData() {
        // The answer arrives in mStockRankHandler under FUNC_BLOCK_RANKING.
        H5DataCenter.getInstance().queryRankingStocksData(0, 10, mStockRankHandler, null);
    }

    private void updateViewData() {
        // isAdded() guards the getResources() calls below against a fragment that is already
        // detached when the ranking arrives.
        if (ListUtil.isNotEmpty(mStockBlockModelList) && mStockBlockModelList.size() >= 3 && isAdded()) {

            TextView top1StockName = (TextView) mTop1Stock.findViewById(R.id.top1_stock_name);
            TextView top2StockName = (TextView) mTop2Stock.findViewById(R.id.top2_stock_name);
            TextView top3StockName = (TextView) mTop3Stock.findViewById(R.id.top3_stock_name);
            TextView top1StockPercent = (TextView) mTop1Stock.findViewById(R.id.top1_stock_percent);
            TextView top2StockPercent = (TextView) mTop2Stock.findViewById(R.id.top2_stock_percent);
            TextView top3StockPercent = (TextView) mTop3Stock.findViewById(R.id.top3_stock_percent);
            ProgressBar top1StockProgress = (ProgressBar) mTop1Stock.findViewById(R.id.top1_stock_progress);
            ProgressBar top2StockProgress = (ProgressBar) mTop2Stock.findViewById(R.id.top2_stock_progress);
            ProgressBar top3StockProgress = (ProgressBar) mTop3Stock.findViewById(R.id.top3_stock_progress);

            String name1 = mStockBlockModelList.get(0).getBlockName();
            String name2 = mStockBlockModelList.get(1).getBlockName();
            String name3 = mStockBlockModelList.get(2).getBlockName();

            String percent1 = mStockBlockModelList.get(0).getChangePercent();
            String percent2 = mStockBlockModelList.get(1).getChangePercent();
            String percent3 = mStockBlockModelList.get(2).getChangePercent();

            top1StockName.setText(name1);
            top2StockName.setText(name2);
            top3StockName.setText(name3);

            boolean bTop1 = true, bTop2 = true, bTop3 = true;

            // A sign is added only to non-negative values, so every displayed change carries one.
            // The flag records a negative value so it can be coloured green; non-negative values
            // are red.
            if (percent1.charAt(0) != '-') {
                percent1 = "+" + percent1;
            } else {
                bTop1 = false;
            }
            if (percent2.charAt(0) != '-') {
                percent2 = "+" + percent2;
            } else {
                bTop2 = false;
            }
            if (percent3.charAt(0) != '-') {
                percent3 = "+" + percent3;
            } else {
                bTop3 = false;
            }

            // Drops the last character of each string. For a formatted value such as "2.35%",
            // percent1 is now "+2.35", and scaleUnitFontSize draws the "%" unit at 0.5625 of the
            // size.
            percent1 = percent1.substring(0, percent1.length() - 1);
            percent2 = percent2.substring(0, percent2.length() - 1);
            percent3 = percent3.substring(0, percent3.length() - 1);

            top1StockPercent.setText(FinancialUtil.scaleUnitFontSize(percent1, 0.5625f, "%"));
            top2StockPercent.setText(FinancialUtil.scaleUnitFontSize(percent2, 0.5625f, "%"));
            top3StockPercent.setText(FinancialUtil.scaleUnitFontSize(percent3, 0.5625f, "%"));

            // Cuts one more trailing character before parsing. "+2.35" becomes "+2.3", which
            // Double.valueOf accepts with its sign; times 10 and made absolute, that gives
            // progress 23. A change of -1.20 likewise yields 12.
            String strProgress1 = percent1.substring(0, percent1.length() - 1);
            int progress1 = (int) Math.abs(Double.valueOf(strProgress1) * 10);
            top1StockProgress.setProgress(progress1);
            if (!bTop1) {
                top1StockProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_layer_green));
                top1StockPercent.setTextColor(getResources().getColor(R.color.green_bright));
            } else {
                top1StockProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_layer_red));
                top1StockPercent.setTextColor(getResources().getColor(R.color.red_bright));
            }


            String strProgress2 = percent2.substring(0, percent2.length() - 1);
            int progress2 = (int) Math.abs(Double.valueOf(strProgress2) * 10);
            top2StockProgress.setProgress(progress2);
            if (!bTop2) {
                top2StockProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_layer_green));
                top2StockPercent.setTextColor(getResources().getColor(R.color.green_bright));
            } else {
                top2StockProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_layer_red));
                top2StockPercent.setTextColor(getResources().getColor(R.color.red_bright));
            }


            String strProgress3 = percent3.substring(0, percent3.length() - 1);
            int progress3 = (int) Math.abs(Double.valueOf(strProgress3) * 10);
            top3StockProgress.setProgress(progress3);
            if (!bTop3) {
                top3StockProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_layer_green));
                top3StockPercent.setTextColor(getResources().getColor(R.color.green_bright));
            } else {
                top3StockProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_layer_red));
                top3StockPercent.setTextColor(getResources().getColor(R.color.red_bright));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from any activity started here, so the header
        // refreshes and the list restarts at page 1.
        requestRankData();
        requestHotProfitListData(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                startActivityForResult(new Intent(getActivity(), StockSearchActivity.class), 0);
                break;
            case R.id.tv_more_stocks:
                startActivityForResult(new Intent(getActivity(), StockHotIndustryActivity.class), 0);
                break;
            // The three header blocks map to indexes 0, 1 and 2 of mStockBlockModelList.
            case R.id.top1_stock:
                processStockPlate(0);
                break;
            case R.id.top2_stock:
                processStockPlate(1);
                break;
            case R.id.top3_stock:
                processStockPlate(2);
                break;
            default:
                break;
        }
    }

    private void processStockPlate(int index) {
        // The size check makes a tap before the ranking has arrived (empty list) do nothing
        // instead of failing.
        if (mStockBlockModelList != null && mStockBlockModelList.size() > index) {
            StockBlockModel model = mStockBlockModelList.get(index);
            if (model != null) {
                Intent intent = new Intent(getActivity(), StockPlateActivity.class);
                intent.putExtra("block_code", model.getBlockCode());
                intent.putExtra("block_name", model.getBlockName());
                intent.putExtra("block_price", model.getPrice());
                intent.putExtra("fall_count", model.getFallCount());
                intent.putExtra("rise_count", model.getRiseCount());
                intent.putExtra("total_stocks", model.getTotalStocks());
                intent.putExtra("price_change", model.getChange());
                intent.putExtra("price_change_percent", model.getChangePercent());
                startActivityForResult(intent, 0);
            }
        }
    }

    private void processResponseData(List<HotEarningModel> data) {
        // Page 1 replaces the rows, either on first load or on pull-down. Later pages append.
        if (mPageNo == 1) {
            mHotEarningListData.clear();
            mHotEarningsAdapter.notifyDataSetChanged();
        }
        if (data != null && data.size() > 0) {
            mHotEarningListData.addAll(data);
            updateRankHoldingStockData();
            mHotEarningsAdapter.setModels(mHotEarningListData);
            mHotEarningsAdapter.notifyDataSetChanged();
        } else {
            // An empty page steps the counter back. If page 4 is empty, mPageNo becomes 3, so the
            // next pull-up tries page 4 again.
            mPageNo--;
        }
    }

    /**
     * Walks the whole accumulated list, not just the new page. Holdings from earlier pages are
     * therefore requested again on every append.
     */
    private void updateRankHoldingStockData() {
        for (int i = 0, count = mHotEarningListData.size(); i < count; i++) {
            HotEarningModel hotEarningModel = mHotEarningListData.get(i);
            if (hotEarningModel != null && hotEarningModel.getOrderList() != null) {
                List<HoldingStock> holdingStockList = hotEarningModel.getOrderList();
                for (int j = 0, jsize = holdingStockList.size(); j < jsize; j++) {
                    HoldingStock stock = holdingStockList.get(j);
                    requestRealtime(stock.getStockCode(), stock.getTypeCode());
                }
            }
        }
    }

    public void requestRealtime(String code, String codeType) {
        // The quote comes back asynchronously to mRealtimeHandler as FUNC_REALTIME.
        Stock stock = new Stock(code, codeType);
        H5DataCenter.getInstance().loadRealtime(stock, mRealtimeHandler, null);
    }
}
