/*
 * Shows a list of HoldingStock orders. Each row has name, code, buy and current price, and a
 * status cell whose text and color depend on halt state, order status and profit. The list is
 * passed to the constructor and can be replaced through setPositionBigOrderList, which also calls
 * notifyDataSetChanged. getView builds or reuses a row through the ViewHolder tag, and bindingData
 * fills it from the order at that position.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.entity.HoldingStock;
import com.talrivex.magnifier.utils.FinancialUtil;

import java.util.List;

/**
 * Description:历史大订单推荐列表
 */
public class PositionBigOrderAdapter extends BaseAdapter {

    private Context mContext;
    private List<HoldingStock> mPositionBigOrderList;


    /**
     * The list must not be null, because getCount and getItem use it without a null check.
     */
    public PositionBigOrderAdapter(Context mContext, List<HoldingStock> mPositionBigOrderList) {
        this.mContext = mContext;
        this.mPositionBigOrderList = mPositionBigOrderList;
    }

    /**
     * Also notifies observers, so the list view rebinds its rows with the new data at once.
     */
    public void setPositionBigOrderList(List<HoldingStock> mPositionBigOrderList) {
        this.mPositionBigOrderList = mPositionBigOrderList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPositionBigOrderList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPositionBigOrderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_stocks_buy_item, null);
            viewHolder.stockName = (TextView) convertView.findViewById(R.id.tv_stock_name);
            viewHolder.stockCode = (TextView) convertView.findViewById(R.id.stock_code_tv);
            viewHolder.buyPrice = (TextView) convertView.findViewById(R.id.buy_price_tv);
            viewHolder.curPrice = (TextView) convertView.findViewById(R.id.tv_cur_price);
            viewHolder.statistics = (TextView) convertView.findViewById(R.id.tv_statistics);
            viewHolder.stockScoreTxt = (TextView) convertView.findViewById(R.id.tv_stock_score_txt);
            viewHolder.stockStatisticsLayout = (LinearLayout) convertView.findViewById(R.id.layout_stock_statistics);
            viewHolder.background = (LinearLayout) convertView.findViewById(R.id.layout_background);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindingData(viewHolder, position);
        return convertView;
    }

    private void bindingData(ViewHolder holder, int position) {
        // The last position gets the app_main_white background color.
        if (position == getCount() - 1) {
            holder.background.setBackgroundColor(mContext.getResources().getColor(R.color.app_main_white));
        }
        HoldingStock order = (HoldingStock) getItem(position);
        // A fund type of 0 hides the score label; any other value shows it.
        if (order.getFundType() == 0) {
            holder.stockScoreTxt.setVisibility(View.GONE);
        } else {
            holder.stockScoreTxt.setVisibility(View.VISIBLE);
        }
        holder.stockName.setText(order.getStockName());
        holder.stockCode.setText(order.getStockCode());

        // getBuyPrice is compared as a boxed Double. A buy price of exactly 0.0 is shown as "--
        // /", and the trailing slash separates it from the current price.
        if (order.getBuyPrice().equals(0.0)) {
            holder.buyPrice.setText("-- /");
        } else {
            holder.buyPrice.setText(FinancialUtil.accurateTheSecondDecimalPlace(order.getBuyPrice()) + "/");
        }
        holder.curPrice.setText(FinancialUtil.accurateTheSecondDecimalPlace(order.getCurPrice()));
        Resources res = mContext.getResources();

        // A halted order replaces the current price set above with "--" and shows the halt text on
        // a gray background.
        if (order.isHalt()) {
            // 显示停牌中
            holder.statistics.setText(R.string.trade_status_halt);
            holder.stockStatisticsLayout.setBackgroundResource(R.drawable.gray_rounded_corner_bg);
            holder.curPrice.setTextColor(res.getColor(R.color.holding_gray));
            holder.curPrice.setText("--");
        } else {
            // Only status 3 shows profit. Every other status shows the text that
            // HoldingStock.getStatusMessageResId maps it to, on a gray background.
            if (order.getStatus().equals(3)) {
                Double profit = order.getCashOrScoreProfit();
                // The profit text comes from FinancialUtil and is formatted once, before the sign
                // check.
                String strIncome = FinancialUtil.addUnitWhenLargerThanTenThousand(profit);
                // The profit Double is unboxed here, so a null profit throws. Positive profit gets
                // a "+", a red background and the stock_high color; negative profit gets green and
                // stock_low.
                if (profit == 0) {
                    holder.statistics.setText(strIncome);
                    holder.stockStatisticsLayout.setBackgroundResource(R.drawable.shape_stock_gray_rounded);
                    holder.curPrice.setTextColor(res.getColor(R.color.holding_gray));
                } else if (profit > 0) {
                    holder.statistics.setText("+" + strIncome);
                    holder.stockStatisticsLayout.setBackgroundResource(R.drawable.shape_stock_red_rounded);
                    holder.curPrice.setTextColor(res.getColor(R.color.stock_high));
                } else {
                    holder.statistics.setText(strIncome);
                    holder.stockStatisticsLayout.setBackgroundResource(R.drawable.shape_stock_green_rounded);
                    holder.curPrice.setTextColor(res.getColor(R.color.stock_low));
                }
            } else {
                holder.statistics.setText(HoldingStock.getStatusMessageResId(order.getStatus()));
                holder.stockStatisticsLayout.setBackgroundResource(R.drawable.shape_stock_gray_rounded);
                holder.curPrice.setTextColor(res.getColor(R.color.holding_gray));
            }
        }
    }

    private class ViewHolder {
        TextView stockName;
        TextView stockCode;
        TextView buyPrice;
        TextView curPrice;
        TextView statistics;
        TextView stockScoreTxt;
        LinearLayout stockStatisticsLayout;
        LinearLayout background;
    }

}
