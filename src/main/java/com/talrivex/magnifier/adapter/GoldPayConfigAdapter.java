package com.talrivex.magnifier.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.talrivex.magnifier.fragment.features.GoldPayConfigFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the buy screen: one pay-config fragment per account (money, score).
 */
public class GoldPayConfigAdapter extends FragmentPagerAdapter {

    public GoldPayConfigAdapter(FragmentManager fm, List<GoldPayConfigFragment> fragments) {
        // The fragments are copied into a new List<Fragment>, since a List<GoldPayConfigFragment>
        // is not one. Later changes to the caller's list do not reach the pages.
        super(fm, new ArrayList<Fragment>(fragments));
    }
}
