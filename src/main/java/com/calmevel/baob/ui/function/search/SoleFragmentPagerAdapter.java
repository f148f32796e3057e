package com.calmevel.baob.ui.function.search;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseFragment;

import java.util.List;

/**
 * Pager of a tabbed screen: one page a fragment, in list order. The tag chooses the tab titles:
 * "tag_message" notifications and chat, "tag_search" topics and users.
 */
public class SoleFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> fragmentList;
    private int[] titles;

    public SoleFragmentPagerAdapter(FragmentManager fm, List<BaseFragment> fragmentList, String tag) {
        super(fm);
        this.fragmentList = fragmentList;
        if ("tag_message".equals(tag)) {
            titles = new int[]{R.string.tab_inform, R.string.tab_chat};
        } else {
            titles = new int[]{R.string.tab_search_topic, R.string.tab_search_user};
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return MainApplication.getApp().getString(titles[position]);
    }
}
