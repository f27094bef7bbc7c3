/*
 * Lists hot industry blocks. Each row shows the block name, a stock name and code, and a change
 * percent with a colored background. setModels swaps the list without notifying observers. getView
 * inflates a row or reuses a tagged one, and then binds the StockBlockModel at that position.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.StockBlockModel;

import java.util.List;

/**
 * 热门行业适配器
 */
public class HotIndustryAdapter extends BaseAdapter {

    private List<StockBlockModel> datas;
    private Context context;

    public HotIndustryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not call notifyDataSetChanged; the caller has to refresh the list.
     */
    public void setModels(List<StockBlockModel> list) {
        this.datas = list;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas == null ? null : datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_hot_industry_item, null);
            // The holder is set as the tag before its fields are filled; that is fine because the
            // same object is filled right after.
            convertView.setTag(vh);
            vh.hot_industry_tv = (TextView) convertView.findViewById(R.id.hot_industry_tv);
            vh.stock_rangge_tv = (TextView) convertView.findViewById(R.id.tv_statistics);
            vh.stock_name_tv = (TextView) convertView.findViewById(R.id.tv_stock_name);
            vh.stock_code_tv = (TextView) convertView.findViewById(R.id.stock_code_tv);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        StockBlockModel data = (StockBlockModel) getItem(position);
        if (data != null) {
            vh.hot_industry_tv.setText(data.getBlockName());
            vh.stock_name_tv.setText(data.getStockName());
            vh.stock_code_tv.setText(data.getStockCode());

            String strPercent = data.getChangePercent();
            // Drops the last character (the percent sign), so "1.25%" parses as 1.25.
            // Double.valueOf throws NumberFormatException if what is left is not a number.
            Double dPercent = Double.valueOf(strPercent.substring(0, strPercent.length() - 1));
            // The sign picks the look: zero is gray, positive gets a "+" and red, and negative
            // keeps its own "-" and is green.
            if (dPercent == 0) {
                vh.stock_rangge_tv.setText(strPercent);
                vh.stock_rangge_tv.setBackgroundResource(R.drawable.gray_rounded_corner_bg);
            } else if (dPercent > 0) {
                vh.stock_rangge_tv.setText("+" + strPercent);
                vh.stock_rangge_tv.setBackgroundResource(R.drawable.red_rounded_corner_bg);
            } else {
                vh.stock_rangge_tv.setText(strPercent);
                vh.stock_rangge_tv.setBackgroundResource(R.drawable.green_rounded_corner_bg);
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView hot_industry_tv;
        TextView stock_name_tv;
        TextView stock_code_tv;
        TextView stock_rangge_tv;
    }

}
