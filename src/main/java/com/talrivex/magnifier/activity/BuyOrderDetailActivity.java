/*
 * Shows the details of one buy order whose id arrives as the "order_id" int extra. onCreate binds
 * the text views and builds a loading dialog. Because the model is still null at that point, it
 * then asks BuyOrderDetailManager for the order, sending the id and the user token, and shows the
 * dialog. The reply comes back through processHttpResponse for the "/order/order/orderStatus" url.
 * On status 200 the first model in the "model_array" list is kept, and updateDetailView copies its
 * fields into the views. The dialog is dismissed whenever the screen pauses or is destroyed.
 */
package com.talrivex.magnifier.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.controller.BuyOrderDetailManager;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.model.gson.BuyOrderDetailModel;

import java.util.ArrayList;

public class BuyOrderDetailActivity extends BaseActivity {
	private TextView m_tv_Title = null;
	private TextView m_tv_profit = null;
	private TextView m_tv_order_type = null;
	private TextView m_tv_amt = null;
	private TextView m_tv_stock_name = null;
	private TextView m_tv_stock_quantity = null;
	private TextView m_tv_loss_amt = null;
	private TextView m_tv_counter_fee = null;
	private TextView m_tv_order_id = null;
	private TextView m_tv_create_date = null;
	private TextView m_tv_buy_price = null;
	private TextView m_tv_sale_price = null;

	/**
	 * Order id read from the intent; getIntExtra falls back to 0, so 0 means no id was passed.
	 */
	private int m_nOrderID = 0;
	/**
	 * Stays null until a successful reply supplies a model; updateDetailView reads it without its
	 * own null check, so callers only invoke it after this is set.
	 */
	private BuyOrderDetailModel m_OrderDetailModel = null;
	private BuyOrderDetailManager m_BuyOrderDetailManager = null;
	private Dialog m_Dialog_Progress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_buy_order_detail);

		Intent intent = getIntent();
		if ( null != intent ) {
			m_nOrderID = intent.getIntExtra("order_id", 0);
		}

		if ( 0 == m_nOrderID ) {
			finish();
		}

		initView();
		this.initData();

		// initData leaves the model untouched, so on creation this branch requests the order from
		// the server; the else path only redraws from a model already held.
		if ( m_OrderDetailModel == null ) {
			InitManager();
		} else {
			updateDetailView();
		}
	}

	private void initView() {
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

		m_tv_Title.setText(R.string.order_detail);

		ImageView iv = (ImageView) findViewById(R.id.iv_search);
		if (iv != null) {
			iv.setVisibility(View.INVISIBLE);
		}

		// Built once and reused: InitManager shows it, processHttpResponse hides it, and onPause
		// and onDestroy dismiss it.
		m_Dialog_Progress = new Dialog(this, R.style.ProgressDialog);
		m_Dialog_Progress.setContentView(R.layout.activity_loading);
		m_Dialog_Progress.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (m_Dialog_Progress != null) {
			m_Dialog_Progress.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (m_Dialog_Progress != null) {
			m_Dialog_Progress.dismiss();
		}
	}

	@Override
	public void initData() {

	}

	/**
	 * The order id is sent as a string together with the login token; the reply arrives later in
	 * processHttpResponse, which hides the dialog shown here.
	 */
	private void InitManager () {
		m_BuyOrderDetailManager = new BuyOrderDetailManager(this);

		Bundle params = new Bundle();
		params.putString("orderId", "" + m_nOrderID);
		params.putString("token", UserInfoManager.getInstance().getToken());
		m_BuyOrderDetailManager.ProcessGetOrderDetail(params);
		m_Dialog_Progress.show();
	}

	@Override
	public void processHttpResponse(Message msg, String url) {
		super.processHttpResponse(msg, url);
		m_Dialog_Progress.hide();

		if ( null == msg ) {
			return;
		}
		if ( url.equals("/order/order/orderStatus") ) {
			if ( msg.what == 200 ) {
				//购买交易详情
				Bundle dataBundle = msg.getData();
				if ( dataBundle == null || dataBundle.size() < 1 ) {
					//数据获取失败处理。比如返回列表为空
					return;
				}

				ArrayList<BuyOrderDetailModel> models = dataBundle.getParcelableArrayList("model_array");
				if ( models != null && models.size() > 0 ) {
					// Only the first model is used, even if the list holds more.
					m_OrderDetailModel = models.get(0);
				}

				if ( m_OrderDetailModel != null ) {
					updateDetailView();
				}
			}
		}
	}

	/**
	 * Turns each model field into text with String.valueOf and fills the views, adding unit
	 * strings from resources after quantity, amounts and prices.
	 */
	private void updateDetailView () {
		String strOrderID = String.valueOf(m_OrderDetailModel.getOrderId());
		String strStockCom = m_OrderDetailModel.getStockCom();
		String strAmt = String.valueOf(m_OrderDetailModel.getAmt());
		String strQuantity = String.valueOf(m_OrderDetailModel.getQuantity());
		String strLossAmt = String.valueOf(m_OrderDetailModel.getLossAmt());
		String strCounterFee = String.valueOf(m_OrderDetailModel.getCounterFee());
		String strCreateDate = String.valueOf(m_OrderDetailModel.getCreateDate());
		String strSaleType = String.valueOf(m_OrderDetailModel.getSaleType());
		String strBuyPrice = String.valueOf(m_OrderDetailModel.getBuyPrice());
		String strLossProfit = String.valueOf(m_OrderDetailModel.getLossProfit());

		Resources res = getResources();
		// A leading '-' on the profit text, for example "-12.5", switches its color to green;
		// otherwise the color from the layout stays.
		if ( strLossProfit.charAt(0) == '-' ) {
			m_tv_profit.setTextColor(res.getColor(R.color.green_bright));
		}

		m_tv_profit.setText(strLossProfit);
		// The order type label is a fixed resource string, not a value from the model.
		m_tv_order_type.setText(R.string.text_order_type_1);
		m_tv_amt.setText(strAmt);
		m_tv_stock_name.setText(strStockCom);
		m_tv_stock_quantity.setText(strQuantity + res.getString(R.string.stock_per));
		m_tv_loss_amt.setText(strLossAmt + res.getString(R.string.rmb_yuan));
		// The counter fee text is inserted into the include_counter_fee format string through
		// String.format.
		m_tv_counter_fee.setText(String.format(res.getString(R.string.include_counter_fee), strCounterFee));
		m_tv_order_id.setText(strOrderID);
		m_tv_create_date.setText(strCreateDate);
		m_tv_buy_price.setText(strBuyPrice + res.getString(R.string.rmb_yuan));
		// This view shows the model's sale type value followed by the currency unit.
		m_tv_sale_price.setText(strSaleType + res.getString(R.string.rmb_yuan));
	}
}
