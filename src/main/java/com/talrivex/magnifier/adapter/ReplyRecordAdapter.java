/*
 * Shows feedback history. Each row has the current user's question, when it was sent and, if there
 * is one, the reply with its time. setmReplyRecordList swaps the list without notifying observers.
 * getView inflates or reuses a tagged row, and then updateItemView binds the entry at that
 * position.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.model.newmodel.ReplyRecord;
import com.talrivex.magnifier.utils.TextUtil;

import java.util.ArrayList;

/**
 * Description:回复记录适配器
 */
public class ReplyRecordAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ReplyRecord.ReplyRecordEntity> mReplyRecordList;

    /**
     * The list may be null; getCount then reports no rows.
     */
    public ReplyRecordAdapter(Context context, ArrayList<ReplyRecord.ReplyRecordEntity> replyRecords) {
        this.context = context;
        this.mReplyRecordList = replyRecords;
    }

    /**
     * Does not call notifyDataSetChanged; the caller has to refresh the list.
     */
    public void setmReplyRecordList(ArrayList<ReplyRecord.ReplyRecordEntity> mReplyRecordList) {
        this.mReplyRecordList = mReplyRecordList;
    }

    @Override
    public int getCount() {
        return mReplyRecordList == null ? 0 : mReplyRecordList.size();
    }

    @Override
    public Object getItem(int position) {
        return (mReplyRecordList == null) ? null : mReplyRecordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {

            viewHolder = new ViewHolder();
            // Passing the parent with attachToRoot false keeps the row's layout params from its
            // XML.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_reply_record_item, parent, false);

            viewHolder.customerFeedbackLayout = (RelativeLayout) convertView.findViewById(R.id.customer_feedback_layout);
            viewHolder.customerReply = (TextView) convertView.findViewById(R.id.tv_customer_reply);
            viewHolder.customerReplyTime = (TextView) convertView.findViewById(R.id.tv_customer_reply_time);

            viewHolder.userNickName = (TextView) convertView.findViewById(R.id.tv_user_nickname);
            viewHolder.userFeedBook = (TextView) convertView.findViewById(R.id.tv_user_feedbook);
            viewHolder.userFeedBookTime = (TextView) convertView.findViewById(R.id.tv_user_feedbook_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        updateItemView(viewHolder, position);

        return convertView;
    }

    private void updateItemView(ViewHolder viewHolder, int position) {

        // A null or empty list, or a null entry below, returns early and leaves the row as it was.
        if (mReplyRecordList == null || mReplyRecordList.isEmpty()) {
            return;
        }
        ReplyRecord.ReplyRecordEntity replyRecordEntity = mReplyRecordList.get(position);
        if (replyRecordEntity == null) {
            return;
        }

        // The nickname comes from UserInfoManager, not from the record, so every row shows the
        // current user's name.
        viewHolder.userNickName.setText(UserInfoManager.getInstance().getNickName());
        viewHolder.userFeedBookTime.setText(replyRecordEntity.getSubTime());
        // The question text gets a "问:" prefix. TextUtil.formatReplyRecordText receives it with
        // the text_gray and holding_fragment_red colors.
        viewHolder.userFeedBook.setText(TextUtil.formatReplyRecordText("问:" + replyRecordEntity.getContent(), context.getResources().getColor(R.color.text_gray),
                context.getResources().getColor(R.color.holding_fragment_red)));

        // The reply block is shown only when the record has a reply; otherwise it is set to GONE,
        // so a reused row hides the previous entry's answer.
        if (replyRecordEntity.isHaveReply()) {
            viewHolder.customerFeedbackLayout.setVisibility(View.VISIBLE);
            // The reply gets the "答:" prefix and is formatted with the same two colors as the
            // question.
            viewHolder.customerReply.setText(TextUtil.formatReplyRecordText("答:" + replyRecordEntity.getMessage(), context.getResources().getColor(R.color.text_gray),
                    context.getResources().getColor(R.color.holding_fragment_red)));
            viewHolder.customerReplyTime.setText(replyRecordEntity.getAnswerTime());
        } else {
            viewHolder.customerFeedbackLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Holds two groups of views: the reply block with its text and time, and the user's name,
     * question and time.
     */
    class ViewHolder {

        RelativeLayout customerFeedbackLayout;
        TextView customerReply;
        TextView customerReplyTime;

        TextView userNickName;
        TextView userFeedBook;
        TextView userFeedBookTime;

    }
}
