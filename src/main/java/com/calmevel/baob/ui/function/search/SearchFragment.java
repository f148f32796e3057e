/*
 * Search screen with one text field above two tabs, topics and users, held in a ViewPager. Each
 * text change is trimmed and handed to a SearchRunnable, which posts the keyword as a
 * SearchEditEvent once typing pauses; SearchTopicFragment listens for that event. The fragment
 * borrows HomeActivity's shared toolbar. It sets the toolbar on creation and again each time it is
 * shown. The toolbar's back icon hides the keyboard and posts a TabBarEvent naming HomeFragment.
 */
package com.calmevel.baob.ui.function.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseFragment;
import com.calmevel.baob.controller.HomeActivity;
import com.calmevel.baob.controller.TabBarEvent;
import com.calmevel.baob.ui.fragment.home.HomeFragment;
import com.calmevel.baob.utils.KeyBoardUtils;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.views.MyToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * @title 搜索fragment
 */

public class SearchFragment extends BaseFragment {

    private ViewPager search_viewPager;
    private TabLayout search_tablayout;
    private EditText search_edit;
    /**
     * MainApplication.isHub is read once, when this fragment object is built. When it is true, the
     * runnable posts no keyword events.
     */
    private SearchRunnable searchRunnable = new SearchRunnable(MainApplication.isHub);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_search, container, false);
        search_viewPager = root.findViewById(R.id.search_viewPager);
        search_tablayout = root.findViewById(R.id.search_tabLayout);
        search_edit = root.findViewById(R.id.search_edit);
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means "cat " and "cat" push the same keyword, and a field of spaces
                // pushes an empty one.
                searchRunnable.pushKeyWord(s.toString().trim());
            }
        });
        initToolbar();
        initTabView();
        return root;
    }

    /**
     * The toolbar is shared by the tabs, so it is set back on showing again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initToolbar();
        }
    }

    /**
     * @title 搜索标题栏：返回键回到首页
     */
    private void initToolbar() {
        // The host activity must be a HomeActivity, or this cast throws a ClassCastException.
        MyToolbar myToolbar = ((HomeActivity) getActivity()).getMyToolbar();
        myToolbar.setConfig("title");
        myToolbar.setTitle(R.string.search);
        myToolbar.setLeftIcon(R.mipmap.icon_back, R.color.black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.hideKeyboard(search_edit);
                EventBus.getDefault().post(new TabBarEvent(HomeFragment.class.getName(), false));
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * @title 初始化页面
     */
    public void initTabView() {
        // The order of this list sets the tab order: topics first, then users.
        List<BaseFragment> fragmentList = new ArrayList<>();
        //topic
        SearchTopicFragment searchTopicFragment = new SearchTopicFragment();
        fragmentList.add(searchTopicFragment);

        //user
        SearchUserFragment searchUserFragment = new SearchUserFragment();
        fragmentList.add(searchUserFragment);

        // With two pages, a limit of 2 keeps both tab fragments in the pager while the user
        // switches tabs.
        search_viewPager.setOffscreenPageLimit(2);
        // The child fragment manager is used because the tab fragments are nested inside this
        // fragment.
        search_viewPager.setAdapter(new SoleFragmentPagerAdapter(getChildFragmentManager(), fragmentList, "tag_search"));
        // The tab titles come from the adapter's page titles.
        search_tablayout.setupWithViewPager(search_viewPager);
    }
}
