/*
 * Rows of trade messages, each showing a title, a creation time formatted by DateUtil.getTimeYYmm
 * and the content, drawn from the list held by DataSourcesAdapter.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.TradeMessage;
import com.talrivex.magnifier.utils.DateUtil;

import java.util.List;

/**
 * 交易提醒列表：标题、时间和内容
 */
public class TradeMessageAdapter extends DataSourcesAdapter<TradeMessage> {

    public TradeMessageAdapter(Context context, List<TradeMessage> dataSources) {
        super(context, dataSources);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The inherited inflate helper builds the row view.
            convertView = inflate(R.layout.adapter_trade_message);
        }
        // The time comes from getCreateDate, whereas the system messages use getUpdateDate.
        TradeMessage message = mDataSources.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(message.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(DateUtil.getTimeYYmm(message.getCreateDate()));
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(message.getContent());
        return convertView;
    }
}
