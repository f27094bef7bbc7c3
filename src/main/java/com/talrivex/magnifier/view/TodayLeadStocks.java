/*
 * Inflates a fixed layout into itself and hands out its parts by ID, so callers fill in the three
 * top rows and the "more" link. Each getter looks the view up again on every call, and returns
 * null if the layout lacks that ID.
 */
package com.talrivex.magnifier.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;

/**
 * 今日领涨板块：前三个行业板块的名称、涨跌幅和进度条，以及"更多"
 */
public class TodayLeadStocks extends LinearLayout {

    public TodayLeadStocks(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.widget_today_lead_stocks, this);
    }

    public LinearLayout getTop1Stock() {
        return (LinearLayout) findViewById(R.id.top1_stock);
    }

    public LinearLayout getTop2Stock() {
        return (LinearLayout) findViewById(R.id.top2_stock);
    }

    public LinearLayout getTop3Stock() {
        return (LinearLayout) findViewById(R.id.top3_stock);
    }

    public TextView getMoreStocks() {
        return (TextView) findViewById(R.id.tv_more_stocks);
    }
}
