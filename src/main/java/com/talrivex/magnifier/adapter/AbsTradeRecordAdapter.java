/*
 * Base list adapter for trade-record rows that adds two display helpers on top of
 * DataSourcesAdapter. One splits a date-and-time string and rewrites the date half through
 * DateUtil's recent-day display. The other formats an amount with a sign and a color. Subclasses
 * write getView and call these helpers while binding rows, and every row of one adapter shares the
 * yyyy-MM-dd parser held in sdf.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.utils.DateUtil;
import com.talrivex.magnifier.utils.FinancialUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class AbsTradeRecordAdapter<E> extends DataSourcesAdapter<E> {
	protected SimpleDateFormat sdf;
	protected LayoutInflater inflater;

	public AbsTradeRecordAdapter(Context context, List<E> mDataSources) {
		super(context, mDataSources);

		inflater = LayoutInflater.from(context);
		SimpleDateFormat.getTimeInstance();
		// The pattern must match the date half of the strings given to displayRecentDay; a date in
		// any other form fails to parse and is shown as it came.
		sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	}

	protected void displayDateAndTime(TextView tv, String dateAndTime,
									  String separator) {
		// The separator is treated as a regular expression by split, and only the first two pieces
		// are used, so a third piece is dropped. A string without the separator leaves the view's
		// previous text in place.
		if (!TextUtils.isEmpty(dateAndTime) && dateAndTime.contains(separator)) {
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
			// On a ParseException the caught error is printed and the raw string is returned.
			display = DateUtil.getRecentlyDayDisplay(calendar, sdf);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return display;
	}

	@SuppressWarnings("unused")
	private boolean isInSameMonthOfYear(Calendar c1, Calendar c2) {
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
	}

	protected void disPlayFlowAmount(TextView tv, double lossProfit) {
		disPlayFlowAmount(tv, lossProfit, 0);
	}

	protected void disPlayFlowAmount(TextView tv, double lossProfit, int scale) {
		// Zero counts as a gain and gets a "+" prefix and red. Negative values get no added prefix
		// and are shown in green.
		if (lossProfit >= 0) {
			tv.setText("+" + FinancialUtil.formatWithScale(lossProfit, scale));
			tv.setTextColor(mContext.getResources().getColor(R.color.red_bright));
		} else {
			tv.setText(FinancialUtil.formatWithScale(lossProfit, scale));
			tv.setTextColor(mContext.getResources().getColor(R.color.green_bright));
		}
	}
}
