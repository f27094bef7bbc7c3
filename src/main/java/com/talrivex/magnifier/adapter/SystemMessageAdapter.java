/*
 * Rows of system messages, each showing a title, a time formatted by DateUtil.getTimeYYmm and the
 * content. The list is held by reference and may be null until it is set.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.gson.MessageInfoModel;
import com.talrivex.magnifier.utils.DateUtil;

import java.util.ArrayList;

/**
 * 系统消息列表：标题、时间和内容摘要
 */
public class SystemMessageAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<MessageInfoModel> mSysMsgList;

    public SystemMessageAdapter(Context context) {
        mContext = context;
    }

    public void setmSysMsgList(ArrayList<MessageInfoModel> sysMsgList) {
        // The list is stored as given, not copied. Nothing here notifies the list view, so the
        // caller must refresh it.
        mSysMsgList = sysMsgList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the view shows nothing until a list is set.
        return mSysMsgList == null ? 0 : mSysMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSysMsgList == null ? null : mSysMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating against the parent with attach false keeps the row's layout params.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_system_message_item, parent, false);
        }
        // There is no null check here. The method is only reached when getCount is above zero,
        // which means the list was set.
        MessageInfoModel message = mSysMsgList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(message.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(DateUtil.getTimeYYmm(message.getUpdateDate()));
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(message.getContent());
        return convertView;
    }
}
