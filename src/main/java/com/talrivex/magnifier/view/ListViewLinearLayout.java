/*
 * Lays out every row of a BaseAdapter as children of a vertical LinearLayout and rebuilds them all
 * whenever the adapter reports a change through the registered observer. setAdapter must come
 * before any rebuild, while the click listener may be set before or after, since each row looks it
 * up only when tapped.
 */
package com.talrivex.magnifier.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 以 LinearLayout 纵向排列一个 Adapter 的所有行（放在 ScrollView 里时不需要 ListView 的滚动），
 * 数据变化时重建各行，点击一行时把行和它的数据交给监听者
 */
public class ListViewLinearLayout extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Object data);
    }

    private BaseAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Only onChanged is handled, so notifyDataSetInvalidated leaves the current rows in place.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRows();
        }
    };

    public ListViewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(BaseAdapter adapter) {
        // Unregistering the previous adapter stops its later changes from rebuilding this layout.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        fillRows();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private void fillRows() {
        removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            // Rows get no convertView, so each rebuild makes new ones; position is captured per
            // row, so tapping the third row reports 2 and getItem(2), read at tap time.
            View row = mAdapter.getView(i, null, this);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position, mAdapter.getItem(position));
                    }
                }
            });
            addView(row);
        }
    }
}
