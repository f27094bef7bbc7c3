/*
 * String-array adapter for a grid dialog that checks the row whose position equals index and
 * unchecks every other row. The check state is set again on each getView, so a recycled
 * CheckedTextView never keeps an old mark.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.talrivex.magnifier.R;

public class CheckedArrayAdapter extends ArrayAdapter<String> {

	private int index;

	public CheckedArrayAdapter(Context context, String[] number, int index) {
		super(context, R.layout.dialog_grid_item, number);
		this.index = index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View ctv = super.getView(position, convertView, parent);
		if (ctv instanceof CheckedTextView) {
			((CheckedTextView) ctv).setChecked(this.index == position);
		}
		return ctv;
	}

	/**
	 * Only rows bound after this call show the new index; this method does not notify the adapter.
	 */
	public void setDefaultIndex(int index) {
		this.index = index;
	}

}
