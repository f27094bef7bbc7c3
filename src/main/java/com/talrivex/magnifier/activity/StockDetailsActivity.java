/*
 * Shows the detail screen for one stock. The name and code arrive as intent extras, and the code
 * is used to look up a realtime quote in the shared StockCacheUtil cache. That quote fills the
 * price, turnover, volume and 52-week fields. onCreate reads the extras and the cache before
 * calling initView, so initView already sees mStockRealtime set. initListener then wires the back
 * button, which closes the screen.
 */
package com.talrivex.magnifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellebex.quote.model.StockRealtime;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.utils.BigDecimalUtil;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.StockCacheUtil;

public class StockDetailsActivity extends BaseActivity implements View.OnClickListener{
    /** 股票名称 */
    private String mStockName;
    /** 股票代码 */
    private String mStockCode;
    /** 股票信息 */
    protected StockRealtime mStockRealtime;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_details);

        Intent intent = getIntent();
        mStockName = intent.getStringExtra("stock_name");
        mStockCode = intent.getStringExtra("stock_code");
        // A null code skips the cache lookup entirely and leaves mStockRealtime null.
        if (mStockCode != null)
            mStockRealtime = StockCacheUtil.getInstance().get(mStockCode);

        initView();
        initListener();
	}
	
	/**
	 * init view
	 */
	private void initView() {
	    TextView textView;
	    
	    TextView tvStockName = (TextView) findViewById(R.id.tv_stock_name);
	    TextView tvStockCode = (TextView) findViewById(R.id.tv_stock_code);
	    // Both extras must be non-empty. If either is missing or empty, neither view is set, so
	    // the name and code never appear half-filled and both keep their layout text.
	    if (!TextUtils.isEmpty(mStockName) && !TextUtils.isEmpty(mStockCode)) {
	        tvStockName.setText(mStockName);
	        tvStockCode.setText(mStockCode);
	    }
	    
	    // Without a cached quote for the stock_code extra, the quote fields keep their layout text.
	    if (mStockRealtime == null)
	        return;
	    
	    textView = (TextView) findViewById(R.id.tv_open_price);
	    // The open, previous close, high and low prices all go through the same FinancialUtil
	    // formatter as the 52-week values below.
	    textView.setText(FinancialUtil.accurateTheSecondDecimalPlace(mStockRealtime.getOpenPrice()));
	    
	    textView = (TextView) findViewById(R.id.tv_pre_close_price);
	    textView.setText(FinancialUtil.accurateTheSecondDecimalPlace(mStockRealtime.getPreClosePrice()));
	    
	    textView = (TextView) findViewById(R.id.tv_highest_price);
	    textView.setText(FinancialUtil.accurateTheSecondDecimalPlace(mStockRealtime.getHighPrice()));
	    
	    textView = (TextView) findViewById(R.id.tv_lowest_price);
        textView.setText(FinancialUtil.accurateTheSecondDecimalPlace(mStockRealtime.getLowPrice()));
        
        textView = (TextView) findViewById(R.id.tv_price_earnings_ratio);
        // The quote object is not read for this field or the other fixed fields below, so they
        // always show "--" once a quote exists.
        textView.setText("--");
        
        textView = (TextView) findViewById(R.id.tv_earnings_per_share);
        textView.setText("--");
        
        textView = (TextView) findViewById(R.id.tv_than);
        textView.setText("--");
        
        textView = (TextView) findViewById(R.id.tv_turnover_rate);
        // The turnover ratio is passed with the factor 100 to BigDecimalUtil.multiply. The product
        // is then given two decimal places by setScale(2), which has no rounding mode.
        textView.setText(BigDecimalUtil.multiply(mStockRealtime.getTurnoverRatio(), 100d).setScale(2).toString());
        
        textView = (TextView) findViewById(R.id.tv_net_asset_value_per);
        textView.setText("--");
        
        textView = (TextView) findViewById(R.id.tv_total_volume);
        textView.setText(FinancialUtil.addUnitOfHundredMillion(mStockRealtime.getTotalVolume()));
        
        textView = (TextView) findViewById(R.id.tv_week_highest);
        // A 52-week value of exactly 0.00 is treated as no data and shown as "--" instead of a
        // zero price. The same rule applies to the 52-week low below.
        if (mStockRealtime.get52WeekHighPrice() != 0.00)
            textView.setText(FinancialUtil.accurateTheSecondDecimalPlace(mStockRealtime.get52WeekHighPrice()));
        else
            textView.setText("--");
        
        textView = (TextView) findViewById(R.id.tv_weeks_minimum);
        if (mStockRealtime.get52WeekLowPrice() != 0.00)
            textView.setText(FinancialUtil.accurateTheSecondDecimalPlace(mStockRealtime.get52WeekLowPrice()));
        else
            textView.setText("--");
        
        textView = (TextView) findViewById(R.id.tv_circulation_capital);
        textView.setText("--");
        
        textView = (TextView) findViewById(R.id.tv_total_equity);
        textView.setText("--");
	}

    private void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            // The back arrow only closes this screen and sets no result for the caller.
            finish();
            break;

        default:
            break;
        }
    }
}
