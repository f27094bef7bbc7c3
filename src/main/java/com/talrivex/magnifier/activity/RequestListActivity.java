/*
 * Runs a paged pull-to-refresh list screen. Subclasses supply the list adapter and an initial URL,
 * parameters and Gson response type. Each request is a Volley POST to ApiConfig.getHost() plus the
 * URL, carrying pageNo and pageSize merged with the caller's parameters, and the activity itself
 * is the response and error listener. Pulling down resets to page 1, which clears the rows when
 * the request starts. Pulling up moves to the next page and appends its rows, and a failed page is
 * taken back so the next pull asks for it again. The last URL, parameters and type are kept so
 * each pull replays the same request.
 */
package com.talrivex.magnifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.talretia.lib.module.net.volley.GsonRequest;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.DataSourcesAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.widget.TitleBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * T is the row type; the base activity is typed on Response<List<T>> because this activity is
 * passed to GsonRequest as both listener and error listener.
 */
public abstract class RequestListActivity<T> extends BaseActivity<com.talrivex.magnifier.model.newmodel.Response<List<T>>> {

    /*辅助接收意图的常量*/
    private static final String TITLE = "TITLE";
    /**
     * Of the intent keys declared here, parserIntent reads only TITLE and REQUEST_URL.
     */
    public static final String REQUEST_URL = "REQUEST_URL";
    public static final String REQUEST_PARAMS = "REQUEST_PARAMS";
    public static final String RESPONCES_JSON_CLASS = "RESPONCES_JSON_CLASS";

