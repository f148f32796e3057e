package com.calmevel.baob.ui.function.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @title 搜索fragment
 */

public class SearchFragment extends BaseFragment {

    private ViewPager search_viewPager;
    private TabLayout search_tablayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_search, container, false);
        search_viewPager = root.findViewById(R.id.search_viewPager);
        search_tablayout = root.findViewById(R.id.search_tabLayout);
        initTabView();
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * @title 初始化页面
     */
    public void initTabView() {
        List<BaseFragment> fragmentList = new ArrayList<>();
        //topic
        SearchTopicFragment searchTopicFragment = new SearchTopicFragment();
        fragmentList.add(searchTopicFragment);

        //user
        SearchUserFragment searchUserFragment = new SearchUserFragment();
        fragmentList.add(searchUserFragment);

        // A limit of 2 covers both pages, so switching tabs never destroys the other page's view
        // or its results.
        search_viewPager.setOffscreenPageLimit(2);
        // Tab order follows list order: topics first, users second.
        search_viewPager.setAdapter(new SoleFragmentPagerAdapter(getChildFragmentManager(), fragmentList, "tag_search"));
        search_tablayout.setupWithViewPager(search_viewPager);
    }
}
