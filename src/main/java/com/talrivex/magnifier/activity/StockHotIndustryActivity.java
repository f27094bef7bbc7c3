/*
 * Lists industry blocks ranked by the data center, ten per request, under a header showing the two
 * market index quotes. initData builds the adapter, then sends three asynchronous requests to
 * H5DataCenter, each answered on its own Handler. The ranking handler turns each returned
 * StockRealtime into a StockBlockModel, appends it to mAdapterData and advances m_nListDataIndex,
 * which the footer pull uses as the offset for the next page. The two index handlers format price,
 * change and percentage into a header line and colour a state view. Tapping a row opens the block
 * screen with the model's fields as extras, and a RESULT_STOCK_PAGE result from any child is
 * passed up and closes this screen.
 */
package com.talrivex.magnifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockRealtime;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.HotIndustryAdapter;
import com.talrivex.magnifier.h5.DataCenterMessage;
import com.talrivex.magnifier.h5.H5DataCenter;
import com.talrivex.magnifier.h5.IDataCenter;
import com.talrivex.magnifier.model.StockBlockModel;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StockHotIndustryActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,View.OnClickListener {

	private ListView hot_in_lv;
	private HotIndustryAdapter hotIndustryAdapter;
	private IDataCenter mDataCenter;
	private TextView m_tv_title, m_tv_sh_index, m_tv_sz_index;
	private View m_view_sh_state, m_view_sz_state;
	private ImageView search_iv;
	private PullToRefreshView mPullToRefreshView;

	/**
	 * Rows are only ever appended here and never removed, so a list position equals an index into
	 * this list, which onItemClick relies on.
	 */
	List<StockBlockModel> mAdapterData = new ArrayList<StockBlockModel>();
	/**
	 * This is the offset of the next ranking page. It is advanced by the number of entries
	 * received, including null entries that were skipped.
	 */
	private int m_nListDataIndex = 0;


	
    private Handler mStockRankHandler = new Handler(new Handler.Callback() {

		@Override
        public boolean handleMessage(Message msg) {
            // Replies that arrive after the screen starts finishing are dropped. Otherwise the
            // footer spinner is stopped for any message, including one of another kind or one with
            // no data.
            if (!isFinishing()) {
                mPullToRefreshView.onFooterRefreshComplete();
                if (msg != null && msg.obj != null && msg.what == H5DataCenter.FUNC_BLOCK_RANKING) {
                    DataCenterMessage dataMessage = (DataCenterMessage)msg.obj;
                    // getMessageData is generic, and the element type is taken from this
                    // assignment.
                    ArrayList<StockRealtime> realtimes = dataMessage.getMessageData(null);
                    int count = realtimes.size();
                    for (int i = 0; i < count; i++) {
                        StockRealtime realtime = realtimes.get(i);
                        if (realtime == null)
                        	continue;
                        StockBlockModel model = new StockBlockModel();
                        model.setBlockName(realtime.getName());
                        // The change and percentage go through FinancialUtil, while the price
                        // below is kept as the plain String.valueOf text of the double.
                        model.setChangePercent(FinancialUtil.formatToPercentage(realtime.getPriceChangePrecent()));
                        model.setBlockCode(realtime.getCode());
                        model.setFallCount(realtime.FallCount);
                        model.setRiseCount(realtime.RiseCount);
                        model.setTotalStocks(realtime.TotalStocks);
                        model.setChange(FinancialUtil.accurateTheSecondDecimalPlace(realtime.getPriceChange()));
                        model.setPrice(String.valueOf(realtime.getNewPrice()));
                        ArrayList<StockRealtime> riseLeadingStocks = realtime.RiseLeadingStocks;
                        // Only the first entry is read as the leading rising stock. A null or empty
                        // list leaves the leader fields unset.
                        if (riseLeadingStocks != null && !riseLeadingStocks.isEmpty() && riseLeadingStocks.get(0) != null){
                        	model.setStockCode(riseLeadingStocks.get(0).getCode());
                        	model.setStockName(riseLeadingStocks.get(0).getName());
                        }
						mAdapterData.add(model);
                    }
                    // An empty page shows a toast and leaves the offset unchanged, so the next
                    // footer pull asks for the same offset again.
                    if (count > 0) {
                        hotIndustryAdapter.setModels(mAdapterData);
                        hotIndustryAdapter.notifyDataSetChanged();
                        m_nListDataIndex += count;
                        // The ListView is resized after every page, so it keeps growing to the
                        // full height of all rows loaded so far.
                        updateListView();
                    } else {
                        ToastUtil.showShortToastMsg(R.string.cant_get_data);
                    }
                }
            }
            return false;
        }
    });
	
    
	private Handler mRealtimeSHHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null && msg.obj != null && msg.what == H5DataCenter.FUNC_REALTIME) {
                DataCenterMessage dataMessage = (DataCenterMessage)msg.obj;
                StockRealtime realtime = dataMessage.getMessageData(null);
                String strSign = "";
                // A zero change counts as a rise and gets the "+" sign and red colour. For
                // example, a change of 0.0 shows as "+" with red, while -12.5 adds no sign and
                // shows green.
                if (realtime.getPriceChange() >= 0.0) {
                    strSign = "+";
                    m_view_sh_state.setBackgroundResource(R.color.stock_red);
                } else {
                    m_view_sh_state.setBackgroundResource(R.color.stock_green);
                }
                // The header line is price, change and percentage separated by two spaces, with
                // the same sign placed in front of both the change and the percentage.
                m_tv_sh_index.setText(FinancialUtil.formatWithThousandsSeparator(realtime.getNewPrice()) + "  "
                        + strSign + FinancialUtil.accurateTheSecondDecimalPlace(realtime.getPriceChange()) + "  "
                        + strSign + FinancialUtil.formatToPercentage(realtime.getPriceChangePrecent()));
            }
            return false;
        }
    });

    private Handler mRealtimeSZHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // This handler applies the same formatting as the handler above, but writes to the
            // second index's views.
            if (msg != null && msg.obj != null && msg.what == H5DataCenter.FUNC_REALTIME) {
                DataCenterMessage dataMessage = (DataCenterMessage)msg.obj;
                StockRealtime realtime = dataMessage.getMessageData(null);
                String strSign = "";
                if (realtime.getPriceChange() >= 0.0) {
                    strSign = "+";
                    m_view_sz_state.setBackgroundResource(R.color.stock_red);
                } else {
                    m_view_sz_state.setBackgroundResource(R.color.stock_green);
                }
                m_tv_sz_index.setText(FinancialUtil.formatWithThousandsSeparator(realtime.getNewPrice()) + "  " + strSign
                        + FinancialUtil.accurateTheSecondDecimalPlace(realtime.getPriceChange()) + "  "
                        + strSign + FinancialUtil.formatToPercentage(realtime.getPriceChangePrecent()));

            }
            return false;
        }
    });

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_hot_industry);

		initView();
		initData();
	}

	protected void initView() {
		hot_in_lv = (ListView) findViewById(R.id.hot_in_lv);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		m_tv_title = (TextView) findViewById(R.id.tv_title);
		m_tv_title.setText(R.string.hot_industry);
		m_tv_sh_index = (TextView) findViewById(R.id.tv_sh_index);
		m_tv_sz_index = (TextView) findViewById(R.id.tv_sz_index);
		m_view_sh_state = findViewById(R.id.view_sh_state);
		m_view_sz_state = findViewById(R.id.view_sz_state);
		search_iv = (ImageView) findViewById(R.id.iv_search);
		search_iv.setOnClickListener(this);
		findViewById(R.id.ll_sh_stock).setOnClickListener(this);
		findViewById(R.id.ll_sz_stock).setOnClickListener(this);
	}

	/**
	 * init data
	 */
	@Override
	public void initData() {
		// The adapter must exist before the requests below are sent, because the ranking handler
		// writes into it.
		hotIndustryAdapter = new HotIndustryAdapter(this);
		hot_in_lv.setAdapter(hotIndustryAdapter);

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// The timestamp is set once here and is not updated by later refreshes.
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		
		hot_in_lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mAdapterData directly, which holds only because the list is
				// append-only.
				StockBlockModel model = mAdapterData.get(position);
				if (model != null){
					Intent intent = new Intent(StockHotIndustryActivity.this, StockPlateActivity.class);
					intent.putExtra("block_code", model.getBlockCode());
					intent.putExtra("block_name", model.getBlockName());
					intent.putExtra("block_price", model.getPrice());
					intent.putExtra("fall_count", model.getFallCount());
					intent.putExtra("rise_count", model.getRiseCount());
					intent.putExtra("total_stocks", model.getTotalStocks());
					intent.putExtra("price_change", model.getChange());
					intent.putExtra("price_change_percent", model.getChangePercent());
					// The block screen is started with request code 0, the same code used for
					// search. onActivityResult therefore checks only the result code.
					StockHotIndustryActivity.this.startActivityForResult(intent, 0);
				}
			}
        });
	
	
        mDataCenter = H5DataCenter.getInstance();
        if (mDataCenter != null) {
            if (mStockRankHandler != null){
            	// The first page starts at offset 0, since nothing has been received yet, and asks
            	// for 10 rows.
            	mDataCenter.queryRankingStocksData(m_nListDataIndex, 10, mStockRankHandler, null);
            }
            if (mRealtimeSHHandler != null) {
                // The same code and type pairs are sent again in onClick when the index rows are
                // tapped.
                Stock activeStocks = new Stock("1A0001", "XSHG.MRI");
                mDataCenter.loadRealtime(activeStocks, mRealtimeSHHandler, null);
            }
            if ( mRealtimeSZHandler != null ) {
            	 Stock activeStocks = new Stock("2A01", "XSHE.MRI");
                 mDataCenter.loadRealtime(activeStocks, mRealtimeSZHandler, null);
            }
        }
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Asks for 10 more rows starting at the running offset, and appends them when the ranking
		// handler answers.
		if (mDataCenter != null && mStockRankHandler != null)
			mDataCenter.queryRankingStocksData(m_nListDataIndex, 10, mStockRankHandler,null);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The header pull only ends the refresh animation and does not reload any data.
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	/**
	 * 计算listView的高度并重新设置高度
	 */
	private void updateListView() {
		int totalHeight = 0;
		// Every row is inflated and measured, so the height covers all loaded rows at once.
		int count = hotIndustryAdapter.getCount();

		for (int i = 0; i < count; i++) {
			View listItem = hotIndustryAdapter.getView(i, null, hot_in_lv);
			// Passing 0 for both specs means UNSPECIFIED, so each row reports its natural size.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = hot_in_lv.getLayoutParams();
		// The number of dividers is rows minus one, taken from mAdapterData.size(). For example,
		// 10 rows of 60 px with 1 px dividers give 600 + 9 = 609 px.
		params.height = totalHeight
				+ (hot_in_lv.getDividerHeight() * (mAdapterData.size() - 1));
		hot_in_lv.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_search:
			intent = new Intent(StockHotIndustryActivity.this, StockSearchActivity.class);
			// Search is opened with request code 0, so its results also reach the result-code
			// switch below.
			startActivityForResult(intent, 0);
			break;

		case R.id.ll_sh_stock:
			intent = new Intent(StockHotIndustryActivity.this, StockMarketExchangeActivity.class);
			intent.putExtra("stock_code", "1A0001");
			intent.putExtra("stock_code_type", "XSHG.MRI");
			intent.putExtra("stock_name", "上证指数");
			startActivity(intent);
			break;
		case R.id.ll_sz_stock:
			intent = new Intent(StockHotIndustryActivity.this, StockMarketExchangeActivity.class);
			intent.putExtra("stock_code", "2A01");
			intent.putExtra("stock_code_type", "XSHE.MRI");
			intent.putExtra("stock_name", "深证成指");
			startActivity(intent);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child returning RESULT_STOCK_PAGE has its data forwarded to this screen's caller
		// before this screen closes.
		switch (resultCode) {
		case StockHallActivity.RESULT_STOCK_PAGE:
			setResult(StockHallActivity.RESULT_STOCK_PAGE, data);
			finish();
			break;
		}
	}
}
