/*
 * A base fragment for commodity order lists. It reads the product from its arguments, inflates the
 * list layout, and sets up a pull-from-end list with an empty view. Pull-ups are passed to
 * onPullUpToRefresh and the adapter comes from createAdapter, both of which subclasses override.
 * OrdersAdapter turns a list of CommodityOrderSets into flat rows, each set giving one header row
 * followed by its orders. CommodityOrderSet.process builds those sets from a flat order list.
 */
package com.talrivex.magnifier.fragment.commodity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.utils.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class CommodityOrdersFragment extends BaseFragment {
    protected Product                mProduct;
    private PullToRefreshListView    mPullToRefreshListView;
    /**
     * These page fields are left for subclasses to set and advance; the base class never reads
     * them.
     */
    protected int                    mPageNo;
    protected int                    mPageSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            mProduct = (Product) getArguments().getSerializable("product");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_commodity_orders, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPullToRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.order_list);
        TextView emptyText = (TextView) getView().findViewById(R.id.empty);
        mPullToRefreshListView.setEmptyView(emptyText);
        setPullToRefreshListView(mPullToRefreshListView);
    }

    protected void setPullToRefreshListView(PullToRefreshListView pullToRefreshListView) {
        // Only pulling at the end of the list triggers a refresh, which serves as "load more".
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
              onPullUpToRefresh();
            }
        });
        // The adapter is fetched only once, here, so a subclass must have it ready before
        // onActivityCreated.
        pullToRefreshListView.setAdapter(createAdapter());
    }

    protected void onPullUpToRefresh() {

    }

    protected void completeRefresh() {
        // Guarded because a network reply can arrive before the list view is set up.
        if(mPullToRefreshListView != null) mPullToRefreshListView.onRefreshComplete();
    }

    protected ListAdapter createAdapter() {
        return null;
    }

    protected static class OrdersAdapter extends BaseAdapter {
        private Context                     context;
        private List<CommodityOrderSet>     orderSetList;

        public OrdersAdapter(Context context) {
            this.context = context;
            orderSetList = new ArrayList<>();
        }

        /**
         * Replaces the list reference rather than copying it, then redraws.
         */
        public void setOrderSetList(List<CommodityOrderSet> orderSetList) {
            this.orderSetList = orderSetList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Each set contributes its orders plus one header row. For example, sets of 2 and 1
            // orders give 3 + 2 = 5 rows.
            int count = 0;
            for(CommodityOrderSet set : orderSetList) {
                count += set.getCount();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Walks the sets, subtracting each set's row count. With set counts 3 and 2, position
            // 4 gives a relative position of 1 in the second set, which is its first order.
            // Positions past the end return null.
            int nextStartPosition = 0;
            for(CommodityOrderSet set : orderSetList) {
                int setCount = set.getCount();
                int relativePos = position - nextStartPosition;
                if(relativePos < setCount) return set.getOrder(relativePos);
                nextStartPosition += setCount;
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // Defaults to ITEM, so positions past the last set are reported as order rows.
            int type = CommodityOrderSet.ITEM;

            outerLoop:
            {
                int nextStartPosition = 0;
                for(CommodityOrderSet set : orderSetList) {
                    int setCount = set.getCount();
                    int relativePos = position - nextStartPosition;
                    // The first row of each set is its header. Earlier sets break out of the loop,
                    // so the relative position is never negative.
                    if(relativePos == 0) {
                        type = CommodityOrderSet.HEADER;
                        break outerLoop;
                    } else if(relativePos < setCount) {
                        break outerLoop;
                    }
                    nextStartPosition += setCount;
                }
            }
            return type;
        }

        @Override
        public int getViewTypeCount() {
            // HEADER (0) and ITEM (1) must stay inside the range 0 to count minus 1 that this
            // value defines.
            return 2;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows cannot be selected; only order rows respond to clicks.
            return getItemViewType(position) == CommodityOrderSet.ITEM;
        }

        public Context getContext() {
            return context;
        }
    }

    public interface HeaderOrder {
        String getHeader();
    }

    protected static class CommodityOrderSet implements HeaderOrder {
        public static final int                         HEADER      = 0;
        public static final int                         ITEM        = 1;
        private String                                  header;
        private List<HeaderOrder>                       list;

        public CommodityOrderSet(String header) {
            this.header = header;
            list = new ArrayList<>();
        }

        public void addOrder(HeaderOrder order) {
            list.add(order);
        }

        @Override
        public String getHeader() {
            return header;
        }

        public List<HeaderOrder> getList() {
            return list;
        }

        public int getCount() {
            // Adds one for the set's own header row.
            return list != null ? list.size() + 1 : 0;
        }

        public HeaderOrder getOrder(int positionInSet) {
            // Position 0 is the set itself as the header, so orders sit one position later in the
            // list.
            return positionInSet == 0 ? this : list.get(positionInSet - 1);
        }

        // Groups consecutive orders sharing the same header into one set
        public static List<CommodityOrderSet> process(List<HeaderOrder> orderList) {
            // A list that is null or empty yields no sets.
            List<CommodityOrderSet> list = new ArrayList<>();
            if(!ListUtil.isEmpty(orderList)) {
                for(int i = 0; i < orderList.size(); i++) {
                    HeaderOrder order = orderList.get(i);
                    CommodityOrderSet set = new CommodityOrderSet(order.getHeader());
                    set.addOrder(order);
                    // Only adjacent orders join a set. Headers A, A, B, A give three sets of 2, 1
                    // and 1 orders, not two. Headers are compared with equals, so each order's
                    // header must not be null.
                    for(int j = i + 1; j < orderList.size(); j++) {
                        order = orderList.get(j);
                        if(order.getHeader().equals(set.getHeader())) {
                            set.addOrder(order);
                            // Moving i up to j makes the outer loop start after the merged run.
                            i = j;
                        } else {
                            break;
                        }
                    }
                    list.add(set);
                }
            }
            return list;
        }
    }
}
