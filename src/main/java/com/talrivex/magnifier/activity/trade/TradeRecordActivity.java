/*
 * Lists the user's finished orders, cash or score depending on the fund type passed in the launch
 * intent, ten per page, in a pull-to-refresh list. onCreate reads the fund type, sets up the
 * views, then requests page 1. mHandlerFinishList parses each reply, appends its records to
 * mAdapterDataFinish and hands that growing list to the adapter. Pulling the footer requests the
 * page held in m_nCurPageIndex, which advances only after a non-empty page arrives. Tapping a row
 * opens the detail screen for that record.
 */
package com.talrivex.magnifier.activity.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talretia.lib.debug.SimpleLogger;

import com.google.gson.reflect.TypeToken;
import com.wellebex.quote.model.StockRealtime;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.TradeRecordDetailActivity;
import com.talrivex.magnifier.adapter.TradeRecordAdapter;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.h5.H5DataCenter;
import com.talrivex.magnifier.h5.IDataCenter;
import com.talrivex.magnifier.model.newmodel.TradeRecord;
import com.talrivex.magnifier.network.http.HttpServiceHelper;
import com.talrivex.magnifier.utils.GsonUtil;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.utils.Util;
import com.talrivex.magnifier.view.PullToRefreshView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TradeRecordActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {
    private IDataCenter mDataCenter = null;
    private PullToRefreshView pull_refresh_view_record;
    private ListView listview_records;

    /**
     * Read from the FUND_TYPE extra; it falls back to -1 when the extra is absent, and then the
     * title and the request path are both left unset.
     */
    private int fundType;//0==钱，1==积分

    private HttpServiceHelper mHttpServiceHelper = new HttpServiceHelper();
    /**
     * Holds every record loaded so far across pages; it is added to and never cleared, so each
     * page shows below the ones before it.
     */
    List<TradeRecord> mAdapterDataFinish = new ArrayList<TradeRecord>();

    /**
     * One-based number of the next page to request; it starts at 1.
     */
    private int m_nCurPageIndex = 1;

    private TradeRecordAdapter mTradeRecordAdapter;

    private Map<String, StockRealtime> mStockMap = new HashMap<>();

    private SimpleDateFormat sdf;

    private Comparator<TradeRecord> holdingRecordsComparator;

    /**
     * Only the value 2 lets a footer pull load more; nothing in this class assigns another value.
     */
    private int type = 2;

    /**
     * Private so that callers go through showMoneyRecords (fund type 0) or showScoreRecords (fund
     * type 1).
     */
    private static void enter(Context context, int fundType) {
        Intent intent = new Intent(context, TradeRecordActivity.class);
        intent.putExtra("FUND_TYPE", fundType);
        context.startActivity(intent);
    }

    public static void showMoneyRecords(Context context){
        enter(context, 0);
    }

    public static void showScoreRecords(Context context){
        enter(context, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent is read before the views are set up, because initView and requestFinishList
        // both branch on fundType.
        parserIntent(getIntent());
        setContentView(R.layout.activity_trade_record);

        initData();
        initView();
        requestFinishList();
    }

    @Override
    public void parserIntent(Intent intent) {
        fundType = intent.getIntExtra("FUND_TYPE", -1);
    }

    @Override
    public void initData() {
        sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        // Sorts by sale date, newest first: it returns 1 when the left date is earlier and -1
        // otherwise, including when either date fails to parse.
        holdingRecordsComparator = new Comparator<TradeRecord>() {
            @Override
            public int compare(TradeRecord lhs, TradeRecord rhs) {
                try {
                    Date lDate = sdf.parse(lhs.getSaleDate());
                    Date rDate = sdf.parse(rhs.getSaleDate());
                    if (lDate.before(rDate)){
                        return 1;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return -1;
            }
        };
    }

    private void initView() {
        // Types 0 and 1 each get their own title; any other value keeps the title from the layout.
        if (fundType == 0){
            ((TextView)findViewById(R.id.textview_title)).setText("结算记录");
        }
        else if (fundType == 1){
            ((TextView)findViewById(R.id.textview_title)).setText("订单记录");
        }
        pull_refresh_view_record = (PullToRefreshView) findViewById(R.id.pull_refresh_view_record);
        listview_records = (ListView) findViewById(R.id.listview_records);

        pull_refresh_view_record.setOnHeaderRefreshListener(this);
        pull_refresh_view_record.setOnFooterRefreshListener(this);
        pull_refresh_view_record.setLastUpdated(new Date().toLocaleString());
        mDataCenter = H5DataCenter.getInstance();
        mTradeRecordAdapter = new TradeRecordAdapter(this);
        listview_records.setAdapter(mTradeRecordAdapter);
        listview_records.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TradeRecord model = (TradeRecord)mTradeRecordAdapter.getItem(position);
                SimpleLogger.log_e("onItemClick", model.toString());
                // Passes the fund type as well as the tapped record, so the detail screen knows
                // which kind of order it shows.
                TradeRecordDetailActivity.enter(TradeRecordActivity.this, fundType, model);
            }
        });
    }

    /**
     * Requests page m_nCurPageIndex with a fixed page size of 10 and the current user's token; the
     * reply goes to mHandlerFinishList.
     */
    private void requestFinishList() {
        List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
        httpParams.add(new BasicNameValuePair("token",UserInfoManager.getInstance().getToken()));
        httpParams.add(new BasicNameValuePair("pageNo", String.valueOf(m_nCurPageIndex)));
        httpParams.add(new BasicNameValuePair("pageSize", "10"));

        String url = "";
        // Type 0 uses the cash-order path and type 1 the score-order path; any other type sends an
        // empty path.
        if (fundType == 0){
            url = "/order/order/finishCashOrderList";
        }
        else if (fundType == 1){
            url = "/order/order/finishScoreOrderList";
        }

        mHttpServiceHelper.send(url, httpParams, mHandlerFinishList);
        // The progress dialog stays up until the handler dismisses it, whatever the reply.
        ProgressDialog.showProgressDialog(this);
    }

    private Handler mHandlerFinishList = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            try {
                // Once the activity is finishing, the reply is ignored, so no dialog is shown over
                // a closing screen.
                if (!isFinishing()) {
                    ProgressDialog.dismissProgressDialog();
                    // Closes the footer spinner on success and on failure alike, so a later pull
                    // can start again.
                    pull_refresh_view_record.onFooterRefreshComplete();
                    if (msg != null) {
                        // A what of 1 marks a received reply; any other value is reported as a
                        // network error.
                        if (msg.what != 1) {
                            setDialogTipType(1);
                            setDialogTipText(getResources().getString(
                                    R.string.network_error),
                                    R.string.positive, 0);
                            mDialogTip.show();
                        } else {
                            String responseString = (String) msg.obj;
                            // A missing or non-numeric code makes parseInt throw, and the outer
                            // catch then drops the reply silently.
                            int nHttpCode = Integer.parseInt(Util.parseJson(
                                    responseString, "code"));
                            String strHttpMsg = Util.parseJson(responseString,
                                    "msg");

                            if (nHttpCode != 200) {
                                // A non-200 code with an empty message shows nothing at all.
                                if (!TextUtils.isEmpty(strHttpMsg)) {
                                    setDialogTipType(1);
                                    setDialogTipText(strHttpMsg,
                                            R.string.positive,
                                            0);

                                    mDialogTip.show();
                                }
                            } else {
                                String strHttpData = Util.parseJson(
                                        responseString, "data");

                                List<TradeRecord> models = GsonUtil
                                        .getInstance()
                                        .getGson()
                                        .fromJson(
                                                strHttpData,
                                                new TypeToken<List<TradeRecord>>() {
                                                }.getType());
                                // The page index advances only here. A failed or empty page is
                                // therefore asked for again on the next footer pull; for example,
                                // after page 1 loads the index becomes 2.
                                if (models != null && models.size() > 0) {
                                    mAdapterDataFinish.addAll(models);
                                    // 只需要在每次加载的时候不清空数据adapter.cleardata()；权限放给adapter去管理
                                    mTradeRecordAdapter.setModels(mAdapterDataFinish);
                                    mTradeRecordAdapter.notifyDataSetChanged();
                                    // Runs after notifyDataSetChanged, so the height it measures
                                    // includes the new rows.
                                    updateListView();
                                    m_nCurPageIndex++;
                                } else {
                                    ToastUtil
                                            .showShortToastMsg(R.string.cant_get_data);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    });

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // At type's starting value of 2, a footer pull loads the next page; any other value just
        // closes the footer spinner.
        if (type == 2) {
            requestFinishList();
        } else {
            pull_refresh_view_record.onFooterRefreshComplete();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pulling the header only closes the spinner; it does not reload data.
        pull_refresh_view_record.onHeaderRefreshComplete();
    }

    /**
     * 动态更新listview
     */
    private void updateListView() {
        // Gives the list the full height of its content: the sum of every row's measured height
        // plus one divider between each pair of rows. For example, 3 rows of 100 px with 2 px
        // dividers give 300 + 2 × 2 = 304. It is only called after a non-empty page, so the count
        // is at least 1.
        int totalHeight = 0;
        for (int i = 0, len = mTradeRecordAdapter.getCount(); i < len; i++) {
            View listItem = mTradeRecordAdapter.getView(i, null, listview_records);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listview_records.getLayoutParams();
        params.height = totalHeight
                + (listview_records.getDividerHeight() * (mTradeRecordAdapter
                .getCount() - 1));
        listview_records.setLayoutParams(params);
    }

    private void updateHoldingDataView(String key, String strKeyValue) {
        mTradeRecordAdapter.notifyDataSetChanged();
    }

    private boolean isExistStockData(String key) {
        StockRealtime stock = mStockMap.get(key);
        if (stock != null) {
            return true;
        }
        return false;
    }
}
