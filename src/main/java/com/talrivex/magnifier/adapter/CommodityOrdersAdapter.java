/*
 * Pager adapter for three order tabs of one product. Positions 0, 1 and 2 build the bargain,
 * entrust and stop-loss/profit fragments, each from the same Product. Tab titles come from the
 * array passed to the constructor. The state pager may destroy and recreate pages, so each getItem
 * call builds a new fragment.
 */
package com.talrivex.magnifier.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.talrivex.magnifier.fragment.commodity.BargainOrdersFragment;
import com.talrivex.magnifier.fragment.commodity.CommodityOrdersFragment;
import com.talrivex.magnifier.fragment.commodity.EntrustOrdersFragment;
import com.talrivex.magnifier.fragment.commodity.StopLossProfitFragment;
import com.talrivex.magnifier.model.newmodel.Product;

public class CommodityOrdersAdapter extends FragmentStatePagerAdapter {
    private CharSequence mTitles[];
    private Product mProduct;

    public CommodityOrdersAdapter(FragmentManager fm, String[] Titles, Product product) {
        super(fm);
        this.mTitles = Titles;
        this.mProduct = product;
    }

    @Override
    public Fragment getItem(int position) {
        CommodityOrdersFragment instance=null;
        switch (position) {
            case 0:
                instance = BargainOrdersFragment.newInstance(mProduct);
                break;
            case 1:
                instance = EntrustOrdersFragment.newInstance(mProduct);
                break;
            case 2:
                instance = StopLossProfitFragment.newInstance(mProduct);
                break;
            // This branch is not reached while getCount returns 3; it returns a plain fragment
            // rather than null.
            default:
                instance = new CommodityOrdersFragment();
                break;
        }
        return instance;
    }
    @Override
    public int getCount() {
        //需要显示的tab数目
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null or short titles array gives an empty title instead of an index error.
        return mTitles!=null && mTitles.length > position ? mTitles[position] : "";
    }
}
