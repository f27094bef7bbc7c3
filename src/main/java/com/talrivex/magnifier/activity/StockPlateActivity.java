/*
 * Shows the constituent stocks of one sector block, with the block's name, price, change and
 * rise/fall counts taken from the launching intent. Rows are fetched from the shared H5DataCenter
 * a page at a time, and replies come back through mStockHandler. The handler turns each
 * StockRealtime into a StockPlateModel, drops some of them, and appends the rest to mAdapterData,
 * which the adapter shows. A pull on the footer asks for the next page until the kept row count
 * reaches the block total. The rise and fall tabs clear the list, reset the offset and order, and
 * start again from the first page.
 */
package com.talrivex.magnifier.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.quote.model.StockRealtime;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.StockPlateAdapter;
import com.talrivex.magnifier.adapter.StockPlateAdapter.StockPlateModel;
import com.talrivex.magnifier.h5.DataCenterMessage;
import com.talrivex.magnifier.h5.H5DataCenter;
import com.talrivex.magnifier.h5.IDataCenter;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.StockCacheUtil;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.utils.Util;
import com.talrivex.magnifier.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 分类板块明细
 *
 */
public class StockPlateActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {
    private ListView m_lv_plate;
    private TextView m_tv_title;
    private TextView m_tv_plate_price;
    private TextView m_tv_plate_price_change;
    private TextView m_tv_rise_count;
    private TextView m_tv_fall_count;
    private LinearLayout m_layout_rise;
    private LinearLayout m_layout_fall;
    private View m_view_rise_state;
    private View m_view_fall_state;
    private ImageView search_iv;
    /**
     * Backing list handed to the adapter through setModels; it holds only rows that passed the
     * GEM/ST filter, so its size can lag behind the number of records actually fetched.
     */
    List<StockPlateModel> mAdapterData = new ArrayList<StockPlateModel>();
    private StockPlateAdapter stockPlateAdapter;
    private IDataCenter mDataCenter;
    private PullToRefreshView mPullToRefreshView;
    /**
     * Offset of the next page in the server's result, counted in raw records returned, not in rows
     * kept.
     */
    private int m_nListDataIndex = 0;
    /**
     * Sort order sent with each query: 1 for the rise tab (the default set in initData) and 0 for
     * the fall tab.
     */
    private int mOrderType;
    private String mStrChangePercent;
    private int mRiseCount;
    private int mFallCount;
    /**
     * Block size from the intent; paging stops once mAdapterData reaches it, and a missing extra
     * gives 0, which blocks every request.
     */
    private int mTotalStocks;
    private String mStrPrice;
    private String mStrBlockName;
    private String mStrBlockCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_plate);

        Intent intent = getIntent();
        mStrBlockCode = intent.getStringExtra("block_code");
        mStrBlockName = intent.getStringExtra("block_name");
        mStrPrice = intent.getStringExtra("block_price");

        // The block_price extra must be a numeric string: it is parsed, scaled by 1000 and
        // reformatted, so "1.2345" becomes 1234.5 before Util.getKeepDoubleString formats it; a
        // null or non-numeric value throws here.
        mStrPrice = Util.getKeepDoubleString(Double.valueOf(mStrPrice) * 1000);
        mFallCount = intent.getIntExtra("fall_count", 0);     //跌
        mRiseCount = intent.getIntExtra("rise_count", 0);       //涨
        mTotalStocks = intent.getIntExtra("total_stocks", 0);
        mStrChangePercent = intent.getStringExtra("price_change_percent");
        
        initView();
        initData();
    }


    protected void initView() {
        m_lv_plate = (ListView) findViewById(R.id.lv_plate);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        m_tv_title = (TextView) findViewById(R.id.tv_title);
        m_tv_plate_price = (TextView) findViewById(R.id.tv_plate_price);
        m_tv_plate_price_change = (TextView) findViewById(R.id.tv_plate_price_change);
        m_tv_rise_count = (TextView) findViewById(R.id.tv_rise_count);
        m_tv_fall_count = (TextView) findViewById(R.id.tv_fall_count);
        m_layout_rise = (LinearLayout) findViewById(R.id.layout_rise);
        m_layout_fall = (LinearLayout) findViewById(R.id.layout_fall);
        m_layout_rise.setOnClickListener(this);
        m_layout_fall.setOnClickListener(this);
        m_view_rise_state = (View) findViewById(R.id.view_rise_state);
        m_view_fall_state = (View) findViewById(R.id.view_fall_state);
        search_iv = (ImageView)findViewById(R.id.iv_search);
        search_iv.setOnClickListener(this);

        Resources res = getResources();
        m_tv_title.setText(mStrBlockName);
        m_tv_plate_price.setText(mStrPrice);
        String strSign = " ";
        // Requires a non-empty price_change_percent extra, since charAt(0) is read. Positive
        // values get a plus, so "1.5%" shows as "+1.5%", while "-0.8%" keeps its own minus after a
        // leading space.
        if (mStrChangePercent.charAt(0) != '-') {
            strSign = "+";
        }

        m_tv_plate_price_change.setText(strSign + mStrChangePercent);
        m_tv_rise_count.setText(res.getString(R.string.rise) + mRiseCount);
        m_tv_fall_count.setText(res.getString(R.string.fall) + mFallCount);

        // Opens the stock detail for the tapped row, using request code 0 so that onActivityResult
        // can forward a RESULT_STOCK_PAGE answer.
        m_lv_plate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                StockPlateModel model = (StockPlateModel) stockPlateAdapter.getItem(position);
                if (model != null) {
                    Intent intent = new Intent(StockPlateActivity.this,StockMainActivity.class);
                    intent.putExtra("stock_name", model.strStockName);
                    intent.putExtra("stock_code", model.strStockCode);
                    startActivityForResult(intent, 0);
                }
            }
        });

    }


    @Override
    public void initData(){
        stockPlateAdapter = new StockPlateAdapter(this);
        m_lv_plate.setAdapter(stockPlateAdapter);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // The refresh header only shows the time the screen opened; onHeaderRefresh never reloads
        // data, so this stamp is never updated.
        mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
        mDataCenter = H5DataCenter.getInstance();
        mOrderType =  1;    //涨

        requestBlockStocks();
    }

    //查询板块成分股
    private void requestBlockStocks() {
        // Only requests more when fewer rows are kept than the block total. Each call passes the
        // running offset and a page size of 10, and the reply arrives later on mStockHandler.
        if (mDataCenter != null && mStockHandler != null && mAdapterData.size() < mTotalStocks){
            mDataCenter.queryBlockStocks(mStrBlockCode, "XBHS.HY", mOrderType, m_nListDataIndex, 10,mStockHandler, null);
        }
    }

    /**
     * Created in a field initializer, so it exists before initData calls requestBlockStocks and is
     * bound to the thread that built the activity.
     */
    private Handler mStockHandler = new Handler(new Handler.Callback()
    {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            // Replies that come after the activity has started finishing are ignored, so no views
            // are touched once the screen is going away.
            if(!StockPlateActivity.this.isFinishing()){
            	// Stops the footer spinner for every message, including empty ones, so a failed
            	// page never leaves the spinner running.
            	mPullToRefreshView.onFooterRefreshComplete();
            	if (null == msg || null == msg.obj)
            		return false;
                switch (msg.what) {
                    case H5DataCenter.FUNC_BLOCK_STOCKS:
                    {
                        DataCenterMessage message = (DataCenterMessage)msg.obj;
                        ArrayList<StockRealtime> arrStockRealtime = message.getMessageData(null);
                        int nLen = arrStockRealtime.size();
                        for (int i = 0; i < nLen; i++) {
                            StockRealtime sr = arrStockRealtime.get(i);
                            if (null == sr) {
                                continue;
                            }
                            //缓存一份
                            StockCacheUtil.getInstance().add(sr);
                            // StockPlateModel is an inner class of the adapter, so it is created
                            // through the adapter instance.
                            StockPlateModel spm = stockPlateAdapter.new StockPlateModel();
                            spm.strStockName = sr.getName();
                            spm.strChangePrecent = FinancialUtil.formatToPercentage(sr.getPriceChangePrecent());
                            spm.strStockCode = sr.getCode();
                            spm.strPrice = String.valueOf(sr.getNewPrice());
                            spm.strTradeStatus = sr.getTradeStatus();
                            
                            // Rows whose code type contains "GEM" or whose name contains "ST"
                            // (this also matches "*ST") are cached but not shown.
                            if(!sr.getCodeType().contains("GEM") && !spm.strStockName.contains("ST") ){
                            	mAdapterData.add(spm);
                            }
                        }

                        stockPlateAdapter.setModels(mAdapterData);
                        stockPlateAdapter.notifyDataSetChanged();

                        // Advances by every record received, including nulls and filtered rows.
                        // For example, if 10 come back and 3 are dropped, the offset moves by 10
                        // while the list grows by 7.
                        m_nListDataIndex += nLen;
                        updateListView();
                    }
                    break;
                }
            }
            return false;
        }

    });

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        mDataCenter = H5DataCenter.getInstance();
        if (mAdapterData.size() < mTotalStocks) {
            requestBlockStocks();
        } else {
            mPullToRefreshView.onFooterRefreshComplete();
            ToastUtil.showShortToastMsg(R.string.cant_get_data);
        }
    }


    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mPullToRefreshView.onHeaderRefreshComplete();
    }


    /**
     * Sizes the ListView to its full content height by building and measuring every row, so the
     * list shows all rows without scrolling itself. For example, 3 rows of 100px with a 1px
     * divider give 3×100 + 2×1 = 302px.
     */
    private void updateListView() {
        int totalHeight = 0;
        for (int i = 0; i < stockPlateAdapter.getCount(); i++) {
            View listItem = stockPlateAdapter.getView(i, null, m_lv_plate);
            listItem.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = m_lv_plate.getLayoutParams();
        params.height = m_lv_plate.getDividerHeight() * (mAdapterData.size() - 1) + totalHeight;
        m_lv_plate.setLayoutParams(params);
    }


    @Override
    public void onClick(View arg0) {
        int id = arg0.getId();
        // Both tabs reset the same state in the same order: they clear the rows, notify the
        // adapter, rewind the offset, set the order and move the tab marker before asking for page
        // one. If the offset is not rewound, the first page of the new order is skipped.
        if (id == R.id.layout_rise) {
            mAdapterData.clear();
            stockPlateAdapter.setModels(mAdapterData);
            stockPlateAdapter.notifyDataSetChanged();
            m_nListDataIndex = 0;
            mOrderType  = 1;
            m_view_rise_state.setVisibility(View.VISIBLE);
            m_view_fall_state.setVisibility(View.INVISIBLE);
            requestBlockStocks();
        } else if (id == R.id.layout_fall) {
            mAdapterData.clear();
            stockPlateAdapter.setModels(mAdapterData);
            stockPlateAdapter.notifyDataSetChanged();
            m_nListDataIndex = 0;
            mOrderType  = 0;
            m_view_rise_state.setVisibility(View.INVISIBLE);
            m_view_fall_state.setVisibility(View.VISIBLE);
            requestBlockStocks();
        }else if (id == R.id.iv_search){
        	Intent intent  =  new Intent(StockPlateActivity.this,StockSearchActivity.class);
        	startActivityForResult(intent, 0);
        }

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	 // If a child screen returns RESULT_STOCK_PAGE, that result and its data are passed up to
    	 // this activity's caller and the activity closes; any other result code leaves it open.
    	 switch (resultCode){
    	 	case StockHallActivity.RESULT_STOCK_PAGE:
    	 		setResult(StockHallActivity.RESULT_STOCK_PAGE, data);
            	finish();
            	break;
    	 }
    }

}
