/*
 * Builds list rows for HotEarningModel entries: each row shows a nickname, the stock bought most
 * recently, how long ago the buy happened and a single earnings ratio for all of the model's
 * orders. setModels only swaps the list reference and does not call notifyDataSetChanged. getView
 * inflates a row once and then reuses it through the ViewHolder kept in its tag. bindingData then
 * fills the row. It first resets the time, ratio and background, and then picks a relative time
 * label. It refreshes each holding from the quote cache, sums profit and funds as BigDecimal, and
 * colors the row by the sign of profit × 100 / funds.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.quote.model.StockRealtime;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.entity.HoldingStock;
import com.talrivex.magnifier.model.gson.HotEarningModel;
import com.talrivex.magnifier.utils.DateUtil;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.StockCacheUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class HotEarningsAdapter extends BaseAdapter{

	/**
	 * Rows come from this list; null is treated as an empty list by getCount and getItem.
	 */
	private List<HotEarningModel> datas;
	private Context context;
	
	public HotEarningsAdapter(Context context)
	{
		this.context = context;
	}
	
	/**
	 * The list is used by reference, so later changes to it show up on the next redraw.
	 */
	public void setModels(List<HotEarningModel> datas){
		this.datas = datas;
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
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			// Inflating with a null parent means the root's layout params come from the list view,
			// not from the row layout.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_hot_earnings_item,null);
			viewHolder.earningRatio = (TextView) convertView.findViewById(R.id.tv_earning_ratio);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.tv_username);
			viewHolder.stockName = (TextView) convertView.findViewById(R.id.tv_stock_name);
			viewHolder.turnoverTime = (TextView) convertView.findViewById(R.id.tv_turnover_time);
			viewHolder.layoutItem = (LinearLayout) convertView.findViewById(R.id.layout_item);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		bindingData(viewHolder,getItem(position));
		return convertView;
	}
	
	/**
	 * Every view is reset or written on each call, so a recycled row never keeps another entry's
	 * time, ratio or color.
	 */
	private void bindingData(ViewHolder viewHolder, Object item) {
		HotEarningModel hotEarningModel = (HotEarningModel) item;
		viewHolder.userName.setText(hotEarningModel.getNickName());
		viewHolder.stockName.setText(Html.fromHtml(formatStringToHtml("最新买入", hotEarningModel.getStockName())));
		// The time and ratio views are reset to the layout's text first, so a row without an order
		// list shows no time and "--".
		viewHolder.turnoverTime.setText("");
		viewHolder.earningRatio.setText("--");
		viewHolder.layoutItem.setBackgroundResource(R.drawable.shape_stock_gray_rounded);
		if(hotEarningModel !=null && hotEarningModel.getOrderList() != null){
			// DateUtil fills this array during the checks below; index 2 is read as minutes and
			// index 1 as hours.
			int[] buyDateInt = new int[4];
			String buyDate = hotEarningModel.getBuyDate();
			// thresholds in seconds: 5 minutes, 1 hour, 1 day
			if(DateUtil.isEarlierThanCurrentTime(buyDate, 300, buyDateInt)){
				// Bought less than 300 seconds ago, so the label reads "刚刚" and no number is
				// shown.
				viewHolder.turnoverTime.setText(Html.fromHtml(formatStringToHtml("成交时间", "刚刚")));
			}
			else if(DateUtil.isEarlierThanCurrentTime(buyDate, 3600, buyDateInt)){
				viewHolder.turnoverTime.setText(Html.fromHtml(formatStringToHtml("成交时间", buyDateInt[2] +"分钟前")));
			}
			else if(DateUtil.isEarlierThanCurrentTime(buyDate, 86400, buyDateInt)){
				viewHolder.turnoverTime.setText(Html.fromHtml(formatStringToHtml("成交时间", buyDateInt[1] +"小时前")));
			}else{
				// Older than a day shows the first ten characters of buyDate, so buyDate must be
				// at least ten characters long.
				viewHolder.turnoverTime.setText(Html.fromHtml(formatStringToHtml("成交时间", buyDate.substring(0,10))));
			}
			List<HoldingStock> holdingStockList = hotEarningModel.getOrderList();
			int size = holdingStockList.size();
			BigDecimal profit = new BigDecimal(0);
			BigDecimal cashFund = new BigDecimal(0);
	        for(int i=0;i<size;i++){
	        	HoldingStock holdingStock = holdingStockList.get(i);
	        	// Each cached quote is written into the HoldingStock itself, so the model's orders
	        	// keep these prices after the row is drawn.
	        	StockRealtime stockRealtime = StockCacheUtil.getInstance().get(holdingStock.getStockCode());
	            if (stockRealtime != null) {
	                holdingStock.setPreClosePrice(stockRealtime.getPreClosePrice());
	                holdingStock.setTradeStatus(stockRealtime.getTradeStatus());
	                holdingStock.setCurPrice(stockRealtime.getNewPrice());
	            }
	      
	            // Holdings that are halted or in the start state take their profit against the
	            // previous close; all others use getCashOrScoreProfit.
	            if (holdingStock.isHalt() || holdingStock.isStart()) {
	            	profit = profit.add(new BigDecimal(holdingStock.getCashOrScoreProfitBaseOnPreClosePrice()));
				} else {
					profit = profit.add(new BigDecimal(holdingStock.getCashOrScoreProfit()));
				}
	            cashFund = cashFund.add(new BigDecimal(holdingStock.getCashFund()));
	        }
	        // Skipped when total funds are zero or negative, which avoids dividing by zero; the
	        // ratio view then shows --.
	        if(cashFund.doubleValue() > 0){
	        	
				 // Worked example: profit 250 and funds 10000 give 25000 / 10000 = 2.50, kept at
				 // scale 2 with HALF_EVEN rounding.
				 BigDecimal earningsRatioBigDecimal = profit.multiply(new BigDecimal(100)).divide(cashFund,2,RoundingMode.HALF_EVEN);
		         double earningsRatio = earningsRatioBigDecimal.doubleValue();
		         String earningRatio;
		         // Negative ratios get green, positive ones get dark red, and zero gets gray with
		         // a "+" sign, as in "+0.00%".
		         if(earningsRatio < 0){
		        	 viewHolder.layoutItem.setBackgroundResource(R.drawable.shape_stock_green_rounded);
		        	 earningRatio  = FinancialUtil.accurateTheSecondDecimalPlace(earningsRatioBigDecimal.doubleValue()) + "%";
		         }
		         else if(earningsRatio > 0)
		         {
		        	 viewHolder.layoutItem.setBackgroundResource(R.drawable.shape_stock_dark_red_rounded);
		        	 earningRatio  = "+" + FinancialUtil.accurateTheSecondDecimalPlace(earningsRatioBigDecimal.doubleValue()) + "%";
		         }else{
		        	 viewHolder.layoutItem.setBackgroundResource(R.drawable.shape_stock_gray_rounded);
		        	 earningRatio  = "+" + FinancialUtil.accurateTheSecondDecimalPlace(earningsRatioBigDecimal.doubleValue()) + "%";
		         }
		         // Splits off the last three characters. If the number is formatted with two
		         // decimals, "+2.50%" becomes "+2." and "50%", and scaleUnitFontSize draws the
		         // second part at 0.583 of the size.
		         String valueStrBeforeUnit = earningRatio.substring(0,earningRatio.length() - 3);
				 String unit = earningRatio.substring(earningRatio.length() - 3,earningRatio.length());
				 viewHolder.earningRatio.setText(FinancialUtil.scaleUnitFontSize(valueStrBeforeUnit, 0.583f, unit));
	        }
		}
	}

	/**
	 * Builds HTML for Html.fromHtml: the label, two non-breaking spaces, then the content in a
	 * fixed color.
	 */
	private String formatStringToHtml(String firstStr,String content)
	{
		return firstStr + "&nbsp;&nbsp;<font color='#373635'>" + content + "</font>" ;
	}
	
	/**
	 * Holds the row's views once they are found, so findViewById runs only when a row is inflated.
	 */
	class ViewHolder
	{
		TextView earningRatio;
		TextView userName;
		TextView stockName;
		TextView turnoverTime;
		LinearLayout layoutItem;
	}
}
