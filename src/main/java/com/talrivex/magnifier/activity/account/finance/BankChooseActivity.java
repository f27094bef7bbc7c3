/*
 * Loads the bank list from the server and shows each bank's name, logo and remark. Tapping a row
 * returns that bank's name under KEY_BANK_NAME with RESULT_OK and closes the screen. The tv_empty
 * label is both status text and a retry button: it shows a loading message, then a failure
 * message, and tapping it requests the list again. When a reply carries a list, the label is
 * hidden and BankAdapter shows the list. Logos are loaded from URLs with Picasso, with bundled
 * logos matched by name as a fallback.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.config.ViewConfig;
import com.talrivex.magnifier.model.newmodel.Bank;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 选择银行卡界面
 */

public class BankChooseActivity extends BaseActivity {

    /**
     * Replaced by the reply's list in updateListView, and passed to the adapter as its data.
     */
    private List<Bank> mBankList;
    private BankAdapter mAdapter;
    private TextView mTvEmpty;

    /**
     * Extra key that BankCardManagerActivity reads the chosen name from.
     */
    public static final String KEY_BANK_NAME = "bank";

    /**
     * Shows the banks with their notes (e.g. the recharge's bank list); a tap only closes it.
     */
    public static void enter(Context context) {
        context.startActivity(new Intent(context, BankChooseActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bank_card_choose);

        initView();

        // Must come after initView, because the request writes to mTvEmpty.
        requestBankList();

    }

    private void initView() {
        mBankList = new ArrayList<Bank>();

        mTvEmpty = (TextView) findViewById(R.id.tv_empty);
        // Tapping the status label retries the download.
        mTvEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestBankList();
            }
        });

        ListView listView = (ListView) findViewById(R.id.listView);
        // The adapter starts with an empty list, so no rows show until data arrives.
        listView.setAdapter(mAdapter = new BankAdapter(mBankList, this));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the bank by position in the list the adapter is currently showing.
                setResult(RESULT_OK, new Intent().putExtra(KEY_BANK_NAME, mAdapter.getItem(position).getBankName()));
                finish();
            }
        });
    }

    /**
     * Sets the loading text and requests the list, using the class's simple name as the request
     * tag. A reply that is not successful changes nothing on screen; transport errors show the
     * failure text.
     */
    private void requestBankList() {
        mTvEmpty.setText("加载中...");

        Type type = new TypeToken<com.talrivex.magnifier.model.newmodel.Response<List<Bank>>>() {
        }.getType();

        new RequestBuilder()
                .url(ApiConfig.getFullUrl(ApiConfig.ApiURL.USER_BANK_SELECTALL))
                .type(type)
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<List<Bank>>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<List<Bank>> listResponse) {
                        if (listResponse.isSuccess()) {
                            updateListView(listResponse);
                        }
                    }
                })
                .errorListener(new SimpleErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The base listener's handling runs first, then the failure text is set.
                        super.onErrorResponse(volleyError);
                        mTvEmpty.setText("加载失败!");
                    }
                })
                .create()
                .send(getClass().getSimpleName());
    }

    /**
     * Null data keeps the label visible with the failure text, so it can be tapped to retry.
     * Otherwise the label is set to GONE, and nothing here shows it again.
     */
    private void updateListView(com.talrivex.magnifier.model.newmodel.Response<List<Bank>> listResponse) {
        mBankList = listResponse.getData();
        if (mBankList == null) {
            mTvEmpty.setText("加载失败!");
        } else {
            mTvEmpty.setVisibility(View.GONE);
            mAdapter.setData(mBankList);
        }
    }

    private class BankAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<Bank> mData;
        private Context mContext;

        public BankAdapter(List<Bank> data, Context context) {
            mInflater = LayoutInflater.from(context);
            mData = data;
            mContext = context;
        }

        public void setData(List<Bank> data) {
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return mData != null ? mData.size() : 0;
        }

        @Override
        public Bank getItem(int position) {
            // Only called for positions below getCount, so mData is non-null here.
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled rows; the ViewHolder stored in the view's tag avoids a findViewById call
         * on every bind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_bank_choose, parent, false);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.tips = (TextView) convertView.findViewById(R.id.tips);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            bindData(holder, position);
            return convertView;
        }

        private void bindData(ViewHolder holder, int position) {
            Bank bank = getItem(position);
            holder.name.setText(bank.getBankName());
            if (!TextUtils.isEmpty(bank.getImgAddr())) {
                // The bundled logo is shown while the remote image loads.
                Picasso.with(mContext).load(bank.getImgAddr()).placeholder(getDefaultLogo(bank.getBankName())).into(holder.icon);
            } else {
                holder.icon.setImageResource(getDefaultLogo(bank.getBankName()));
            }
            holder.tips.setText(bank.getRemark());
        }

        /**
         * Scans every name and keeps the last matching index; no match gives 0, the first logo.
         * NEW_BANKS_LOGO is read at the same index, so the two arrays must stay in the same order.
         */
        private int getDefaultLogo(String bankName) {
            int index = 0;
            for(int i = 0; i < ViewConfig.NEW_BANKS.length; i++) {
                if(bankName.equals(ViewConfig.NEW_BANKS[i])) {
                    index = i;
                }
            }
            return ViewConfig.NEW_BANKS_LOGO[index];
        }

        class ViewHolder {
            ImageView icon;
            TextView name;
            TextView tips;
        }
    }
}
