/*
 * Rows of withdrawal records bound through a holder. Each row shows a day-and-time string from
 * DateUtil with a shared "HH:mm" format, the amount with "元", and the state text. Only a record
 * whose status equals STATUS_PENDING shows the cancel image. Its click passes the record's id, its
 * position and the image to the screen's callback.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.WithdrawalsRecordModel;
import com.talrivex.magnifier.utils.DateUtil;
import com.talrivex.magnifier.utils.FinancialUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Rows of the withdrawal records: day and time, amount, state, and a cancel button on a record
 * that is still waiting for review. The screen does the cancel through
 * {@link WithdrawOnClickInterface}.
 */
public class WithdrawalsRecordAdapter extends DataSourcesAdapter<WithdrawalsRecordModel> {

    /**
     * The image is passed along so that the screen can change it, for example hide it, once the
     * cancel is done.
     */
    public interface WithdrawOnClickInterface {
        void withdrawImgOnClickListener(String id, int position, ImageView withdrawalImg);
    }

    /**
     * One formatter is reused for the clock part of every row.
     */
    private final SimpleDateFormat mClockFormat = new SimpleDateFormat("HH:mm");
    private WithdrawOnClickInterface mWithdrawOnClickInterface;

    public WithdrawalsRecordAdapter(Context context, ArrayList<WithdrawalsRecordModel> recordList) {
        super(context, recordList);
    }

    public void setRecordList(ArrayList<WithdrawalsRecordModel> recordList) {
        // The list is replaced by reference, and no refresh is triggered.
        mDataSources = recordList;
    }

    public void setWithdrawOnClickInterface(WithdrawOnClickInterface withdrawOnClickInterface) {
        mWithdrawOnClickInterface = withdrawOnClickInterface;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_withdrawals_record, parent, false);
            holder = new ViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.tv_withdrawals_date);
            holder.money = (TextView) convertView.findViewById(R.id.tv_withdrawals_money);
            holder.status = (TextView) convertView.findViewById(R.id.tv_withdrawals_result_status);
            holder.withdraw = (ImageView) convertView.findViewById(R.id.iv_withdraw);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final WithdrawalsRecordModel record = mDataSources.get(position);
        // "日" is passed to DateUtil as the day suffix.
        holder.date.setText(DateUtil.getWithdrawalsDayDisplay(record.getCreateDate(), mClockFormat, "日"));
        holder.money.setText(FinancialUtil.formatWithThousandsSeparator(record.getInOutAmt()) + "元");
        holder.status.setText(record.getResultStatus());
        // The button's visibility is set in both branches, because recycled rows otherwise keep
        // the previous record's state.
        if (record.getStatus() == WithdrawalsRecordModel.STATUS_PENDING) {
            holder.withdraw.setVisibility(View.VISIBLE);
            final ImageView withdrawImg = holder.withdraw;
            // The listener is set again on each bind, so a recycled image reports the record and
            // position of the row it now shows.
            withdrawImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When no callback has been set, a click does nothing.
                    if (mWithdrawOnClickInterface != null) {
                        mWithdrawOnClickInterface.withdrawImgOnClickListener(record.getId(), position, withdrawImg);
                    }
                }
            });
        } else {
            // Any status other than pending hides the cancel image.
            holder.withdraw.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView date;
        TextView money;
        TextView status;
        ImageView withdraw;
    }
}
