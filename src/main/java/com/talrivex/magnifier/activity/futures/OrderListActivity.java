/*
 * Shows a product's futures orders as tabbed pages: a tab strip sits over a pager that cannot be
 * swiped. onCreate reads the Product from the intent, builds the page adapter from a string array
 * of tab titles and that product, then inflates the layout and connects pager and tabs. Only the
 * page at index 3 can be used, because the tab listener keeps returning the pager to it.
 */
package com.talrivex.magnifier.activity.futures;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.adapter.FuturesOrderPageAdapter;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.futures.FuturesTradeRecord;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.view.ScrollableViewPager;
import com.talrivex.magnifier.widget.SlidingTabLayout;
import com.talrivex.magnifier.widget.TitleBar;

import java.util.List;

/**
 * 用户期货委托单 Activity
 */
public class OrderListActivity extends BaseActivity<Response<List<FuturesTradeRecord>>> {
    private Product mProduct;
    private FuturesOrderPageAdapter mAdapter;

    /**
     * The extra key "product" must match the key that parserIntent reads back with
     * getSerializableExtra.
     */
    public static void enter(Context context, Product product) {
        Intent intent = new Intent(context, OrderListActivity.class);
        intent.putExtra("product", product);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initData needs mProduct to build the adapter, and initViews needs
        // mAdapter to set on the pager.
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_futures_order_list);
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        mProduct = (Product) intent.getSerializableExtra("product");
    }

    @Override
    public void initData() {
        super.initData();
        final String[] titles = getResources().getStringArray(R.array.futures_orders_array);
        // The adapter receives every title from the array plus the product, so the number of pages
        // follows the length of the string array.
        mAdapter = new FuturesOrderPageAdapter(getSupportFragmentManager(), titles, mProduct);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        TitleBar tb = (TitleBar) findViewById(R.id.titleBar);
        tb.setTitle(R.string.my_orders);
        tb.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        final ScrollableViewPager viewPager = (ScrollableViewPager) findViewById(R.id.viewPager);
        // Swiping is turned off, so the user can change pages only through the tabs, where the
        // click listener can send them back to page 3.
        viewPager.setScrollable(false);
        viewPager.setAdapter(mAdapter);
        // Opening on index 3 assumes the titles array has at least four entries.
        viewPager.setCurrentItem(3);
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.slidingTab);
        slidingTabLayout.setDistributeEvenly(true);
        //设置 tab 标题的字体颜色
        slidingTabLayout.setTitleTextColor(getResources().getColorStateList(R.color.white_gold_text_selector));
        // setViewPager runs after setAdapter, so the tab strip can read the page titles from the
        // adapter.
        slidingTabLayout.setViewPager(viewPager);
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.color_gold));
        slidingTabLayout.setOnTabClickListener(new SlidingTabLayout.TabClickListener2() {
            @Override
            public void onClick(int position, View currentTab) {
                // Any tab other than index 3 gets a "coming soon" toast, and the page goes back to 3
                // (the tab strip has switched it already).
                if (position != 3) {
                    ToastUtil.showLongToastMsg(R.string.features_coming_soon);
                    viewPager.setCurrentItem(3);
                }
            }
        });
    }
}
