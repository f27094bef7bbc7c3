/*
 * BaseAdapter over the List it is given. The count treats a null list as empty, getItem returns
 * null for a null list, and item ids are the positions. The inflate helpers use the stored context
 * and serve subclasses' getView.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class DataSourcesAdapter<E> extends BaseAdapter{
	protected Context mContext;
	protected List<E> mDataSources;

	public DataSourcesAdapter(Context context, List<E> mDataSources) {
		super();
		this.mContext = context;
		this.mDataSources = mDataSources;
	}

	@Override
	public int getCount() {
		return mDataSources != null ? mDataSources.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position outside the list still throws from the list itself.
		return mDataSources != null ? mDataSources.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	protected View inflate(int resource, ViewGroup root) {
		return LayoutInflater.from(mContext).inflate(resource, root);
	}

	/**
	 * This inflates with no parent, so the layout params of the layout's root are not applied.
	 */
	protected View inflate(int resource) {
		return inflate(resource, null);
	}
}
