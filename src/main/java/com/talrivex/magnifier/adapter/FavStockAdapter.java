/*
 * List adapter for favorite stocks, where each row shows the name, code, a price and a change
 * field. View lookups are cached in a ViewHolder stored as the row's tag and reused on recycled
 * rows. A halted stock shows its previous close and a halt label instead of the latest price and
 * change percentage. The row colors come from the sign of the change percentage in every case.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.FavRealtimeStock;
import com.talrivex.magnifier.utils.FinancialUtil;

import java.util.List;

public class FavStockAdapter extends DataSourcesAdapter<FavRealtimeStock> {
    public FavStockAdapter(Context context, List<FavRealtimeStock> mDataSources) {
        super(context, mDataSources);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated and its views cached. A recycled row reuses its tag, so every
        // field below must be set on each bind or old values remain.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflate(R.layout.adapter_fav_stock_item);
            viewHolder.tvStockName = (TextView) convertView.findViewById(R.id.tv_stock_name);
            viewHolder.tvStockCode = (TextView) convertView.findViewById(R.id.stock_code_tv);
            viewHolder.tvCurrentPrice = (TextView) convertView.findViewById(R.id.tv_cur_price);
            viewHolder.tvPriceChangeRate = (TextView) convertView.findViewById(R.id.tv_statistics);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // getView is reached only when getCount is positive, so the list is non-null here.
        FavRealtimeStock stockRealtime = mDataSources.get(position);
        // A null entry leaves a recycled row showing its previous stock.
        if (stockRealtime != null) {
            viewHolder.tvStockName.setText(stockRealtime.getName());
            viewHolder.tvStockCode.setText(stockRealtime.getCode());
            if (stockRealtime.isHalt()) {
                String preClosePriceFormat = FinancialUtil.formatWithThousandsSeparator(stockRealtime.getPreClosePrice());
                // A previous close of exactly 0 shows a dash placeholder instead of a formatted
                // zero.
                String s = 0d == stockRealtime.getPreClosePrice() ? "——" : preClosePriceFormat;
                viewHolder.tvCurrentPrice.setText(s);
                viewHolder.tvPriceChangeRate.setText("停牌");
            } else {
                viewHolder.tvCurrentPrice.setText(FinancialUtil.formatWithThousandsSeparator(stockRealtime.getNewPrice()));
                viewHolder.tvPriceChangeRate.setText(FinancialUtil.formatToPercentage(stockRealtime.getPriceChangePrecent()));
            }
            Resources res = mContext.getResources();
            // The color follows the change percentage even for halted rows, and a change of
            // exactly 0 gets grey.
            if (stockRealtime.getPriceChangePrecent() > 0) {
                //上涨
                viewHolder.tvCurrentPrice.setTextColor(res.getColor(R.color.stock_red));
                viewHolder.tvPriceChangeRate.setBackgroundResource(R.drawable.shape_stock_red_rounded);
            } else if (stockRealtime.getPriceChangePrecent() < 0) {
                //下跌
                viewHolder.tvCurrentPrice.setTextColor(res.getColor(R.color.stock_green));
                viewHolder.tvPriceChangeRate.setBackgroundResource(R.drawable.shape_stock_green_rounded);
            } else {
                //停牌/收市
                viewHolder.tvCurrentPrice.setTextColor(res.getColor(R.color.stock_gray));
                viewHolder.tvPriceChangeRate.setBackgroundResource(R.drawable.shape_stock_gray_rounded);
            }
        }
        return convertView;
    }


    class ViewHolder {
        TextView tvStockName;
        TextView tvStockCode;
        TextView tvCurrentPrice;
        TextView tvPriceChangeRate;

    }
}
