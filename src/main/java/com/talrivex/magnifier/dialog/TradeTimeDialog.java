/*
 * Builds and shows a fresh dialog listing trading sessions; each call creates a new layout and
 * dialog and keeps neither. The layout holds a title, a small label and one start-end row per
 * usable MarketInfo. Times falling on a later day than the first listed session's start get a 次日
 * prefix. When no row was added, the label switches to a notice that the market closes on weekends
 * and public holidays.
 */
package com.talrivex.magnifier.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.MarketInfo;
import com.talrivex.magnifier.utils.DateUtil;

import java.util.Date;
import java.util.List;

public class TradeTimeDialog {

    private Context mContext;

    public TradeTimeDialog(Context context) {
        mContext = context;
    }

    public void show(List<MarketInfo> marketInfos) {
        Resources res = mContext.getResources();

        LinearLayout tradeTimeArea = new LinearLayout(mContext);
        tradeTimeArea.setOrientation(LinearLayout.VERTICAL);
        tradeTimeArea.setGravity(Gravity.CENTER_HORIZONTAL);
        // 10 dp converted to pixels, used for the padding on all sides and for the title's bottom
        // margin.
        int edgeOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, res.getDisplayMetrics());
        tradeTimeArea.setPadding(edgeOffset, edgeOffset, edgeOffset, edgeOffset);
        tradeTimeArea.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 当前为非交易时间段
        TextView tvTitle = new TextView(mContext);
        tvTitle.setText("当前为非交易时间段");
        tvTitle.setTextColor(res.getColor(R.color.brand_primary));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup
                .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = edgeOffset;
        tvTitle.setLayoutParams(lp);
        tradeTimeArea.addView(tvTitle);
        TextView tvTimeLabel = new TextView(mContext);
        tvTimeLabel.setText("交易时间");
        tvTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvTimeLabel.setTextColor(res.getColor(R.color.color_949494));
        tvTimeLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tradeTimeArea.addView(tvTimeLabel);

        String timePattern = "HH:mm";
        Date sameDate = null;
        // marketInfos must not be null; an empty list simply adds no rows.
        for (MarketInfo marketInfo : marketInfos) {
            // Entries that are null, invalid or lack formatted times are skipped, though the row
            // text itself is formatted from the raw start and end timestamps.
            if(marketInfo == null || marketInfo.isInvalid() || marketInfo.getFormattedStartTime() == null || marketInfo.getFormattedEndTime() == null ){
                continue;
            }
            TextView tvTime = new TextView(mContext);
            String startTime = DateUtil.getFormattedTimestamp(marketInfo.getStartTime(), timePattern);
            String endTime = DateUtil.getFormattedTimestamp(marketInfo.getEndTime(), timePattern);
            Date tmpStartDate = new Date(marketInfo.getStartTime());
            // The first usable session becomes the reference date and gets no prefix, even if it
            // ends after midnight. Each later start or end gets 次日 when DateUtil.nextDay reports
            // it against that date. For example, a reference start at 21:00 followed by a session
            // from 09:00 to 11:30 the next day would read 次日09:00-次日11:30.
            if (sameDate == null) {
                sameDate = tmpStartDate;
            } else {
                if (DateUtil.nextDay(sameDate, tmpStartDate)) {
                    startTime = "次日" + startTime;
                }
                if (DateUtil.nextDay(sameDate, new Date(marketInfo.getEndTime()))) {
                    endTime = "次日" + endTime;
                }
            }
            tvTime.setText(startTime + "-" + endTime);
            tvTime.setTextColor(res.getColor(R.color.color_949494));
            tvTime.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                    .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tradeTimeArea.addView(tvTime);
        }
        // Two children means only the title and the label, so no session row was added.
        if (tradeTimeArea.getChildCount() == 2) {
            tvTimeLabel.setText("周六、周日和国家规定节假日休市");
        }

        // The dialog reference is not kept, so callers cannot dismiss it; its left button does.
        new AlertDialog.Builder(mContext)
                .setContentView(tradeTimeArea)
                .setLeftButton(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

}
