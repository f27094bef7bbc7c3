package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivex.magnifier.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The stocks of an industry block: name and code, price, and the change rate, red when rising and
 * green when falling.
 */
public class StockPlateAdapter extends DataSourcesAdapter<StockPlateAdapter.StockPlateModel> {

    /** One stock of the block, as the plate screen fills it from the quotes. */
    public class StockPlateModel {
        /**
         * This is an inner class, not a static one, so instances are made through an adapter
         * instance.
         */
        public String strStockName;
        public String strChangePrecent;
        public String strStockCode;
        public String strPrice;
        public int strTradeStatus;
    }

    public StockPlateAdapter(Context context) {
        super(context, new ArrayList<StockPlateModel>());
    }

    public void setModels(List<StockPlateModel> models) {
        // The list is replaced without a notify, so the caller must call notifyDataSetChanged.
        mDataSources = models;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // There is no holder here; the views are looked up on every bind.
            convertView = inflate(R.layout.adapter_hot_plate_item);
        }
        StockPlateModel model = mDataSources.get(position);
        ((TextView) convertView.findViewById(R.id.tv_stock_name)).setText(model.strStockName);
        ((TextView) convertView.findViewById(R.id.stock_code_tv)).setText(model.strStockCode);
        ((TextView) convertView.findViewById(R.id.tv_cur_price)).setText(model.strPrice);
        TextView changeRate = (TextView) convertView.findViewById(R.id.tv_statistics);
        changeRate.setText(model.strChangePrecent);
        // Only a leading "-" gives green, so an unchanged rate such as "0.00%" shows red.
        // strChangePrecent must not be null.
        changeRate.setTextColor(mContext.getResources().getColor(model.strChangePrecent.startsWith("-")
                ? R.color.stock_green : R.color.stock_red));
        return convertView;
    }
}
