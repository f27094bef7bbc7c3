package com.talrivex.magnifier.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages of fragments (the main tabs, the holding screens' tabs) whose hosts reach the fragments
 * by their page index.
 */
public class MainFragmentPagerAdapter extends FragmentPagerAdapter {

    public MainFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }

    public Fragment getFragment(int position) {
        // Returns the list entry itself; no fragment is created.
        return getItem(position);
    }
}