    /*分页索引key值以及当前页码值*/
    protected int mPageIndex = 1;
    /**
     * prepareRequestData writes these keys into every request body, with pageSize always set to
     * 10.
     */
    private static final String KEY_PAGE_INDEX = "pageNo";
    private static final String KEY_PAGE_SIZE = "pageSize";
    /*pullToRefreshListView*/
    protected PullToRefreshListView ptrListView;
    /*adapter*/
    protected DataSourcesAdapter<T> adapter;
    /*list数据集*/
    protected List<T> dataset;
    /*子项点击事件侦听*/
    private AdapterView.OnItemClickListener listItemClickListener;
    /*初始请求数据*/
    private String mRequestUrl;
    /**
     * Holds the first request as given by provideRequestData; the cur* fields hold what the latest
     * request actually sent, and refreshPullData replays those.
     */
    private Map<String, Object> mapParams;
    private Type curResponcesJsonType;
    /*缓存当前数据信息*/
    private String curRequestUrl;
    private Map<String, Object> curMapParams;
    /*实际使用的标题*/
    protected CharSequence title;
    protected int titleId;
    /*标题栏*/
    protected TitleBar titleBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent is parsed before the views are built so the title can be applied, and the
        // views exist before the first request so its callbacks can reach ptrListView and the
        // adapter.
        parserIntent(getIntent());//解析意图数据
        initData();//初始化数据集
        initViews(R.layout.activity_p2refresh_list);//初始化控件
        //初始化完成，开始获取数据
        ListRequestData requestData = provideRequestData();
        // A null ListRequestData means no first load; refreshPullData needs curResponcesJsonType,
        // so pulling also does nothing until pullRemoteData has run once.
        if (null != requestData) {
            mRequestUrl = requestData.getRequestUrl();
            mapParams = requestData.getMapParams();
            curResponcesJsonType = requestData.getResponcesJsonType();
            pullRemoteData(mRequestUrl, mapParams, curResponcesJsonType);
        }
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        if (intent.hasExtra(TITLE)) {
            title = intent.getStringExtra(TITLE);
        }
        if (intent.hasExtra(REQUEST_URL)) {
            mRequestUrl = intent.getStringExtra(REQUEST_URL);
        }
    }

    @Override
    public void initData() {
        super.initData();
        dataset = new ArrayList<T>();
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.brand_primary));
        ptrListView = (PullToRefreshListView) findViewById(R.id.listview);
        onP2RListViewRetrieved(ptrListView);

        /*设置标题，名称*/
        if (titleId > 0) {
            titleBar.setTitle(titleId);
        }
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitle(title);
        }
        /*重新应用数据*/
        if (null != adapter) {
            ptrListView.setAdapter(adapter);
        }
        /*事件侦听*/
        if (null != listItemClickListener) {
            ptrListView.setOnItemClickListener(listItemClickListener);
        }

        /*提供一些默认配置*/
        //默认上下拉刷新
        ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
        //提供adapter
        adapter = provideAdapter();
        if (null != adapter) {
            ptrListView.setAdapter(adapter);
        }
        //刷新回调
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Going back to page 1 makes onRequestStart clear the old rows before the new ones
                // arrive.
                mPageIndex = 1;
                refreshPullData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // After page 1 this sends pageNo 2; if that request fails, onRequestFailure steps
                // back to 1, so the next pull-up asks for page 2 again.
                mPageIndex++;
                refreshPullData();
            }
        });
    }

    /**
     * 设置标题
     */
    public void setTitle(CharSequence title) {
        this.title = title;
        if (!TextUtils.isEmpty(title) && null != titleBar) {
            titleBar.setTitle(title);
        }
    }

    public void setTitle(int titleId) {
        this.titleId = titleId;
        if (titleId > 0 && null != titleBar) {
            titleBar.setTitle(titleId);
        }
    }

    /**
     * 设置adapter
     */
    public void setAdapter(DataSourcesAdapter<T> adapter) {
        this.adapter = adapter;
        if (null != adapter && null != ptrListView) {
            ptrListView.setAdapter(adapter);
        }
    }

    /**
     * 添加事件侦听
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listItemClickListener = listener;
        if (null != listItemClickListener && null != ptrListView) {
            ptrListView.setOnItemClickListener(listener);
        }
    }

    /**
     * 刷新数据
     */
    private void refreshPullData() {
        // Resends the last URL and parameters, with mPageIndex re-read inside prepareRequestData.
        if (null != curResponcesJsonType) {
            pullRemoteData(curRequestUrl, curMapParams, curResponcesJsonType);
        }
    }

    /**
     * 拉取远端数据
     */
    protected void pullRemoteData(String requestUrl, Map<String, Object> requestParams, Type responcesJsonType) {
        // Without a Gson type the response cannot be parsed, so the failure is reported at once
        // and no request is queued.
        if (null == responcesJsonType) {
            onRequestFailure(new VolleyError("gson模型类不能为null"));
        } else {
            //传递处理，预处理参数，获得修饰后的参数
            this.curResponcesJsonType = responcesJsonType;
            // Fills curMapParams, which the request below sends in place of requestParams.
            prepareRequestData(requestUrl, requestParams);
            //修饰后的参数
            GsonRequest<com.talrivex.magnifier.model.newmodel.Response<List<T>>> request = new GsonRequest<>(Request.Method.POST,
                    ApiConfig.getHost() + requestUrl,
                    curMapParams,
                    responcesJsonType,
                    RequestListActivity.this,
                    RequestListActivity.this);
            addRequest(request);
        }
    }

    /**
     * 对请求的参数进行预处理，包括对参数增加分页数据
     */
    private void prepareRequestData(String requestUrl, Map<String, Object> requestParams) {
        //检查url是否有效
        if (TextUtils.isEmpty(requestUrl)) {
            onRequestFailure(new VolleyError("请求地址为空"));
        }
        this.curRequestUrl = requestUrl;
        // Page values go in first and the caller's parameters are added after their page keys are
        // removed from the caller's map in place. For example, {type:2, pageNo:5} with mPageIndex
        // 3 becomes {pageNo:3, pageSize:10, type:2}.
        Map<String, Object> tatalParams = new HashMap<>();
        //添加分页数据
        tatalParams.put(KEY_PAGE_INDEX, mPageIndex);
        tatalParams.put(KEY_PAGE_SIZE, 10);
        //外部传递进来的参数
        if (null != requestParams) {
            //删除旧的分页参数
            if (requestParams.containsKey(KEY_PAGE_INDEX)) {
                requestParams.remove(KEY_PAGE_INDEX);
            }
            if (requestParams.containsKey(KEY_PAGE_SIZE)) {
                requestParams.remove(KEY_PAGE_SIZE);
            }
            //重新添加参数
            tatalParams.putAll(requestParams);
        }
        //添加完成
        curMapParams = tatalParams;
    }

    /*  数据请求流程 */

    @Override
    public void onRequestStart(Request<com.talrivex.magnifier.model.newmodel.Response<List<T>>> resquest) {
        super.onRequestStart(resquest);
        //如果是第1页数据，则清空原有数据
        if (mPageIndex == 1 && null != dataset && null != adapter) {
            dataset.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestFailure(VolleyError error) {
        super.onRequestFailure(error);
        if (null != ptrListView) {
            ptrListView.onRefreshComplete();
        }
        //失败的上拉页下次重新请求
        if (mPageIndex > 1) {
            mPageIndex--;
        }
    }

    @Override
    public void onRequestSuccess(com.talrivex.magnifier.model.newmodel.Response<List<T>> result) {
        super.onRequestSuccess(result);
        if (null != ptrListView) {
            ptrListView.onRefreshComplete();
        }
        // The refresh indicator is stopped above whatever the outcome, but rows are appended only
        // for a non-null, successful response with non-null data.
        if (null != result && result.isSuccess()) {
            //更新数据列表
            if (null != result.getData()) {
                dataset.addAll(result.getData());
                adapter.notifyDataSetChanged();
            }
        }
    }

    /*初始化导致的回调*/
    protected abstract void onP2RListViewRetrieved(PullToRefreshListView listView);

    protected abstract DataSourcesAdapter<T> provideAdapter();

    protected abstract ListRequestData provideRequestData();


    /**
     * 请求数据源包含:url,参数列表,解析所需class
     */
    public class ListRequestData {
        private String mRequestUrl;
        private Map<String, Object> mapParams;
        private Type curResponcesJsonType;

        public ListRequestData(String requestUrl, Map<String, Object> mapParams, Type responcesJsonType) {
            this.mRequestUrl = requestUrl;
            this.mapParams = mapParams;
            this.curResponcesJsonType = responcesJsonType;
        }

        public String getRequestUrl() {
            return mRequestUrl;
        }

        public Map<String, Object> getMapParams() {
            return mapParams;
        }

        public Type getResponcesJsonType() {
            return curResponcesJsonType;
        }
    }
}
