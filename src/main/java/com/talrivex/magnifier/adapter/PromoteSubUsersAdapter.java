/*
 * Shows a promoter's sub-users as striped rows: two hand counts, a nickname and a registration
 * time split over two lines. The constructor caches a LayoutInflater and the Resources so rows do
 * not look them up each time. setmSubUsersList swaps the list without notifying observers. getView
 * inflates a row or reuses a tagged one, and then binds the model at that position.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.PromoteSubUsersModel;
import com.talrivex.magnifier.utils.DateUtil;

import java.util.ArrayList;

/**
 * 推广下级用户适配器
 */
public class PromoteSubUsersAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<PromoteSubUsersModel> mSubUsersList;
    private LayoutInflater inflater;
    private Resources mResources;


    /**
     * Inflater and Resources are taken from the context once and reused for every row.
     */
    public PromoteSubUsersAdapter(Context mContext, ArrayList<PromoteSubUsersModel> mSubUsersList) {
        this.mContext = mContext;
        this.mSubUsersList = mSubUsersList;
        inflater = LayoutInflater.from(mContext);
        mResources = this.mContext.getResources();
    }

    /**
     * Does not call notifyDataSetChanged; the caller has to refresh the list.
     */
    public void setmSubUsersList(ArrayList<PromoteSubUsersModel> mSubUsersList) {
        this.mSubUsersList = mSubUsersList;
    }

    @Override
    public int getCount() {
        return mSubUsersList == null ? 0 : mSubUsersList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSubUsersList == null ? null : mSubUsersList.get(position);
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
            // Passing the parent with attachToRoot false lets the row keep the layout params from
            // its XML.
            convertView = inflater.inflate(R.layout.layout_sub_users_adapter, parent, false);
            viewHolder.subConsumerHands = (TextView) convertView.findViewById(R.id.tv_sub_consumer_hands);
            viewHolder.consumerHands = (TextView) convertView.findViewById(R.id.tv_consumer_hands);
            viewHolder.nickName = (TextView) convertView.findViewById(R.id.tv_nickname);
            viewHolder.registeredTime = (TextView) convertView.findViewById(R.id.tv_registered_time);
            viewHolder.subUsersLayout = (LinearLayout) convertView.findViewById(R.id.layout_sub_users);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // With a null or empty list the row is returned without being bound.
        if (mSubUsersList == null || mSubUsersList.isEmpty()) {
            return convertView;
        }

        PromoteSubUsersModel promoteSubUsersModel = mSubUsersList.get(position);

        // Even positions get the gray color resource and odd ones plain white, so position 0 is
        // gray and 1 is white.
        if (0 == position % 2) {
            viewHolder.subUsersLayout.setBackgroundResource(R.color.promoter_bg_gray);
        } else {
            viewHolder.subUsersLayout.setBackgroundColor(Color.WHITE);
        }

        // A count of 0 is drawn in promoter_orange; any other count uses found_title. The next
        // check does the same for the other count.
        if (0 == promoteSubUsersModel.getSubConsumerHands()) {
            viewHolder.subConsumerHands.setTextColor(mResources.getColor(R.color.promoter_orange));
        } else {
            viewHolder.subConsumerHands.setTextColor(mResources.getColor(R.color.found_title));
        }

        if (0 == promoteSubUsersModel.getConsumerHands()) {
            viewHolder.consumerHands.setTextColor(mResources.getColor(R.color.promoter_orange));
        } else {
            viewHolder.consumerHands.setTextColor(mResources.getColor(R.color.found_title));
        }

        // The int is turned into a String first; setText(int) would treat it as a string resource
        // id.
        viewHolder.subConsumerHands.setText("" + promoteSubUsersModel.getSubConsumerHands());
        viewHolder.consumerHands.setText("" + promoteSubUsersModel.getConsumerHands());
        viewHolder.nickName.setText(promoteSubUsersModel.getNickName());

        // The formatted time is split on two spaces, and its first two parts go on separate lines.
        // If the string has no double space, timeArray[1] throws. If the string is empty, the view
        // keeps its previous text.
        String registeredTimeStr = DateUtil.getTimeYYmm(promoteSubUsersModel.getCreateDate());
        if (!TextUtils.isEmpty(registeredTimeStr)) {
            String[] timeArray = registeredTimeStr.split("  ");
            viewHolder.registeredTime.setText(timeArray[0].trim() + "\n" + timeArray[1].trim());
        }

        return convertView;
    }

    /**
     * Caches the row's views so findViewById runs only when a row is inflated.
     */
    class ViewHolder {
        TextView subConsumerHands;
        TextView consumerHands;
        TextView nickName;
        TextView registeredTime;
        LinearLayout subUsersLayout;
    }
}
