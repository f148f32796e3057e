/*
 * Hosts the message screen: a ViewPager with a notification tab (index 0) and a chat tab (index
 * 1), bound to the tab layout in the activity's shared toolbar. Three EventBus subscriptions are
 * registered once the view exists, and they toggle red dots on those tabs as messages, server sync
 * results and notifications arrive. A dot is turned on only while the activity reports this
 * fragment as its current one; clearing a dot needs no such check. Each initTabView call builds a
 * fresh adapter with new child fragments.
 */
package com.calmevel.baob.ui.fragment.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseFragment;
import com.calmevel.baob.controller.HomeActivity;
import com.calmevel.baob.controller.MessageComeEvent;
import com.calmevel.baob.controller.NotifyComeEvent;
import com.calmevel.baob.persistence.ConversationDatabase;
import com.calmevel.baob.ui.function.im.IMServerEvent;
import com.calmevel.baob.ui.function.search.SoleFragmentPagerAdapter;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.utils.eventbus.Subscription;
import com.calmevel.baob.views.MyCustomTabLayout;
import com.calmevel.baob.views.MyToolbar;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment {
    private MyToolbar myToolbar;
    private MyCustomTabLayout tabLayout;
    private ViewPager viewPager;
    private SoleFragmentPagerAdapter pagerAdapter;
    private HomeActivity homeActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_message, container, false);
        // viewPager must be assigned before initView, because initView ends by calling
        // initTabView, which sets this pager's adapter.
        viewPager = root.findViewById(R.id.search_viewPager);
        initView();
        initTabView();
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(imServerEventSubscription);
        EventBus.getDefault().register(messageComeEventSubscription);
        EventBus.getDefault().register(notifyComeEventSubscription);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-running initView when the fragment is shown again takes back the activity-owned
        // toolbar, resets it to tab mode and re-checks unread conversations.
        if (!hidden) {
            initView();
        }
    }

    //初始化视图
    private void initView() {
        homeActivity = (HomeActivity) getActivity();
        myToolbar = homeActivity.getMyToolbar();
        myToolbar.setConfig("tab");
        tabLayout = myToolbar.getTabLayout();
        // The pager is rebound only when an adapter exists from an earlier pass; on the first call
        // from onCreateView it is still null.
        if (pagerAdapter != null) {
            tabLayout.setViewPager(viewPager);
        }
        //统计所有会话的未读消息，有未读则在第二个标签显示提示点
        ConversationDatabase.getAllConversation();
        // unReadCount is a static value read right after getAllConversation. This path only ever
        // sets the dot and never clears it, so a zero count leaves any existing dot as it is.
        if (ConversationDatabase.unReadCount > 0) {
            tabLayout.isShowDot(1, true);
        }
        initTabView();
    }

    /*初始化TabFragment*/
    public void initTabView() {
        List<BaseFragment> fragmentList = new ArrayList<>();
        // The list order fixes the tab indices the subscribers use: InformFragment is 0 and
        // ChatFragment is 1.
        fragmentList.add(new InformFragment());
        fragmentList.add(new ChatFragment());
        viewPager.setOffscreenPageLimit(2);//预加载2个
        pagerAdapter = new SoleFragmentPagerAdapter(getChildFragmentManager(), fragmentList, "tag_message");
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
    }

    private Subscription<MessageComeEvent> messageComeEventSubscription = new Subscription<MessageComeEvent>() {
        @Override
        public void handleMessage(MessageComeEvent event) {
            // A read event clears the chat dot unconditionally. An unread event sets it only when
            // this fragment is the activity's current fragment, matched by simple class name.
            if (event.isRead) {
                tabLayout.isShowDot(1, false);
            } else {
                final Fragment currentFragment = homeActivity.getCurrentFragment();
                if (currentFragment.getClass().getSimpleName().equals(MessageFragment.class.getSimpleName())) {
                    tabLayout.isShowDot(1, true);
                }
            }
        }
    };

    private Subscription<IMServerEvent> imServerEventSubscription = new Subscription<IMServerEvent>() {
        @Override
        public void handleMessage(IMServerEvent event) {
            // Skips events with no message, such as the one IMController posts after a sync pass,
            // and messages sent by the logged-in user. Otherwise it recounts unread conversations
            // and lights the chat dot while any remain and this screen is current.
            if (event.message != null && !event.message.sender.id.equals(PreferencesStore.getInstance().getUserInfo().id)) {
                ConversationDatabase.getAllConversation();
                if (ConversationDatabase.unReadCount != 0) {
                    final Fragment currentFragment = homeActivity.getCurrentFragment();
                    if (currentFragment.getClass().getSimpleName().equals(MessageFragment.class.getSimpleName())) {
                        tabLayout.isShowDot(1, true);
                    }
                }
            }
        }
    };
    private Subscription<NotifyComeEvent> notifyComeEventSubscription = new Subscription<NotifyComeEvent>() {
        @Override
        public void handleMessage(NotifyComeEvent event) {
            // A null type can only clear the notification dot, and only when isRead is set. A
            // typed event picks the tab: "message" for chat, "notification" for tab 0; other type
            // strings are ignored.
            if (event.type == null) {
                if (event.isRead) {
                    tabLayout.isShowDot(0, false);
                }
            } else {
                final Fragment currentFragment = homeActivity.getCurrentFragment();
                if (currentFragment.getClass().getSimpleName().equals(MessageFragment.class.getSimpleName())) {
                    switch (event.type) {
                        case "message":
                            tabLayout.isShowDot(1, true);
                            break;
                        case "notification":
                            tabLayout.isShowDot(0, true);
                            break;
                    }
                }
            }
        }
    };
}
