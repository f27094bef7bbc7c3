/*
 * Shows a paged, pull-to-refresh list of one product's trade records, fetched by POST in pages of
 * ten and appended to a list that the adapter reads by reference. mPageIndex is the shared cursor:
 * pull-down and the first view load set it to 1, pull-up advances it, and the request callbacks
 * read it. onRequestStart uses it to decide between replacing and appending rows, and
 * onRequestFailure uses it to step back. The fragment must be built through newInstance, because
 * onCreate creates the list, adapter and product from those arguments.
 */
package com.talrivex.magnifier.fragment.features;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.talretia.lib.app.RequestFragment;
import cn.talretia.lib.debug.SimpleLogger;
import cn.talretia.lib.module.net.volley.GsonRequest;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.activity.futures.GoldOrderDetailActivity;
import com.talrivex.magnifier.adapter.FuturesTradeRecordAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.futures.FuturesTradeRecord;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 黄金订单列表页
 * 
 */
public class OrderListFragment extends RequestFragment<Response<List<FuturesTradeRecord>>> {

	/** 页号 */
	private int mPageIndex = 1;
	/** 标的信息 */
	private Product mProduct;
	/** 成交记录集合 */
	private List<FuturesTradeRecord> mTradeRecords;
	/** 列表 */
	private PullToRefreshListView ptrListView;
	/** 适配器 */
	private BaseAdapter adapter;
	/** 资产类型 */
	private int mFundType;
	/**
	 * Bundle key for the fund type; the product travels under the literal key "product".
	 */
	private static final String KEY_FUND_TYPE = "fundType";

	/**
	 * Stores the product as a Serializable and the fund type as an int; onCreate reads both back
	 * under the same keys.
	 */
	public static OrderListFragment newInstance(int fundType,Product product) {
		OrderListFragment fragment = new OrderListFragment();
		Bundle args = new Bundle();
		args.putSerializable("product", product);
		args.putInt(KEY_FUND_TYPE, fundType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// The adapter receives this same list instance, so later clear and addAll calls
			// followed by notifyDataSetChanged are what refresh the rows.
			mTradeRecords = new ArrayList<FuturesTradeRecord>();// 已成交
			mProduct = (Product) getArguments().getSerializable("product");// 产品信息
			
			adapter = new FuturesTradeRecordAdapter(getActivity(), mProduct, mTradeRecords);// 适配器
			mFundType = getArguments().getInt(KEY_FUND_TYPE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ptrListView = new PullToRefreshListView(getActivity());// 下拉刷新
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Converts 30dp to pixels for the current screen; at a display density of 2.0 this gives
		// 60px on each side.
		int margin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 30, getActivity().getResources()
						.getDisplayMetrics());// 转化Px
		layoutParams.setMargins(margin, margin, margin, margin);// rect
		setCurrentRequest(true);
		ptrListView.setLayoutParams(layoutParams);
		ptrListView.setAdapter(adapter);
		ptrListView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);// 去掉拖动到底部显示的渐变色
		ptrListView.setMode(PullToRefreshBase.Mode.BOTH);// 是否可以下拉刷新和上拉
		ptrListView.setHorizontalScrollBarEnabled(false); // 不显示滚动条
		ptrListView.setVerticalScrollBarEnabled(false); // 不显示滚动条
		ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FuturesTradeRecord futuresTradeRecord = (FuturesTradeRecord) parent
						.getItemAtPosition(position);
				// A position that maps to no record gives a null item, and the tap then opens
				// nothing.
				if (futuresTradeRecord != null)
					GoldOrderDetailActivity.enter(getActivity(), // 查看订单详情
							futuresTradeRecord, mProduct);
			}
		});
		ptrListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting to page 1 makes onRequestStart empty the list, so a pull-down
						// replaces the rows instead of appending duplicates.
						mPageIndex = 1;
						pullOrderList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page counter is advanced before the request and is rolled back
						// in onRequestFailure if it fails, so the next try asks for the same page.
						mPageIndex++;
						pullOrderList();
					}
				});
		// Loads page 1 as soon as the view is built; onRequestStart then clears any rows
		// retained from an earlier view.
		mPageIndex = 1;
		pullOrderList();
		return ptrListView;// 下拉刷新
	}

	/**
	 * 获取订单列表数据
	 */
	private void pullOrderList() {
		// The query is the user token, fund type, product id, the current mPageIndex as pageNo and
		// a fixed pageSize of 10.
		Map<String, Object> mapParams = new HashMap<String, Object>();
		mapParams.put("token", UserInfoManager.getInstance().getToken());
		mapParams.put("fundType", this.mFundType);
		mapParams.put("futuresType", mProduct.getId());
		mapParams.put("pageNo", mPageIndex);
		mapParams.put("pageSize", 10);
		// The anonymous TypeToken subclass keeps the full generic type, including the nested List,
		// so Gson can parse the JSON into FuturesTradeRecord objects despite erasure.
		Type type = new TypeToken<Response<List<FuturesTradeRecord>>>() {
		}.getType();
		String url = ApiConfig.getHost() + "/order/futures/balancedList";
		GsonRequest<Response<List<FuturesTradeRecord>>> mRequest = new GsonRequest<Response<List<FuturesTradeRecord>>>(
				Request.Method.POST, url, mapParams, type, this, this);
		this.addRequest(mRequest);
	}

	@Override
	public void onRequestStart(Request<Response<List<FuturesTradeRecord>>> resquest) {
		super.onRequestStart(resquest);
		SimpleLogger.log_e("onRequestStart", mPageIndex);
		// Only a page-1 load clears existing rows; a pull-up for page 2 or later keeps them and
		// the result is appended.
		if (mPageIndex == 1) {
			mTradeRecords.clear(); // 清空已有集合
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRequestFailure(VolleyError error) {
		super.onRequestFailure(error);
		if (ptrListView != null)
			ptrListView.onRefreshComplete();
		// If a pull-up to page 3 fails, the index returns to 2; a failed page-1 load leaves it at
		// 1.
		if (mPageIndex > 1)
			mPageIndex--;
	}

	@Override
	public void onRequestSuccess(Response<List<FuturesTradeRecord>> result) {
		super.onRequestSuccess(result);
		// The refresh indicator is stopped whether or not the response reports success.
		if (ptrListView != null)
			ptrListView.onRefreshComplete();
		// A null or unsuccessful response leaves the list unchanged.
		if (result != null && result.isSuccess()) {
			mTradeRecords.addAll(result.getData());
			adapter.notifyDataSetChanged();
		}
	}
}
