/*
 * List adapter for fund transfer records. Each row shows the creation date split into a recent-day
 * label and a time, the record's intro text, and an amount whose sign and color come from the
 * record type. It carries its own copies of the date helpers found in AbsTradeRecordAdapter but
 * extends DataSourcesAdapter directly and keeps its own sdf.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.finance.FundsFlow;
import com.talrivex.magnifier.utils.DateUtil;
import com.talrivex.magnifier.utils.FinancialUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FundsFlowAdapter extends DataSourcesAdapter<FundsFlow> {
	private SimpleDateFormat sdf;
	LayoutInflater inflater;

	public FundsFlowAdapter(Context context, List<FundsFlow> mDataSources) {
		super(context, mDataSources);

		inflater = LayoutInflater.from(context);
		// This parser uses the default locale; its pattern must match the date half of
		// getCreateDate.
		sdf = new SimpleDateFormat("yyyy-MM-dd");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_financy_flow, null);
			viewHolder = new ViewHolder();
			viewHolder.tvDateAndTime = (TextView) convertView
					.findViewById(R.id.tv_date_and_time);
			viewHolder.tvAssociateAction = (TextView) convertView
					.findViewById(R.id.tv_action);
			viewHolder.tvInOrOut = (TextView) convertView
					.findViewById(R.id.tv_in_or_out);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		FundsFlow flow = mDataSources.get(position);
		if (flow != null) {
			// The date string is split on a space: the part before it is the date and the part
			// after it is the time.
			displayDateAndTime(viewHolder.tvDateAndTime, flow.getCreateDate(), " ");
			viewHolder.tvAssociateAction.setText(flow.getIntro());
			// disPlayFlowAmount replaces this text for types 1 and -1. Any other type keeps the
			// intro text in this field.
			viewHolder.tvInOrOut.setText(flow.getIntro());
			disPlayFlowAmount(viewHolder.tvInOrOut, flow);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvDateAndTime;
		TextView tvAssociateAction; // 关联的操作,比如卖出建行
		TextView tvInOrOut; // 转入或转出
	}

	public void displayDateAndTime(TextView tv, String dateAndTime,
								   String separator) {
		if (!TextUtils.isEmpty(dateAndTime) && dateAndTime.contains(separator)) {
			// Only the first two pieces are used. A value with no separator leaves the previous
			// text, which on a recycled row belongs to another record.
			String[] separatedArray = dateAndTime.split(separator);
			StringBuilder sb = new StringBuilder();
			sb.append(displayRecentDay(separatedArray[0])).append("\n");
			sb.append(separatedArray[1]);
			tv.setText(sb.toString());
		}
	}

	public String displayRecentDay(String dateString) {
		String display = dateString;
		try {
			Date date = sdf.parse(dateString);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// If parsing fails, the raw date string is displayed.
			display = DateUtil.getRecentlyDayDisplay(calendar, sdf);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return display;
	}

	@SuppressWarnings("unused")
	private boolean isInSameMonthOfYear(Calendar c1, Calendar c2) {
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
	}

	private void disPlayFlowAmount(TextView tv, FundsFlow flow) {
		// The sign comes from the type, not the value. For example, type -1 with amount 50 is
		// shown as "-" plus the formatted 50, in green.
		if (flow.getType() == 1) { // 转入
			tv.setText("+" + FinancialUtil.formatWithThousandsSeparator(flow.getCurflowAmt()));
			tv.setTextColor(mContext.getResources().getColor(R.color.red_bright));
		} else if (flow.getType() == -1) { // 转出
			tv.setText("-" + FinancialUtil.formatWithThousandsSeparator(flow.getCurflowAmt()));
			tv.setTextColor(mContext.getResources().getColor(R.color.green_bright));
		}
	}
}
