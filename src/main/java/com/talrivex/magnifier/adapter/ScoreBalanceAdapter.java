/*
 * Feeds a list with score-flow records, one row each, showing a date, a time, a description and a
 * signed, colored amount. Records come in through setModels or addModel, and getView reuses
 * inflated rows through the ViewHolder stored as the row's tag. The date part of each record is
 * compared with the date captured at construction, so it can be replaced by a today or yesterday
 * label. None of the mutators call notifyDataSetChanged, so the caller must do so for the list to
 * redraw.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.gson.ScoreFlowModel;
import com.talrivex.magnifier.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScoreBalanceAdapter extends BaseAdapter
{
	private Context context;
	private List<ScoreFlowModel> datas;
	private SimpleDateFormat sdf;
	/**
	 * Captured once in the constructor, so every label is computed against the day the adapter was
	 * created, even if it lives past midnight.
	 */
	private Date today;
	
	class ViewHolder
	{
		TextView tv_date;
		TextView tv_time;
		TextView tv_operate;
		TextView tv_change_value;
	};
	
	public ScoreBalanceAdapter(Context content)
	{
		this.context = content;
		today = new Date();
		sdf = new SimpleDateFormat("yyyy-MM-dd");
	}
	
	public void setModels(List<ScoreFlowModel> datas)
	{
		// Keeps the caller's list reference, so later changes the caller makes to that list show
		// up on the next redraw.
		this.datas = datas;
	}
	
	public void addModel(ScoreFlowModel data)
	{
		// Creates the list on first use so addModel works before setModels; a null record is
		// ignored.
		if(this.datas == null)
		{
			this.datas = new ArrayList<ScoreFlowModel>();
		}
		if(data != null)
			this.datas.add(data);
	}
	
	public void clearDatas()
	{
		if(this.datas != null)
		{
			this.datas.clear();
		}
	}
	
	@Override
	public int getCount()
	{
		// A null list counts as empty, so getView and getItem are not called until records exist.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_account_balance_item, null);
			convertView.setTag(holder);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time_header);
			holder.tv_operate = (TextView) convertView.findViewById(R.id.tv_operate);
			holder.tv_change_value = (TextView) convertView.findViewById(R.id.tv_change_value);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		ScoreFlowModel data = (ScoreFlowModel) getItem(position);
		if(data != null)
		{
			// createDate must hold a date part and a time part separated by a space, because both
			// halves are shown below; without a space the second index is out of range.
			String strArray[]  = data.getCreateDate().split(" ");
			try
			{
				Date date = sdf.parse(strArray[0]);
				// Only dates in the current year and month get labels. Example: today is the 15th,
				// a record on the 15th shows the today label, one on the 14th (15 - 14 = 1) shows
				// the yesterday label, and one on the 13th keeps its date text.
				if(date.getYear() == today.getYear() && date.getMonth() == today.getMonth())
				{
					if(date.getDate() == today.getDate())
						strArray[0] = "今天";
					if(today.getDate() - date.getDate() == 1)
						strArray[0] = "昨天";
				}
				
			}
			catch (ParseException e)
			{
				// When the date part does not parse, it is shown unchanged.
				e.printStackTrace();
			}
			holder.tv_date.setText(strArray[0]);
			holder.tv_time.setText(strArray[1]);
			holder.tv_operate.setText(data.getIntro());
			// Type "1" is shown as a red gain with a plus sign, and "-1" as a green loss with a
			// minus sign. Any other type leaves the amount text and color from the recycled row.
			if(data.getType().equals("1"))
			{
				holder.tv_change_value.setText("+" + Util.toThousandFormatString(Util.getKeepDoubleString(data.getCurflowAmt())));
				holder.tv_change_value.setTextColor(context.getResources().getColor(R.color.red_bright));//红色
			}
			else if(data.getType().equals("-1"))
			{
				holder.tv_change_value.setText("-" + Util.toThousandFormatString(Util.getKeepDoubleString(data.getCurflowAmt())));
				holder.tv_change_value.setTextColor(context.getResources().getColor(R.color.green_bright));//绿色
			}
		}
	
		return convertView;
	}
	
}
