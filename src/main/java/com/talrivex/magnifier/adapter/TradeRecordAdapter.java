package com.talrivex.magnifier.adapter;

import android.content.Context;

import com.talrivex.magnifier.model.newmodel.TradeRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The finished orders of the records screens, in the rows of StockTradeRecordAdapter; the screens
 * hand the list in with setModels.
 */
public class TradeRecordAdapter extends StockTradeRecordAdapter {

	public TradeRecordAdapter(Context context) {
		super(context, new ArrayList<TradeRecord>());
	}

	public void setModels(List<TradeRecord> models) {
		// The list is replaced without a notify; the caller must call notifyDataSetChanged.
		mDataSources = models;
	}

	public List<TradeRecord> getModels() {
		// Returns the adapter's own list, so changes made to it change the rows.
		return mDataSources;
	}
}
