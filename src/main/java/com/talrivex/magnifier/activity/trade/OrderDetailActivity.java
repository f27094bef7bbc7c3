/*
 * Shows one trade that arrives as a parcelable under the "order_detail" extra. onCreate reads the
 * model, initView looks up the views and sets the title, and updateDetailView fills them in. Both
 * steps run only when the model is non-null, so a missing extra leaves the inflated layout
 * untouched. The profit line is computed here from prices and quantity rather than read from the
 * model.
 */
package com.talrivex.magnifier.activity.trade;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.model.gson.TradeRecordModel;

import java.math.BigDecimal;

public class OrderDetailActivity extends BaseActivity {
	/**
	 * Null when the intent carries no "order_detail" extra.
	 */
	TradeRecordModel mTradeRecordModel;
	private int m_nOrderID = 0;
	private TextView m_tv_Title, m_tv_profit, m_tv_order_type, m_tv_amt,
			m_tv_stock_name, m_tv_stock_quantity, m_tv_loss_amt,
			m_tv_counter_fee, m_tv_buy_price, m_tv_sale_price, m_tv_order_id,
			m_tv_create_date;
	private TextView textview_date_create;
	private TextView textview_date_finish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_buy_order_detail);
		Intent intent = getIntent();
		if (intent != null) {
			mTradeRecordModel = intent.getParcelableExtra("order_detail");
		}
		initView();
		if (mTradeRecordModel != null) {
			updateDetailView();
		}
	}

	/**
	 * All lookups sit inside the model check. updateDetailView can use these fields only because
	 * it is called under the same condition.
	 */
	private void initView() {
		if (mTradeRecordModel != null) {
			m_tv_Title = (TextView) findViewById(R.id.tv_title);
			m_tv_profit = (TextView) findViewById(R.id.tv_profit_text);
			m_tv_order_type = (TextView) findViewById(R.id.finacy_alllocation_tv);
			m_tv_amt = (TextView) findViewById(R.id.mutiple_tv);
			m_tv_stock_name = (TextView) findViewById(R.id.tv_stock_name);
			m_tv_stock_quantity = (TextView) findViewById(R.id.cash_fund_tv);
			m_tv_loss_amt = (TextView) findViewById(R.id.counter_fee_tv);
			m_tv_counter_fee = (TextView) findViewById(R.id.tv_counter_fee);
			m_tv_order_id = (TextView) findViewById(R.id.total_interest_tv);
			m_tv_create_date = (TextView) findViewById(R.id.sysset_sale_date_tv);
			m_tv_buy_price = (TextView) findViewById(R.id.buy_price_tv);
			m_tv_sale_price = (TextView) findViewById(R.id.display_id_tv);
			textview_date_create = (TextView) findViewById(R.id.textview_date_create);
			textview_date_finish = (TextView) findViewById(R.id.textview_date_finish);
			m_tv_Title.setText(R.string.order_detail);
			ImageView iv = (ImageView) findViewById(R.id.iv_search);
			if (iv != null) {
				iv.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Profit uses the sale price when it is non-empty and otherwise the current price. For
	 * example, sale 10.50, buy 10.00 and count 200 give 0.50 × 200 = 100.0, shown as "+100.0".
	 * With neither price, changeValue stays 0.0. Buy price and buy count must parse as numbers
	 * whenever either branch runs.
	 */
	private void updateDetailView() {
		Double changeValue = 0.0;
		Resources res = getResources();
		if (mTradeRecordModel.getSalePrice()!= null
				&& mTradeRecordModel.getSalePrice().length() > 0) {
			changeValue = ((Double.parseDouble(mTradeRecordModel.getSalePrice()) - Double
					.parseDouble(mTradeRecordModel.getBuyPrice())) * Integer
					.parseInt(mTradeRecordModel.getBuyCount()));
		} else if(mTradeRecordModel.getCurPrice() != null){
			changeValue = ((Double.parseDouble(mTradeRecordModel.getCurPrice()) - Double
					.parseDouble(mTradeRecordModel.getBuyPrice())) * Integer
					.parseInt(mTradeRecordModel.getBuyCount()));
		}
		
		// Rounds to two decimals half-up before converting back to a double, so 12.3456 becomes
		// 12.35 and 100.00 prints as "100.0".
		Double dIncome = new BigDecimal(changeValue).setScale(2,
				BigDecimal.ROUND_HALF_UP).doubleValue();
		String strChange;
		// Only a strictly positive change gets a plus sign. Zero and losses are both tinted green,
		// while gains keep the layout's default colour.
		if (changeValue > 0.0) {
			strChange = "+" + dIncome;
		} else {
			m_tv_profit.setTextColor(res.getColor(R.color.green_bright));
			strChange = "" + dIncome;
		}

		m_tv_profit.setText(strChange);
		m_tv_order_type.setText(R.string.text_order_type_1);
		m_tv_amt.setText(mTradeRecordModel.getOperateAmt());
		m_tv_stock_name.setText(mTradeRecordModel.getStockName());
		m_tv_stock_quantity.setText(mTradeRecordModel.getBuyCount());
		m_tv_loss_amt.setText(mTradeRecordModel.getLossFund());
		m_tv_counter_fee.setText(String.format(
				res.getString(R.string.include_counter_fee),
				mTradeRecordModel.getCounterFee()));
		m_tv_order_id.setText(mTradeRecordModel.getOrderId());
		m_tv_create_date.setText(mTradeRecordModel.getCreateDate());
		// Prices are the raw strings from the model, followed by the currency unit string.
		m_tv_buy_price.setText(mTradeRecordModel.getBuyPrice()
				+ res.getString(R.string.rmb_yuan));
		// This is the same non-empty test as the profit branch, so without a sale price the sale
		// field shows a placeholder instead.
		if (mTradeRecordModel.getSalePrice()!= null
				&& mTradeRecordModel.getSalePrice().length() > 0) {
			m_tv_sale_price.setText(mTradeRecordModel.getSalePrice()
					+ res.getString(R.string.rmb_yuan));
		} else {
			m_tv_sale_price.setText(R.string.temp_null);
		}
		// The create date appears both here and in m_tv_create_date.
		textview_date_create.setText(mTradeRecordModel.getCreateDate());
		textview_date_finish.setText(mTradeRecordModel.getFinishDate());
	}

	@Override
	public void backBtnListener(View v) {
		finish();
	}
}
