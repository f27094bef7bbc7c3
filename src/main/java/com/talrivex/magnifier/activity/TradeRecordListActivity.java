/*
 * Lists the signed-in user's finished orders, either cash settlements (type 0) or point orders
 * (type 1), and opens TradeRecordDetailActivity for a tapped row. The type arrives in the
 * FUND_TYPE extra, which only showMoneyRecords and showScoreRecords set. It then picks the title,
 * the request URL and the unit the detail screen shows. provideRequestData supplies the URL, the
 * token parameter and the Gson response type, and StockTradeRecordAdapter shows the rows from
 * dataset.
 */
package com.talrivex.magnifier.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.DataSourcesAdapter;
import com.talrivex.magnifier.adapter.StockTradeRecordAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.TradeRecord;
import com.talrivex.magnifier.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易记录列表
 *
 */
public class TradeRecordListActivity extends RequestListActivity<TradeRecord> {

    /**
     * Read in parserIntent. It is -1 if the extra is absent, which sets no title and leaves the
     * URL empty.
     */
    private int fundType;

    /**
     * @param fundType 0-> 结算记录，1-> 订单记录
     */
    private static void enter(Context context, int fundType) {
        Intent intent = new Intent(context, TradeRecordListActivity.class);
        intent.putExtra(TradeRecordDetailActivity.FUND_TYPE, fundType);
        context.startActivity(intent);
    }

    public static void showMoneyRecords(Context context) {
        enter(context, 0);
    }

    public static void showScoreRecords(Context context) {
        enter(context, 1);
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        fundType = intent.getIntExtra(TradeRecordDetailActivity.FUND_TYPE, -1);
    }

    @Override
    public void initViews(View root) {
        super.initViews(root);
        if (fundType == 0) {
            setTitle("结算记录");
        } else if (fundType == 1) {
            setTitle("订单记录");
        }
    }

    @Override
    protected DataSourcesAdapter<TradeRecord> provideAdapter() {
        return new StockTradeRecordAdapter(this, dataset);
    }


    @Override
    protected void onP2RListViewRetrieved(PullToRefreshListView p2rListView) {
        p2rListView.getRefreshableView().setSelector(R.drawable.clickable_layout_gray);
        p2rListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TradeRecord tradeRecord = (TradeRecord) parent.getItemAtPosition(position);
                if (tradeRecord != null) {
                    // fundType is passed on so the detail screen formats amounts with the same
                    // unit as this list.
                    TradeRecordDetailActivity.enter(TradeRecordListActivity.this, fundType, tradeRecord);
                }
            }
        });
    }

    @Override
    protected ListRequestData provideRequestData() {
        ListRequestData requestData = null;

        // Without a login there is no token to send, so the user is asked to log in and null is
        // returned instead of request data.
        if (!UserInfoManager.getInstance().isLogin()) {
            ToastUtil.showShortToastMsg("请先登录");
            return requestData;
        }

        String url = "";
        if (fundType == 0) {
            url = ApiConfig.ApiURL.CASH_FINISH_ORDER_LIST;
        } else if (fundType == 1) {
            url = ApiConfig.ApiURL.SCORE_FINISH_ORDER_LIST;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("token", UserInfoManager.getInstance().getToken());

        // The anonymous TypeToken subclass keeps the full generic type
        // Response<List<TradeRecord>>, which Gson needs to parse the list body.
        Type type = new TypeToken<Response<List<TradeRecord>>>() {
        }.getType();

        requestData = new ListRequestData(url, params, type);
        return requestData;
    }

}
