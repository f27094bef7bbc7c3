/*
 * Rows of finished stock orders, bound through a holder that caches the row's three text views.
 * The date, time and amount are formatted by the helpers inherited from AbsTradeRecordAdapter.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.TradeRecord;

import java.util.List;

/**
 * Finished stock orders: the sale's day and time, the stock, and the profit or loss (red with "+",
 * green with "-").
 */
public class StockTradeRecordAdapter extends AbsTradeRecordAdapter<TradeRecord> {

	public StockTradeRecordAdapter(Context context, List<TradeRecord> dataSources) {
		super(context, dataSources);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The null root means the row is inflated without parent layout params.
			convertView = inflater.inflate(R.layout.adapter_stock_trade_record, (ViewGroup) null);
			viewHolder.tvDateAndTime = (TextView) convertView.findViewById(R.id.tv_date_and_time);
			viewHolder.tvStockName = (TextView) convertView.findViewById(R.id.stock_name_tv);
			viewHolder.tvProfit = (TextView) convertView.findViewById(R.id.tv_profit);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		TradeRecord record = mDataSources.get(position);
		// A null record leaves whatever a recycled row last showed.
		if (record != null) {
			// The date and time are joined with a single space.
			displayDateAndTime(viewHolder.tvDateAndTime, record.getSaleDate(), " ");
			viewHolder.tvStockName.setText(record.getStockName());
			if (record.getLossProfit() != null) {
				disPlayFlowAmount(viewHolder.tvProfit, record.getLossProfit(), 2);
			} else {
				// The text is cleared so that a recycled row does not keep an earlier record's
				// profit.
				viewHolder.tvProfit.setText("");
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvDateAndTime;
		TextView tvStockName;
		TextView tvProfit;
	}
}
