/*
 * Binds futures trade records into recycled list rows, showing sale time, direction, close reason
 * and result. getView inflates a row or reuses one and hands its ViewHolder to bindingData, which
 * takes one of two display paths depending on mProduct.isForex(). Forex rows put the profit times
 * the record's rate in the profit field and the unconverted amount, in parentheses, in the rate
 * field. Other rows show the raw profit and its ratio to the cash fund. In both paths red marks a
 * profit of zero or more and green marks a loss.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.futures.FuturesTradeRecord;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.TextUtil;

import java.util.List;

public class FuturesTradeRecordAdapter extends AbsTradeRecordAdapter<FuturesTradeRecord> {
	
    /**
     * Product set at construction; every display helper reads its getLoddyType(), id and currency
     * fields, so it must be non-null before the first getView.
     */
    Product mProduct;

	public FuturesTradeRecordAdapter(Context context, Product product,
                                     List<FuturesTradeRecord> dataSources) {
	    super(context, dataSources);
        mProduct = product;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_futures_order_list, (ViewGroup) null);
			viewHolder.tvDateAndTime = (TextView)convertView.findViewById(R.id.tv_date_and_time);
			viewHolder.tvTradeType = (TextView)convertView.findViewById(R.id.tv_trade_type);
			viewHolder.tvProfit = (TextView)convertView.findViewById(R.id.tv_profit);
			viewHolder.tvClosePositionType = (TextView)convertView.findViewById(R.id.close_position_type);
			viewHolder.tvProfitRate = (TextView)convertView.findViewById(R.id.profit_rate);
			// Storing the holder as the tag lets a recycled row skip the findViewById lookups on
			// later binds.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		bindingData(viewHolder,position);
		return convertView;
	}
	
	 private void bindingData(ViewHolder viewHolder, int position) {
		 FuturesTradeRecord record = mDataSources.get(position);
		 if(record != null ){
             displayDateAndTime(viewHolder.tvDateAndTime,record.getSaleDate()," ");
             displayTradeType(viewHolder.tvTradeType, record.getTradeType());
             // The Integer is unboxed into setText(int), so it is used as a string resource id;
             // the null check avoids unboxing null.
             if(record.getSaleOperationResId()!=null){
                 viewHolder.tvClosePositionType.setText(record.getSaleOperationResId());
             }
             //如果是外汇（现货），需要转换CNY
             if(mProduct.isForex()) {
                 // For forex the rate field does not hold a percentage; it holds the unconverted
                 // amount built by displayOriginalProfit.
                 displayConvertedProfit(viewHolder.tvProfit, record.getLossProfit(), record.getRate());
                 displayOriginalProfit(viewHolder.tvProfitRate, record.getLossProfit(), record.getRate());
             }else {
                 displayFormatProfitString(viewHolder.tvProfit,record.getLossProfit());
                 displayFormatProfitRate(viewHolder.tvProfitRate, record.getLossProfit(), record.getCashFund());
             }
		 }
	 }

    /**
     * 显示盈利金额加以格式化，并把单位和金额分开显示
     * @param profitText
     * @param profit
     */
    private void displayFormatProfitString(TextView profitText, double profit){
        // White is passed along with the unit suffix to the merge helper, while the profit digits
        // take the red or green text colour set below.
        int _tempColor = mContext.getResources().getColor(android.R.color.white);
        String tempUnit = " ";
        // getLoddyType() of 1 selects the product's own currency unit; any other value uses the
        // fixed text "积分".
        if (mProduct.getLoddyType() == 1) {
            tempUnit = tempUnit + mProduct.getCurrencyUnit();
        }else {
            tempUnit = tempUnit + "积分";
        }
        // Product id 1001 passes 1 as the decimal count to the formatter; every other id passes 0.
        int decimalNumber = mProduct.getId() == 1001 ? 1 : 0;
        // Zero counts as a gain, so it gets the red colour and a "+" prefix.
        if (profit >= 0) {
            profitText.setTextColor(mContext.getResources().getColor(R.color.red_bright));
            String changePercent = "+" + FinancialUtil.formatWithThousandsSeparatorAndAccurate(profit,decimalNumber);
            profitText.setText(TextUtil.mergeTextWithProportionColor(changePercent, 0.5f,_tempColor, tempUnit));
        }else {
            profitText.setTextColor(mContext.getResources().getColor(R.color.green_bright));
            String changePercent = FinancialUtil.formatWithThousandsSeparatorAndAccurate(profit,decimalNumber);
            profitText.setText(TextUtil.mergeTextWithProportionColor(changePercent, 0.5f,_tempColor, tempUnit));
        }
    }


    private void displayConvertedProfit(TextView profitText, double profit, double rate) {
        int _tempColor = mContext.getResources().getColor(android.R.color.white);
        String tempUnit = " ";
        // Type 1 uses the fixed unit "元" with 2 decimals; other types use "积分" with 0 decimals.
        int decimalNumber = 0;
        if (mProduct.getLoddyType() == 1) {
            tempUnit =  tempUnit + "元";
            decimalNumber = 2;
        }else {
            tempUnit = tempUnit + "积分";
        }

        if (profit >= 0) {
            profitText.setTextColor(mContext.getResources().getColor(R.color.red_bright));
            // The profit is multiplied by the record's rate before formatting, e.g. profit 10 at
            // rate 6.5 is formatted as 65 with the chosen decimal count.
            String changePercent = "+" + FinancialUtil.formatWithThousandsSeparatorAndAccurate(profit*rate,decimalNumber);
            profitText.setText(TextUtil.mergeTextWithProportionColor(changePercent, 0.5f,_tempColor, tempUnit));
        }else {
            profitText.setTextColor(mContext.getResources().getColor(R.color.green_bright));
            String changePercent = FinancialUtil.formatWithThousandsSeparatorAndAccurate(profit*rate,decimalNumber);
            profitText.setText(TextUtil.mergeTextWithProportionColor(changePercent, 0.5f,_tempColor, tempUnit));
        }
    }

    private void displayOriginalProfit(TextView tvProfitRate, double profit, double rate) {
        String unitSign = mProduct.getCurrencySign();
        String tempUnit = "";
        // Type 1 gets no unit suffix, leaving the currency sign as the only marker.
        if (mProduct.getLoddyType() != 1) {
            tempUnit = "积分";
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // The absolute value is shown, so the sign is carried only by the red or green colour set
        // below.
        spannableStringBuilder.append("( ").append(TextUtil.mergeTextWithProportion(unitSign +" "+ FinancialUtil.formatWithThousandsSeparatorAndAccurate(Math.abs(profit)), 0.8f,
                tempUnit)).append(" )");
        if (profit >= 0) {
            tvProfitRate.setTextColor(mContext.getResources().getColor(R.color.red_bright));
            tvProfitRate.setText(spannableStringBuilder);
        }else {
            tvProfitRate.setTextColor(mContext.getResources().getColor(R.color.green_bright));
            tvProfitRate.setText(spannableStringBuilder);
        }
    }

    /**
     * 显示盈利率并加以格式化
     * @param tvProfitRate
     * @param profit
     */
    private void displayFormatProfitRate(TextView tvProfitRate, double profit,Double cashFund) {
        // A null cash fund leaves the rate text untouched.
        if(cashFund!=null) {
            // The ratio goes to formatToPercentage, e.g. profit 50 on cash fund 1000 passes 0.05.
            double percent = profit / cashFund;
            if (profit >= 0) {
                tvProfitRate.setTextColor(mContext.getResources().getColor(R.color.red_bright));
                tvProfitRate.setText("+" + FinancialUtil.formatToPercentage(percent));
            } else {
                tvProfitRate.setTextColor(mContext.getResources().getColor(R.color.green_bright));
                tvProfitRate.setText(FinancialUtil.formatToPercentage(percent));
            }
        }
    }

    private void displayTradeType(TextView tv, int tradeType) {
		// Only 0 and 1 are handled; any other value sets neither text nor background.
		if (tradeType == 0) {
			tv.setText("看多");
			tv.setBackgroundResource(R.drawable.shape_gold_pink_rounded);
		} else if (tradeType == 1) {
			tv.setText("看空");
			tv.setBackgroundResource(R.drawable.shape_gold_lime_rounded);
		}

	}
	 
	class ViewHolder {
		TextView tvDateAndTime;
		TextView tvTradeType;
		TextView tvProfit;
		TextView tvClosePositionType;
		TextView tvProfitRate;
		
	}
	
}
