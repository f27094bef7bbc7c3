package com.talrivex.magnifier.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talrivex.magnifier.R;

/**
 * 大厅：行情大厅标签页。列表头部是股票一行，下面是现金产品（lobby 1）。
 */
public class HallFragment extends BaseFragment {

    private ListView mListView;
    private View mStockRow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hall, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView = (ListView) getView().findViewById(R.id.listView);
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_hall_list, mListView, false);
        mStockRow = header.findViewById(R.id.hall_stock_row);
        mStockRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStockHall();
            }
        });
        mListView.addHeaderView(header);
        mListView.setAdapter(new android.widget.ArrayAdapter<String>(getActivity(), 0));
    }

    /** 股票一行：打开股票大厅 */
    private void openStockHall() {
        startActivity(new android.content.Intent(getActivity(), com.talrivex.magnifier.activity.StockHallActivity.class));
    }
}
