/*
 * Shows the details of one completed sell order, passed in as a serialized `StockResultsaleModel`
 * under the "stockResultsaleModel" extra. `onCreate` reads the model, `initView` binds the views,
 * and `initData` fills them. Profit or loss is coloured and placed in one of two slots by its
 * sign, and the traded amount switches to a ten-thousands format above 10000. Without a model,
 * only the title and back button are set up.
 */
package com.talrivex.magnifier.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.gson.StockResultsaleModel;
import com.talrivex.magnifier.utils.Util;

/**
 * 卖出订单详情
 * 
 */
public class StockSaleOrderDetailActivity extends BaseActivity{


	/**
	 * Several field names differ from the view ids they are bound to in `initView`; that binding,
	 * not the name, decides where each value is shown.
	 */
	private ImageView back_iv, search_iv;
	private TextView textview_date_create,textview_date_finish;
	private TextView tv_order_id,tv_create_date,tv_buy_price,tv_sale_price,tv_stock_name,tv_stock_quantity,tv_loss_amt,tv_counter_fee,tv_amt;
	private TextView tv_profit, tv_order_type;
	private TextView loseMoney_tv,markMoney_tv;
	private TextView tv_profit2;
	private TextView title_tv;
    private StockResultsaleModel stockResultsaleModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_sale_order_detail);
        // The model stays null when the extra is missing, and `initData` then skips every order
        // field.
        if (getIntent()!=null){
            stockResultsaleModel = (StockResultsaleModel) getIntent().getSerializableExtra("stockResultsaleModel");
        }
        initView();
        initData();
    }

	/**
	 * Must run before `initData`, which writes to every field assigned here.
	 */
	public void initView() {
		title_tv = (TextView) findViewById(R.id.tv_title);
		back_iv = (ImageView) findViewById(R.id.iv_back);
		search_iv = (ImageView) findViewById(R.id.iv_search);
		tv_profit = (TextView) findViewById(R.id.tv_profit_text);
		markMoney_tv = (TextView) findViewById(R.id.markMoney_tv);
		loseMoney_tv = (TextView) findViewById(R.id.loseMoney_tv);
		tv_order_type = (TextView) findViewById(R.id.finacy_alllocation_tv);
		tv_amt = (TextView) findViewById(R.id.mutiple_tv);
		tv_stock_name = (TextView) findViewById(R.id.tv_stock_name);
		tv_stock_quantity = (TextView) findViewById(R.id.cash_fund_tv);
		tv_loss_amt = (TextView) findViewById(R.id.counter_fee_tv);
		tv_order_id = (TextView) findViewById(R.id.total_interest_tv);
		tv_create_date = (TextView) findViewById(R.id.sysset_sale_date_tv);
		tv_buy_price = (TextView) findViewById(R.id.buy_price_tv);
		tv_sale_price = (TextView) findViewById(R.id.display_id_tv);
		tv_counter_fee = (TextView) findViewById(R.id.tv_counter_fee);
		textview_date_create = (TextView) findViewById(R.id.textview_date_create);
		textview_date_finish = (TextView) findViewById(R.id.textview_date_finish);

	}

	@Override
	public void initData() {
		search_iv.setVisibility(View.INVISIBLE);
		title_tv.setText("订单详情");
		back_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		// A positive result is shown with "+" in red in the gain slot and clears the loss slot.
		// Zero or negative is shown in green in the loss slot and clears the gain slot, so exactly
		// one slot holds the figure.
		if(stockResultsaleModel!=null) {
			Resources res = getResources();
			double dLossProfit = stockResultsaleModel.getLossProfit();
			String strProfit;
			if(dLossProfit > 0){
				strProfit = "+" + Util.toThousandFormatString(Util.getKeepDoubleString(dLossProfit));
				tv_profit.setText(strProfit);
				tv_profit.setTextColor(res.getColor(R.color.red_bright));
				markMoney_tv.setText(strProfit);
				markMoney_tv.setTextColor(res.getColor(R.color.red_bright));
				loseMoney_tv.setText("");
			}else{
				strProfit = Util.toThousandFormatString(Util.getKeepDoubleString(dLossProfit));
				tv_profit.setText(strProfit);
				tv_profit.setTextColor(res.getColor(R.color.green_bright));
				loseMoney_tv.setText(strProfit);
				loseMoney_tv.setTextColor(res.getColor(R.color.green_bright));
				markMoney_tv.setText("");
			}

			String strAmt;
			Double dAmt = stockResultsaleModel.getAmt();
			// Above 10000 the amount is truncated to an int before the ten-thousands format with
			// unit "元", e.g. 25000.7 is passed as 25000. Amounts up to 10000 keep their decimals
			// through `String.valueOf`.
			if(dAmt > 10000){
				strAmt = Util.toTenThousandString(dAmt.intValue(),"元");
			}else{
				strAmt = Util.toThousandFormatString(String.valueOf(dAmt));
			}
			tv_amt.setText(strAmt);
			tv_stock_name.setText(stockResultsaleModel.getStockCom());
			// Share count, loss amount, fee and prices are concatenated unformatted, with units
			// and the fee note as literal text.
			tv_stock_quantity.setText(stockResultsaleModel.getFactCount() + "股");
			tv_loss_amt.setText(stockResultsaleModel.getLossAmt() + "元");
			tv_counter_fee.setText("(含手续费用" + stockResultsaleModel.getCounterFee() + "元)");

			tv_order_id.setText(stockResultsaleModel.getOrderId());
			tv_create_date.setText(stockResultsaleModel.getCreateDate());
			tv_buy_price.setText(stockResultsaleModel.getBuyPrice() + "元");
			tv_sale_price.setText(stockResultsaleModel.getSalePrice() + "元");
			// The creation date is shown twice: in the order fields and beside the finish date.
			textview_date_create.setText(stockResultsaleModel.getCreateDate());
			textview_date_finish.setText(stockResultsaleModel.getFinishDate());
		}
		
		
	}
}
