/*
 * Pages of the futures order list, counted and titled from the array of titles. Every page builds
 * an OrderListFragment from the same product with the same mode, whatever its position.
 */
package com.talrivex.magnifier.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.talrivex.magnifier.fragment.features.OrderListFragment;
import com.talrivex.magnifier.model.newmodel.Product;

/**
 * Pages of the futures order list, one per title; each lists the product's orders of its account.
 */
public class FuturesOrderPageAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private final String[] mTitles;
    private final Product mProduct;

    public FuturesOrderPageAdapter(FragmentManager fm, String[] titles, Product product) {
        super(fm);
        mTitles = titles;
        mProduct = product;
    }

    /**
     * The pager calls this only when no fragment exists yet for the position. The mode is 0 when
     * getLoddyType() is 1 and 1 for any other value.
     */
    @Override
    public Fragment getItem(int position) {
        // 实盘产品查现金订单，积分产品查积分订单
        return OrderListFragment.newInstance(mProduct.getLoddyType() == 1 ? 0 : 1, mProduct);
    }

    @Override
    public int getCount() {
        // mTitles must not be null. Its length sets how many pages there are.
        return mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
