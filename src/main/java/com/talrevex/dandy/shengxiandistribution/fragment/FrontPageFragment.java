/*
 * Hosts two pages in a ViewPager: WaitDistributionFragment at index 0 and
 * AlreadyDistributionFragment at index 1. Each page has a title TextView and an indicator view.
 * Tab highlighting is kept only through each view's selected flag. onPageSelected clears all four
 * views and then selects the pair for the new page. Tapping a title calls setCurrentItem, which
 * leads to onPageSelected when the page changes. setView selects page 0's pair at startup, because
 * no page-change event fires for the first page.
 */
package com.talrevex.dandy.shengxiandistribution.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrevex.dandy.shengxiandistribution.R;
import com.talrevex.dandy.shengxiandistribution.adapter.MyPagerAdapter;
import com.test720.auxiliary.Utils.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class FrontPageFragment extends BaseFragment {
    private ViewPager viewPager;
    private View rootView;
    private TextView tvWaitDistribution, tvAlreadyDistribution;
    private List<Fragment> fragments;
    private MyPagerAdapter adapter;
    private View v1, v2;
    public FrontPageFragment() {
        super();
    }

    /**
     * The method body is empty and does not call super, so this fragment writes nothing into
     * outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView(inflater);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setView();
        setListener();
    }

    private void setView() {
        tvWaitDistribution.setSelected(true);
        v1.setSelected(true);
    }

    private void initView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_front_page, null);
        tvWaitDistribution = (TextView) rootView.findViewById(R.id.tv_wait_distribution);
        tvAlreadyDistribution = (TextView) rootView.findViewById(R.id.tv_already_distribution);
        v1 = rootView.findViewById(R.id.v1);
        v2 = rootView.findViewById(R.id.v2);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_distribution);
        // The order in this list sets the page indexes that onPageSelected and onClick use, so
        // adding or reordering pages means updating both switches.
        fragments = new ArrayList<>();
        fragments.add(new WaitDistributionFragment());
        fragments.add(new AlreadyDistributionFragment());

        // The pages are nested inside this fragment, so they are managed by the child fragment
        // manager rather than the activity's.
        adapter = new MyPagerAdapter(fragments, getChildFragmentManager());
        viewPager.setAdapter(adapter);
    }
    private void setListener() {
        //注册一个监听viewpager滑动生剑的事件方法
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                resetColor();
                // Only indexes 0 and 1 are handled. Any other position would leave all four views
                // unselected after resetColor.
                switch (position) {
                    case 0:
                        tvWaitDistribution.setSelected(true);
                        v1.setSelected(true);
                        break;
                    case 1:
                        tvAlreadyDistribution.setSelected(true);
                        v2.setSelected(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Passing this as the click listener means BaseFragment must implement
        // View.OnClickListener, and the onClick override below handles both titles.
        tvWaitDistribution.setOnClickListener(this);
        tvAlreadyDistribution.setOnClickListener(this);
    }

    private void resetColor() {
        tvWaitDistribution.setSelected(false);
        tvAlreadyDistribution.setSelected(false);
        v1.setSelected(false);
        v2.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        // Switching on view id sends each title tap to its page. A tap on the page already shown
        // does not move the pager.
        switch (v.getId()) {
            case R.id.tv_wait_distribution:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_already_distribution:
                viewPager.setCurrentItem(1);
                break;
        }
    }
}
