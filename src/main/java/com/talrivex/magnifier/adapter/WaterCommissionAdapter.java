/*
 * Rows of commission entries, each showing a remark, a time and an amount. The amount's sign
 * prefix and its colour both depend on whether the commission is above zero. The list is held by
 * reference and can be swapped in with the setter.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.WaterCommissionModel;
import com.talrivex.magnifier.utils.DateUtil;
import com.talrivex.magnifier.utils.FinancialUtil;

import java.util.ArrayList;

/**
 * 佣金流水：说明、时间和金额（收入红色，提现绿色）
 */
public class WaterCommissionAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<WaterCommissionModel> mCommissionList;

    public WaterCommissionAdapter(Context context, ArrayList<WaterCommissionModel> commissionList) {
        mContext = context;
        mCommissionList = commissionList;
    }

    /**
     * The list is replaced, not copied, and no refresh is triggered.
     */
    public void setmCommissionList(ArrayList<WaterCommissionModel> commissionList) {
        mCommissionList = commissionList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mCommissionList == null ? 0 : mCommissionList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommissionList == null ? null : mCommissionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_water_commission, parent, false);
        }
        // This relies on getCount having been above zero, so the list is not null here.
        WaterCommissionModel water = mCommissionList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(water.getRemark());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(DateUtil.getTimeYYmm(water.getCreateDate()));
        TextView amount = (TextView) convertView.findViewById(R.id.tv_amount);
        double commission = water.getCommission();
        // Only a value above zero gets a "+". For example, 12.5 shows as "+" followed by the
        // formatted 12.5, while 0 or a negative value gets no added prefix.
        amount.setText((commission > 0 ? "+" : "") + FinancialUtil.formatWithThousandsSeparator(commission));
        // Zero falls on the green side, together with negative values.
        amount.setTextColor(mContext.getResources().getColor(commission > 0 ? R.color.share_red : R.color.promoter_green));
        return convertView;
    }
}
