/*
 * Feeds a ViewPager from a list of fragments that the caller supplies. Page n is element n of the
 * list, and the page count is the list's size. The list is kept by reference, so the caller's list
 * decides the page order.
 */
package com.talrevex.dandy.shengxiandistribution.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的页面适配器，每页是列表中的一个 Fragment。
 */
public class MyPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public MyPagerAdapter(List<Fragment> fragments, FragmentManager fm) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
