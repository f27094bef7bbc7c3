/* Small replacement for the handmark PullToRefresh library (com.handmark.pulltorefresh.library): a pull-to-refresh ListView. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private AbsListView.OnScrollListener mOnScrollListener;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The layout's list attributes (divider, selector...) apply to the list; the id stays
        // this view's.
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        // As the library: the list's scrolls go to the listener set later, from the next scroll on.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, first, visible, total);
                }
            }
        });
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /**
     * Moves the view (from its layout, if it has one) over the list, where it shows while the
     * adapter is empty.
     */
    public void setEmptyView(View emptyView) {
        // A null view throws here, and an earlier empty view stays in the wrapper, unlike the
        // library, which accepts null and removes the previous one.
        ViewParent parent = emptyView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(emptyView);
        }
        mRefreshableViewWrapper.addView(emptyView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getRefreshableView().setEmptyView(emptyView);
    }
}
