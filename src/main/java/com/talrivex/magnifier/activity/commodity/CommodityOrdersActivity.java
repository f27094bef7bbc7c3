/*
 * Shows the orders for one product as pages of a CommodityOrdersAdapter, titled from
 * commodity_orders_array and paired with a SlidingTabLayout. The screen opens at the tab index
 * passed in the intent.
 */
package com.talrivex.magnifier.activity.commodity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.adapter.CommodityOrdersAdapter;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.widget.SlidingTabLayout;

public class CommodityOrdersActivity extends BaseActivity {

    private Product mProduct;
    private int mDefaultPosition;

    public static void enter(Activity activity, Product product) {
        // Opens at tab index 0.
        enter(activity, product, 0);
    }

    public static void enter(Activity activity, Product product, int index) {
        Intent intent = new Intent(activity, CommodityOrdersActivity.class);
        intent.putExtra("product", product);
        intent.putExtra("position", index);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_orders);
        processIntent(getIntent());
        initViews();
    }

    private void processIntent(Intent intent) {
        if (intent != null) {
            mProduct = (Product) intent.getSerializableExtra("product");
            // A missing extra gives index 0; a null intent leaves mProduct null and the index at
            // 0.
            mDefaultPosition = intent.getIntExtra("position", 0);
        }
    }

    private void initViews() {
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tab);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(createAdapter());
        // The index is chosen by enter; for example, ClosePositionActivity's success dialog passes
        // 1.
        viewPager.setCurrentItem(mDefaultPosition);

        // Tabs share the width evenly and use a gold selection indicator; setViewPager then links
        // the tabs to the pager.
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setTitleTextColor(getResources().getColorStateList(R.color.sliding_tab_commodity_orders));
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.color_gold));
        slidingTabLayout.setViewPager(viewPager);
    }

    private PagerAdapter createAdapter() {
        String[] titles = getResources().getStringArray(R.array.commodity_orders_array);
        return new CommodityOrdersAdapter(getSupportFragmentManager(), titles, mProduct);
    }
}
