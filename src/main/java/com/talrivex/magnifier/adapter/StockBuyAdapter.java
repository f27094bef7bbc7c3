/*
 * Shows held stocks in a list, each row with name, code, buy and current price, and a profit
 * figure on a colored background. The caller supplies the list through setModels and must call
 * notifyDataSetChanged itself, since the setter does not. The sign of the profit chooses both the
 * background drawable and the current-price text color. Rows are reused through the ViewHolder
 * stored as the row's tag.
 */
package com.talrivex.magnifier.adapter;

import android.annotation.SuppressLint;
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
import com.talrivex.magnifier.utils.Util;

import java.util.List;

public class StockBuyAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * Null until setModels is called, and an empty list is shown until then.
	 */
	private List<HoldingStock> datas;
	
	public StockBuyAdapter(Context context)
	{
		this.context = context;
	}
	
	public void setModels(List<HoldingStock> stocks)
	{
		// Stores the caller's list reference; getModels returns that same reference.
		this.datas = stocks;
	}
	
	public List<HoldingStock> getModels()
	{
		return this.datas;
	}
	
	class ViewHolder
	{
		TextView stock_code_tv;//股票代码
		TextView stock_name_tv;//股票名称
		TextView stock_rangge_tv;//盈亏
		TextView stock_integral_tv;//持股积分
		
		TextView textview_buyprice;// 买入价格
		TextView textview_newprice;// 当前价格
	
		LinearLayout stock_rangge_ll;//盈亏的背景布局
	}
	
	
	@Override
	public int getCount()
	{
		return this.datas == null ? 0 : this.datas.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.datas == null ? null : this.datas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_stocks_buy_item, null);
			holder.stock_rangge_tv = (TextView) convertView.findViewById(R.id.tv_statistics);
			holder.textview_buyprice = (TextView) convertView.findViewById(R.id.buy_price_tv);
			holder.textview_newprice = (TextView) convertView.findViewById(R.id.tv_cur_price);
			holder.stock_name_tv = (TextView) convertView.findViewById(R.id.tv_stock_name);
			holder.stock_code_tv = (TextView) convertView.findViewById(R.id.stock_code_tv);
			holder.stock_integral_tv = (TextView) convertView.findViewById(R.id.tv_stock_score_txt);
			holder.stock_rangge_ll = (LinearLayout) convertView.findViewById(R.id.layout_stock_statistics);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Reads datas directly; getView is only called for positions below getCount, which is 0
		// while datas is null.
		HoldingStock stock = datas.get(position);
		if(stock != null)
		{
			// Fund type 0 hides the score label, and any other type shows it.
			if(stock.getFundType() == 0)
				holder.stock_integral_tv.setVisibility(View.GONE);
			else
				holder.stock_integral_tv.setVisibility(View.VISIBLE);
			holder.stock_name_tv.setText(stock.getStockName());//股票名称
			holder.stock_code_tv.setText(stock.getStockCode());// 股票代码
			
			// Prices are shown as absolute values. The trailing slash makes the two views read as
			// buy/current.
			holder.textview_buyprice.setText(
					Util.getKeepDoubleString(Math.abs(stock.getBuyPrice())) + "/");// 买入价格
			holder.textview_newprice.setText(Util.getKeepDoubleString(
					Math.abs(stock.getCurPrice())));// 当前价格
			
			Resources res = context.getResources();
			Double dIncome = stock.getCashOrScoreProfit();
			String strIncome = Util.toThousandFormatString(Util.getKeepDoubleString(dIncome));
			// Example: a profit of 12.5 gets a plus sign, a red background and the high price
			// color. A profit of -3 gets a green background and the low color, and 0 gets gray. A
			// null profit only sets the gray background, so the text and price color stay from the
			// recycled row.
			if(dIncome != null)
			{
				if(dIncome == 0)
				{
					holder.stock_rangge_tv.setText(strIncome);
					holder.stock_rangge_ll.setBackgroundDrawable(res.getDrawable(R.drawable.gray_rounded_corner_bg));
					holder.textview_newprice.setTextColor(res.getColor(R.color.holding_gray));
				}
				else if(dIncome > 0)
				{
					holder.stock_rangge_tv.setText("+" + strIncome);
					holder.stock_rangge_ll.setBackgroundDrawable(res.getDrawable(R.drawable.red_rounded_corner_bg));
					holder.textview_newprice.setTextColor(res.getColor(R.color.stock_high));
				}
				else
				{
					holder.stock_rangge_tv.setText("" + strIncome);
					holder.stock_rangge_ll.setBackgroundDrawable(res.getDrawable(R.drawable.green_rounded_corner_bg));
					holder.textview_newprice.setTextColor(res.getColor(R.color.stock_low));
				}
			}
			else
			{
				holder.stock_rangge_ll.setBackgroundDrawable(res.getDrawable(R.drawable.gray_rounded_corner_bg));
			}
			
			// Runs after the profit branch, so a current price of zero or less blanks the profit
			// text whatever its value; the background chosen above stays.
			if(stock.getCurPrice() <= 0)
			{
				holder.stock_rangge_tv.setText("");
			}
		}
		
		return convertView;
	}

}
